/*
 * A base activity whose setContentView wraps any subclass layout inside a shared drawer shell from
 * activity_drawer, binds the shell's views and opens a private SQLite database. Drawer rows set
 * the static PageId and start their target activity, most only after ConnectionDetector reports a
 * connection. Each time the drawer opens, updateUI reads PageId to highlight one row. onResume
 * fills the user labels from Config.user. The exit row runs the LogOut task, which calls
 * Config.RemoveToken in the background, clears the local user table and returns to MainActivity.
 */
package com.solsanor.dabco;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solsanor.classes.Config;
import com.solsanor.classes.ConnectionDetector;
import com.solsanor.classes.TaskCanceler;
import com.solsanor.classes.Util;
import com.solsanor.ui.IRANSansMobile;
import com.solsanor.ui.IRANSansMobileBold;
import com.solsanor.ui.IRANSansMobileLight;

/**
 * Every view field below is bound inside setContentView, so a subclass must call it from onCreate
 * before onResume reads user, profile and identity.
 */
public class DrawerActivity extends AppCompatActivity {
    DrawerLayout drawerLayout;
    protected Typeface tf;
    /**
     * PageId is static, so it is shared by every instance and survives the activity that set it
     * finishing. Values map to rows: 0 home, 1 sevice, 2 SUpgrade, 3 BValue, 4 BMagic, 5 trafic, 6
     * events, 7 pays, 8 bank, 9 BMony, 10 Upgrade.
     */
    public static int PageId = 0;

    /**
     * Clickable drawer rows. resetMenu paints all of them white, including exit and message.
     */
    RelativeLayout home, sevice, trafic, Upgrade, pays, events, bank, exit, SUpgrade, BValue, BMagic, BMony, message;

    /**
     * Highlight markers, paired by name with the rows above. After updateUI at most one of them is
     * visible.
     */
    RelativeLayout home_active, sevice_active, trafic_active, Upgrade_active, pays_active, events_active, bank_active, SUpgrade_active, BValue_active, BMagic_active, BMony_active, message_active;
    ImageView sidelogo;
    protected ImageView back;
    protected IRANSansMobileBold title, profile;
    LinearLayout llreg;
    IRANSansMobileLight user, identity;
    /**
     * Opened in setContentView; LogOut uses it to clear the user table.
     */
    protected SQLiteDatabase db;

    /**
     * Protected so subclasses can drive a no-connection panel and its retry button; this class
     * only sets retry's typeface.
     */
    protected RelativeLayout no_net;
    IRANSansMobile set;
    protected Button retry;

    /**
     * actContent receives the subclass layout, and fullLayout is the root handed to the framework.
     */
    protected RelativeLayout actContent;
    protected LinearLayout fullLayout;

    /**
     * Callers pass their own layout, but the window gets fullLayout, with that layout nested in
     * act_content. Each call inflates a fresh shell and reopens the database.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflated with no parent because it becomes the window's root view further down.
        fullLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_drawer, null);
        drawerLayout = (DrawerLayout) fullLayout.findViewById(R.id.drawerr_layouty);
        // Opens rasane.db in private mode, creating the file if it does not exist.
        db = openOrCreateDatabase("rasane.db", Context.MODE_PRIVATE, null);

        // Light typeface kept in a protected field for subclasses; nothing here applies it.
        tf = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileLight.ttf");
        back = (ImageView) fullLayout.findViewById(R.id.back);
        title = (IRANSansMobileBold) fullLayout.findViewById(R.id.title);
        profile = (IRANSansMobileBold) fullLayout.findViewById(R.id.profile);

        actContent = (RelativeLayout) fullLayout.findViewById(R.id.act_content);

        sidelogo = (ImageView) fullLayout.findViewById(R.id.sidelogo);
        home = (RelativeLayout) fullLayout.findViewById(R.id.home);
        sevice = (RelativeLayout) fullLayout.findViewById(R.id.sevice);
        trafic = (RelativeLayout) fullLayout.findViewById(R.id.trafic);
        Upgrade = (RelativeLayout) fullLayout.findViewById(R.id.Upgrade);
        pays = (RelativeLayout) fullLayout.findViewById(R.id.pays);
        events = (RelativeLayout) fullLayout.findViewById(R.id.events);
        bank = (RelativeLayout) fullLayout.findViewById(R.id.bank);
        exit = (RelativeLayout) fullLayout.findViewById(R.id.exit);
        SUpgrade = (RelativeLayout) fullLayout.findViewById(R.id.SUpgrade);
        BValue = (RelativeLayout) fullLayout.findViewById(R.id.BValue);
        BMagic = (RelativeLayout) fullLayout.findViewById(R.id.BMagic);
        BMony = (RelativeLayout) fullLayout.findViewById(R.id.BMony);
        message = (RelativeLayout) fullLayout.findViewById(R.id.message);

        // active markers
        home_active = (RelativeLayout) fullLayout.findViewById(R.id.home_active);
        sevice_active = (RelativeLayout) fullLayout.findViewById(R.id.sevice_active);
        trafic_active = (RelativeLayout) fullLayout.findViewById(R.id.trafic_active);
        Upgrade_active = (RelativeLayout) fullLayout.findViewById(R.id.Upgrade_active);
        pays_active = (RelativeLayout) fullLayout.findViewById(R.id.pays_active);
        events_active = (RelativeLayout) fullLayout.findViewById(R.id.events_active);
        bank_active = (RelativeLayout) fullLayout.findViewById(R.id.bank_active);
        SUpgrade_active = (RelativeLayout) fullLayout.findViewById(R.id.SUpgrade_active);
        BValue_active = (RelativeLayout) fullLayout.findViewById(R.id.BValue_active);
        BMagic_active = (RelativeLayout) fullLayout.findViewById(R.id.BMagic_active);
        BMony_active = (RelativeLayout) fullLayout.findViewById(R.id.BMony_active);
        message_active = (RelativeLayout) fullLayout.findViewById(R.id.message_active);

        user = (IRANSansMobileLight) fullLayout.findViewById(R.id.user);

        no_net = (RelativeLayout) fullLayout.findViewById(R.id.no_net);
        set = (IRANSansMobile) fullLayout.findViewById(R.id.set);
        retry = (Button) fullLayout.findViewById(R.id.retry);
        identity=(IRANSansMobileLight)fullLayout.findViewById(R.id.identity);

        // openDrawer with Gravity.RIGHT needs a drawer view with right gravity in activity_drawer,
        // otherwise DrawerLayout throws.
        sidelogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        retry.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobileBold.ttf"));
        // Home is the one navigation row with no connectivity check, so the dashboard opens even
        // offline.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageId = 0;
                drawerLayout.closeDrawers();
                startActivity(new Intent(v.getContext(), DashbordActivity.class));
                // The current activity finishes so screens do not pile up, unless it is the task
                // root; finishing the root would close the task beneath the new dashboard.
                if (!isTaskRoot()) {
                    finish();
                }


            }
        });
        //sevice onclick
        sevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if internet presents
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    // Start service activity
                    PageId = 1;
                    drawerLayout.closeDrawers();
                    startActivity(new Intent(v.getContext(), ServiceAcrivity.class));
                    if (!isTaskRoot()) {
                        finish();
                    }
                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //SUpgrade onclick
        SUpgrade.setOnClickListener(new View.OnClickListener() {
            // Same target as sevice, but PageId 2, so the next drawer opening highlights SUpgrade
            // instead.
            public void onClick(View v) {
                // Check if internet presents
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    // Start service activity
                    PageId = 2;
                    drawerLayout.closeDrawers();
                    startActivity(new Intent(v.getContext(), ServiceAcrivity.class));
                    if (!isTaskRoot()) {
                        finish();
                    }
                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }


            }


        });
        //BValue onclick
        BValue.setOnClickListener(new View.OnClickListener() {
            // Unlike home, sevice and SUpgrade, this handler does not finish the current activity,
            // so it stays on the back stack under ServiceAcrivity.
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    // Start service activity
                    PageId = 3;
                    drawerLayout.closeDrawers();
                    startActivity(new Intent(v.getContext(), ServiceAcrivity.class));

                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }

            }
        });
        //BMagic onclick
        BMagic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    // Start service activity
                    PageId = 4;
                    drawerLayout.closeDrawers();
                    startActivity(new Intent(v.getContext(), ServiceAcrivity.class));

                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }

            }
        });
        //pays onclick
        pays.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Check if internet presents
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    // Start pays activity
                    drawerLayout.closeDrawers();
                    // Setting PageId after closeDrawers is harmless, because the highlight is
                    // recomputed only when a drawer opens.
                    PageId = 7;
                    startActivity(new Intent(v.getContext(), HistoryActivity.class));
                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //trafic onclick
        trafic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    PageId = 5;
                    drawerLayout.closeDrawers();
                    startActivity(new Intent(v.getContext(), TraficActivity.class));

                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }

            }
        });
        //events onclick
        events.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    // Start events activity
                    PageId = 6;
                    drawerLayout.closeDrawers();
                    startActivity(new Intent(v.getContext(), EventsActivity.class));

                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //Upgrade onclick
        Upgrade.setOnClickListener(new View.OnClickListener() {
            // PageId 10 is the highest value updateUI handles.
            public void onClick(View v) {
                // Check if internet presents
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    // Start Upgrade activity
                    PageId = 10;
                    drawerLayout.closeDrawers();
                    startActivity(new Intent(v.getContext(), StructureActivity.class));
                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //bank onclick
        bank.setOnClickListener(new View.OnClickListener() {
            // bank and BMony both start BankActivity and differ only in PageId, 8 here and 9
            // below.
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    // Start bank activity
                    PageId = 8;
                    drawerLayout.closeDrawers();
                    startActivity(new Intent(v.getContext(), BankActivity.class));

                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //BMony onclick
        BMony.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    // Start bank activity
                    PageId = 9;
                    drawerLayout.closeDrawers();
                    startActivity(new Intent(v.getContext(), BankActivity.class));

                } else {
                    Toast.makeText(v.getContext(), "ابتدا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //exit
        exit.setOnClickListener((v) -> {
            LogOut task = new LogOut();
            // The Handler is tied to the main thread's looper because click callbacks run there,
            // so the TaskCanceler runs on that thread after Config.TimeOut.
            new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
            // The stored username becomes params[0] in doInBackground.
            task.execute(Config.user_username);

        });

        // Only onDrawerOpened does any work. The highlight is rebuilt from PageId on every
        // opening, so it reflects the last navigation made from any activity sharing this base.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // check what menu item is selected and change icons

                updateUI();

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {


            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // The back arrow finishes this activity and returns to whatever is below it on the back
        // stack.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Attaches the subclass layout to act_content, so after this call the subclass's
        // findViewById lookups find its views through the window.
        getLayoutInflater().inflate(layoutResID, actContent, true);
        super.setContentView(fullLayout);

        // Runs after super.setContentView, so the status bar is styled once the shell is
        // installed.
        Util.statusColor(this);


    }


    /**
     * resetMenu runs first, so the previous highlight is cleared before one row is marked.
     * Example: PageId 5 gives the trafic row the #f6f6f6 background and makes trafic_active
     * visible, while all other rows stay white. A value outside 0 to 10 leaves every row reset and
     * unmarked.
     */
    private void updateUI() {

        resetMenu();
        if (PageId == 0) {
            home.setBackgroundColor(Color.parseColor("#f6f6f6"));
            home_active.setVisibility(View.VISIBLE);

        } else if (PageId == 1)// سرویس
        {
            sevice.setBackgroundColor(Color.parseColor("#f6f6f6"));
            sevice_active.setVisibility(View.VISIBLE);

        } else if (PageId == 2)//افزایش سرعت
        {
            SUpgrade.setBackgroundColor(Color.parseColor("#f6f6f6"));
            SUpgrade_active.setVisibility(View.VISIBLE);

        } else if (PageId == 3)//بارزش
        {
            BValue.setBackgroundColor(Color.parseColor("#f6f6f6"));
            BValue_active.setVisibility(View.VISIBLE);

        } else if (PageId == 4)//دکمه جادویی
        {
            BMagic.setBackgroundColor(Color.parseColor("#f6f6f6"));
            BMagic_active.setVisibility(View.VISIBLE);
        } else if (PageId == 5)
        {
            trafic.setBackgroundColor(Color.parseColor("#f6f6f6"));
            trafic_active.setVisibility(View.VISIBLE);
        } else if (PageId == 6)// رویداد ها
        {
            events.setBackgroundColor(Color.parseColor("#f6f6f6"));
            events_active.setVisibility(View.VISIBLE);

        } else if (PageId == 7)//تاریخچه
        {
            pays.setBackgroundColor(Color.parseColor("#f6f6f6"));
            pays_active.setVisibility(View.VISIBLE);
        } else if (PageId == 8)
        {
            bank.setBackgroundColor(Color.parseColor("#f6f6f6"));
            bank_active.setVisibility(View.VISIBLE);
        } else if (PageId == 9)//کیف پول
        {
            BMony.setBackgroundColor(Color.parseColor("#f6f6f6"));
            BMony_active.setVisibility(View.VISIBLE);
        } else if (PageId == 10)
        {
            Upgrade.setBackgroundColor(Color.parseColor("#f6f6f6"));
            Upgrade_active.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE hides the markers but keeps their layout space, so rows do not shift when the
     * highlight moves.
     */
    private void resetMenu() {
        home_active.setVisibility(View.INVISIBLE);
        sevice_active.setVisibility(View.INVISIBLE);
        trafic_active.setVisibility(View.INVISIBLE);
        Upgrade_active.setVisibility(View.INVISIBLE);
        pays_active.setVisibility(View.INVISIBLE);
        events_active.setVisibility(View.INVISIBLE);
        bank_active.setVisibility(View.INVISIBLE);
        SUpgrade_active.setVisibility(View.INVISIBLE);
        BValue_active.setVisibility(View.INVISIBLE);
        BMagic_active.setVisibility(View.INVISIBLE);
        BMony_active.setVisibility(View.INVISIBLE);
        message_active.setVisibility(View.INVISIBLE);

        home.setBackgroundColor(Color.parseColor("#ffffff"));
        sevice.setBackgroundColor(Color.parseColor("#ffffff"));
        trafic.setBackgroundColor(Color.parseColor("#ffffff"));
        Upgrade.setBackgroundColor(Color.parseColor("#ffffff"));
        pays.setBackgroundColor(Color.parseColor("#ffffff"));
        events.setBackgroundColor(Color.parseColor("#ffffff"));
        bank.setBackgroundColor(Color.parseColor("#ffffff"));
        exit.setBackgroundColor(Color.parseColor("#ffffff"));
        SUpgrade.setBackgroundColor(Color.parseColor("#ffffff"));
        BValue.setBackgroundColor(Color.parseColor("#ffffff"));
        BMagic.setBackgroundColor(Color.parseColor("#ffffff"));
        BMony.setBackgroundColor(Color.parseColor("#ffffff"));
        message.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * Refreshes the labels on every resume, so changes to Config.user show up on return to this
     * screen. When Config.user is null the labels keep their layout text, and when it is set,
     * getClient must return an object or the name lookups throw.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Config.user!=null)
        {
            user.setText(" نام کاربری : " + Config.user_username);
            profile.setText("نام کاربر :"+Config.user.getClient().getFirstname()+" "+Config.user.getClient().getLastname());
            identity.setText("شناسه کاربری :"+Config.user.getClient().getId());

        }

    }

    // Logout

    private class LogOut extends AsyncTask<String, Integer, String> {

        /**
         * LogOut shows a progress dialog, calls Config.RemoveToken off the main thread and then
         * clears local login data. When cancelled, this method runs instead of onPostExecute: it
         * hides the dialog and shows an error toast, and the user table is left untouched.
         */
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(DrawerActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();

        }

        @Override
        protected String doInBackground(String... params) {

            // Runs on a background thread. Its return value reaches onPostExecute.
            return Config.RemoveToken(params[0]);
        }

        /**
         * result is not inspected, so the local user data is cleared whatever RemoveToken
         * returned.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The always-true condition deletes every row of the user table.
                db.execSQL("delete from user where 1=1");
                drawerLayout.closeDrawers();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task has all activities above it
                // finished; otherwise a new MainActivity is placed on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);


            } catch (Exception ex) {
            }
            // Placed after the try, so the dialog is dismissed even when the delete or the
            // navigation throws, since the catch swallows the exception.
            Config.hideProgressDialog();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts, and hidden by both
            // onPostExecute and onCancelled.
            Config.showProgressDialog(DrawerActivity.this);

        }

    }
}
