/*
 * Handles telecaller sign-in. onCreateView builds the form through initialise and onclick, and
 * goes straight to InstructionActivity when default preferences already hold a mobile number. The
 * login button only runs the Saripaar validator. Its success callback calls telecallerlogin, a
 * Volley POST of the mobile number, password and Firebase token. A success reply writes the
 * returned employee fields into the same preferences the startup check reads, then opens
 * InstructionActivity. initialise also schedules a repeating half-day alarm that broadcasts to
 * LogoutReceiver.
 */
package com.garvalia.telecaller.Fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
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
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.garvalia.telecaller.Activity.InstructionActivity;
import com.garvalia.telecaller.Classes.LogoutReceiver;
import com.garvalia.telecaller.Classes.MyApplication;
import com.garvalia.telecaller.Classes.SessionManager;
import com.garvalia.telecaller.Classes.Config;
import com.garvalia.telecaller.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Validator.ValidationListener so the validator built in initialise reports back to
 * onValidationSucceeded or onValidationFailed.
 */
public class LoginFragment extends Fragment implements Validator.ValidationListener {
    /**
     * The app's default shared preferences; the editor writes the logged-in employee's fields that
     * onCreateView checks on the next start.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private Validator mValidator;
    //validation of views
    @NotEmpty
    EditText etmobileno;
    /**
     * min = 1 only asks for a non-empty password; the message is the text the failure toast shows.
     */
    @Password(min = 1, message = "Please enter password...")
    EditText etpassword;
    Button btnlogin;
    /**
     * Spinner shown while the login request is in flight; both response listeners dismiss it.
     */
    KProgressHUD hud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        // initialise must run before the preference check below because it assigns preferences,
        // and onclick needs the btnlogin it looks up.
        initialise(v);
        onclick();

        //check preference for login..
        if (!preferences.getString("usermobileno", "0").equals("0")) {
            // A missing key reads as "0", so only a stored mobile number other than "0" counts as
            // a saved login; finishing the activity keeps back from returning to the form.
            startActivity(new Intent(getActivity(), InstructionActivity.class));
            getActivity().finish();
        }


        return v;
    }

    private void onclick() {
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate() checks the annotated fields and then calls one of the listener
                // methods below; no request is sent from here directly.
                mValidator.validate();
            }
        });
    }

    @Override
    public void onValidationSucceeded() {
        telecallerlogin();

    }


    @Override
    public void onValidationFailed(List<ValidationError> list) {
        // Each failing rule gets its own toast, so two bad fields show two messages in turn;
        // EditText errors use the short duration and others the long one.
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


    private void initialise(View v) {

        // Built once per view and reused by every login attempt; it is cancellable, so the user
        // can hide it while the request keeps running.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait...Logging in")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        // Validator(this) reads the @NotEmpty and @Password annotations on this fragment's fields,
        // so those fields must be assigned from the layout before validate() runs.
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);

        btnlogin = v.findViewById(R.id.btnlogin);
        etmobileno = v.findViewById(R.id.etmobileno);
        etpassword = v.findViewById(R.id.etpassword);

        // Masks the typed password whatever input type the layout sets.
        etpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Runs whenever the form view is created, before the saved-login redirect, so the logout
        // alarm is scheduled in both cases.
        setlogouttime();
    }

    private void setlogouttime() {

        Intent myIntent = new Intent(getActivity(), LogoutReceiver.class);

        // One request code, so that each new login screen replaces the alarm instead of adding one.
        int _id = 0;

        // FLAG_UPDATE_CURRENT returns the existing PendingIntent for LogoutReceiver with request
        // code 0 and updates its extras, so the setRepeating call below replaces the earlier
        // schedule.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), _id, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        // Only hour, minute and second are reset, so the start keeps today's date and the current
        // milliseconds.
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Past today's 08:00, the first logout is the next one of the half-day repeat.
        while (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // Example: at 14:30 the start moves from 08:00 to 20:00; at 21:00 it moves twice, to
            // 08:00 the next day.
            calendar.add(Calendar.HOUR_OF_DAY, 12);
        }

        // RTC_WAKEUP fires on wall-clock time and wakes the device, and INTERVAL_HALF_DAY repeats
        // every twelve hours, so with the start above the logout falls at 08:00 and 20:00.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_DAY, pendingIntent);


    }

    /**
     * Schedules the same LogoutReceiver broadcast as setlogouttime, with the same request code,
     * but starts at the caller's time instead of the next 08:00 or 20:00 slot.
     */
    private void setAlarm(Calendar targetCal) {

        Intent intent = new Intent(getActivity(), LogoutReceiver.class);
        int _id = 0;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), _id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY, pendingIntent);

    }

    /**
     * Sends the login POST asynchronously; the listeners below get the result on the main thread,
     * and only the success path leaves this screen.
     */
    public void telecallerlogin() {

        hud.show();

        StringRequest stringPostRequest = new StringRequest(Request.Method.POST,
                Config.Telecallerlogin,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        if (getActivity() == null) {
                            return; // the screen was left before the answer came
                        }
                        // The spinner is dismissed before parsing, so a malformed reply still
                        // clears it and falls into the catch block.
                        hud.dismiss();
                        try {
                            JSONObject response = new JSONObject(stringResponse);
                            // getInt needs a success value readable as an integer; any other value
                            // shows the check-details toast, and a missing key throws into the
                            // catch.
                            if (response.getInt("success") == 1) {
                                JSONArray jsonArray = response.getJSONArray("telecallerinfo");
                                // When success is 1 but the array is empty, no preference is
                                // written and the form stays open with no message.
                                if(jsonArray.length()>0){
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                    // Every field is read before anything is stored, so a missing
                                    // key throws JSONException and leaves the preferences
                                    // untouched for this entry, and the catch reports it as a
                                    // connection failure.
                                    String emp_srno= jsonArray.getJSONObject(i).getString("emp_srno");
                                    String emp_name= jsonArray.getJSONObject(i).getString("emp_name");
                                    String emp_mobileno= jsonArray.getJSONObject(i).getString("emp_mobileno");
                                    String emp_email= jsonArray.getJSONObject(i).getString("emp_email");
                                    String emp_password= jsonArray.getJSONObject(i).getString("emp_password");
                                    String idletime= jsonArray.getJSONObject(i).getString("idletime");
                                    String pausetime= jsonArray.getJSONObject(i).getString("pausetime");

                                        //set logged-in session
                                        editor.putBoolean("LoggedIn", true).commit();

                                        //store user details to preference
                                        editor.putString("usersrno",emp_srno).commit();
                                        editor.putString("username",emp_name).commit();
                                        // usermobileno is the key onCreateView tests on the next
                                        // start, so writing it marks the login as saved.
                                        editor.putString("usermobileno",emp_mobileno).commit();
                                        editor.putString("useremail",emp_email).commit();
                                        editor.putString("userpassword",emp_password).commit();

                                        // idletime and pausetime must arrive as integer text;
                                        // parseInt converts them so later readers can fetch them
                                        // with getInt.
                                        editor.putInt("idletime",Integer.parseInt(idletime)).commit();
                                        editor.putInt("pausetime",Integer.parseInt(pausetime)).commit();


                                        // The activity is started once per array entry; finishing
                                        // closes the login screen, and the transition animation
                                        // applies to that exit.
                                        startActivity(new Intent(getActivity(), InstructionActivity.class));
                                        getActivity().finish();
                                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    }

                                }

                            } else {
                                Toast.makeText(getActivity(), "Please check login details..", Toast.LENGTH_LONG).show();
                                hud.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error gets the same message as a network failure.
                            Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same guard as onResponse: with no attached activity the error is dropped
                        // before any toast and the spinner is left as it is.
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


                // Volley calls this when it builds the request body, so the field texts are read
                // at send time, not when the request object was created.
                Map<String, String> params = new HashMap<>();

                params.put("emp_mobileno", "" + etmobileno.getText().toString());
                params.put("emp_password", "" + etpassword.getText().toString());
                // The empty-string prefix turns a null token into the text "null" instead of
                // putting a null value in the map.
                params.put("firebasetoken", ""+new SessionManager(getActivity()).getfirebaseid());

                return params;
            }

        };


        // A 30-second timeout with zero retries gives one error callback instead of a repeated
        // login POST; caching is off so every attempt reaches the server.
        stringPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringPostRequest.setShouldCache(false);


        //Adding request to request queue
        MyApplication.getInstance().addToReqQueue(stringPostRequest);


    }




}
