/*
 * Builds the dashboard from the signed-in user held in Config.user. It looks up every view, fills
 * the service, line, product, reservation and credit labels, and draws the remaining-data and
 * remaining-days arcs through load_normal. Most tiles check for an internet connection, record a
 * PageId and start another activity. Three AsyncTasks reach the server through Config: GetTempShow
 * fills tempShows for the chooser that showTypes builds, GetLimited requests a temporary
 * connection, and LogOut removes the token and clears the local user table. Each task shows
 * Config's progress dialog while it runs and is paired with a TaskCanceler posted after
 * Config.TimeOut.
 */
package com.solsanor.dabco;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.solsanor.base.TempShow;
import com.solsanor.classes.Config;
import com.solsanor.classes.ConnectionDetector;
import com.solsanor.classes.TaskCanceler;
import com.solsanor.ui.IRANSansMobile;
import com.solsanor.ui.IRANSansMobileBold;
import com.solsanor.ui.IRANSansMobileLight;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dashboard screen built on DrawerActivity, whose drawerLayout, PageId, back, title and db fields
 * are used here without being declared in this class.
 */
public class DashbordActivity extends DrawerActivity {

    /**
     * View references, all bound in init; they stay null until init has run, so no handler or task
     * below may touch them before onCreate.
     */
    LinearLayout supg,upg,bank;
    IRANSansMobileBold sservice,sProfuct,resv,ip,credit;
    RelativeLayout sevents,ssupport,saddons,sbill,sriz,smservice;
    IRANSansMobileBold status,tvupgsname,templbl;
    IRANSansMobileLight day,val;
    IRANSansMobile name,uname;
    public static Boolean isDash=false;
    LinearLayout all,allstatus;
    ArcProgress arc_day,arc_val;
    ImageView tempimg;
    ImageView off;
    Button temprary;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashbord);
        init();


    }

    /**
     * Binds the views, attaches the click handlers and fills the labels from Config.user in one
     * pass, then calls load_normal to draw the default usage arcs.
     */
    private void init() {
        tempimg=findViewById(R.id.tempimg);
        templbl=findViewById(R.id.templbl);
        off=findViewById(R.id.off);
        supg=findViewById(R.id.supg);
        upg=findViewById(R.id.upg);
        bank=findViewById(R.id.bank);
        sservice=findViewById(R.id.sservice);
        sProfuct=findViewById(R.id.sProfuct);
        resv=findViewById(R.id.resv);
        ip=findViewById(R.id.ip);
        credit=findViewById(R.id.credit);
        sevents=findViewById(R.id.sevents);
        ssupport=findViewById(R.id.ssupport);
        saddons=findViewById(R.id.saddons);
        sbill=findViewById(R.id.sbill);
        sriz=findViewById(R.id.sriz);
        smservice=findViewById(R.id.smservice);
        all=findViewById(R.id.all);
        allstatus=findViewById(R.id.allstatus);
        status=findViewById(R.id.status);
        tvupgsname=findViewById(R.id.tvupgsname);
        day=findViewById(R.id.day);
        val=findViewById(R.id.val);
        arc_day=findViewById(R.id.arc_day);
        arc_val=findViewById(R.id.arc_val);
        name=findViewById(R.id.name);
        uname=findViewById(R.id.uname);
        temprary=findViewById(R.id.temprary);
        // The username comes from Config.user_username, not from Config.user, so it is shown even
        // when the user object is null.
        uname.setText(Config.user_username);
        // Each navigation handler follows the same shape: when a connection exists it sets PageId
        // before starting the target activity, otherwise it shows a short toast and stays on the
        // dashboard.
        sevents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    PageId=6;
                    startActivity(new Intent(v.getContext(),EventsActivity.class));
                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Unlike the other tiles, support only closes the drawer when online and starts no
        // activity.
        ssupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    drawerLayout.closeDrawers();
                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید",
                            Toast.LENGTH_SHORT).show();
                }


            }
        });
        sbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    PageId=7;
                    startActivity(new Intent(v.getContext(),HistoryActivity.class));
                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید",
                            Toast.LENGTH_SHORT).show();
                }


            }
        });
        sriz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    PageId=5;
                    startActivity(new Intent(v.getContext(),TraficActivity.class));
                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید",
                            Toast.LENGTH_SHORT).show();
                }


            }
        });
        smservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    // smservice and supg both open ServiceAcrivity and differ in the PageId they
                    // set, 1 here and 2 for supg, and in supg also closing the drawer.
                    PageId=1;
                    startActivity(new Intent(v.getContext(),ServiceAcrivity.class));
                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید",
                            Toast.LENGTH_SHORT).show();
                }


            }
        });
        supg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    PageId=2;
                    drawerLayout.closeDrawers();
                    startActivity(new Intent(v.getContext(),ServiceAcrivity.class));
                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید",
                            Toast.LENGTH_SHORT).show();
                }


            }
        });
        // The upgrade card and the add-ons shortcut both open the add-ons screen.
        View.OnClickListener goAddons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    drawerLayout.closeDrawers();
                    PageId=10;
                    startActivity(new Intent(v.getContext(),StructureActivity.class));
                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید",
                            Toast.LENGTH_SHORT).show();
                }


            }
        };
        // One listener instance is shared, so any change to it affects both views.
        upg.setOnClickListener(goAddons);
        saddons.setOnClickListener(goAddons);
        bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    PageId=8;
                    drawerLayout.closeDrawers();
                    startActivity(new Intent(v.getContext(),BankActivity.class));
                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید",
                            Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Logout runs without the connectivity check the navigation tiles use; a failed request
        // still ends in onCancelled or onPostExecute.
        off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogOut task = new LogOut();
                // The canceler is posted before execute so the timeout window starts when the
                // request starts; Handler.postDelayed takes milliseconds.
                new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                task.execute(Config.user_username);
            }
        });

            // Every field below is read through Config.user; when it is null only the two status
            // labels are set. The click handlers still dereference Config.user without this check,
            // and load_normal catches what it cannot read.
            if(Config.user!=null) {
                name.setText(Config.user.getClient().getFirstname()+" "+Config.user.getClient().getLastname()+"-"+Config.user.getClient().getId());
                // An empty status gives the neutral text; otherwise only the exact, case-sensitive
                // "Active" gives the green box, and any other non-empty value, such as
                // "Suspended", gives the red one.
                if (Config.user.getService().getStatus().length() > 0) {
                    if (Config.user.getService().getStatus().contentEquals("Active")) {
                        sservice.setTextColor(Color.parseColor("#3ab54a"));
                        all.setBackgroundResource(R.drawable.abox2);
                        sservice.setText("فعال");
                    } else {
                        sservice.setTextColor(Color.parseColor("#e80832"));
                        all.setBackgroundResource(R.drawable.rbox2);
                        sservice.setText("غیر فعال");
                    }
                } else {
                    sservice.setText("نامشخص");
                }
                if (Config.user.getNetbill().getLine().length() > 0) {
                    // The line check is inverted relative to the service check: only the exact
                    // value "offline" is red, and every other non-empty value is shown as online.
                    if (Config.user.getNetbill().getLine().contentEquals("offline")) {
                        status.setTextColor(Color.parseColor("#e80832"));
                        allstatus.setBackgroundResource(R.drawable.rbox3);
                        status.setText("افلاین");
                    } else {
                        status.setTextColor(Color.parseColor("#3ab54a"));
                        allstatus.setBackgroundResource(R.drawable.abox3);
                        status.setText("انلاین");
                    }
                } else {
                    status.setText("نامشخص");
                }
                tvupgsname.setText(Config.user.getProduct().getName());
                if (Config.user.getProduct().getKind().length() > 0) {
                    sProfuct.setText(Config.user.getProduct().getKind());
                } else {
                    sProfuct.setText("نامشخص");
                }
                // The literal string "false" marks no reservation.
                if(Config.user.getReserved().getName().contentEquals("false")){
                    resv.setText("ندارد");
                }else{
                    // Reserved name may be a JSON object or plain text
                    try {
                        JSONObject ob = new JSONObject(Config.user.getReserved().getName());
                        resv.setText(ob.getString("name"));
                    }catch (Exception e){
                        resv.setText(Config.user.getReserved().getName());
                    }
                }
                try {
                    // The credit string is parsed as a float and cast to int, which drops the
                    // fraction, then grouped with the default locale's separator: "1250000.7"
                    // becomes 1250000 and prints as "1,250,000" in an English locale. Unparseable
                    // text is shown as it arrived.
                    credit.setText(String.format("%,d", (int) Float.parseFloat(Config.user.getClient().getCredit()))+" ریال");
                } catch (Exception e) {
                    credit.setText(Config.user.getClient().getCredit());
                }
            }else{
                sservice.setText("نامشخص");
                sProfuct.setText("نامشخص");
            }

        // Runs after the labels so the arcs show normal usage until the user picks a temporary
        // plan in showTypes.
        load_normal();
        temprary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetLimited task = new GetLimited();
                new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                // The service id is read from Config.user at click time.
                task.execute(Config.user.getService().getId());
            }
        });

        // Shared by the icon and its label; when offline it does nothing and shows no toast.
        View.OnClickListener goTempShow = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    GetTempShow task = new GetTempShow();
                    new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                    task.execute(Config.user.getService().getId());
                }
            }
        };
        tempimg.setOnClickListener(goTempShow);
        templbl.setOnClickListener(goTempShow);
    }

    /**
     * Fetches the temporary plans for a service id and opens the chooser only when at least one
     * active plan comes back.
     */
    private class GetTempShow extends AsyncTask<String, Integer, String> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(DashbordActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            return Config.tempShow(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                 // The list is replaced before parsing, so a reply that fails to parse leaves
                 // tempShows empty and no earlier plans remain.
                 tempShows=new ArrayList<>();
                JSONObject dobj=new JSONObject(result);
                // The plans are read from the array under the key "date" in the reply object.
                JSONArray data=dobj.getJSONArray("date");
                for (int i=0; i<data.length(); i++) {
                    JSONObject obj=data.getJSONObject(i);
                    // Only entries whose "active" field is the string "true" are kept; all of
                    // their fields are copied as strings and parsed later when chosen.
                    if (obj.getString("active").contentEquals("true")) {
                       TempShow tempShow = new TempShow();
                        tempShow.setTemp_name(obj.getString("temp_name"));
                        tempShow.setRemained_days(obj.getString("remained_days"));
                        tempShow.setTotal_days(obj.getString("total_days"));
                        tempShow.setId(obj.getString("id"));
                        tempShow.setBitwise_day(obj.getString("bitwise_day"));
                        tempShow.setStart_date(obj.getString("start_date"));
                        tempShow.setEnd_date(obj.getString("end_date"));
                        tempShow.setTotal_credit(obj.getString("total_credit"));
                        tempShow.setTotal_usage(obj.getString("total_usage"));
                        tempShows.add(tempShow);
                    }
                }
                // With no active plan the dialog is not shown and the arcs keep their current
                // values.
                if(tempShows.size()>0) {
                    // Entry with id "0" stands for normal usage
                    TempShow tempShow = new TempShow();
                    tempShow.setId("0");
                    tempShows.add(0, tempShow);
                    showTypes();
                }
            }catch (Exception e){
            }
            // Reached after both success and a swallowed parse error, so the progress dialog is
            // always closed here.
            Config.hideProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(DashbordActivity.this);
        }
    }
    /**
     * Shared between GetTempShow, which fills it, and the row handlers in showTypes, which read it
     * by index when tapped.
     */
    List<TempShow> tempShows=new ArrayList<>();
    /**
     * Shows a title-less dialog with one 50dp row per entry in tempShows; tapping a row dismisses
     * it, copies the row text into templbl and redraws both arcs from that entry.
     */
    private void showTypes() {
        final Dialog pdialog = new Dialog(DashbordActivity.this);
        pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdialog.setContentView(R.layout.dialog_temp_show);
        pdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout ll=pdialog.findViewById(R.id.ll);
        // Converts 50dp to pixels for the current screen density so every row has the same
        // physical height.
        int px=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        for (int i=0; i<tempShows.size(); i++) {
            final IRANSansMobileBold txt= new IRANSansMobileBold(DashbordActivity.this);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px);
            txt.setLayoutParams(lp);
            txt.setGravity(Gravity.CENTER);
            if(tempShows.get(i).getId().contentEquals("0")){
                txt.setText("مصرف عادی");
            }else {
                txt.setText(tempShows.get(i).getTemp_name());
            }
            // The index is copied into a final local so the listener can read tempShows at tap
            // time.
            final int finalI = i;
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pdialog.dismiss();
                    templbl.setText(txt.getText().toString());
                    if(tempShows.get(finalI).getId().contentEquals("0")){
                        // The id "0" entry restores the values from Config.user through
                        // load_normal.
                        load_normal();
                    }else{
                        try {
                            Double tot=Double.parseDouble(tempShows.get(finalI).getTotal_credit());
                            Double cur=tot-Double.parseDouble(tempShows.get(finalI).getTotal_usage());
                            // Remaining data is total minus usage, as a percentage of total: total
                            // "10" and usage "2.5" give cur 7.5 and proc 75.0, so the label reads
                            // "7.50 GB" and the arc 75.
                            Double proc=cur*100/tot;
                            // Usage above the total makes cur negative; the label and arc are then
                            // pinned to zero instead of showing a negative amount.
                            if(cur<0){
                                proc=0.0;
                                val.setText("0" +" GB ");
                            }else{
                                val.setText(String.format("%.2f",cur)+" GB ");
                            }
                            arc_val .setProgress(proc.intValue());
                        }catch (Exception e){
                            val.setText("0" +" GB ");
                            arc_val .setProgress(0);
                        }
                        try{
                            int tot=Integer.parseInt(tempShows.get(finalI).getTotal_days());
                            int days=Integer.parseInt(tempShows.get(finalI).getRemained_days());
                            // Integer arithmetic truncates: 12 of 30 days gives 1200/30 = 40, and
                            // 7 of 30 gives 700/30 = 23. A total of "0" throws ArithmeticException
                            // and lands in the catch below, which zeroes both views.
                            int proc=days*100/tot;
                            day.setText(String.valueOf(days));
                            arc_day.setProgress(proc);
                        }catch (Exception e){
                            arc_day.setProgress(0);
                            day.setText("0");
                        }

                    }
                }
            });

            ll.addView(txt);
        }
        pdialog.show();


    }

    /**
     * Requests a temporary connection for the given service id and reports the outcome in
     * Config.ShowError's message.
     */
    private class GetLimited extends AsyncTask<String, Integer, String> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(DashbordActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            return Config.Limited(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jObj = new JSONObject(result);
                String res=jObj.getString("result");
                // Only the exact "Success" value counts as success; any other value in "result"
                // gives the failure message, while a missing key or unparseable reply throws and
                // shows nothing beyond hiding the dialog.
                if(res.contentEquals("Success")){
                    res= "با موفقیت اعمال شد";
                }else{
                    res= "امکان برقراری موقت وجود ندارد";
                }
                Config.ShowError(res,DashbordActivity.this);
                    Config.hideProgressDialog();
            } catch (Exception e) {
                Config.hideProgressDialog();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(DashbordActivity.this);
        }
    }

    /**
     * Draws the normal-usage arcs from Config.user; any missing object or unparseable number is
     * caught, so the dashboard still opens with zeroed arcs.
     */
    private void load_normal() {
        try{
            Double tot=Double.parseDouble(Config.user.getNetbill().getTotal_credit());
            // Unlike the temporary-plan path, the remaining amount is read directly rather than
            // computed from usage: total 20 and remaining 5 give 25 percent and "5.00 GB".
            Double cur=Double.parseDouble(Config.user.getNetbill().getRemained_credit());
            Double proc=cur*100/tot;
            if(cur<0){
                proc=0.0;
                val.setText("0" +" GB ");
            }else{
                val.setText(String.format("%.2f",cur)+" GB ");
            }
            arc_val .setProgress(proc.intValue());
        }catch (Exception e){
            val.setText("0" +" GB ");
            arc_val .setProgress(0);
        }
        try{
            // The day total comes from the service and the remaining days from the netbill; 10 of
            // 30 gives 1000/30 = 33 percent.
            int tot=Integer.parseInt(Config.user.getService().getTotal_days());
            int days=Integer.parseInt(Config.user.getNetbill().getRemained_day());
            int proc=days*100/tot;
            // The label shows the raw remaining-day string, so it keeps any formatting the server
            // sent.
            day.setText(Config.user.getNetbill().getRemained_day());
            arc_day.setProgress(proc);
        }catch (Exception e){
            // Only the arc is reset on failure; the day label keeps whatever text it already had.
            arc_day.setProgress(0);

        }
    }

    /**
     * Sends the username to Config.RemoveToken and then signs out locally.
     */
    private class LogOut extends AsyncTask<String, Integer, String> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(DashbordActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            return Config.RemoveToken(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // The reply is not inspected: local user rows are deleted whatever the server
                // returned, as long as the task was not cancelled.
                db.execSQL("delete from user where 1=1");
                drawerLayout.closeDrawers();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity
                // in the task and brings it to the front.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }catch (Exception e){
            }
            Config.hideProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(DashbordActivity.this);
        }
    }
    /**
     * Counts back presses inside the current two-second window.
     */
    private int bcount = 0;

    @Override
    public void onBackPressed() {
        bcount++;
        if (bcount > 1) finish();
        Toast.makeText(this, "برای خروج دوباره بازگشت را لمس کنید",
                Toast.LENGTH_SHORT).show();
        // The delayed check undoes one press when no second press came, and finishes if the count
        // reached 2 meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bcount > 1)
                    finish();
                else
                    bcount--;
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        back.setVisibility(View.GONE);
        title.setText("داشبورد");
        PageId=0;
    }
}
