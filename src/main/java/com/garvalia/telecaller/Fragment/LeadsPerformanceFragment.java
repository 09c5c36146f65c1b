/*
 * Shows, for one chosen day, the three employees with the most leads, counted from the local
 * telecallercontactdetails table. The selected day lives as text in tvdate. Setup, the previous
 * and next arrows and the date picker each set that text and start a new getleadperformers task.
 * The task turns the text into yyyy-MM-dd in onPreExecute and queries lead counts per employee in
 * doInBackground. It then writes up to three count and name pairs in onPostExecute via setdata.
 * The shared formattedDate field passes the converted day between the first two steps.
 */
package com.garvalia.telecaller.Fragment;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class LeadsPerformanceFragment extends Fragment {

    TextView tvdate;
    ImageView ivpreviousdate,ivnextdate;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite,sqLiteDatabaseRead;
    SQLiteStatement sqLiteStatement,sqLiteStatement1;

    Button btnstart,btnstop;
    TextView tvleaduser1,tvleaduser2,tvleaduser3,tvusername1,tvusername2,tvusername3;
    /**
     * Selected day as yyyy-MM-dd; onPreExecute sets it on the UI thread, doInBackground reads it
     * for the query, and every task run shares it.
     */
    String formattedDate="";
    View v2;
    public LeadsPerformanceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v2= inflater.inflate(R.layout.fragment_leads_performance, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        // Has to come before onclick and the first task: it binds the views used by the listeners
        // and sets tvdate to today, which onPreExecute parses.
        initialiseview(v2);
        onclick();

        // Shows today's leads immediately; the "" parameter is ignored by doInBackground.
        new getleadperformers().execute("");
        return v2;
    }
    private void onclick()
    {
        tvdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectdate();
            }
        });

        ivpreviousdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step is taken from whatever date is on screen; unparsable text leaves date
                // null, so nothing is updated or reloaded.
                String selecteddate=tvdate.getText().toString();
                DateFormat readFormat = new SimpleDateFormat("dd MMM yyyy");
                DateFormat writeFormat = new SimpleDateFormat("dd MMM yyyy");
                Date date = null;
                try {
                    date = readFormat.parse( selecteddate );
                } catch ( ParseException e ) {
                    e.printStackTrace();
                }

                if( date != null ) {
                    // This local formattedDate is just the display string; the query value comes
                    // from tvdate in onPreExecute.
                    String formattedDate = writeFormat.format( decrementDateByOne(date));
                    tvdate.setText("" + formattedDate);
                    // A new task object each time, since an AsyncTask instance can only be
                    // executed once.
                    new getleadperformers().execute("");
                }

            }
        });

        ivnextdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String selecteddate=tvdate.getText().toString();
                DateFormat readFormat = new SimpleDateFormat("dd MMM yyyy");
                Log.i("Fragment123", " Frag 3");
                DateFormat writeFormat = new SimpleDateFormat("dd MMM yyyy");
                Date date = null;
                try {
                    date = readFormat.parse( selecteddate );
                } catch ( ParseException e ) {
                    e.printStackTrace();
                }

                if( date != null ) {
                    // Same steps as the previous arrow, moving one day forward.
                    String formattedDate = writeFormat.format( incrementDateByOne(date));
                    tvdate.setText("" + formattedDate);
                    new getleadperformers().execute("");
                }


            }
        });
    }

    /**
     * The slot number is passed as a string: "1", "2" or "3" set one count and name pair, and
     * anything else, "0" here, clears every count to "0" and every name to empty.
     */
    private void setdata(String leadcount, String i, String emp_name) {
        if(i.equals("1")){
            tvleaduser1.setText(leadcount);
            tvusername1.setText(emp_name);
        }
        else if(i.equals("2")){
            tvleaduser2.setText(leadcount);
            tvusername2.setText(emp_name);
        }
        else if(i.equals("3")){
            tvleaduser3.setText(leadcount);
            tvusername3.setText(emp_name);
        }
        else{
            tvleaduser1.setText("0");
            tvleaduser2.setText("0");
            tvleaduser3.setText("0");
            tvusername1.setText("");
            tvusername2.setText("");
            tvusername3.setText("");
        }
    }


    /**
     * Calendar.add rolls over month and year boundaries, e.g. day 30 of April plus one gives 1
     * May.
     */
    public Date incrementDateByOne(Date currentDateTime) {

        Calendar c = Calendar.getInstance();
        c.setTime(currentDateTime);
        c.add(Calendar.DATE, 1); //same with c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /**
     * Rolls back across boundaries too, e.g. day 1 of May minus one gives 30 April.
     */
    public Date decrementDateByOne(Date currentDateTime) {

        Calendar c = Calendar.getInstance();
        c.setTime(currentDateTime);
        c.add(Calendar.DATE, -1);
        return c.getTime();
    }

    public void selectdate() {

        Calendar cl = Calendar.getInstance();
        int year = cl.get(Calendar.YEAR);
        int month = cl.get(Calendar.MONTH);
        int day_of_month = cl.get(Calendar.DAY_OF_MONTH);

        // The picker starts on the system's current date, not on the day currently displayed.
        DatePickerDialog dg = new DatePickerDialog(getActivity(), datelistener, year, month, day_of_month);
        dg.show();
    }

    DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
        // when a date is picked in the dialog
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {


            // monthOfYear is zero-based in the picker, so 0 means January and becomes 1.
            int mon=monthOfYear+1;
            String date1="";
            String mmon=String.valueOf(mon);
            String mdate=String.valueOf(dayOfMonth);
            // Day and month are padded to two digits so date1 fits yyyy-MM-dd, e.g. day 9 of month
            // 1 gives "-01-09".
            if(dayOfMonth<10)
                mdate="0"+dayOfMonth;


            if(mon<10)
                mmon="0"+mon;

            date1=year+"-"+mmon+"-"+mdate;

            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");

            try
            {
                // Converts yyyy-MM-dd into the dd MMM yyyy form that the arrows and onPreExecute
                // read back from tvdate.
                String selecteddate = sdf1.format(sdf.parse(date1));
                tvdate.setText(""+selecteddate);
                new getleadperformers().execute("");
            }
            catch ( ParseException e ) {
                e.printStackTrace();
            }

        }
    };

    private void initialiseview(View v1) {
        ivpreviousdate=v1.findViewById(R.id.ivpreviousdate);
        ivnextdate=v1.findViewById(R.id.ivnextdate);
        tvdate=v1.findViewById(R.id.tvdate);
        // Both database handles come from one SQLiteDB instance; only the readable one is used by
        // the task.
        sqLiteDB=new SQLiteDB(getActivity());
        sqLiteDatabaseWrite=sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead=sqLiteDB.getReadableDatabase();
        tvusername1=v1.findViewById(R.id.tvusername1);
        tvusername2=v1.findViewById(R.id.tvusername2);
        tvusername3=v1.findViewById(R.id.tvusername3);

        tvleaduser1=v1.findViewById(R.id.tvleaduser1);
        tvleaduser2=v1.findViewById(R.id.tvleaduser2);

        tvleaduser3=v1.findViewById(R.id.tvleaduser3);
        // Runs after tvdate is bound; it supplies the day the first task loads.
        setcurrentdate();

    }
    private void setcurrentdate() {
        Calendar calendar = Calendar.getInstance();
        // The month abbreviation depends on the default locale, the same one the other dd MMM yyyy
        // formatters here use, so the displayed text parses back.
        SimpleDateFormat mdformat = new SimpleDateFormat("dd MMM yyyy");
        tvdate.setText("" + mdformat.format(calendar.getTime()));
    }

    /**
     * A single lookup for the displayed day. onPreExecute runs on the UI thread, doInBackground
     * off it, and onPostExecute back on it, with formattedDate and cursor handing values from one
     * step to the next.
     */
    public class getleadperformers extends AsyncTask<String,Void,String>
    {
        Cursor cursor; // this run's own result, closed once shown

        @Override
        protected void onPostExecute(String result) {

            // Clear all three slots first, so a day with fewer performers shows none of the last day's.
            setdata("0","0","0");
            // Results are sorted by count, highest first, so the nth row fills slot n; a single
            // row fills slot 1 and leaves slots 2 and 3 at "0" with no name.
            if(cursor.moveToFirst())
            {
                int i=1;
                do {
                    // Column 0 holds the count c and column 1 the employee name.
                    String leadcount=cursor.getString(0);
                    String emp_name=cursor.getString(1);
                    setdata(leadcount,""+i,emp_name);
                    i++;

                }while (i<=3 && cursor.moveToNext()); // only the top three are shown
            }
            else
            {
                // No leads on that day, so every slot stays reset.
                setdata("0","0","0");
            }
            cursor.close();

        }

        @Override
        protected void onPreExecute() {
            // Reads tvdate on the UI thread; e.g. "12 Jan" of a year becomes "yyyy-01-12". On a
            // parse failure, formattedDate keeps its previous value, "" at first.
            String cdate=tvdate.getText().toString();
            DateFormat readFormat = new SimpleDateFormat("dd MMM yyyy");
            DateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = readFormat.parse( cdate );
            } catch ( ParseException e ) {
                e.printStackTrace();
            }

            if( date != null ) {
                formattedDate = writeFormat.format( date );

            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Counts rows per emp_srno whose lead_date differs from the zero date string and whose
            // connect_date text matches the chosen day exactly. emp_name comes from one row of
            // each group. Sorting by c descending puts the top performers first.
            cursor=sqLiteDatabaseRead.rawQuery("select count(*) as c,emp_name from telecallercontactdetails where not lead_date='0000-00-00 00:00:00' and connect_date='"+formattedDate+"' group by emp_srno order by c desc ",null);

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
