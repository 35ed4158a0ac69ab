/*
 * Keeps the app's shared state in static fields and sends every portal request through post. post
 * form-encodes the login token followed by name/value pairs, sends them to Url plus an action
 * name, and returns the answer body, or an empty string on any failure. Login stores the token
 * that later calls send, and RemoveToken clears it. GetUser rebuilds a User from the last row of
 * the local user table. The progress dialog is a single static instance that showProgressDialog
 * replaces and hideProgressDialog closes.
 */
package com.solsanor.classes;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solsanor.base.Bank;
import com.solsanor.base.Client;
import com.solsanor.base.MagicProduct;
import com.solsanor.base.Netbill;
import com.solsanor.base.Product;
import com.solsanor.base.Service;
import com.solsanor.base.ServiceProduct;
import com.solsanor.base.ServiceProductInfo;
import com.solsanor.base.UpgradeType;
import com.solsanor.base.User;
import com.solsanor.ui.CircularProgressDrawable;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The app's settings, its calls to the provider's portal and the small dialogs that every screen
 * shares. Each call posts form fields to Url + its action, with the login's token, and returns the
 * answer's body, or "" when the call fails.
 */
public class Config {

    /** The portal's base address; here it points at the stand-in, stubs/portal.py. */
    public static String Url = "http://127.0.0.1:8080/";
    /**
     * Computed once when the class loads, so assigning a new Url afterwards leaves this prefix
     * pointing at the old base.
     */
    public static String Pic_Base = Url + "pics/";
    /** Milliseconds after which a running task is cancelled. */
    public static int TimeOut = 30000;
    /**
     * Empty until Login reads a token; post sends it with every request, so calls made before
     * login carry an empty token.
     */
    public static String token = "";
    public static String imei = "";
    public static String user_username = "";
    /**
     * Not filled by this class; GetUser returns a fresh User rather than setting this field.
     */
    public static User user;

    /**
     * The one dialog currently shown, shared across screens; it keeps a reference to the Context
     * it was built with until hideProgressDialog clears it.
     */
    private static Dialog progress;

    /**
     * fields must alternate name and value, so post("cycles", "serviceid", "7", "productid", "3")
     * sends token=…&serviceid=7&productid=3. Names are appended unencoded and must already be
     * URL-safe. Values are UTF-8 URL-encoded, and a null value is sent as empty. An odd count
     * throws ArrayIndexOutOfBoundsException, which the catch turns into an empty result.
     */
    private static String post(String action, String... fields) {
        try {
            StringBuilder body = new StringBuilder("token=" + URLEncoder.encode(token, "UTF-8"));
            for (int i = 0; i < fields.length; i += 2) {
                body.append('&').append(fields[i]).append('=').append(fields[i + 1] == null ? "" : URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection con = (HttpURLConnection) new URL(Url + action).openConnection();
            con.setConnectTimeout(TimeOut);
            con.setReadTimeout(TimeOut);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The request goes out when the response is first read, so the body has to be fully
            // written and its stream closed before getInputStream.
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // An error status of 400 or above makes getInputStream throw, which also ends in the
            // empty-string result.
            try (InputStream in = con.getInputStream()) {
                byte[] buf = new byte[8192];
                // read returns -1 at end of stream, ending the loop. The answer is buffered whole
                // before decoding, so UTF-8 characters split across two reads still decode
                // correctly.
                for (int n; (n = in.read(buf)) > 0; ) {
                    answer.write(buf, 0, n);
                }
            }
            return answer.toString("UTF-8");
        } catch (Exception e) {
            // Every failure, whether network, encoding or arguments, collapses to "", so callers
            // cannot tell an unreachable portal from an empty answer.
            return "";
        }
    }

    /** Logs in and keeps the answer's token for the calls after it. */
    public static String Login(String username, String password) {
        String result = post("login", "username", username, "password", password, "imei", imei);
        try {
            // If the answer is not JSON or lacks a token, the exception is swallowed and the
            // previous token stays in place.
            token = new JSONObject(result).getString("token");
        } catch (Exception ignored) {
        }
        return result;
    }

    public static String RemoveToken(String username) {
        String result = post("removetoken", "username", username);
        // Cleared after the request is sent, so this call itself still carries the old token; it
        // is cleared even when the request fails.
        token = "";
        return result;
    }

    public static String Bils(String serviceid) {
        return post("bills", "serviceid", serviceid);
    }

    public static String tempShow(String serviceid) {
        return post("tempshow", "serviceid", serviceid);
    }

    public static String Limited(String serviceid) {
        return post("limited", "serviceid", serviceid);
    }

    public static String Events(String from, String to) {
        return post("events", "from", from, "to", to);
    }

    public static String Trafics(String from, String to) {
        return post("trafics", "from", from, "to", to);
    }

    public static String Bank(String serviceid) {
        return post("gateways", "serviceid", serviceid);
    }

    public static String Products(String serviceid) {
        return post("products", "serviceid", serviceid);
    }

    public static String UpgradeProducts(String serviceid) {
        return post("upgradeproducts", "serviceid", serviceid);
    }

    public static String MagicProducts(String serviceid) {
        return post("magicproducts", "serviceid", serviceid);
    }

    public static String VProducts(String serviceid) {
        return post("volumeproducts", "serviceid", serviceid);
    }

    public static String ProductsTime(String serviceid, String productid) {
        return post("cycles", "serviceid", serviceid, "productid", productid);
    }

    public static String AddBill(String serviceid, String productid, String gateway, String cycle, String type, String discount) {
        return post("addbill", "serviceid", serviceid, "productid", productid, "gateway", gateway, "cycle", cycle, "type", type, "discount", discount);
    }

    public static String CalcUpBill(String serviceid, String productid, String cycle) {
        return post("calcupgrade", "serviceid", serviceid, "productid", productid, "cycle", cycle);
    }

    public static String AddUpBill(String serviceid, String productid, String gateway, String cycle, String discount) {
        return post("addupgrade", "serviceid", serviceid, "productid", productid, "gateway", gateway, "cycle", cycle, "discount", discount);
    }

    public static String AddValue(String serviceid, String productid, String gateway, String discount) {
        return post("addvolume", "serviceid", serviceid, "productid", productid, "gateway", gateway, "discount", discount);
    }

    public static String AddMagValue(String serviceid, String productid, String gateway, String discount) {
        return post("addmagic", "serviceid", serviceid, "productid", productid, "gateway", gateway, "discount", discount);
    }

    public static String RemoveInvoce(String serviceid, String invoiceid) {
        return post("removeinvoice", "serviceid", serviceid, "invoiceid", invoiceid);
    }

    public static String AddonProducts(String serviceid) {
        return post("addons", "serviceid", serviceid);
    }

    public static String ProductSTime(String serviceid, String productid) {
        return post("addonoptions", "serviceid", serviceid, "productid", productid);
    }

    public static String ProductPTime(String serviceid, String productid, String optionid) {
        return post("addonprice", "serviceid", serviceid, "productid", productid, "optionid", optionid);
    }

    public static String AddSBill(String serviceid, String optionid, String gateway, String discount, String productid) {
        return post("addaddon", "serviceid", serviceid, "optionid", optionid, "gateway", gateway, "discount", discount, "productid", productid);
    }

    public static String Hash() {
        return post("hash");
    }

    public static String PassHash(String password) {
        return post("passhash", "password", password);
    }

    /** The payment page of an invoice. */
    public static String MakeUrl(String invoiceid, String hash, String phash) {
        // Each part is URL-encoded, so an invoice id of "12 3" becomes 12+3 in the query. A null
        // argument makes encode throw, and then only the base Url is returned.
        try {
            return Url + "pay?invoiceid=" + URLEncoder.encode(invoiceid, "UTF-8") + "&hash=" + URLEncoder.encode(hash, "UTF-8")
                    + "&phash=" + URLEncoder.encode(phash, "UTF-8");
        } catch (Exception e) {
            return Url;
        }
    }

    /** The user that MainActivity stored from the login answer, or null when none is stored. */
    public static User GetUser(Context c) {
        // Opens the database and a cursor on every call and closes both in finally, so neither
        // stays open after it returns.
        SQLiteDatabase db = c.openOrCreateDatabase("rasane.db", Context.MODE_PRIVATE, null);
        Cursor rs = db.rawQuery("select data from user", null);
        try {
            // Only the last row the query returns is used, so with several stored logins that one
            // counts; an empty table gives null.
            if (!rs.moveToLast()) {
                return null;
            }
            JSONObject data = new JSONObject(rs.getString(0));
            // optJSONObject returns null for a missing part, and the next optString then throws
            // NullPointerException, which the catch turns into a null user. All five parts,
            // Client, Service, Product, Netbill and Reserved, must therefore be present.
            JSONObject o = data.optJSONObject("Client");
            User user = new User();
            Client client = new Client();
            // optString yields "" for an absent key, so missing single fields become empty
            // strings, not nulls.
            client.setId(o.optString("id"));
            client.setFirstname(o.optString("firstname"));
            client.setLastname(o.optString("lastname"));
            client.setCredit(o.optString("credit"));
            user.setClient(client);
            o = data.optJSONObject("Service");
            Service service = new Service();
            service.setId(o.optString("id"));
            service.setStatus(o.optString("status"));
            service.setTotal_days(o.optString("total_days"));
            user.setService(service);
            o = data.optJSONObject("Product");
            Product product = new Product();
            product.setName(o.optString("name"));
            product.setKind(o.optString("kind"));
            user.setProduct(product);
            o = data.optJSONObject("Netbill");
            Netbill netbill = new Netbill();
            netbill.setLine(o.optString("line"));
            netbill.setIpaddress(o.optString("ipaddress"));
            netbill.setTotal_credit(o.optString("total_credit"));
            netbill.setRemained_credit(o.optString("remained_credit"));
            netbill.setRemained_day(o.optString("remained_day"));
            user.setNetbill(netbill);
            ServiceProduct reserved = new ServiceProduct();
            // Only the reserved product's name is read; its id is left null.
            reserved.setName(data.optJSONObject("Reserved").optString("name"));
            user.setReserved(reserved);
            return user;
        } catch (Exception e) {
            return null;
        } finally {
            rs.close();
            db.close();
        }
    }

    /** Shows the turning-arc dialog; one at a time, so an earlier one is closed first. */
    public static void showProgressDialog(Context c) {
        // Closing any earlier dialog first keeps the single static field from losing track of a
        // dialog that would then never be dismissed.
        hideProgressDialog();
        // 56 dp in pixels for this screen; at density 2.0 that is 112 px, and the arc's stroke is
        // a tenth of it, 11.2 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, c.getResources().getDisplayMetrics());
        CircularProgressDrawable drawable = new CircularProgressDrawable(Color.parseColor("#048493"), size / 10f);
        ImageView view = new ImageView(c);
        view.setImageDrawable(drawable);
        progress = new Dialog(c);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(view, new ViewGroup.LayoutParams(size, size));
        progress.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside taps do not close it, so only hideProgressDialog removes it.
        progress.setCancelable(false);
        // Stopping the drawable on dismiss halts its endlessly repeating animator, which would
        // otherwise keep invalidating a hidden view.
        progress.setOnDismissListener(d -> drawable.stop());
        progress.show();
        drawable.start();
    }

    public static void hideProgressDialog() {
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (Exception ignored) {
                // its screen is already gone
            }
            // Reset even when dismiss threw, so a second call does nothing.
            progress = null;
        }
    }

    public static void ShowError(String message, Context c) {
        new AlertDialog.Builder(c).setMessage(message).setPositiveButton("تایید", null).show();
    }

    /**
     * Maps each item to its display name in the same order and count, keeping duplicates and
     * nulls, so index i of the result names item i of the source list.
     */
    private static <T> List<String> names(List<T> items, Function<T, String> name) {
        List<String> names = new ArrayList<>();
        for (T item : items) {
            names.add(name.apply(item));
        }
        return names;
    }

    public static List<String> GetBankName(List<Bank> banks) {
        return names(banks, Bank::getTitle);
    }

    public static List<String> GetServiceProductsName(List<ServiceProduct> products) {
        return names(products, ServiceProduct::getName);
    }

    public static List<String> GetServiceProductsInfoName2(List<ServiceProductInfo> infos) {
        return names(infos, ServiceProductInfo::getName);
    }

    public static List<String> GetmagicProductsName(List<MagicProduct> products) {
        return names(products, MagicProduct::getName);
    }

    public static List<String> GetUpgradeTypeName(List<UpgradeType> types) {
        return names(types, UpgradeType::getName);
    }

    /** The three kinds of purchase that the service page's title names. */
    public static List<UpgradeType> GetUPGType() {
        // A new list on every call, so a caller may change it without affecting others; index 0 is
        // renew, 1 change, 2 reserve.
        List<UpgradeType> types = new ArrayList<>();
        types.add(new UpgradeType("renew", "تمدید"));
        types.add(new UpgradeType("change", "تغییر"));
        types.add(new UpgradeType("reserve", "رزرو"));
        return types;
    }

    public static DisplayImageOptions getOption() {
        // Images are cached both in memory and on disk, so a repeated picture need not be fetched
        // again.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }
}
