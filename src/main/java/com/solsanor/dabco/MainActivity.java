/*
 * Login screen that keeps the last account in a local SQLite table named user and logs in again
 * automatically on launch. When a stored row exists, onCreate restores its username, password and
 * token into the form and Config. It then runs GetLogin, or goes straight to DashbordActivity when
 * offline. GetLogin drops any held token, logs in, and on success replaces the stored row and
 * opens the dashboard. If the reply cannot be parsed, RetryLogin repeats the call once.
 */
package com.solsanor.dabco;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solsanor.classes.Config;
import com.solsanor.classes.ConnectionDetector;
import com.solsanor.classes.TaskCanceler;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and used from the task callbacks to rewrite the stored account.
     */
    SQLiteDatabase db;

    EditText username, password;
    Button login;

    ImageView drb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        init();

        db = openOrCreateDatabase("rasane.db", MODE_PRIVATE, null);
        // The columns match, in order, the five values bound by the inserts in GetLogin and
        // RetryLogin.
        db.execSQL("create table if not exists user(id varchar,username varchar,password varchar,token varchar,data text)");

        loadIMEI();

        Cursor c = db.rawQuery("select * from user", null);

        // The form stays hidden unless no account is stored; only the else branch reveals it.
        if (c.getCount() > 0) {

            // Uses the newest row; after a successful login the table holds just one.
            c.moveToLast();

            String usern = c.getString(c.getColumnIndex("username")), pass = c.getString(c.getColumnIndex("password"));

            username.setText(usern);
            password.setText(pass);

            Config.user_username = usern;
            Config.token = c.getString(c.getColumnIndex("token"));
            // Config.token has to be set before GetLogin runs, since GetLogin checks its length to
            // decide whether to remove it.
            Config.user = Config.GetUser(MainActivity.this);

            if (new ConnectionDetector(MainActivity.this).isConnectingToInternet()) {
                GetLogin task = new GetLogin();
                new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                task.execute(usern, pass);
            } else {
                // Offline, the stored account is used as is, with no server check.
                startActivity(new Intent(MainActivity.this, DashbordActivity.class));
                finish();
            }


        } else {

            username.setVisibility(View.VISIBLE);
            password.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);

        }
        c.close();
    }

    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    /**
     * Stores Settings.Secure.ANDROID_ID in Config.imei. Any failure leaves Config.imei unchanged.
     */
    public void loadIMEI() {
        try {

            Config.imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception ignored) {
        }

    }

    private void init() {

        Typeface tfs = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile.ttf");

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);

        username.setTypeface(tfs);
        password.setTypeface(tfs);
        login.setTypeface(tfs);

        drb = (ImageView) findViewById(R.id.drb);

        drb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example"));
                startActivity(browserIntent);

            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: connection, then username, then password, each with its own
                // toast. Only the trimmed text must be non-empty, but the untrimmed text is what
                // gets sent.
                if (new ConnectionDetector(v.getContext()).isConnectingToInternet()) {
                    if (username.getText().toString().trim().length() > 0) {

                        if (password.getText().toString().trim().length() > 0) {

                            GetLogin task = new GetLogin();

                            new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);

                            task.execute(username.getText().toString(), password.getText().toString());

                        } else {
                            Toast.makeText(MainActivity.this, "رمز عبور خود را وارد کنید", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "نام کاربری خورد را وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back is disabled on the login screen
    }

    private class GetLogin extends AsyncTask<String, Integer, String> {

        /**
         * Kept so that onPostExecute can pass the same credentials to RetryLogin.
         */
        String usern, pass;

        @Override
        protected String doInBackground(String... params) {

            usern = params[0];
            pass = params[1];

            // Removes the previous session token only when one is held.
            if (Config.token.length() > 0) {
                Config.RemoveToken(params[0]);
            }

            return Config.Login(params[0], params[1]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(MainActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Hidden before parsing so that RetryLogin's onPreExecute can show a fresh dialog if
            // the parse fails.
            Config.hideProgressDialog();

            try {
                JSONObject oc = new JSONObject(result);

                if (oc.getString("result").contentEquals("Success")) {

                    oc = oc.getJSONObject("Client");

                    // Deletes every row before the insert, keeping the table to a single account.
                    db.execSQL("delete from user where 1=1");
                    // Stores the current form text, the token held in Config at this point, and
                    // the full reply in the data column.
                    db.execSQL("insert into user values(?,?,?,?,?)", new Object[]{oc.getString("id"), username.getText().toString(), password.getText().toString(), Config.token, result});

                    Config.user = Config.GetUser(MainActivity.this);
                    Config.user_username = username.getText().toString();

                    startActivity(new Intent(MainActivity.this, DashbordActivity.class));

                    finish();

                } else {
                    // A parsed reply whose result is not Success shows the server's Message text
                    // instead of retrying.
                    Toast.makeText(MainActivity.this, oc.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e0) {
                // Retry once, always dropping the old token first
                RetryLogin task = new RetryLogin();
                new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                task.execute(usern, pass);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(MainActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
    }

    private class RetryLogin extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Unlike GetLogin, removes the token without checking whether one is held.
            Config.RemoveToken(params[0]);
            return Config.Login(params[0], params[1]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(MainActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject oc = new JSONObject(result);

                if (oc.getString("result").contentEquals("Success")) {

                    oc = oc.getJSONObject("Client");

                    // Same storage and navigation steps as in GetLogin.
                    db.execSQL("delete from user where 1=1");
                    db.execSQL("insert into user values(?,?,?,?,?)", new Object[]{oc.getString("id"), username.getText().toString(), password.getText().toString(), Config.token, result});

                    Config.user = Config.GetUser(MainActivity.this);
                    Config.user_username = username.getText().toString();

                    startActivity(new Intent(MainActivity.this, DashbordActivity.class));

                    finish();

                } else {
                    Toast.makeText(MainActivity.this, oc.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e0) {
                // A second parse failure ends the attempt with a wrong-credentials toast, and no
                // further retry follows.
                Toast.makeText(MainActivity.this, "نام کاربری/ رمز عبور اشتباه است", Toast.LENGTH_SHORT).show();
            }

            // Closes the dialog opened by this task's onPreExecute on every path.
            Config.hideProgressDialog();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(MainActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
    }

}
