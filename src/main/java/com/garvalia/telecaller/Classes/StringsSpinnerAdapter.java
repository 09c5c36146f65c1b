/*
 * An ArrayAdapter of strings that uses the platform's simple spinner layouts for the closed view
 * and for the drop-down rows.
 */
package com.garvalia.telecaller.Classes;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class StringsSpinnerAdapter extends ArrayAdapter<String> {
    public StringsSpinnerAdapter(Context context, List<String> list) {
        super(context, android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
