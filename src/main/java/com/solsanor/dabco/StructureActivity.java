/*
 * Runs an add-on purchase flow for the current user's service as a chain of AsyncTasks, each of
 * which shows a progress dialog while it runs and has a TaskCanceler posted after Config.TimeOut.
 * GetData loads the product list into spproduct. Choosing a product runs GetProductData, which
 * fills spmonth with options and spbank with gateways. Choosing an option runs GetProductPrice,
 * which fills etprice. The buy button runs BuyService, then goPay and GetHash, which ends in
 * PayActivity. An open-invoice fault from GetData instead offers a dialog to pay that invoice or
 * remove it and reload.
 */
package com.solsanor.dabco;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.solsanor.base.Bank;
import com.solsanor.base.ServiceProduct;
import com.solsanor.base.ServiceProductInfo;
import com.solsanor.classes.Config;
import com.solsanor.classes.TaskCanceler;
import com.solsanor.classes.Util;
import com.solsanor.ui.IRANSansMobile;
import com.solsanor.ui.IRANSansMobileLight;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StructureActivity extends DrawerActivity {

    /**
     * etprice only displays the value fetched by GetProductPrice, and etoff's text is sent
     * unchanged as the last BuyService argument.
     */
    EditText etoff,etprice;
    Spinner spbank,spmonth,spproduct;
    Button btnbuy;
    /**
     * Filled by GetData in the key order of the response's "list" object; the spinner listeners
     * index it by spproduct position, so it must stay in the same order as the adapter built from
     * it.
     */
    List<ServiceProduct> Prodcts;
    /**
     * Options for the selected product, rebuilt by GetProductData and indexed by spmonth position;
     * it becomes empty when the options cannot be parsed.
     */
    List<ServiceProductInfo> ProdctsInfo;
    /**
     * Gateways indexed by spbank position. It is replaced only when the "gatewaytext" array
     * parses, so a failed parse keeps the previous list and adapter.
     */
    List<Bank> Banks;
    /**
     * Read once in onCreate and passed as the first argument to every request task.
     */
    String Service_id;

    /**
     * Binds the views, starts the first request and wires the three spinners and the buy button;
     * every later request starts from these listeners or from the dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_structure);
        btnbuy= (Button) findViewById(R.id.btnbuy);
        etoff= (EditText) findViewById(R.id.etoff);
        spbank= (Spinner) findViewById(R.id.spbank);
        spmonth= (Spinner) findViewById(R.id.spmonth);
        spproduct= (Spinner) findViewById(R.id.spproduct);
        etprice = (EditText)findViewById(R.id.etprice);
        etprice.setTypeface(tf);
        etoff.setTypeface(tf);
        Service_id=Config.user.getService().getId();
        GetData task = new GetData();
        // The canceler is posted before execute, so the timeout counts from the start of the task;
        // on cancellation each task's onCancelled hides the progress dialog and shows a toast.
        new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
        task.execute(Service_id);
        // Setting a non-empty adapter makes a Spinner select position 0 and fire onItemSelected,
        // so filling spproduct in GetData immediately loads the first product's options.
        spproduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetProductData task = new GetProductData();
                ((IRANSansMobile)adapterView.getChildAt(0)).setTextColor(Color.parseColor("#8f8f8f"));
                new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                task.execute(Service_id, Prodcts.get(i).getId());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Fires again when GetProductData installs a new options adapter, so the price refreshes
        // for option 0 of each newly chosen product.
        spmonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GetProductPrice task = new GetProductPrice();
                ((IRANSansMobile)adapterView.getChildAt(0)).setTextColor(Color.parseColor("#8f8f8f"));
                new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                // The product id comes from spproduct's current position, while i indexes
                // ProdctsInfo, which GetProductData rebuilt in the same order as this spinner's
                // adapter.
                task.execute(Service_id, Prodcts.get(spproduct.getSelectedItemPosition()).getId(), ProdctsInfo.get(i).getId());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Only restyles the selection; the chosen gateway is read when the buy button is pressed.
        spbank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((IRANSansMobile)adapterView.getChildAt(0)).setTextColor(Color.parseColor("#8f8f8f"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        btnbuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedItemPosition returns -1 when a spinner has no items, for example
                // after the options failed to parse, so each check catches an empty list before
                // the lists are indexed.
                if(spmonth.getSelectedItemPosition()>=0){
                    if(spbank.getSelectedItemPosition()>=0){
                        BuyService task = new BuyService();
                        new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                        // The argument order is service id, product id, gateway name, option id,
                        // discount text; BuyService reorders them for Config.AddSBill.
                        task.execute(Service_id, Prodcts.get(spproduct.getSelectedItemPosition()).getId(), Banks.get(spbank.getSelectedItemPosition()).getName(), ProdctsInfo.get(spmonth.getSelectedItemPosition()).getId(), etoff.getText().toString());
                    }else{
                        Toast.makeText(view.getContext(), "درگاه پرداخت را انتخاب کنید", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(view.getContext(), "محصول را انتخاب کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sets the shared drawer header fields each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        back.setVisibility(View.VISIBLE);
        title.setText("ارتقا  پیکربندی");
        PageId=10;
    }

    /**
     * Non-cancelable dialog for an already open invoice. The cancel button removes the invoice and
     * reloads the product list. The other button sends that same invoice id to payment.
     */
    private void Invoiceerrore(final String invoice_id){
        final Dialog pdialog = new Dialog(this);
        pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdialog.setContentView(R.layout.dialog_inv_error);
        pdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pdialog.setCancelable(false);
        IRANSansMobileLight msg = (IRANSansMobileLight)pdialog.findViewById(R.id.msg);
        msg.setText("شما یک فاکتور سرویس باز دارید یرای ادامه یا پرداخت کنید یا لغو کنید");
        Button btn = (Button)pdialog.findViewById(R.id.btn);
        Button cansel = (Button)pdialog.findViewById(R.id.cansel);
        btn.setTypeface(tf);
        cansel.setTypeface(tf);
        cansel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed right after the task starts; RemoveInvoceID shows its
                // own progress dialog and, when it finishes, runs GetData again whatever the
                // response was.
                RemoveInvoceID task = new RemoveInvoceID();
                new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                task.execute(Service_id, invoice_id);
                pdialog.dismiss();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPay(invoice_id);
                pdialog.dismiss();
            }
        });
        pdialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shown when no products are offered or the response is unreadable; it cannot be cancelled,
     * and its only button closes the activity.
     */
    private void showerrore(){
        final Dialog pdialog = new Dialog(this);
        pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdialog.setContentView(R.layout.dialog_error);
        pdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pdialog.setCancelable(false);
        ImageView ic = (ImageView)pdialog.findViewById(R.id.ic);
        ic.setImageResource(R.drawable.war);
        IRANSansMobileLight msg = (IRANSansMobileLight)pdialog.findViewById(R.id.msg);
        msg.setText("این سرویس برای شما ارائه نمی شود");
        Button btn = (Button)pdialog.findViewById(R.id.btn);
        btn.setBackgroundResource(R.drawable.btnnok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pdialog.show();
    }

    /**
     * Shared by BuyService, for a new invoice, and Invoiceerrore, for an existing one. It hides
     * any progress dialog before GetHash shows its own.
     */
    private void goPay(String invoice_id){
        Config.hideProgressDialog();
        GetHash task = new GetHash();
        new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
        task.execute(invoice_id);
    }

    /**
     * Fetches two hashes and builds the payment URL for the given invoice. inv and pass are
     * written in doInBackground and read in onPostExecute, so the instance is used once.
     */
    private class GetHash extends AsyncTask<String, Integer, String> {
        String inv="",pass="";
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(StructureActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
            Config.hideProgressDialog();
        }
        @Override
        protected String doInBackground(String... args) {
            inv=args[0];
            // Both values are parsed as JSON objects with a "hash" field in onPostExecute; if
            // either parse fails, the catch shows a toast and the activity stays open.
            pass=Config.PassHash(Util.UserPass(StructureActivity.this));
            return Config.Hash();
        }
        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            try{
                Config.hideProgressDialog();
                JSONObject oc = new JSONObject(feed);
                String hash=oc.getString("hash");
                JSONObject ocp = new JSONObject(pass);
                String phash=ocp.getString("hash");
                // PayActivity.url is a static field, so it must be set before startActivity for
                // PayActivity to see this invoice's URL.
                PayActivity.url=Config.MakeUrl(inv, hash, phash);
                startActivity(new Intent(StructureActivity.this, PayActivity.class));
                finish();
            }catch (Exception e){
                Toast.makeText(StructureActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(StructureActivity.this);
        }
    }

    /**
     * Creates the invoice for the chosen product and option, then passes the returned invoiceid to
     * goPay.
     */
    private class BuyService extends AsyncTask<String, Integer, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(StructureActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
        @Override
        protected String doInBackground(String... args) {
            // Maps the listener's order onto AddSBill's order: service id, option id, gateway
            // name, discount text, product id.
            return Config.AddSBill(args[0], args[3], args[2], args[4], args[1]);
        }
        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            Config.hideProgressDialog();
            try{
                JSONObject oc = new JSONObject(feed);
                // Any result other than "success", a missing key or a body that is not JSON all
                // end in the same error dialog.
                if(oc.getString("result").contentEquals("success")){
                    goPay(oc.getString("invoiceid"));
                }else{
                    Config.ShowError("خطا در افزودن فاکتور", StructureActivity.this);
                }
            }catch (Exception e){
                Config.ShowError("خطا در افزودن فاکتور", StructureActivity.this);
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(StructureActivity.this);
        }
    }

    /**
     * Fetches the price for a service, product and option.
     */
    private class GetProductPrice extends AsyncTask<String, Integer, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(StructureActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
        @Override
        protected String doInBackground(String... args) {
            return Config.ProductPTime(args[0], args[1], args[2]);
        }
        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            try{
                JSONObject oc = new JSONObject(feed);
                // The price is read from the response's "hash" field; on any parse error the catch
                // is empty, so etprice keeps its previous text.
                etprice.setText(oc.getString("hash"));
            }catch (Exception e){
            }
            Config.hideProgressDialog();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(StructureActivity.this);
        }
    }

    /**
     * Loads the options and payment gateways for one product. The two arrays are parsed
     * independently, so one can fail without affecting the other.
     */
    private class GetProductData extends AsyncTask<String, Integer, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(StructureActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
        @Override
        protected String doInBackground(String... args) {
            return Config.ProductSTime(args[0], args[1]);
        }
        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            try{
                JSONObject oc = new JSONObject(feed);
                JSONArray arr = oc.getJSONArray("options");
                // The list is replaced before the loop, so a failure on the third entry leaves the
                // two parsed entries in ProdctsInfo, and those are what spmonth shows.
                ProdctsInfo =new ArrayList<>();
                for(int i=0; i<arr.length(); i++){
                    JSONObject o = arr.getJSONObject(i);
                    ServiceProductInfo p=new ServiceProductInfo();
                    p.setId(o.getString("id"));
                    p.setName(o.getString("name"));
                    ProdctsInfo.add(p);
                }
            }catch (Exception e){
                ProdctsInfo =new ArrayList<>();
            }
            // Installed even when empty. A non-empty adapter fires spmonth's listener for option 0
            // and starts a price request; an empty one leaves the selection at -1, so the buy
            // button shows a toast.
            spmonth.setAdapter(new ArrayAdapter(StructureActivity.this,R.layout.list_item, Config.GetServiceProductsInfoName2(ProdctsInfo)));
            try{
                JSONObject oc = new JSONObject(feed);
                JSONArray arr = oc.getJSONArray("gatewaytext");
                Banks =new ArrayList<>();
                for(int i=0; i<arr.length(); i++){
                    JSONObject o = arr.getJSONObject(i);
                    Bank p=new Bank();
                    p.setTitle(o.getString("title"));
                    p.setName(o.getString("name"));
                    Banks.add(p);
                }
                // Set only after every gateway has parsed.
                spbank.setAdapter(new ArrayAdapter(StructureActivity.this,R.layout.list_item, Config.GetBankName(Banks)));
            }catch (Exception e){
            }
            Config.hideProgressDialog();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(StructureActivity.this);
        }
    }

    /**
     * Removes the open invoice, then reloads the product list whether or not the removal reported
     * success.
     */
    private class RemoveInvoceID extends AsyncTask<String, Integer, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(StructureActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
        @Override
        protected String doInBackground(String... args) {
            return Config.RemoveInvoce(args[0], args[1]);
        }
        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            try{
                Config.hideProgressDialog();
                GetData task = new GetData();
                new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                task.execute(Service_id);
            }catch (Exception e){
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(StructureActivity.this);
        }
    }

    /**
     * Loads the add-on products for the service and chooses between the product spinner, the
     * open-invoice dialog and the not-offered dialog.
     */
    private class GetData extends AsyncTask<String, Integer, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(StructureActivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }
        @Override
        protected String doInBackground(String... args) {
            return Config.AddonProducts(args[0]);
        }
        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            try{
                JSONObject resobj = new JSONObject(feed);
                JSONObject json= resobj.getJSONObject("list");
                Prodcts =new ArrayList<>();
                // Each value under "list" is an object with "id" and "name"; the key names
                // themselves are ignored.
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONObject jo = json.getJSONObject(key);
                    ServiceProduct p=new ServiceProduct();
                    p.setId(jo.getString("id"));
                    p.setName(jo.getString("name"));
                    Prodcts.add(p);
                }
                // A valid but empty list means the service has no add-ons, so the activity shows
                // the dialog that closes it.
                if(Prodcts.size()==0){
                    showerrore();
                }else{
                    spproduct.setAdapter(new ArrayAdapter(StructureActivity.this,R.layout.list_item, Config.GetServiceProductsName(Prodcts)));
                }
            }catch (Exception e){
                // No product list: fault codes 4 and 5 mean an open invoice must be paid or cancelled first
                try{
                    JSONObject oc = new JSONObject(feed);
                    // Both fault codes lead to Invoiceerrore with the response's invoiceid; any
                    // other code, or a missing invoiceid, ends in showerrore.
                    if(oc.getString("Faultcode").contentEquals("5")||oc.getString("Faultcode").contentEquals("4")){
                        Invoiceerrore(oc.getString("invoiceid"));
                    }else{
                        showerrore();
                    }
                }catch (Exception e1){
                    // Reached when the response is neither a product list nor has a readable
                    // Faultcode.
                    showerrore();
                }
            }
            // Runs after every branch, including the dialog branches, so the progress dialog never
            // stays above them.
            Config.hideProgressDialog();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(StructureActivity.this);
        }
    }
}
