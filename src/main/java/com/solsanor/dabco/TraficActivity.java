/*
 * Shows usage records for a date range the user picks in the Jalali calendar. Tapping either date
 * label opens a DatePicker, and onDateSet writes the result back into that label. onDateSet then
 * converts both labels to Gregorian "y-m-d" strings and starts GetData. GetData fetches JSON
 * through Config.Trafics on a worker thread, fills the trafic list and swaps the ListView adapter.
 * A delayed Handler post gives each request a time limit.
 */
package com.solsanor.dabco;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.solsanor.adapter.TraficListAdapter;
import com.solsanor.base.Trafic;
import com.solsanor.classes.Config;
import com.solsanor.classes.ShamsiCalleder;
import com.solsanor.classes.TaskCanceler;
import com.solsanor.sundatepicker.DatePicker;
import com.solsanor.sundatepicker.interfaces.DateSetListener;
import com.solsanor.ui.IRANSansMobileBold;

import ir.huri.jcal.JalaliCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TraficActivity extends DrawerActivity implements DateSetListener {

    ListView lv;
    /**
     * Holds the rows from the latest response; it is replaced, not appended to, on each parse.
     */
    List<Trafic> trafic;
    /**
     * After a pick, each label's text has the form "year-month-day" in Jalali digits; onDateSet
     * parses it back by splitting on "-".
     */
    IRANSansMobileBold to,from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trafic);
        lv=(ListView) findViewById(R.id.lv);
        to=(IRANSansMobileBold) findViewById(R.id.to);
        from=(IRANSansMobileBold) findViewById(R.id.from);

        // The end date starts at today, so picking only the start date can trigger a request; the
        // start label begins with fixed text that cannot be parsed as a date.
        to.setText(ShamsiCalleder.getCurrentShamsidate());
        from.setText("\u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f");

        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id given here comes back as the first argument of onDateSet; 1000 means the
                // start date and 2000 means the end date.
                DatePicker picker = new DatePicker.Builder()
                        .minYear(1370)
                        .id(1000)
                        .theme(R.style.DialogTheme)
                        .build(TraficActivity.this);
                picker.show(getSupportFragmentManager(), "");
            }
        });

        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePicker picker = new DatePicker.Builder()
                        .minYear(1370)
                        .id(2000)
                        .theme(R.style.DialogTheme)
                        .build(TraficActivity.this);
                picker.show(getSupportFragmentManager(), "");
            }
        });
    }

    @Override
    public void onDateSet(int id, @Nullable Calendar calendar, int dayOfMonth, int monthOfYear, int year) {
        if (id==1000)
            from.setText(year+"-"+monthOfYear+"-"+dayOfMonth);
        else
            to.setText(year+"-"+monthOfYear+"-"+dayOfMonth);

        // Both labels already hold text before any pick, so this test passes on every call. If a
        // label does not split into three integers, parseInt throws and the empty catch drops the
        // request silently.
        if (from.getText().toString().length()>0 && to.getText().toString().length()>0 )
        {
            try {
                GetData task = new GetData();
                // cancel the request if it has not finished within the timeout
                Handler cancelRequest = new Handler();
                cancelRequest.postDelayed(new TaskCanceler(task), Config.TimeOut);
                String[] d=from.getText().toString().split("-");
                JalaliCalendar jalaliDate =new JalaliCalendar(Integer.parseInt( d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
                GregorianCalendar gcal = jalaliDate.toGregorian();
                // GregorianCalendar.MONTH counts from zero, so 1 is added; a MONTH value of 0
                // becomes "1". Neither the month nor the day is zero-padded.
                String from=""+gcal.get(Calendar.YEAR)+"-"+(gcal.get(Calendar.MONTH)+1)+"-"+gcal.get(Calendar.DAY_OF_MONTH);

                d=to.getText().toString().split("-");
                jalaliDate =new JalaliCalendar(Integer.parseInt( d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
                gcal = jalaliDate.toGregorian();
                String to=""+gcal.get(Calendar.YEAR)+"-"+(gcal.get(Calendar.MONTH)+1)+"-"+gcal.get(Calendar.DAY_OF_MONTH);
                // Both dates go to doInBackground in this order: strings[0] is the start date and
                // strings[1] is the end date.
                task.execute(from,to);
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Runs on every return to the foreground and resets the toolbar fields inherited from
     * DrawerActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        back.setVisibility(View.VISIBLE);
        title.setText("\u0631\u06cc\u0632 \u0645\u0635\u0631\u0641");
        PageId=5;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    private class GetData extends AsyncTask<String, Integer, String> {


        /**
         * Runs instead of onPostExecute once the task is cancelled, so it must hide the progress
         * dialog itself.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(TraficActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637", Toast.LENGTH_SHORT).show();
        }

        /**
         * Runs off the UI thread. The returned string is passed unchanged to onPostExecute for
         * parsing.
         */
        @Override
        protected String doInBackground(String... strings) {
            return Config.Trafics( strings[0],  strings[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // Any parse failure, or a missing key in a row, abandons the whole list, leaves
                // the previous adapter in place and shows the connection error toast.
                JSONArray jarray = new JSONArray(result);
                // The list is reassigned before the loop. A mid-loop failure therefore leaves this
                // field with the rows parsed so far, while the ListView keeps its old adapter.
                trafic=new ArrayList<>();
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jo = jarray.getJSONObject(i);

                    Trafic sp=new Trafic();
                    sp.setCaller_id(jo.getString("caller_id"));
                    sp.setCmlog_connect_info(jo.getString("cmlog_connect_info"));
                    sp.setCmlog_disconnect_cause(jo.getString("cmlog_disconnect_cause"));
                    sp.setCmlog_id(jo.getString("cmlog_id"));
                    sp.setCmlog_inoctet(jo.getString("cmlog_inoctet"));
                    sp.setCmlog_nas_name(jo.getString("cmlog_nas_name"));
                    sp.setCmlog_nas_port(jo.getString("cmlog_nas_port"));
                    sp.setCmlog_outoctet(jo.getString("cmlog_outoctet"));
                    sp.setCmlog_session_time(jo.getString("cmlog_session_time"));
                    sp.setCmlog_start_time(jo.getString("cmlog_start_time"));
                    sp.setCmlog_stop_time(jo.getString("cmlog_stop_time"));
                    sp.setCmlog_user_hourly_charge(jo.getString("cmlog_user_hourly_charge"));
                    sp.setCmlog_user_volume_charge(jo.getString("cmlog_user_volume_charge"));
                    sp.setTotal(jo.getString("total"));
                    sp.setService_name(jo.getString("service_name"));
                    sp.setService_group_name(jo.getString("service_group_name"));
                    sp.setCmlog_username(jo.getString("cmlog_username"));
                    sp.setIp_address(jo.getString("ip_address"));

                    trafic.add(sp);

                }
                // An empty JSON array still installs an adapter, which clears the ListView.
                lv.setAdapter(new TraficListAdapter(TraficActivity.this,trafic));
            }
            catch (Exception e)
            {
                Toast.makeText(TraficActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637", Toast.LENGTH_SHORT).show();
            }
            // Runs after both the success path and the catch, so the dialog from onPreExecute is
            // always closed.
            Config.hideProgressDialog();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts.
            Config.showProgressDialog(TraficActivity.this);
        }
    }
}
