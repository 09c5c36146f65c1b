/*
 * Shows one day's call counts for the logged-in telecaller from the local SQLite table
 * telecallercontactdetails. The text in tvdate is the only record of the chosen day. The arrow
 * buttons and the date picker rewrite it and then start a getmydashboard task. The task's
 * onPreExecute parses that text into the yyyy-MM-dd field formattedDate, doInBackground runs the
 * count query for the stored usersrno, and onPostExecute writes the four counts into the text
 * views. A self-restarting 10-second CountDownTimer re-runs the same task until onDestroyView
 * cancels it.
 */
package com.garvalia.telecaller.Fragment;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalia.telecaller.Classes.SQLiteDB;
import com.garvalia.telecaller.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyDashBoardFragment extends Fragment {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    View v;
    ImageView ivpreviousdate, ivnextdate;
    TextView tvdate, tvlead, tvdial, tvconnect, tvfollowup;

    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite;
    SQLiteDatabase sqLiteDatabaseRead;
    SQLiteStatement sqLiteStatement;
    SQLiteStatement sqLiteStatement1;

    /**
     * Refresh timer; it restarts itself in onFinish, so it keeps running until cancelled.
     */
    CountDownTimer refreshct;
    /**
     * Query date in yyyy-MM-dd form. Each task's onPreExecute writes it on the main thread and its
     * doInBackground reads it; it keeps the last good value when the displayed text fails to
     * parse.
     */
    String formattedDate = "";

    public MyDashBoardFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_my_dash_board, container, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        // initialiseview sets tvdate to today, so the first task below has a date to parse.
        initialiseview(v);
        onclick();

        // 10000 ms in total with 1000 ms ticks; onTick does nothing, and only the finish triggers
        // work.
        refreshct = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Restarting first keeps the ten-second cycle going; each cycle re-queries
                // whatever date tvdate shows at that moment.
                refreshct.start();
                new getmydashboard().execute("");
            }
        };

        refreshct.start();


        new getmydashboard().execute("");
        return v;
    }

    @Override
    public void onDestroyView() {
        // Stops further refreshes once the view is gone, so onFinish no longer starts tasks that
        // write into the destroyed layout's views.
        refreshct.cancel();
        super.onDestroyView();
    }

    /**
     * The parameters come in the order dial, connect, follow, lead, which is not the order of the
     * assignments; onPostExecute passes query columns 0 to 3 in that parameter order.
     */
    private void setdata(String dialcount, String connectcount, String followcount, String leadcount) {

        tvlead.setText(leadcount);
        tvdial.setText(dialcount);
        tvconnect.setText(connectcount);
        tvfollowup.setText(followcount);


    }

    private void initialiseview(View v) {
        ivpreviousdate = v.findViewById(R.id.ivpreviousdate);
        ivnextdate = v.findViewById(R.id.ivnextdate);
        tvdate = v.findViewById(R.id.tvdate);
        tvlead = v.findViewById(R.id.tvlead);
        tvdial = v.findViewById(R.id.tvdial);
        tvconnect = v.findViewById(R.id.tvconnect);
        tvfollowup = v.findViewById(R.id.tvfollowup);

        sqLiteDB = new SQLiteDB(getActivity());
        // Both handles come from the same helper; the count query uses the readable one.
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        setcurrentdate();

    }

    private void setcurrentdate() {
        Calendar mcurrentDate = Calendar.getInstance();
        // Every parser of tvdate uses this "dd MMM yyyy" pattern, so changing it here alone would
        // stop the arrows and the task from reading the date.
        SimpleDateFormat mdformat = new SimpleDateFormat("dd MMM yyyy");
        String strDate = mdformat.format(mcurrentDate.getTime());
        tvdate.setText("" + strDate);
    }

    public void onclick() {
        tvdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectdate();
            }
        });

        ivpreviousdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works from the displayed text, so the previous day is relative to the shown
                // date, not to today.
                String selecteddate = tvdate.getText().toString();
                DateFormat fomateToRead = new SimpleDateFormat("dd MMM yyyy");
                DateFormat fomateToSet = new SimpleDateFormat("dd MMM yyyy");
                Date date = null;

                try {
                    date = fomateToRead.parse(selecteddate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // An unparseable date leaves both the text and the counts unchanged.
                if (date != null) {
                    String formattedDate = fomateToSet.format(decrementDateByOne(date));

                    tvdate.setText("" + formattedDate);
                    new getmydashboard().execute("");
                }

            }
        });


        // Mirrors the previous-day handler but steps one day forward.
        ivnextdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selecteddate = tvdate.getText().toString();
                DateFormat fomateToRead = new SimpleDateFormat("dd MMM yyyy");
                Log.i("Fragment123", " Frag 1");
                DateFormat fomateToSet = new SimpleDateFormat("dd MMM yyyy");
                Date date = null;

                try {
                    date = fomateToRead.parse(selecteddate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                if (date != null) {
                    String formattedDate = fomateToSet.format(incrementDateByOne(date));

                    tvdate.setText("" + formattedDate);
                    new getmydashboard().execute("");
                }
            }
        });


    }

    /**
     * Calendar.add rolls over month and year boundaries, so the last day of a month plus one gives
     * the first of the next.
     */
    public java.util.Date incrementDateByOne(java.util.Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // manipulate date
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    /**
     * Same rollover in the other direction: the first of a month minus one gives the last day of
     * the previous month.
     */
    public java.util.Date decrementDateByOne(java.util.Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // manipulate date
        c.add(Calendar.DATE, -1);
        return c.getTime();
    }

    DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // DatePicker months are zero-based, so index 2 becomes 3; with day 5 the zero padding
            // gives 03 and 05 in the yyyy-MM-dd string.
            monthOfYear = monthOfYear + 1;
            String day = String.valueOf(dayOfMonth);
            String month = String.valueOf(monthOfYear);
            if (dayOfMonth < 10)
                day = "0" + dayOfMonth;
            if (monthOfYear < 10)
                month = "0" + monthOfYear;


            String dataconverted1 = year + "-" + month + "-" + day;
            DateFormat fomateToRead = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat fomateToSet = new SimpleDateFormat("dd MMM yyyy");
            String formattedDate = "";
            try {
                // The round trip through yyyy-MM-dd turns the picked date into the display pattern
                // that the task and the arrows parse.
                formattedDate = fomateToSet.format(fomateToRead.parse(dataconverted1));
                tvdate.setText("" + formattedDate);
                new getmydashboard().execute("");


            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Opens the picker at today's date, not at the date currently shown.
     */
    public void selectdate() {
        Calendar cl = Calendar.getInstance();
        int year = cl.get(Calendar.YEAR);
        int month = cl.get(Calendar.MONTH);
        int day = cl.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dg = new DatePickerDialog(getActivity(), datelistener, year, month, day);
        dg.show();


    }


    /**
     * An AsyncTask instance can execute only once, so every caller creates a new one for each
     * refresh.
     */
    public class getmydashboard extends AsyncTask<String, Void, String> {

        Cursor cursor; // this run's own result, closed once shown

        @Override
        protected String doInBackground(String... urls) {

            // An aggregate with no GROUP BY returns one row even when no row matches, and then all
            // counts are 0. count(case ... then 1 end) counts only rows that meet the condition,
            // because the case yields NULL otherwise; for example, statuses c, c, x give a
            // connected count of 2. A NULL follow-up or lead date is not counted either.
            cursor = sqLiteDatabaseRead.rawQuery("SELECT count(*),count(case when connectedstatus='c' then 1 end) as connectedcount,count(case when not followup_date='0000-00-00 00:00:00' then 1 end)as followupcount,count(case when not lead_date='0000-00-00 00:00:00' then 1 end)as leadcount FROM telecallercontactdetails " +
                    "WHERE emp_srno=? and connect_date=?", new String[]{preferences.getString("usersrno", ""), formattedDate});

            // The cursor is passed to onPostExecute through the field, not through the return
            // value.
            return null;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            // The loop body runs once, for the single aggregate row.
            if (cursor.moveToFirst()) {
                do {
                    String dialcount = cursor.getString(0);
                    String connectcount = cursor.getString(1);
                    String followcount = cursor.getString(2);
                    String leadcount = cursor.getString(3);
                    setdata(dialcount, connectcount, followcount, leadcount);
                } while (cursor.moveToNext());
            } else {
                setdata("0", "0", "0", "0");
            }
            // Closed on the main thread after its values are copied into the views.
            cursor.close();

        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the view can be read here; the
            // parsed date goes into the shared field the query uses.
            String cdate = tvdate.getText().toString();
            DateFormat fomateToRead = new SimpleDateFormat("dd MMM yyyy");

            DateFormat fomateToSet = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;

            try {
                date = fomateToRead.parse(cdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {
                 formattedDate = fomateToSet.format(date);

            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


}
