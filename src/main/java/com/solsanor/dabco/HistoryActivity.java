/*
 * Shows the account's invoice history as soon as the screen opens. onCreate starts GetData with
 * the service id of Config.user and posts a TaskCanceler for it after Config.TimeOut. GetData
 * fetches through Config.Bils, reads the Invoices array, and hands the resulting Bill list to
 * HistoryListAdapter.
 */
package com.solsanor.dabco;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.solsanor.adapter.HistoryListAdapter;
import com.solsanor.base.Bill;
import com.solsanor.classes.Config;
import com.solsanor.classes.TaskCanceler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends DrawerActivity {

    ListView lv;
    List<Bill> bill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        lv = (ListView) findViewById(R.id.list);

        GetData task = new GetData();
        new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);

        // Config.user is filled by the login screen; if it or its service is null, this throws
        // before the task runs.
        task.execute(Config.user.getService().getId());

    }

    @Override
    protected void onResume() {
        super.onResume();

        back.setVisibility(View.VISIBLE);

        title.setText("صورت حساب ها");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private class GetData extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return Config.Bils(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(HistoryActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The reply must be a JSON object whose Invoices member is an array; anything else
                // lands in the catch with the error toast.
                JSONArray arr = new JSONObject(result).getJSONArray("Invoices");
                bill = new ArrayList<>();

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    Bill sp = new Bill();
                    sp.setId(jo.getString("id"));
                    sp.setAmount(jo.getString("amount"));
                    sp.setBalance(jo.getString("balance"));
                    sp.setDate(jo.getString("date"));
                    sp.setDatepaid(jo.getString("datepaid"));
                    sp.setNumber(jo.getString("number"));
                    sp.setStatus(jo.getString("status"));
                    sp.setType(jo.getString("type"));

                    // Entries whose type is the literal text false are dropped, so the list can be
                    // shorter than the array.
                    if (!sp.getType().contentEquals("false")) {
                        bill.add(sp);
                    }
                }

                lv.setAdapter(new HistoryListAdapter(HistoryActivity.this, bill));
            } catch (Exception e) {
                Toast.makeText(HistoryActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
            }

            // Closes the dialog after both a successful parse and a failed one.
            Config.hideProgressDialog();
        }

        @Override
        protected void onCancelled() {
            // Without this, the dialog from onPreExecute would stay up after a cancel.
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(HistoryActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
    }
}
