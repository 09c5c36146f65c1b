/*
 * Collects a company admin's name, email, mobile number and password, checks them with Saripaar
 * annotations and posts them to Config.Registeradmin through Volley. The button only calls
 * validate(). onValidationSucceeded then starts adminregister, whose listeners dismiss the spinner
 * and report the outcome in toasts. On success it opens LoginRegisterActivity and finishes the
 * current activity.
 */
package com.garvalia.telecaller.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.garvalia.telecaller.Activity.LoginRegisterActivity;
import com.garvalia.telecaller.Classes.MyApplication;
import com.garvalia.telecaller.Classes.Config;
import com.garvalia.telecaller.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validator listener, as in the login form: the validator built in initialise calls back into this
 * fragment.
 */
public class RegisterFragment extends Fragment implements Validator.ValidationListener {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private Validator mValidator;

    //validation of views
    @NotEmpty(message = "Please enter name...")
    EditText etname;
    @Email(message = "Please check email address...")
    EditText etemail;
    /**
     * min and max are both 10, so the field must hold exactly ten characters.
     */
    @Length(min = 10, max = 10, message = "Please check mobile number...")
    EditText etmobileno;
    /**
     * No min is given here, so the annotation's default minimum applies; the message only supplies
     * the toast text.
     */
    @Password(message = "Please enter password more than 6 charactor...")
    EditText etpassword;
    Button btnsignup;
    KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        // initialise assigns every annotated field and the button, so it must run before onclick
        // and before any validation.
        initialise(v);
        onclick();

        return v;
    }

    private void onclick() {
        btnsignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No request starts here; the validator decides which listener method runs.
                mValidator.validate();

            }
        });
    }

    @Override
    public void onValidationSucceeded() {
        adminregister();

    }


    @Override
    public void onValidationFailed(List<ValidationError> list) {
        // One toast per failing rule, queued one after another.
        for (ValidationError error : list) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            // Display error messages ;)
            if (view instanceof EditText) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Posts the form once per tap that passes validation; the retry policy below allows no repeat
     * attempts.
     */
    public void adminregister() {
        hud.show();

        StringRequest stringPostRequest = new StringRequest(Request.Method.POST,
                Config.Registeradmin,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        if (getActivity() == null) {
                            return; // the screen was left before the answer came
                        }
                        hud.dismiss();
                        try {
                            JSONObject response = new JSONObject(stringResponse);
                            // Android's getString coerces a numeric success to text, so both 1 and
                            // "1" reach the equals check.
                            String success = response.getString("success");

                            // Any value other than "1" is shown as an existing admin, whatever the
                            // server's reason.
                            if (success.equals("1")) {
                                Toast.makeText(getActivity(), "Comapany registered successfully...", Toast.LENGTH_SHORT).show();
                                Toast.makeText(getActivity(), "We have send an email with panel and login details with configuration steps", Toast.LENGTH_SHORT).show();
                                // Starts the login/register activity and finishes this one, so
                                // back does not return to the filled form; the two toasts stay
                                // queued across the switch.
                                getActivity().startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
                                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                getActivity().finish();
                            } else {
                                Toast.makeText(getActivity(), "Admin already created", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that isn't a JSON object with a success key ends up here.
                            Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Drops the error when the fragment has no attached activity.
                        if (getActivity() == null) {
                            return;
                        }
                        hud.dismiss();
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {

            /**
             * Passing some request parameters
             */
            @Override
            protected Map<String, String> getParams() {


                // Read when Volley builds the body, so the texts are those in the fields at send
                // time.
                Map<String, String> params = new HashMap<>();

                params.put("adminname", "" + etname.getText().toString());
                params.put("adminemail", "" + etemail.getText().toString());
                // The email also serves as the admin username.
                params.put("adminusername", "" + etemail.getText().toString());
                params.put("adminmobileno", "" + etmobileno.getText().toString());
                params.put("adminpassword", "" + etpassword.getText().toString());

                return params;
            }

        };


        // 30-second timeout, no retries and no caching, the same as the login request.
        stringPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringPostRequest.setShouldCache(false);


        //Adding request to request queue
        MyApplication.getInstance().addToReqQueue(stringPostRequest);


    }

    //initialise views..
    private void initialise(View v) {

        // Cancellable spinner, reused for each registration attempt.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("Registration in progress")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        mValidator = new Validator(this);
        mValidator.setValidationListener(this);

        etname = v.findViewById(R.id.etname);
        etemail = v.findViewById(R.id.etemail);
        etmobileno = v.findViewById(R.id.etmobileno);
        etpassword = v.findViewById(R.id.etpassword);
        // Masks the typed password.
        etpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        btnsignup = v.findViewById(R.id.btnsignup);

    }


}
