/*
 * Lists the logged-in caller's follow-up records from the server in a one-column grid, sets a
 * wake-up alarm for each follow-up time still ahead, and dials a record when its row is tapped.
 * onCreate binds the views and preferences before it posts the request, because both response
 * handlers use them. The response fills mFollowupList, schedules alarms, and then attaches
 * AppAdapter, which reads that same list by position. A tap runs callfollowupuser, which places
 * the phone call and then reports it to the server; on success the record leaves the shared list
 * and the grid is refreshed. Every request goes through sendrequest to the application-wide Volley
 * queue.
 */
package com.garvalia.telecaller.Activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvalia.telecaller.Classes.AlarmReceiver;
import com.garvalia.telecaller.Classes.Config;
import com.garvalia.telecaller.Classes.MyApplication;
import com.garvalia.telecaller.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FollowUpUsersActivity extends AppCompatActivity {
    TextView tvtitleheader;
    /**
     * Records kept in server order. AppAdapter reads them by position and callfollowupuser removes
     * from them, so any change must be followed by notifyDataSetChanged.
     */
    private List<JSONObject> mFollowupList;
    /**
     * Null until the first response has been read, so the grid has no adapter before then.
     */
    private AppAdapter mAdapter;
    private GridView gvstatus;
    ImageView ivtoolclose;
    /**
     * Default preferences, read for "usersrno" when each request builds its parameters.
     */
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        initialise();
        getfollowuprecords();
        ivtoolclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initialise() {
        preferences = PreferenceManager.getDefaultSharedPreferences(FollowUpUsersActivity.this);
        mFollowupList = new ArrayList<>();
        gvstatus = findViewById(R.id.gvstatus);
        // A single column makes the grid behave as a plain list.
        gvstatus.setNumColumns(1);
        ivtoolclose = findViewById(R.id.ivtoolclose);
        tvtitleheader = findViewById(R.id.tvtitleheader);
        tvtitleheader.setText("Follow-up users");
    }

    private void getfollowuprecords() {
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, Config.Getfollowuprecords, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body must be a JSON object holding a "followuprecords" array. If any
                    // element lacks followup_srno or followuptime, getString throws, the loop
                    // stops and the adapter is never attached.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("followuprecords");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject followup = jsonArray.getJSONObject(i);
                        mFollowupList.add(followup);
                        // Each record's alarm is set as the record is added, so a record shown in
                        // the grid has had its alarm attempted.
                        setfollowupalarm(followup.getString("followup_srno"), followup.getString("followuptime"));
                    }
                    // The adapter is created once, after the whole array is read, so rows appear
                    // together.
                    mAdapter = new AppAdapter();
                    gvstatus.setAdapter(mAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the grid stays without rows.
                Toast.makeText(FollowUpUsersActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // An empty string is sent when no usersrno is stored.
                params.put("emp_srno", preferences.getString("usersrno", ""));
                return params;
            }
        };
        sendrequest(stringPostRequest);
    }

    // AlarmReceiver reminds the caller at each follow-up time still ahead.
    private void setfollowupalarm(String followup_srno, String followuptime) {
        Date date;
        try {
            // The text must match this pattern exactly, seconds included, and is read in the
            // device's default time zone. A time that can't be parsed gets no alarm.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(followuptime);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // A time equal to or earlier than now is skipped. For example, a follow-up a day ahead
        // gets an alarm, but one from yesterday does not.
        if (date.getTime() > System.currentTimeMillis()) {
            Intent intent = new Intent(this, AlarmReceiver.class);
            // The request code is the numeric srno, so each record gets its own PendingIntent.
            // Reopening the screen with the same srno yields an equal PendingIntent, and set
            // replaces the earlier alarm instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(followup_srno), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP counts in wall-clock milliseconds and wakes the device when the alarm
            // fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
        }
    }

    /**
     * Throws if mobileno or followup_srno is missing; the row's click listener catches it.
     */
    private void callfollowupuser(final JSONObject item) throws JSONException {
        // Without CALL_PHONE it only asks for the permission, with request code 1, and returns.
        // Nothing is dialed or posted, so the row has to be tapped again once the permission is
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            return;
        }
        // ACTION_CALL places the call directly instead of opening the dialer.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + item.getString("mobileno")));
        startActivity(callIntent);

        // Read now and kept final so that getParams, which runs later on Volley's side, can use
        // it.
        final String followup_srno = item.getString("followup_srno");
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, Config.Updatefollowupusercall, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only the string "1" counts as success. Any other reply leaves the row in
                    // place.
                    if (new JSONObject(response).getString("success").equals("1")) {
                        // JSONObject doesn't override equals, so remove matches this exact
                        // instance, which getItem took from the list itself.
                        mFollowupList.remove(item);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed update is only logged, and the row stays listed.
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("emp_srno", preferences.getString("usersrno", ""));
                params.put("followup_srno", followup_srno);
                return params;
            }
        };
        sendrequest(stringPostRequest);
    }

    private void sendrequest(StringRequest stringPostRequest) {
        // Uses a 30 s timeout and zero retries, so each POST is sent only once.
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        // With caching off, each screen opening fetches fresh records.
        stringPostRequest.setShouldCache(false);
        // MyApplication creates the shared queue on first use.
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Reads mFollowupList directly, with no copy, so removing an item from the list and calling
     * notifyDataSetChanged is enough to refresh the grid.
     */
    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFollowupList.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return mFollowupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it shifts when a row above is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only a missing view is inflated.
            if (convertView == null) {
                convertView = View.inflate(FollowUpUsersActivity.this, R.layout.liststatus, null);
            }
            TextView tvstatus = convertView.findViewById(R.id.tvstatus);
            final JSONObject item = getItem(position);
            // Shows name, number and follow-up time on three lines; optString shows an empty line
            // for a missing field.
            tvstatus.setText(item.optString("name") + "\n" + item.optString("mobileno") + "\n" + item.optString("followuptime"));
            // The listener is set again on every bind, so a recycled view calls the item it now
            // shows.
            tvstatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        callfollowupuser(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy's font settings apply to the views this
        // screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
