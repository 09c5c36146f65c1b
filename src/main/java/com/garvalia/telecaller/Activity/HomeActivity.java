package com.garvalia.telecaller.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garvalia.telecaller.Classes.MyApplication;
import com.garvalia.telecaller.Classes.MyCallReceiver;
import com.garvalia.telecaller.Classes.PagerAdapter;
import com.garvalia.telecaller.Classes.SQLiteDB;
import com.garvalia.telecaller.Classes.Statvar;
import com.garvalia.telecaller.Classes.StringsSpinnerAdapter;
import com.garvalia.telecaller.Classes.Utils;
import com.garvalia.telecaller.Classes.Config;
import com.garvalia.telecaller.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Each method here reads or writes the shared preferences and SQLite handles set up in
 * initialise(), so nothing that touches them may run before onCreate has called initialise().
 */
public class HomeActivity extends AppCompatActivity {

    ViewPager viewPager;
    /**
     * These are static, so they belong to the class rather than to one screen; initialise()
     * reassigns them on every onCreate, leaving them pointing at the views of the newest
     * HomeActivity.
     */
    static Button btnstart, btnstop;
    PagerAdapter adapter;
    SQLiteDB sqLiteDB;
    /**
     * Both handles come from the same SQLiteDB helper: inserts, updates and deletes go through the
     * write handle and rawQuery calls go through the read handle.
     */
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    /**
     * Shared by onCreate, the menu, call() and createjsonarray(); each query overwrites the
     * reference, so whatever cursor it held before is dropped at that point.
     */
    Cursor cursor;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context mcontext;
    String strDate;
    /**
     * ctp is the pause countdown, refreshct is the repeating 10-second server refresh, and ctdc is
     * the 30-second auto-close timer of the remark dialog; a new showdialog replaces ctdc.
     */
    CountDownTimer ctp, refreshct, ctdc;
    /**
     * sqLiteStatement is compiled again for every insert and delete; it holds no state that one
     * statement passes to the next.
     */
    SQLiteStatement sqLiteStatement, sqLiteStatement1;
    MyCallReceiver mcr;
    KProgressHUD hud;
    /**
     * Kept as a field so that the SIP listener's onCallEnded, which runs later on another
     * callback, can cancel the in-call dialog that showsipdialog opened.
     */
    Dialog dialogsipcall;

    // SIP calling
    public String sipAddress = null;
    private ArrayList<String> addList = new ArrayList<>();
    /**
     * manager and me are set by initializeLocalProfile(); both stay null when the device lacks SIP
     * VoIP or API support, and initiateCall() then fails inside its catch block.
     */
    public SipManager manager = null;
    public SipProfile me = null;
    /**
     * Holds the SipAudioCall returned by the latest makeAudioCall, so the catch block in
     * initiateCall() can close it.
     */
    public SipAudioCall call = null;
    /**
     * Rebuilt on every initiateCall(); its callbacks decide when the in-call dialog appears and
     * when the remark dialog follows.
     */
    SipAudioCall.Listener listener;


    ImageView ivnextdate, ivpreviousdate;
    TextView tvdate;


    /**
     * Setup order matters: the SIP profile is opened first, then initialise() creates the
     * preferences, editor and database handles that displayTabs, onclick, the call-ended callback
     * and the queries below all rely on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mcontext = HomeActivity.this;

        // The local SIP profile is opened only when the device reports both VoIP and SIP API
        // support; otherwise manager and me remain null.
        if (SipManager.isVoipSupported(this) && SipManager.isApiSupported(this)) {
            initializeLocalProfile();
        }

        initialise();
        displayTabs();
        onclick();

        // A phone call placed by call() ends: MyCallReceiver hands over its time and length.
        MyCallReceiver.callEndedListener = new MyCallReceiver.CallEndedListener() {
            @Override
            public void onCallEnded(String callDayTime, int duration) {
                // A finished phone call always reports connect status "c", the same value the SIP
                // path passes, so both kinds of call lead to the same remark dialog.
                showdialog(mcontext, callDayTime, duration + "", "c");
            }
        };
        // Needed before any call: the in-call and remark dialogs use a system alert window, and
        // the MyCallReceiver service is started only once overlay permission is in place.
        checkIsPermission();

        // Resets the stored tab index to 0, matching the first tab that the pager shows when the
        // screen opens.
        editor.putInt("fragno", 0).commit();

        // New contacts are fetched only when the device is online and the local table holds no
        // uncalled lead row and no uncalled normal row; one uncalled row of either kind skips the
        // fetch.
        if (isConnectedToNetwork(this)) {
            cursor = sqLiteDatabaseRead.rawQuery("select * from telecalleruser where iscall='0' and leadby='lead'", null);

            if (!cursor.moveToFirst()) {
                cursor = sqLiteDatabaseRead.rawQuery("select * from telecalleruser where iscall='0' and leadby='normal'", null);
                if (!cursor.moveToFirst()) {
                    getcustomer();
                }

            }
        }
    }

    /**
     * Locks Start and shows a progress HUD, then posts the employee's usersrno and stores every
     * returned contact as a new uncalled 'normal' row. Start is unlocked again on success, on an
     * empty list, on a JSON error and on a network error.
     */
    private void getcustomer() {

        setwaitingbutton();
        showprogressdialog(this);

        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, Config.Getcontacts,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {

                        try {

                            // The HUD is dismissed before parsing, so a malformed response still
                            // clears it; the JSONException branch then unlocks Start.
                            hud.dismiss();

                            JSONObject response = new JSONObject(stringResponse);
                            JSONArray jsonArray = response.getJSONArray("contacts");

                            // An empty "contacts" array adds nothing to the table; the user is
                            // told there is no more assigned data and Start is unlocked, so
                            // pressing it again leads back here through call().
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String contact_name = jsonArray.getJSONObject(i).getString("contact_name");
                                    String contact_mobileno = jsonArray.getJSONObject(i).getString("contact_mobileno");
                                    String assignrecord_srno = jsonArray.getJSONObject(i).getString("assignrecord_srno");
                                    String contact_email = jsonArray.getJSONObject(i).getString("contact_email");
                                    String call_type = jsonArray.getJSONObject(i).getString("call_type");
                                    insertcustomers(contact_name, contact_mobileno, assignrecord_srno, contact_email, call_type);
                                }
                                setdefaultbutton();
                            } else {
                                Toast.makeText(HomeActivity.this, "No more assign data for you", Toast.LENGTH_LONG).show();
                                setdefaultbutton();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setdefaultbutton();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                setdefaultbutton();
                Toast.makeText(HomeActivity.this, "Please check your internet connectivity", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("emp_srno", preferences.getString("usersrno", ""));
                return params;
            }
        };

        // The 30000 ms timeout with 0 retries gives one attempt; once it times out the error
        // listener runs straight away, with no automatic resend.
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        // Caching is turned off so every fetch reaches the server instead of reusing an earlier
        // response.
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);

    }

    /**
     * Binds only some of the 14 positions; SQLite leaves the unbound ones, including the first
     * column that createjsonarray later reads as the integer row id, as NULL. Position 14 gets
     * "normal", the value read back as leadby at column index 13, and position 13 gets call_type,
     * which call() later checks for "normal" or "Sip".
     */
    private void insertcustomers(String name, String number, String assignrecord_srno, String contact_email, String call_type) {

        sqLiteStatement = sqLiteDatabaseWrite.compileStatement("insert into telecalleruser values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        sqLiteStatement.bindString(2, name);
        sqLiteStatement.bindString(3, number);
        sqLiteStatement.bindString(7, "0");
        sqLiteStatement.bindString(10, assignrecord_srno);
        sqLiteStatement.bindString(12, contact_email);
        sqLiteStatement.bindString(13, call_type);
        sqLiteStatement.bindString(14, "normal");

        sqLiteStatement.executeInsert();

    }

    /**
     * Wires the two bottom buttons: Start closes any pause and dials the next contact, and Stop
     * closes the whole task.
     */
    private void onclick() {

        btnstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // "a" is the default returned when no pause start time is stored. A stored value
                // means the pause countdown finished, so the whole pause is reported to the
                // server.
                if (!preferences.getString("pausestarttime", "a").equals("a")) {
                    getDateDifference(preferences.getString("pausestarttime", "a"));
                } else {
                    // With no pause recorded yet, setting stoptimer to true makes a running pause
                    // countdown cancel itself on its next tick, so it never records a pause start.
                    editor.putBoolean("stoptimer", true).commit();
                }

                // Both pause keys are removed before dialing, so the next press of Start does not
                // report the same pause a second time.
                editor.remove("pauseendtime").commit();
                editor.remove("pausestarttime").commit();
                call();
            }
        });

        btnstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and every activity below it in the same
                // task.
                finishAffinity();
            }
        });

    }

    /**
     * Works out how long the user has been paused and sends it. pausestarttime is written only
     * after ctp has run for pausetime seconds, so that many seconds are added back. For example, a
     * stored start 330 seconds before now and the default pausetime of 30 give timeinsec 360.
     */
    public void getDateDifference(String startdate) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startdate1 = null;

        try {
            startdate1 = formatter.parse(startdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String enddate = getCurrentTimeStampNew();

        Date enddate1 = null;

        try {
            enddate1 = formatter.parse(enddate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both timestamps come from the same whole-second format, so diff is always a whole number
        // of seconds before it is divided by 1000.
        long diff = enddate1.getTime() - startdate1.getTime();
        int seconds = (int) (diff / 1000);
        int timeinsec = seconds + preferences.getInt("pausetime", 30);

        sendpausedata(timeinsec, startdate, enddate);

    }

    /**
     * Formats the current moment with the device's default time zone and locale; the pause and SIP
     * duration calculations parse this same pattern back.
     */
    public static String getCurrentTimeStampNew() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Returns the whole seconds between a stored "yyyy-MM-dd HH:mm:ss" start and now. For example,
     * a start 95 seconds ago returns 95, because the 95000 ms difference is divided by 1000.
     */
    public int getSipcalltiming(String startdate) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startdate1 = null;

        try {
            startdate1 = formatter.parse(startdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String enddate = getCurrentTimeStampNew();

        Date enddate1 = null;

        try {
            enddate1 = formatter.parse(enddate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long diff = enddate1.getTime() - startdate1.getTime();
        return (int) (diff / 1000);

    }

    /**
     * Posts the employee number, the pause length in seconds and both timestamps. The request is
     * sent once; a failure is only logged and the pause is not kept for a later attempt.
     */
    private void sendpausedata(int timeinsec, String startdate, String enddate) {

        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, Config.Sendpausedata,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {

                        try {
                            JSONObject response = new JSONObject(stringResponse);

                            String s = response.getString("success");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("emp_srno", "" + preferences.getString("usersrno", ""));
                params.put("timeinsec", "" + timeinsec);
                params.put("startdate", "" + startdate);
                params.put("enddate", "" + enddate);

                return params;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);

    }

    /**
     * From API 23 on, opens the system screen for drawing over other apps under request code 1234,
     * and onActivityResult starts the service once permission is granted. On older versions, or
     * when permission is already there, MyCallReceiver is started straight away.
     */
    public void checkIsPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1234);
        } else {
            Intent intent = new Intent(HomeActivity.this, MyCallReceiver.class);
            startService(intent);
        }
    }

    /**
     * The service is started only if the user actually granted overlay permission on that screen;
     * when it is refused nothing happens, and the permission screen returns on the next onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && Settings.canDrawOverlays(this)) {
            startService(new Intent(HomeActivity.this, MyCallReceiver.class));
        }
    }

    /**
     * Creates three tabs and a pager whose page count equals the tab count, then links them both
     * ways: swiping moves the tab indicator, and selecting a tab moves the pager and stores its
     * index, 0 to 2, under "fragno".
     */
    public void displayTabs() {

        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("DashBoard"));
        tabLayout.addTab(tabLayout.newTab().setText("Lead Performers"));
        tabLayout.addTab(tabLayout.newTab().setText("Followup Performers"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.pager);
        adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 2) {
                    editor.putInt("fragno", 2).commit();
                }
                if (tab.getPosition() == 1) {
                    editor.putInt("fragno", 1).commit();
                }
                if (tab.getPosition() == 0) {
                    editor.putInt("fragno", 0).commit();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Runs from the 10-second refresh timer and after each successful upload; offline it shows a
     * toast and leaves the local tables unchanged.
     */
    private void updatecounters() {

        if (isConnectedToNetwork(this)) {
            Getallcontactsdetails();
        } else {
            Toast.makeText(this, "Check internet connectivity..", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Replaces the local telecallercontactdetails and status tables with the server's lists. Each
     * table is emptied right before its rows are inserted, so an empty array leaves that table
     * empty. A JSONException after a delete leaves the table holding only the rows inserted before
     * the exception.
     */
    private void Getallcontactsdetails() {

        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, Config.Getallcontactsdetails,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {

                        try {

                            JSONObject response = new JSONObject(stringResponse);
                            JSONArray jsonArray = response.getJSONArray("allcontacts");

                            // The delete comes after "allcontacts" has been read successfully, so
                            // a response without that key changes neither table.
                            sqLiteStatement = sqLiteDatabaseWrite.compileStatement("delete from telecallercontactdetails");
                            sqLiteStatement.executeUpdateDelete();

                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String contactdetail_srno = jsonArray.getJSONObject(i).getString("contactdetail_srno");
                                    String call_datetime = jsonArray.getJSONObject(i).getString("call_datetime");
                                    String connectedstatus = jsonArray.getJSONObject(i).getString("connected_status");
                                    String call_duration = jsonArray.getJSONObject(i).getString("call_duration");
                                    String call_status = jsonArray.getJSONObject(i).getString("call_status");
                                    String followup_date = jsonArray.getJSONObject(i).getString("followup_date");
                                    String lead_date = jsonArray.getJSONObject(i).getString("lead_date");
                                    String assignrecord_srno = jsonArray.getJSONObject(i).getString("assignrecord_srno");
                                    String emp_srno = jsonArray.getJSONObject(i).getString("emp_srno");
                                    String connect_date = jsonArray.getJSONObject(i).getString("connect_date");
                                    String emp_name = jsonArray.getJSONObject(i).getString("emp_name");

                                    insertcustomersdetail(contactdetail_srno, call_datetime, connectedstatus, call_duration, call_status,
                                            followup_date, lead_date, assignrecord_srno, emp_srno, connect_date, emp_name);

                                }

                            }

                            // Status names are handled after the contact details, so a response
                            // missing "allstatus" still refreshes the details but leaves the
                            // status table as it was.
                            JSONArray jsonArray1 = response.getJSONArray("allstatus");

                            sqLiteStatement = sqLiteDatabaseWrite.compileStatement("delete from status");
                            sqLiteStatement.executeUpdateDelete();

                            if (jsonArray1.length() > 0) {
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    String statusname = jsonArray1.getJSONObject(i).getString("statusname");
                                    insertstatusdetail(statusname);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(HomeActivity.this, "Check internet connectivity..", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("emp_srno", preferences.getString("usersrno", ""));
                return params;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);

    }

    /**
     * Only the second column is bound; the first stays NULL, as in the other inserts in this
     * class.
     */
    private void insertstatusdetail(String statusname) {

        sqLiteStatement = sqLiteDatabaseWrite.compileStatement("insert into status values(?,?)");

        sqLiteStatement.bindString(2, statusname);
        sqLiteStatement.executeInsert();


    }

    /**
     * The eleven values go to positions 2 through 12 in the order the server sends them; position
     * 1 stays NULL.
     */
    private void insertcustomersdetail(String contactdetail_srno, String call_datetime, String connectedstatus, String call_duration, String call_status,
                                       String followup_date, String lead_date, String assignrecord_srno, String emp_srno, String connect_date, String emp_name) {

        sqLiteStatement = sqLiteDatabaseWrite.compileStatement("insert into telecallercontactdetails values(?,?,?,?,?,?,?,?,?,?,?,?)");

        sqLiteStatement.bindString(2, contactdetail_srno);
        sqLiteStatement.bindString(3, call_datetime);
        sqLiteStatement.bindString(4, connectedstatus);
        sqLiteStatement.bindString(5, call_duration);
        sqLiteStatement.bindString(6, call_status);
        sqLiteStatement.bindString(7, followup_date);
        sqLiteStatement.bindString(8, lead_date);
        sqLiteStatement.bindString(9, assignrecord_srno);
        sqLiteStatement.bindString(10, emp_srno);
        sqLiteStatement.bindString(11, connect_date);
        sqLiteStatement.bindString(12, emp_name);

        sqLiteStatement.executeInsert();


    }


    /**
     * Must run before the other setup steps, because it creates the preferences editor and both
     * database handles they use. It also wires the overflow menu and starts the refresh cycle.
     */
    public void initialise() {

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        sqLiteDB = new SQLiteDB(this);
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        btnstart = findViewById(R.id.btnstart);
        btnstop = findViewById(R.id.btnstop);


        ImageView img = findViewById(R.id.ivmenu);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(HomeActivity.this, v);
                popup.getMenuInflater().inflate(R.menu.homemenu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.itlogout:
                                // clear() then removes every preference, stoptimer included; a
                                // pause countdown still ticking reads the missing stoptimer as its
                                // default true and cancels itself.
                                editor.putBoolean("stoptimer", true).commit();
                                editor.clear().commit();
                                popup.dismiss();
                                startActivity(new Intent(HomeActivity.this, LoginRegisterActivity.class));
                                finishAffinity();
                                break;
                            // StatusActivity opens only when online and no uncalled lead row
                            // remains; offline, the menu just closes.
                            case R.id.itstatuslead:
                                if (isConnectedToNetwork(HomeActivity.this)) {
                                    cursor = sqLiteDatabaseRead.rawQuery("select * from telecalleruser where iscall='0' and leadby='lead'", null);

                                    if (!cursor.moveToFirst()) {
                                        startActivity(new Intent(HomeActivity.this, StatusActivity.class));
                                        finish();
                                    } else {
                                        Toast.makeText(HomeActivity.this, "You already have a leads to call..", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                popup.dismiss();
                                break;
                            case R.id.itfollowupusers:
                                startActivity(new Intent(HomeActivity.this, FollowUpUsersActivity.class));
                                popup.dismiss();
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        // Every onFinish restarts the timer, so after the first 10000 ms it keeps firing every 10
        // seconds until onDestroy cancels it.
        refreshct = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                refreshct.start();
                updatecounters();

            }
        };

        refreshct.start();
        // The first refresh runs at once rather than waiting out the first 10-second period.
        updatecounters();


    }

    @Override
    protected void onDestroy() {
        // Stops the self-restarting refresh; without this it would keep posting requests and
        // writing to the database after the screen is gone.
        refreshct.cancel();
        super.onDestroy();
    }

    /**
     * Disabled while a contact fetch is running so Start cannot trigger a second fetch or dial
     * before the list arrives.
     */
    public void setwaitingbutton() {
        btnstart.setBackgroundResource(R.drawable.bg_btnwait);
        btnstart.setEnabled(false);
        btnstart.setClickable(false);
        btnstart.setText("Wait");
    }

    public void setdefaultbutton() {
        btnstart.setBackgroundResource(R.drawable.bg_btnplaystart);
        btnstart.setEnabled(true);
        btnstart.setClickable(true);
        btnstart.setText("Play/Start");
    }

    /**
     * The HUD is cancellable, so the user can close it before the response arrives; both
     * getcustomer callbacks dismiss it in any case.
     */
    public void showprogressdialog(Context ctx) {

        hud = KProgressHUD
                .create(ctx)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to the
        // views of this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * A network that is only connecting already counts as connected; when there is no active
     * network at all, the result is false.
     */
    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Picks the next contact: the count toast uses the full query, and a second query with limit 1
     * returns just the first uncalled row. Lead rows always come before normal rows, and
     * "leadcall" records which group was used. With no row at all it asks the server for more.
     */
    public void call() {

        cursor = sqLiteDatabaseRead.rawQuery("select * from telecalleruser where iscall='0' and leadby='lead'", null);

        if (cursor.moveToFirst()) {
            cursor.close();
            cursor = sqLiteDatabaseRead.rawQuery("select * from telecalleruser where iscall='0' and leadby='lead'", null);
            Toast.makeText(this, "Total lead Count is = " + cursor.getCount(), Toast.LENGTH_SHORT).show();
            cursor.close();
            cursor = sqLiteDatabaseRead.rawQuery("select * from telecalleruser where iscall='0' and leadby='lead' limit 1", null);
            editor.putBoolean("leadcall", true).commit();
        } else {
            cursor.close();
            cursor = sqLiteDatabaseRead.rawQuery("select * from telecalleruser where iscall='0' and leadby='normal'", null);
            Toast.makeText(this, "Total Count is = " + cursor.getCount(), Toast.LENGTH_SHORT).show();
            cursor.close();
            cursor = sqLiteDatabaseRead.rawQuery("select * from telecalleruser where iscall='0' and leadby='normal' limit 1", null);
            editor.putBoolean("leadcall", false).commit();
        }


        // Because the query is limited to one row, this loop body runs at most once per call().
        if (cursor.moveToFirst()) {
            do {

                // Column indexes follow the table order used by the inserts: 1 name, 2 number, 11
                // email and 12 call type.
                String name = cursor.getString(1);
                String number = cursor.getString(2);
                String email = cursor.getString(11);
                String call_type = cursor.getString(12);

                // These preferences identify the current contact; the remark dialog later uses
                // name and number to find the row to update and the email for notifications.
                editor.putString("recentusername", name).commit();
                editor.putString("recentusernumber", number).commit();
                editor.putString("recentemail", email).commit();

                // A "normal" contact is first added to the legacy Contacts.People provider, then
                // dialed through requestPermission(), which reads the number from the "number"
                // preference stored just below.
                if (call_type.equalsIgnoreCase("normal")) {

                    ContentValues contact = new ContentValues();
                    contact.put(Contacts.People.NAME, name);
                    // insert returns the URI of the new person, and appending the phones directory
                    // gives the URI where that person's mobile number is inserted next.
                    Uri phoneuri = Uri.withAppendedPath(getContentResolver().insert(Contacts.People.CONTENT_URI, contact), Contacts.People.Phones.CONTENT_DIRECTORY);

                    contact.clear();
                    contact.put(Contacts.People.Phones.TYPE, Contacts.People.TYPE_MOBILE);
                    contact.put(Contacts.People.NUMBER, number);

                    getContentResolver().insert(phoneuri, contact);
                    editor.putString("number", number).commit();
                    requestPermission();

                } else if (call_type.equalsIgnoreCase("Sip")) {

                    // SIP calls need a data connection; offline, only a toast appears and the row
                    // stays uncalled for the next press of Start.
                    if(Utils.isNetworkConnected(mcontext))
                    {
                        editor.putString("sipcallnumber", number).commit();
                        initiateCall();
                    }
                    else
                    {
                        Toast.makeText(mcontext, "Please Enable Internet Connection...", Toast.LENGTH_SHORT).show();
                    }


                }
            }
            while (cursor.moveToNext());

        } else {
            // No uncalled row of either kind remains, so a new batch is requested; the user must
            // press Start again once it arrives.
            Toast.makeText(this, "No more assign records..Wait for while and then click on Start", Toast.LENGTH_SHORT).show();
            getcustomer();
        }
        cursor.close();


    }


    /**
     * Shows a non-cancellable in-call window with the dialed SIP number. The only way out is the
     * end button, which ends the call; the listener's onCallEnded then cancels this dialog again
     * and opens the remark dialog.
     */
    private void showsipdialog(SipAudioCall call) {

        LayoutInflater li = LayoutInflater.from(this);

        dialogsipcall = new Dialog(this);
        dialogsipcall.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogsipcall.getWindow().setGravity(Gravity.CENTER);
        dialogsipcall.setCancelable(false);
        dialogsipcall.setCanceledOnTouchOutside(false);
        dialogsipcall.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogsipcall.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // A system alert window can appear above other apps, which is why checkIsPermission asks
        // for overlay permission first.
        dialogsipcall.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        dialogsipcall.setContentView(li.inflate(R.layout.sipcallprogresslayout, null));

        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/tcb.ttf");

        TextView tvsipcallnumber = dialogsipcall.findViewById(R.id.tvsipcallnumber);
        tvsipcallnumber.setTypeface(custom_font);

        Button btnsipcallend = dialogsipcall.findViewById(R.id.btnsipcallend);
        btnsipcallend.setTypeface(custom_font);

        TextView tvcallinprogress = dialogsipcall.findViewById(R.id.tvcallinprogress);
        tvcallinprogress.setTypeface(custom_font);

        tvsipcallnumber.setText(preferences.getString("sipcallnumber", ""));

        btnsipcallend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // endCall errors are only logged; the dialog is cancelled either way, so the
                    // user is never stuck on it.
                    call.endCall();
                } catch (SipException e) {
                    e.printStackTrace();
                }
                dialogsipcall.cancel();
            }
        });


        dialogsipcall.show();
    }


    /**
     * Places a SIP call to the number stored under "sipcallnumber". The listener's callbacks
     * arrive off the main thread, so every UI and dialog step inside them is passed to
     * runOnUiThread.
     */
    public void initiateCall() {
        try {

            listener = new SipAudioCall.Listener() {
                // Much of the client's interaction with the SIP Stack will
                // happen via listeners.  Even making an outgoing call, don't
                // forget to set up a listener to set things up once the call is established.
                @Override
                public void onCallEstablished(final SipAudioCall call) {
                    call.startAudio();
                    call.setSpeakerMode(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showsipdialog(call);
                            // The start time is recorded only once the call is established, so the
                            // duration counts only talk time.
                            editor.putString("sipstarttiming", getCurrentTimeStampNew()).commit();
                        }
                    });
                }

                @Override
                public void onCallEnded(SipAudioCall call) {
                    Log.i("Call", "onCallEnded: " + call);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialogsipcall != null) {
                                dialogsipcall.cancel();
                            }
                            // When the call ended before it was ever established, no start time
                            // exists and the duration reported is 0.
                            int duration = preferences.contains("sipstarttiming") ? getSipcalltiming(preferences.getString("sipstarttiming", "")) : 0;
                            showdialog(mcontext, getCurrentTimeStampNew(), duration + "", "c");
                        }
                    });
                }

            };


            // Clears any earlier call's start time so that an unanswered call cannot report a
            // duration measured from a previous call.
            editor.remove("sipstarttiming").commit();
            String sipnumber = Statvar.sipprefix + preferences.getString("sipcallnumber", "");
            // The callee URI is the prefix plus the stored number, an "@", then the SIP domain
            // from Statvar; a timeout of 0 lets SipManager use the protocol's default.
            call = manager.makeAudioCall(me.getUriString(), sipnumber + "@" + Statvar.sipdomainpath, listener, 0);


        } catch (Exception e) {
            // Any failure, including a null manager or profile on devices without SIP support,
            // lands here; the profile and any half-made call are closed, and the row stays
            // uncalled.
            Log.e("ff", e.toString());
            if (me != null) {
                try {
                    manager.close(me.getUriString());
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            if (call != null) {
                call.close();
            }
        }


    }


    /**
     * Collects the outcome of a finished call for the contact stored under recentusername and
     * recentusernumber. It ends in one of three ways: submit, the close icon, or a 30-second
     * timeout. Every path that completes marks the row as called and starts an upload.
     */
    private void showdialog(Context context, final String callDayTime, final String callDuration, final String connectstatus) {

        LayoutInflater li = LayoutInflater.from(context);

        final Dialog dialogsipconnected = new Dialog(context);
        dialogsipconnected.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogsipconnected.getWindow().setGravity(Gravity.CENTER);
        dialogsipconnected.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogsipconnected.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogsipconnected.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialogsipconnected.setCancelable(false);
        dialogsipconnected.setCanceledOnTouchOutside(false);

        dialogsipconnected.setContentView(li.inflate(R.layout.dialog_sipremark, null));


        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/tcb.ttf");


        //connected details

        EditText etdgname = dialogsipconnected.findViewById(R.id.etdgname);
        etdgname.setTypeface(custom_font);
        // The name is shown for reference only and cannot be edited, since the update looks up the
        // row by the stored name.
        etdgname.setEnabled(false);
        final Spinner spstatus = dialogsipconnected.findViewById(R.id.spstatus);
        final Spinner spnotify = dialogsipconnected.findViewById(R.id.spnotify);
        Button btndigsubmit = dialogsipconnected.findViewById(R.id.btndigsubmit);
        btndigsubmit.setTypeface(custom_font);
        ImageView ivdigclose = dialogsipconnected.findViewById(R.id.ivdigclose);

        etdgname.setText(preferences.getString("recentusername", ""));


        TextView tvremark = dialogsipconnected.findViewById(R.id.tvremark);
        tvremark.setTypeface(custom_font);

        final EditText etdgremark = dialogsipconnected.findViewById(R.id.etdgremark);
        etdgremark.setTypeface(custom_font);


        // Both spinners are filled from string-array resources; the validation below treats
        // "Select Status" and "Select Notify By" as the choice that has not been made.
        List<String> statusList = Arrays.asList(context.getResources().getStringArray(R.array.sipstatus));
        StringsSpinnerAdapter statusAdapter = new StringsSpinnerAdapter(context, statusList);
        spstatus.setAdapter(statusAdapter);

        List<String> notifyList = Arrays.asList(context.getResources().getStringArray(R.array.notify));
        StringsSpinnerAdapter notifyAdapter = new StringsSpinnerAdapter(context, notifyList);
        spnotify.setAdapter(notifyAdapter);


        //setting button


        btndigsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The timeout is cancelled before validation, so if a check fails the dialog stays
                // open with no auto-close until the user finishes it.
                if (!ctdc.equals(null)) {
                    ctdc.cancel();
                }

                if (spstatus.getSelectedItem().toString().equals("Select Status")) {
                    Toast.makeText(mcontext, "Select call status..", Toast.LENGTH_SHORT).show();
                } else if (spnotify.getSelectedItem().toString().equals("Select Notify By")) {
                    Toast.makeText(mcontext, "Select notify status..", Toast.LENGTH_SHORT).show();
                } else {
                    dialogsipconnected.dismiss();

                    // Matches on name and number, so every row sharing both values is marked
                    // called; iscall='1' removes it from call()'s queue and puts it into
                    // createjsonarray's upload, and the follow-up time is cleared.
                    SQLiteStatement st = sqLiteDatabaseWrite.compileStatement("UPDATE telecalleruser SET calldate=?," +
                            "callduration=?,iscall='1',callstatus=?,followuptime=''," +
                            "remark=?,connectstatus=? WHERE name=? " +
                            "and number=?");
                    st.bindString(1, callDayTime);
                    st.bindString(2, callDuration);
                    st.bindString(3, spstatus.getSelectedItem().toString());
                    st.bindString(4, etdgremark.getText().toString());
                    st.bindString(5, connectstatus);
                    st.bindString(6, preferences.getString("recentusername", ""));
                    st.bindString(7, preferences.getString("recentusernumber", ""));
                    st.executeUpdateDelete();
                    st.close();

                    // Maps the notify choice to the type the server receives: "SMS", "Email", or
                    // "Both" for "SMS and Email".
                    if (spnotify.getSelectedItem().toString().equals("SMS")) {
                        sendonlysms(preferences.getString("recentusernumber", "0"), preferences.getString("recentusername", ""), preferences.getString("recentemail", ""), "SMS");
                    } else if (spnotify.getSelectedItem().toString().equals("Email")) {
                        sendonlysms(preferences.getString("recentusernumber", "0"), preferences.getString("recentusername", ""), preferences.getString("recentemail", ""), "Email");
                    } else if (spnotify.getSelectedItem().toString().equals("SMS and Email")) {
                        sendonlysms(preferences.getString("recentusernumber", "0"), preferences.getString("recentusername", ""), preferences.getString("recentemail", ""), "Both");
                    }

                    // Once the row is updated the current number is forgotten; call() stores the
                    // next one before its own remark dialog can use it.
                    editor.remove("recentusernumber").commit();

                    // Waits "idletime" seconds before dialing again; the default 10 gives 10 ×
                    // 1000 = 10000 ms, after which call() runs.
                    CountDownTimer ct = new CountDownTimer(preferences.getInt("idletime", 10) * 1000, 1000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            call();
                        }
                    };

                    ct.start();
                    try {
                        createjsonarray();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // If the user does nothing for 30 seconds, the row is closed with the status "Not respond
        // to dialog" and whatever remark was typed, and dialing resumes after the idle time just
        // as it does after a submit.
        ctdc = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {

                dialogsipconnected.dismiss();

                SQLiteStatement st = sqLiteDatabaseWrite.compileStatement("UPDATE telecalleruser SET calldate=?," +
                        "callduration=?,iscall='1',callstatus='" + "Not respond to dialog" + "',followuptime=''," +
                        "remark=?,connectstatus=? WHERE name=? " +
                        "and number=?");
                st.bindString(1, callDayTime);
                st.bindString(2, callDuration);
                st.bindString(3, etdgremark.getText().toString());
                st.bindString(4, connectstatus);
                st.bindString(5, preferences.getString("recentusername", ""));
                st.bindString(6, preferences.getString("recentusernumber", ""));
                st.executeUpdateDelete();
                st.close();

                editor.remove("recentusernumber").commit();

                CountDownTimer ct = new CountDownTimer(preferences.getInt("idletime", 10) * 1000, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        call();
                    }
                };

                ct.start();
                try {
                    createjsonarray();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        ctdc.start();

        // Closing needs only a status: the notify choice is ignored, no SMS or email is sent and
        // no next call is scheduled. pausecountdown runs on every tap, including when the status
        // check fails and the dialog stays open.
        ivdigclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!ctdc.equals(null)) {
                    ctdc.cancel();
                }

                if (spstatus.getSelectedItem().toString().equals("Select Status")) {
                    Toast.makeText(mcontext, "Select call status..", Toast.LENGTH_SHORT).show();
                } else {

                    dialogsipconnected.dismiss();
                    SQLiteStatement st = sqLiteDatabaseWrite.compileStatement("UPDATE telecalleruser SET calldate=?," +
                            "callduration=?,iscall='1',callstatus=?,followuptime=''," +
                            "remark=?,connectstatus=? WHERE name=? " +
                            "and number=?");
                    st.bindString(1, callDayTime);
                    st.bindString(2, callDuration);
                    st.bindString(3, spstatus.getSelectedItem().toString());
                    st.bindString(4, etdgremark.getText().toString());
                    st.bindString(5, connectstatus);
                    st.bindString(6, preferences.getString("recentusername", ""));
                    st.bindString(7, preferences.getString("recentusernumber", ""));
                    st.executeUpdateDelete();
                    st.close();

                    editor.remove("recentusernumber").commit();

                    try {
                        createjsonarray();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                pausecountdown();
            }
        });


        dialogsipconnected.show();
    }

    /**
     * Starts a pause of "pausetime" seconds, 30 by default. Each tick cancels the countdown once
     * stoptimer turns true, which Start or logout can cause. If the countdown finishes with
     * stoptimer still false, the current time is stored as pausestarttime, which Start then
     * reports through getDateDifference.
     */
    private void pausecountdown() {

        // stoptimer must be set to false before the timer starts; if it were left true, the first
        // tick would cancel the pause.
        editor.putBoolean("stoptimer", false).commit();
        ctp = new CountDownTimer(preferences.getInt("pausetime", 30) * 1000, 1000) {
            @Override
            public void onTick(long l) {
                if (preferences.getBoolean("stoptimer", true)) {
                    ctp.cancel();
                }
            }

            @Override
            public void onFinish() {

                if (!preferences.getBoolean("stoptimer", true)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date now = new Date();
                    String str = sdf.format(now);
                    editor.putString("pausestarttime", str).commit();
                }
            }
        };
        ctp.start();

    }


    /**
     * Online only: gathers every row already marked called, not just the latest one, into a JSON
     * array and keeps their row ids in the same order for the delete after a successful upload.
     * Offline, the rows wait for a later submit.
     */
    private void createjsonarray() throws JSONException {


        JSONArray calllogarray = new JSONArray();
        List<Integer> srnos = new ArrayList<>();

        if (Utils.isNetworkConnected(mcontext)) {

            cursor = sqLiteDatabaseRead.rawQuery("select * from telecalleruser where iscall='1'", null);

            if (cursor.moveToFirst()) {

                do {

                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);

                    String calldate = cursor.getString(3);

                    String formattedDate = "";

                    // Parsing reads only up to the minutes and ignores what follows, so a stored
                    // time of 10:15:42 is sent as 10:15. A calldate that cannot be parsed is sent
                    // as an empty string.
                    DateFormat readFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm");
                    SimpleDateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = null;
                    try {
                        date = readFormat.parse(calldate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null) {
                        formattedDate = writeFormat.format(date);
                    }

                    String callduration = cursor.getString(4);
                    String callstatus = cursor.getString(5);
                    String followuptime = cursor.getString(7);
                    String remark = cursor.getString(8);
                    String assignrecord_srno = cursor.getString(9);
                    String connectstatus = cursor.getString(10);
                    String contact_email = cursor.getString(11);
                    // Column 13 is leadby, so the server can tell lead calls from normal ones.
                    String leadby = cursor.getString(13);




                    srnos.add(id);

                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("name", "" + name);
                    jsonObject.put("number", "" + number);
                    jsonObject.put("calldate", "" + formattedDate);
                    jsonObject.put("callduration", "" + callduration);
                    jsonObject.put("callstatus", "" + callstatus);
                    jsonObject.put("followuptime", "" + followuptime);
                    jsonObject.put("remark", "" + remark);
                    jsonObject.put("assignrecord_srno", "" + assignrecord_srno);
                    jsonObject.put("connectstatus", "" + connectstatus);
                    jsonObject.put("emp_srno", "" + preferences.getString("usersrno", ""));
                    jsonObject.put("email", "" + contact_email);
                    jsonObject.put("leadby", "" + leadby);

                    calllogarray.put(jsonObject);

                } while (cursor.moveToNext());

                // Sent only when at least one called row exists; an empty result posts nothing.
                updatecalldetails(calllogarray, srnos);

            }

        }

    }

    // The rows sent stay in telecalleruser until the service has taken them.
    private void updatecalldetails(final JSONArray calllogarray, final List<Integer> srnos) {

        // Only a "success" of "1" deletes the uploaded ids and refreshes the counters. Any other
        // reply, a parse error or a network error leaves the rows in place, and the next
        // createjsonarray sends them again along with newer ones.
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, Config.InsertCallLog,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {

                        try {

                            JSONObject response = new JSONObject(stringResponse);
                            String success = response.getString("success");

                            if (success.equals("1")) {
                                for (int id : srnos) {
                                    sqLiteStatement = sqLiteDatabaseWrite.compileStatement("delete from telecalleruser where srno='" + id + "'");
                                    sqLiteStatement.executeUpdateDelete();
                                }
                                updatecounters();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The whole array is sent as one form field holding its JSON text.
                params.put("calllogdetails", "" + String.valueOf(calllogarray));
                return params;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);


    }

    /**
     * Asks the server to notify the current contact; type is "SMS", "Email" or "Both". The request
     * is sent once, and a failure is only logged.
     */
    private void sendonlysms(final String usernumber, final String username, final String useremail, final String type) {

        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, Config.Sendsmsonly,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {

                        try {
                            JSONObject response = new JSONObject(stringResponse);
                            String responcecode = response.getString("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("empsrno", "" + preferences.getString("usersrno", ""));
                params.put("usernumber", "" + usernumber);
                params.put("username", "" + username);
                params.put("useremail", "" + useremail);
                params.put("type", "" + type);
                return params;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);

    }

    /**
     * Dials the number stored under "number" with ACTION_CALL, which starts the call without a
     * confirmation screen. From API 23 on, a missing CALL_PHONE permission is requested under code
     * 1, and onRequestPermissionsResult places the call once it is granted.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("tag", "Permission is granted");
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + preferences.getString("number", "")));
                startActivity(callIntent);
            }
            else {
                Log.v("tag", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Tag", "Permission is granted");
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + preferences.getString("number", "")));
            startActivity(callIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked and only the first result counts; when the grant
        // succeeds the call is placed with the number still stored in preferences.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("Tag", "Permission: " + permissions[0] + "was " + grantResults[0]);
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + preferences.getString("number", "")));

            // The permission is checked again right before startActivity, so the call is placed
            // only when CALL_PHONE is actually held.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            }
        }
    }

    /**
     * Creates the SipManager once, closes any profile already open, then builds a profile from the
     * Statvar credentials and opens it with a broadcast PendingIntent for incoming calls. Parse
     * and SIP errors are ignored, which can leave me built but not open.
     */
    public void initializeLocalProfile() {
        if (manager == null) {
            manager = SipManager.newInstance(this);

        }
        Log.v("manager", manager + "  get velus");


        if (manager != null) {
            Log.v("me", me + "  get velus");

            if (me != null) {
                Log.v("call closeLocalProfile", "call closeLocalProfile");
                closeLocalProfile();

            }
            String username = Statvar.sipusername;
            String domain = Statvar.sipdomain;

            String password = Statvar.sippassword;

            // If any credential is empty, no profile is built and me stays null or keeps its
            // closed earlier value.
            if (username.length() == 0 || domain.length() == 0 || password.length() == 0) {
                return;
            }
            try {
                Log.v("SipProfile.Builder", "SipProfile.Builder");
                SipProfile.Builder builder = new SipProfile.Builder(username, domain);
                builder.setPassword(password);
                me = builder.build();

                Log.v("me", me + "  get velus");
                Intent i = new Intent();
                i.setAction("android.SipDemo.INCOMING_CALL");
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, Intent.FILL_IN_DATA);
                manager.open(me, pi, null);
                Log.v("intent call ", "intent call");

                // This listener must be added AFTER manager.open is called,
                // Otherwise the methods aren't guaranteed to fire.

                try {
                    // Registration callbacks also arrive off the main thread, so the success toast
                    // is posted through runOnUiThread.
                    manager.setRegistrationListener(me.getUriString(), new SipRegistrationListener() {
                        public void onRegistering(String localProfileUri) {
                            Log.i("status","onRegistering: ");
                        }

                        public void onRegistrationDone(String localProfileUri, long expiryTime) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(HomeActivity.this,"Sip Manager Registered Successfully",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        public void onRegistrationFailed(String localProfileUri, int errorCode,
                                                         String errorMessage) {
                            Log.i("status","onRegistrationFailed: ");
                        }
                    });
                } catch (SipException e) {
                    e.printStackTrace();
                }
            } catch (ParseException pe) {
            } catch (SipException se) {
            }
        }
    }

    /**
     * Does nothing when no manager exists; any close error is ignored, and me keeps its reference
     * after it is closed.
     */
    public void closeLocalProfile() {
        if (manager == null) {
            return;
        }
        try {
            Log.v("closeLocalProfile me", me + "  get velus");
            if (me != null) {
                Log.v("close me URI ", me.getUriString() + "  get velus");
                manager.close(me.getUriString());
            }
        } catch (Exception ee) {
        }

    }


}
