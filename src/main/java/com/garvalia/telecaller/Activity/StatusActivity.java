/*
 * Shows the lead statuses available to the signed-in employee and loads that status's contacts
 * into the local database. When the screen opens, it posts the stored employee serial to the
 * status endpoint and shows each returned status as a grid tile. Tapping a tile posts the serial
 * and the status name to the lead-contacts endpoint. Each returned contact becomes a pending
 * telecalleruser row, and the screen then leaves through onBackPressed to HomeActivity. The
 * preferences, database handle and list are set up in initialise before any request, and hud is
 * shown before each contacts request and dismissed in both of its callbacks.
 */
package com.garvalia.telecaller.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garvalia.telecaller.Classes.Followupcontact;
import com.garvalia.telecaller.Classes.MyApplication;
import com.garvalia.telecaller.Classes.SQLiteDB;
import com.garvalia.telecaller.Classes.Config;
import com.garvalia.telecaller.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StatusActivity extends AppCompatActivity {
    TextView tvtitleheader;
    /**
     * Backs the grid and is filled only by the status response. Nothing removes entries, so it
     * holds exactly what the single request from onCreate returned.
     */
    private List<Followupcontact> mAppList;
    private AppAdapter mAdapter;
    private GridView gvstatus;
    ImageView ivtoolclose;
    KProgressHUD hud;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite,sqLiteDatabaseRead;
    SQLiteStatement sqLiteStatement,sqLiteStatement1;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        // Must run before the request is queued: getParams reads preferences, and the response
        // listener writes into mAppList and gvstatus.
        initialise();
        getStatusAdmin();
        ivtoolclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void initialise(){
        preferences = PreferenceManager.getDefaultSharedPreferences(StatusActivity.this);
        editor = preferences.edit();
        sqLiteDB= new SQLiteDB(StatusActivity.this);
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead= sqLiteDB.getReadableDatabase();
        mAppList = new ArrayList<>();
        gvstatus=findViewById(R.id.gvstatus);
        ivtoolclose=findViewById(R.id.ivtoolclose);
        tvtitleheader=findViewById(R.id.tvtitleheader);
        tvtitleheader.setText("Status Lead");
    }
    /**
     * Expects a JSON object with a "status" array of objects carrying statusid and statusname. For
     * example, {"status":[{"statusid":"3","statusname":"Hot"}]} yields one tile labelled "Hot
     * Lead". A parse error or missing key shows the same toast as a network failure.
     */
    private void getStatusAdmin(){
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, Config.Getmystatus, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("status");
                    // With an empty array no adapter is attached, so the grid stays blank and no
                    // message is shown.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String statusno = jsonArray.getJSONObject(i).getString("statusid");
                            String status = jsonArray.getJSONObject(i).getString("statusname");
                            mAppList.add(new Followupcontact(statusno, status));
                        }
                        mAdapter = new AppAdapter();
                        gvstatus.setAdapter(mAdapter);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StatusActivity.this,"Could not connect", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(StatusActivity.this,"Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }){
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // A missing usersrno preference is sent as an empty string rather than being
                // omitted.
                params.put("emp_srno", preferences.getString("usersrno","") );
                return params;
            }
        };
        int socketTimeout = 30000;
        // Zero retries means a slow server fails once after 30 seconds instead of repeating the
        // POST, so the backoff multiplier has no effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        // Disabling the cache makes every call reach the server instead of replaying an earlier
        // answer.
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }
    /**
     * Also serves as the exit after leads load, because getcustomer calls it. Either way the user
     * lands on a new HomeActivity and this screen is finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i=new Intent(this,HomeActivity.class);
        startActivity(i);
        finish();
    }
    /**
     * Reads mAppList directly and uses the position as the item id, so the list must not change
     * without the grid being refreshed.
     */
    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAppList.size();
        }

        @Override
        public Followupcontact getItem(int position)
        {
            return mAppList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(StatusActivity.this, R.layout.liststatus, null);
                // The ViewHolder constructor stores itself as the view's tag, which is why getTag
                // below works for both new and recycled views.
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final Followupcontact item = getItem(position);
            holder.tvstatus.setText(item.getStatus() + " Lead");
            // The listener is replaced on every bind so that a recycled view requests the status
            // of its current position. It passes the status name, not statusid.
            holder.tvstatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getcustomer(item.getStatus());
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tvstatus;
            public ViewHolder(View view) {
                tvstatus = view.findViewById(R.id.tvstatus);
                view.setTag(this);
            }
        }
    }
    /**
     * Posts emp_srno and the chosen status name, and expects a "contacts" array whose entries have
     * name, mobileno, lead_contactsrno, email and call_type.
     */
    private void getcustomer(final String status){
        showprogressdialog(StatusActivity.this);
        final StringRequest stringPostRequest = new StringRequest(Request.Method.POST, Config.Getleadcontacts, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                try {
                    // Dismissed before parsing so the spinner closes even if parsing throws. A
                    // parse failure only logs the stack trace and leaves the user on this screen
                    // with no message.
                    hud.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("contacts");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String contact_name = jsonArray.getJSONObject(i).getString("name");
                            String contact_mobileno = jsonArray.getJSONObject(i).getString("mobileno");
                          String  assignrecord_srno = jsonArray.getJSONObject(i).getString("lead_contactsrno");
                            String  contact_email = jsonArray.getJSONObject(i).getString("email");
                            String  call_type = jsonArray.getJSONObject(i).getString("call_type");
                            // Each contact is inserted with its own statement. The table's
                            // autoincrement key lets a contact that is already stored get another
                            // row.
                            insertcustomers(contact_name,contact_mobileno,assignrecord_srno,contact_email,call_type);
                        }
                        // Runs only after every contact has been written, so HomeActivity opens
                        // with the full batch in the database.
                        onBackPressed();
                       }
                    else {
                        // The screen stays open, so the user can try another status.
                        Toast.makeText(StatusActivity.this,"No more assign "+status+" lead for you",Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(StatusActivity.this,"Please check your internet connectivity",Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }){
            @Override protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("emp_srno", preferences.getString("usersrno",""));
                params.put("status",status);
                return params;
            }


        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }
    /**
     * The 14 placeholders match the 14 columns of telecalleruser in SQLiteDB, in order. Unbound
     * positions stay NULL, and a NULL srno lets SQLite assign the key. Position 7 (iscall) is "0",
     * the value LogoutReceiver deletes as still waiting. Position 14 (leadby) marks the row as
     * "lead".
     */
    private void insertcustomers(String name,String number,String assignrecord_srno,String contact_email,String call_type){
        sqLiteStatement = sqLiteDatabaseWrite.compileStatement("insert into telecalleruser values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        sqLiteStatement.bindString(2, name);
        sqLiteStatement.bindString(3,number);
        sqLiteStatement.bindString(7, "0");
        sqLiteStatement.bindString(10, assignrecord_srno);
        sqLiteStatement.bindString(12, contact_email);
        sqLiteStatement.bindString(13, call_type);
        sqLiteStatement.bindString(14,"lead");
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
    }
    /**
     * Stores the HUD in the field that the contacts callbacks dismiss. It is cancellable, so the
     * user can hide it before the response arrives.
     */
    public void showprogressdialog(Context ctx){
        hud =KProgressHUD.create(ctx)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
