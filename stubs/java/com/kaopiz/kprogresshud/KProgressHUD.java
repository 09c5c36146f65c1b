/*
 * Stand-in for the KProgressHUD library (not served by any registry here): a plain progress
 * dialog with just the members the app calls.
 */
package com.kaopiz.kprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Wraps an indeterminate ProgressDialog, showing label and details label as one message; setStyle
 * and setAnimationSpeed ignore their arguments here, which KProgressHUD applies.
 */
public class KProgressHUD {

    public enum Style { SPIN_INDETERMINATE }

    private final ProgressDialog dialog;
    private String label = "", detailsLabel = "";

    private KProgressHUD(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        this.detailsLabel = detailsLabel;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD show() {
        dialog.setMessage(detailsLabel.isEmpty() ? label : label + "\n" + detailsLabel);
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
