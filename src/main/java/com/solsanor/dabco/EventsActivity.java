/*
 * Lets the user pick a from date and a to date in the Persian calendar, then fetches and lists the
 * events in that range. Each date label opens a DatePicker whose id tells onDateSet which label to
 * fill. After every pick, both labels are converted to Gregorian and handed to a fresh GetData
 * task. GetData shows a progress dialog, calls Config.Events off the UI thread, and turns the
 * returned JSON array into Event rows for the ListView.
 */
package com.solsanor.dabco;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.solsanor.adapter.EventListAdapter;
import com.solsanor.base.Event;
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

public class EventsActivity extends DrawerActivity implements DateSetListener {

    ListView lv;
    /**
     * Rebuilt from scratch on every successful fetch and null until the first one.
     */
    List<Event> events;
    /**
     * The from label starts with a placeholder prompt, and the to label starts with the current
     * Persian date from ShamsiCalleder.
     */
    IRANSansMobileBold to, from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_events);

        lv = (ListView) findViewById(R.id.list);
        to = (IRANSansMobileBold) findViewById(R.id.to);
        from = (IRANSansMobileBold) findViewById(R.id.from);

        to.setText(ShamsiCalleder.getCurrentShamsidate());
        from.setText("انتخاب کنید");

        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id 1000 comes back in onDateSet and marks this dialog as the from picker.
                new DatePicker.Builder().minYear(1370).id(1000).theme(R.style.DialogTheme).build(EventsActivity.this).show(getSupportFragmentManager(), "");

            }
        });

        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any id other than 1000 makes onDateSet fill the to label, so 2000 only has to
                // differ from it.
                new DatePicker.Builder().minYear(1370).id(2000).theme(R.style.DialogTheme).build(EventsActivity.this).show(getSupportFragmentManager(), "");

            }
        });
    }

    @Override
    public void onDateSet(int id, @Nullable Calendar calendar, int day, int month, int year) {

        if (id == 1000) {
            // Stores the pick as year-month-day with no zero padding, the form the split below
            // expects.
            from.setText(year + "-" + month + "-" + day);
        } else {
            to.setText(year + "-" + month + "-" + day);
        }

        // The from placeholder is already non-empty, so this check does not wait for a real pick.
        // Parsing the placeholder throws, and the catch then drops the request silently.
        if (from.getText().toString().length() > 0 && to.getText().toString().length() > 0) {

            try {

                GetData task = new GetData();
                // A TaskCanceler for this task is posted to run after Config.TimeOut.
                new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);

                String[] arr = from.getText().toString().split("-");

                // Anything other than three dash-separated integers throws here, and the catch
                // below skips the fetch.
                JalaliCalendar jalaliCalendar = new JalaliCalendar(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));

                GregorianCalendar gc = jalaliCalendar.toGregorian();

                // Calendar months are zero-based
                String f = gc.get(GregorianCalendar.YEAR) + "-" + (gc.get(GregorianCalendar.MONTH) + 1) + "-" + gc.get(GregorianCalendar.DAY_OF_MONTH);

                arr = to.getText().toString().split("-");
                jalaliCalendar = new JalaliCalendar(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));

                gc = jalaliCalendar.toGregorian();

                // Formatted the same way as f. For example, a to date whose Gregorian value is 5
                // March 2020 has MONTH 2 and yields "2020-3-5".
                String t = gc.get(GregorianCalendar.YEAR) + "-" + (gc.get(GregorianCalendar.MONTH) + 1) + "-" + gc.get(GregorianCalendar.DAY_OF_MONTH);

                // f and t reach doInBackground as params[0] and params[1].
                task.execute(f, t);

            } catch (Exception ignored) {
            }

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the drawer chrome inherited from DrawerActivity each time the screen comes to the
        // front.
        back.setVisibility(View.VISIBLE);

        title.setText("رویداد ها");

        PageId = 6;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Runs one events request; a new instance is built for every pick because an AsyncTask can run
     * only once.
     */
    private class GetData extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return Config.Events(params[0], params[1]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(EventsActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // All eight keys must be present in every object. A missing key or a reply that is
                // not an array throws, leaves the previous list on screen and shows the error
                // toast.
                JSONArray arr = new JSONArray(result);
                events = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    Event sp = new Event();
                    sp.setEvent_caller_id(jo.getString("event_caller_id"));
                    sp.setEvent_connect_info(jo.getString("event_connect_info"));
                    sp.setEvent_count(jo.getString("event_count"));
                    sp.setEvent_datetime(jo.getString("event_datetime"));
                    sp.setEvent_description(jo.getString("event_description"));
                    sp.setEvent_nas_port(jo.getString("event_nas_port"));
                    sp.setEvent_username(jo.getString("event_username"));
                    sp.setNas_short_name(jo.getString("nas_short_name"));

                    events.add(sp);
                }

                lv.setAdapter(new EventListAdapter(EventsActivity.this, events));
            } catch (Exception e) {
                Toast.makeText(EventsActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
            }

            // Reached on both the success and the failure path, so the dialog from onPreExecute is
            // closed either way.
            Config.hideProgressDialog();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(EventsActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
    }
}
