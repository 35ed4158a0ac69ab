/*
 * Runs a four-page screen for buying things for the user's current service: page 1 buys a product
 * for a chosen billing cycle, page 2 quotes and then buys an upgrade, page 3 buys volume, and page
 * 4 buys a magic product. onCreate calls init, which binds the views, shows the page that PageId
 * names, and starts GetData. GetData fetches five responses and fills the product and gateway
 * lists that the listeners read later. Choosing a page-1 or page-2 product fetches its billing
 * cycles, which become a row of buttons. Each buy path ends in goPay, then GetHash, which builds a
 * payment URL, opens PayActivity and closes this screen. Every AsyncTask is paired with a
 * TaskCanceler posted on a Handler after Config.TimeOut.
 */
package com.solsanor.dabco;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.solsanor.base.Bank;
import com.solsanor.base.MagicProduct;
import com.solsanor.base.ServiceProduct;
import com.solsanor.base.ServiceProductInfo;
import com.solsanor.base.UpgradeType;
import com.solsanor.classes.Config;
import com.solsanor.classes.TaskCanceler;
import com.solsanor.classes.Util;
import com.solsanor.ui.IRANSansMobile;
import com.solsanor.ui.IRANSansMobileBold;
import com.solsanor.ui.IRANSansMobileLight;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PageId picks the visible page: 1 is rlupg, 2 is rlup, 3 is rlv and 4 is rlmag. All product lists
 * stay null until GetData's onPostExecute assigns them, so any listener that indexes them depends
 * on that task having parsed its response.
 */
public class ServiceAcrivity extends DrawerActivity {
    /**
     * Id of the user's service, copied from Config.user in init. It is the first argument of every
     * request started here except GetHash, so it must be set before GetData runs.
     */
    private String Service_id = "";
    /**
     * Content panels, one per page. reset sets all four to GONE, and the page being shown turns
     * exactly one back to VISIBLE; onResume uses that to work out PageId again.
     */
    RelativeLayout rlupg, rlup, rlv, rlmag;
    /**
     * Tab indicators for the four pages. reset makes them INVISIBLE, not GONE, so the tab row
     * keeps its layout while only one indicator shows.
     */
    RelativeLayout llupgv, llmv, llupv, llvv;
    /**
     * Tab areas whose click listeners in init switch pages without reloading data.
     */
    RelativeLayout llupg, llv, llup, llm;
    EditText etupgoff, etvoff, etmagoff, etupoff;
    /**
     * Index into upgProdctsInfo of the billing cycle chosen on page 1, where -1 means none.
     * btnupgbuy refuses to create a bill while it is -1, and create_month resets it on every
     * rebuild.
     */
    int spupgmonthPos = -1;
    /**
     * Index into upProdctsInfo of the billing cycle chosen on page 2. btnupbuy requires it to be
     * above -1; create_up_month starts it at 0 and then moves it to the last button.
     */
    int spupigmonthPos = -1;
    Button btnupgbuy, btnmagbuy, btnvbuy, btnupbuy;
    /**
     * Price fields for pages 1, 3, 5 and 2 in that order of names. The selection handlers and
     * steppers overwrite them with the price string of the current choice.
     */
    EditText etupgtot, etvtot, etmagtot, etuptot;
    IRANSansMobileLight imagdesc;

    ImageView imgservice, imgbupdate, imgbvalue, imgbmagic;
    IRANSansMobileLight lblservice, lblbupdate, lblbvalue, lblbmagic;
    /**
     * Show the current product name and the active or inactive status on page 1; init sets both
     * from Config.user.
     */
    IRANSansMobileBold tvupgsname, tvupgservice;

    /**
     * Minus and plus steppers for the magic and volume pages. They move an index kept as the tag
     * of magvSize or vvSize, not a spinner position.
     */
    ImageView magmin, magadd, vmin, vadd;
    IRANSansMobile magvtit, vvtit;
    IRANSansMobile magvSize, vvSize;
    IRANSansMobileBold magprice, vprice;
    IRANSansMobileLight magdesc, vdesc;
    /**
     * Products for page 1 (from the Products array) and page 2 (from the data array), parsed in
     * GetData. Spinner positions on spupgproduct and spupproduct index these lists directly.
     */
    List<ServiceProduct> upgProdcts, upProdcts;
    /**
     * Billing cycles of the product chosen on page 1 or page 2, stored in reverse of the server's
     * order. The cycle-button tags and the month position fields index these lists.
     */
    List<ServiceProductInfo> upgProdctsInfo, upProdctsInfo;
    /**
     * Magic and volume products, both parsed into MagicProduct objects from a Products array.
     * magsp positions index magProdcts; the vvSize tag indexes vProdcts.
     */
    List<MagicProduct> magProdcts, vProdcts;
    /**
     * upgBank holds the gateways that arrive with each page-1 product's cycles. otherBank comes
     * from the gateways response and backs the bank spinners of pages 2, 3 and 4.
     */
    List<Bank> upgBank, otherBank;
    /**
     * Upgrade types from Config.GetUPGType, loaded in init with no request. btnupgbuy sends the id
     * at spupgtype's position.
     */
    List<UpgradeType> upgtype;
    Spinner spupgtype, spmagbank, spupgbank, spupgproduct, spupproduct, spvbank, spupbank, spupmonth, magsp, spupigproduct;
    /**
     * Containers, not spinners. create_month and create_up_month remove their children and add one
     * new row of cycle buttons.
     */
    RelativeLayout spupgmonth, spupigmonth;
    Button tamdid;
    LinearLayout upgall;
    Switch swautoupg;
    IRANSansMobileBold tvuppname, tvupgpname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before init because every findViewById in init needs the inflated
        // views.
        setContentView(R.layout.activity_service);
        init();
    }

    /**
     * Binds all views, shows the page that PageId names, fills the status texts, starts GetData
     * and wires every listener. It is called from onCreate, so the listeners exist before any data
     * arrives.
     */
    private void init() {
        imagdesc = (IRANSansMobileLight) findViewById(R.id.imagdesc);
        magsp = (Spinner) findViewById(R.id.magsp);
        spupigmonth = (RelativeLayout) findViewById(R.id.spupigmonth);
        spupigproduct = (Spinner) findViewById(R.id.spupigproduct);
        etuptot = (EditText) findViewById(R.id.etuptot);
        vvSize = (IRANSansMobile) findViewById(R.id.vvSize);
        vmin = (ImageView) findViewById(R.id.vmin);
        vadd = (ImageView) findViewById(R.id.vadd);
        vvtit = (IRANSansMobile) findViewById(R.id.vvtit);
        etvtot = (EditText) findViewById(R.id.etvtot);
        magvSize = (IRANSansMobile) findViewById(R.id.magvSize);
        magvtit = (IRANSansMobile) findViewById(R.id.magvtit);
        magmin = (ImageView) findViewById(R.id.magmin);
        magadd = (ImageView) findViewById(R.id.magadd);
        etmagtot = (EditText) findViewById(R.id.etmagtot);
        imgservice = (ImageView) findViewById(R.id.imgservice);
        imgbmagic = (ImageView) findViewById(R.id.imgbmagic);
        imgbupdate = (ImageView) findViewById(R.id.imgbupdate);
        imgbvalue = (ImageView) findViewById(R.id.imgbvalue);
        lblservice = (IRANSansMobileLight) findViewById(R.id.lblservice);
        lblbmagic = (IRANSansMobileLight) findViewById(R.id.lblbmagic);
        lblbupdate = (IRANSansMobileLight) findViewById(R.id.lblbupdate);
        lblbvalue = (IRANSansMobileLight) findViewById(R.id.lblbvalue);
        tvupgsname = (IRANSansMobileBold) findViewById(R.id.tvupgsname);
        tvupgservice = (IRANSansMobileBold) findViewById(R.id.tvupgservice);
        tamdid = (Button) findViewById(R.id.tamdid);
        upgall = (LinearLayout) findViewById(R.id.upgall);
        swautoupg = (Switch) findViewById(R.id.swautoupg);
        tvupgpname = (IRANSansMobileBold) findViewById(R.id.tvupgpname);
        btnupgbuy = (Button) findViewById(R.id.btnupgbuy);
        etupgoff = (EditText) findViewById(R.id.etupgoff);
        spupgtype = (Spinner) findViewById(R.id.spupgtype);
        spupgbank = (Spinner) findViewById(R.id.spupgbank);
        spupgmonth = (RelativeLayout) findViewById(R.id.spupgmonth);
        spupgproduct = (Spinner) findViewById(R.id.spupgproduct);
        spvbank = (Spinner) findViewById(R.id.spvbank);
        etvoff = (EditText) findViewById(R.id.etvoff);
        etupgtot = (EditText) findViewById(R.id.etupgtot);
        spmagbank = (Spinner) findViewById(R.id.spmagbank);
        btnmagbuy = (Button) findViewById(R.id.btnmagbuy);
        etmagoff = (EditText) findViewById(R.id.etmagoff);
        btnvbuy = (Button) findViewById(R.id.btnvbuy);
        btnupbuy = (Button) findViewById(R.id.btnupbuy);
        etupoff = (EditText) findViewById(R.id.etupoff);
        spupbank = (Spinner) findViewById(R.id.spupbank);
        spupproduct = (Spinner) findViewById(R.id.spupproduct);

        // Applies tf, a typeface this class uses but does not declare, to the four discount fields
        // and the four price fields.
        etupgoff.setTypeface(tf);
        etupoff.setTypeface(tf);
        etmagoff.setTypeface(tf);
        etvoff.setTypeface(tf);
        etupgtot.setTypeface(tf);
        etmagtot.setTypeface(tf);
        etvtot.setTypeface(tf);
        etuptot.setTypeface(tf);


        rlupg = (RelativeLayout) findViewById(R.id.rlupg);
        rlup = (RelativeLayout) findViewById(R.id.rlup);
        rlmag = (RelativeLayout) findViewById(R.id.rlmag);
        rlv = (RelativeLayout) findViewById(R.id.rlv);

        llupgv = (RelativeLayout) findViewById(R.id.llupgv);
        llmv = (RelativeLayout) findViewById(R.id.llmv);
        llupv = (RelativeLayout) findViewById(R.id.llupv);
        llvv = (RelativeLayout) findViewById(R.id.llvv);

        llupg = (RelativeLayout) findViewById(R.id.llupg);
        llm = (RelativeLayout) findViewById(R.id.llm);
        llup = (RelativeLayout) findViewById(R.id.llup);
        llv = (RelativeLayout) findViewById(R.id.llv);
        // reset hides every page and greys every tab first, so each branch below only has to turn
        // one page on. A PageId outside 1 to 4 matches no branch and leaves all four pages hidden.
        reset();
        // The page-1 branch sets no title; onResume, which runs after onCreate, sets the page-1
        // title.
        if (PageId == 1) {
            llupgv.setVisibility(View.VISIBLE);
            rlupg.setVisibility(View.VISIBLE);
            imgservice.setImageResource(R.drawable.baservice);
            lblservice.setTextColor(Color.parseColor("#ffffff"));
        } else if (PageId == 2) {
            llupv.setVisibility(View.VISIBLE);
            rlup.setVisibility(View.VISIBLE);
            title.setText("ارتقا");
            imgbupdate.setImageResource(R.drawable.baupdate);
            lblbupdate.setTextColor(Color.parseColor("#ffffff"));
        } else if (PageId == 3) {
            llvv.setVisibility(View.VISIBLE);
            rlv.setVisibility(View.VISIBLE);
            title.setText("خرید حجم");
            lblbvalue.setTextColor(Color.parseColor("#ffffff"));
            imgbvalue.setImageResource(R.drawable.bavalue);
        } else if (PageId == 4) {
            llmv.setVisibility(View.VISIBLE);
            rlmag.setVisibility(View.VISIBLE);
            title.setText("شارژ شگفت انگیز");
            imgbmagic.setImageResource(R.drawable.bamagic);
            lblbmagic.setTextColor(Color.parseColor("#ffffff"));
        }
        // contentEquals is case-sensitive, so only the exact string "Active" gives the green text
        // and frame. Any other status, including "active", gives the red one.
        if (Config.user.getService().getStatus().contentEquals("Active")) {
            tvupgservice.setTextColor(Color.parseColor("#3ab54a"));
            upgall.setBackgroundResource(R.drawable.abox2);
            tvupgservice.setText("فعال");
        } else {
            tvupgservice.setTextColor(Color.parseColor("#e80832"));
            upgall.setBackgroundResource(R.drawable.rbox2);
            tvupgservice.setText("غیر فعال");
        }
        // An empty product name gets a placeholder text and forces the red frame, which overrides
        // the green frame chosen above for an active service.
        if (Config.user.getProduct().getName().length() > 0) {
            tvupgpname.setText(Config.user.getProduct().getName());
            tvupgsname.setText(Config.user.getProduct().getName());
        } else {
            tvupgpname.setText("هنوز محصولی خرید نکرده اید");
            tvupgsname.setText("هنوز محصولی خرید نکرده اید");
            upgall.setBackgroundResource(R.drawable.rbox2);
        }


        Service_id = Config.user.getService().getId();
        // spupgtype is filled from local data before GetData starts, so its position is valid even
        // when every request fails.
        upgtype = Config.GetUPGType();
        spupgtype.setAdapter(new ArrayAdapter<>(ServiceAcrivity.this, R.layout.list_item, Config.GetUpgradeTypeName(upgtype)));
        // Every request here follows this pattern: create the task, post a TaskCanceler holding it
        // on a Handler to run after Config.TimeOut milliseconds, then execute. Each task's
        // onCancelled hides the progress dialog and shows a connection-error toast, which is the
        // path taken if the task is cancelled.
        GetData task = new GetData();
        new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
        task.execute(Service_id);
        // Tab 1 only switches the view. Unlike tabs 2 to 4 it shows no error dialog when its list,
        // upgProdcts, is missing.
        llupg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                PageId = 1;
                llupgv.setVisibility(View.VISIBLE);
                rlupg.setVisibility(View.VISIBLE);
                title.setText("تمدید/تغییر/رزرو محصول");
                imgservice.setImageResource(R.drawable.baservice);
                lblservice.setTextColor(Color.parseColor("#ffffff"));
            }
        });
        // Tab 2 checks upProdcts after switching. null means GetData has not assigned the list,
        // either because its parse failed before the assignment or because the task has not
        // finished.
        llup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                llupv.setVisibility(View.VISIBLE);
                rlup.setVisibility(View.VISIBLE);
                title.setText("ارتقا");
                PageId = 2;
                imgbupdate.setImageResource(R.drawable.baupdate);
                lblbupdate.setTextColor(Color.parseColor("#ffffff"));
                // An empty list from a successful parse is not null, so it does not open the
                // dialog. showerrore's dialog cannot be dismissed and finishes the activity.
                if (upProdcts == null) {
                    showerrore();
                }
            }
        });

        // Tab 4 works like tab 2 but checks magProdcts.
        llm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                PageId = 4;
                llmv.setVisibility(View.VISIBLE);
                rlmag.setVisibility(View.VISIBLE);
                title.setText("شارژ شگفت انگیز");
                imgbmagic.setImageResource(R.drawable.bamagic);
                lblbmagic.setTextColor(Color.parseColor("#ffffff"));
                if (magProdcts == null) {
                    showerrore();
                }
            }
        });
        // Tab 3 works like tab 2 but checks vProdcts.
        llv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                PageId = 3;
                llvv.setVisibility(View.VISIBLE);
                rlv.setVisibility(View.VISIBLE);
                title.setText("خرید حجم");
                lblbvalue.setTextColor(Color.parseColor("#ffffff"));
                imgbvalue.setImageResource(R.drawable.bavalue);
                if (vProdcts == null) {
                    showerrore();
                }
            }
        });

        // Each spinner listener greys parent.getChildAt(0), the view showing the chosen item. The
        // cast requires list_item's root view to be an IRANSansMobile, or a ClassCastException is
        // thrown.
        magsp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((IRANSansMobile) parent.getChildAt(0)).setTextColor(Color.parseColor("#8f8f8f"));
                // Choosing a magic product updates its price and description. The description is
                // hidden when empty and shown again for a product that has one.
                etmagtot.setText(magProdcts.get(position).getPrice());
                imagdesc.setText(magProdcts.get(position).getDescription());
                if (magProdcts.get(position).getDescription().length() == 0) {
                    imagdesc.setVisibility(View.GONE);
                } else {
                    imagdesc.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Choosing a page-1 product fetches that product's cycles and gateways. Each new selection
        // starts a new GetUPGProductData, and the responses rebuild the cycle row and spupgbank.
        spupgproduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetUPGProductData task = new GetUPGProductData();
                ((IRANSansMobile) parent.getChildAt(0)).setTextColor(Color.parseColor("#8f8f8f"));
                new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                // position is used as an index into upgProdcts, so the adapter set in GetData must
                // list names in upgProdcts's order.
                task.execute(Service_id, upgProdcts.get(position).getId());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Page-2 counterpart: choosing an upgrade product fetches its cycles through
        // GetUPProductData, indexing upProdcts by position.
        spupproduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GetUPProductData task = new GetUPProductData();
                ((IRANSansMobile) parent.getChildAt(0)).setTextColor(Color.parseColor("#8f8f8f"));
                new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                task.execute(Service_id, upProdcts.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The type and bank spinners only recolour their shown item. The buy buttons read their
        // positions when they are pressed.
        spupgtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((IRANSansMobile) parent.getChildAt(0)).setTextColor(Color.parseColor("#8f8f8f"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spupgbank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((IRANSansMobile) parent.getChildAt(0)).setTextColor(Color.parseColor("#8f8f8f"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spupbank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((IRANSansMobile) parent.getChildAt(0)).setTextColor(Color.parseColor("#8f8f8f"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spmagbank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((IRANSansMobile) parent.getChildAt(0)).setTextColor(Color.parseColor("#8f8f8f"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spvbank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((IRANSansMobile) parent.getChildAt(0)).setTextColor(Color.parseColor("#8f8f8f"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Checks run in order: cycle, then product, then gateway, each failing with its own toast.
        // A bill is requested only when all three pass.
        btnupgbuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spupgmonthPos > -1) {
                    if (spupgproduct.getSelectedItemPosition() >= 0) {
                        if (spupgbank.getSelectedItemPosition() >= 0) {
                            BuyService task = new BuyService();
                            new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                            // The order matters, because BuyService passes the six values to
                            // Config.AddBill positionally: service id, product id, gateway name,
                            // cycle name, upgrade type id, and the discount text, which may be
                            // empty.
                            task.execute(Service_id, upgProdcts.get(spupgproduct.getSelectedItemPosition()).getId(), upgBank.get(spupgbank.getSelectedItemPosition()).getName(), upgProdctsInfo.get(spupgmonthPos).getName(), upgtype.get(spupgtype.getSelectedItemPosition()).getId(), etupgoff.getText().toString());
                        } else
                            Toast.makeText(view.getContext(), "درگاه پرداخت را انتخاب کنید", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(view.getContext(), "محصول را انتخاب کنید", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(view.getContext(), "زمان سرویس باید انتخاب شود", Toast.LENGTH_SHORT).show();
            }
        });
        // Does not create a bill. BuyUpCalcService first asks for a quote and shows it, and the
        // gateway is read again from spupbank only when that quote dialog's button is pressed.
        btnupbuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spupigmonthPos > -1) {
                    if (spupproduct.getSelectedItemPosition() >= 0) {
                        if (spupbank.getSelectedItemPosition() >= 0) {
                            BuyUpCalcService task = new BuyUpCalcService();
                            new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                            // Only service id, product id and cycle name are sent at the quote
                            // step. The gateway and the discount join later in BuyUpService.
                            task.execute(Service_id, upProdcts.get(spupproduct.getSelectedItemPosition()).getId(), upProdctsInfo.get(spupigmonthPos).getName());
                        } else
                            Toast.makeText(view.getContext(), "درگاه پرداخت را انتخاب کنید", Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(view.getContext(), "محصول را انتخاب کنید", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(view.getContext(), "زمان سرویس باید انتخاب شود", Toast.LENGTH_SHORT).show();
            }
        });
        // The current volume index is the tag of vvSize, parsed from its string form. Moving past
        // the end does nothing: with 3 products and tag 2, t becomes 3, which fails t < 3.
        vadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int t = Integer.parseInt(vvSize.getTag().toString());
                ++t;
                if (t < vProdcts.size()) {
                    // Keeps only the digits and dots of the product name before the unit label is
                    // added. For example, "Pack 20 GB" becomes "20" and "2.5GB" becomes "2.5".
                    String str = vProdcts.get(t).getName().replaceAll("[^\\d.]", "");

                    vvSize.setText(str + " گیگابایت ");
                    // The new index is stored back in the tag, which vmin and btnvbuy read next.
                    vvSize.setTag(t);
                    etvtot.setText(vProdcts.get(t).getPrice());


                }
            }
        });
        // Steps one volume down. From tag 0, t becomes -1, fails t >= 0, and nothing changes.
        vmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int t = Integer.parseInt(vvSize.getTag().toString());
                --t;
                if (t >= 0) {

                    String str = vProdcts.get(t).getName().replaceAll("[^\\d.]", "");


                    vvSize.setText(str + " گیگابایت ");
                    vvSize.setTag(t);
                    etvtot.setText(vProdcts.get(t).getPrice());
                }
            }
        });
        // Buys the volume product at the tag index of vvSize, not a spinner position. When
        // vProdcts is empty, only a toast is shown.
        btnvbuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int t = Integer.parseInt(vvSize.getTag().toString());
                if (vProdcts.size() > 0) {
                    BuyValue task = new BuyValue();
                    new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                    // If the gateway check passes, BuyValue gets the service id, product id,
                    // gateway name from otherBank and the discount text, in that order, for
                    // Config.AddValue.
                    if (spvbank.getSelectedItemPosition() >= 0)
                        task.execute(Service_id, vProdcts.get(t).getId(), otherBank.get(spvbank.getSelectedItemPosition()).getName(), etvoff.getText().toString());
                    else
                        Toast.makeText(view.getContext(), "درگاه پرداخت را انتخاب کنید", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(view.getContext(), "حجمی برای خرید وجود ندارد", Toast.LENGTH_SHORT).show();


            }
        });

        // Magic stepper, same as vadd but with magvSize's tag. btnmagbuy buys magsp's selected
        // item, so this stepper changes only the shown size and price.
        magadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int t = Integer.parseInt(magvSize.getTag().toString());
                ++t;
                if (t < magProdcts.size()) {
                    String str = magProdcts.get(t).getName().replaceAll("[^\\d.]", "");

                    magvSize.setText(str + " گیگابایت ");
                    magvSize.setTag(t);
                    etmagtot.setText(magProdcts.get(t).getPrice());

                }
            }
        });
        // Steps the magic index down; below 0 nothing changes.
        magmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int t = Integer.parseInt(magvSize.getTag().toString());
                --t;
                if (t >= 0) {
                    String str = magProdcts.get(t).getName().replaceAll("[^\\d.]", "");

                    magvSize.setText(str + " گیگابایت ");
                    magvSize.setTag(t);
                    etmagtot.setText(magProdcts.get(t).getPrice());


                }
            }
        });
        btnmagbuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The magic purchase index comes from magsp, whose listener also sets etmagtot and
                // the description.
                int t = magsp.getSelectedItemPosition();
                if (magProdcts.size() > 0) {
                    BuyMagicValue task = new BuyMagicValue();
                    new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                    if (spmagbank.getSelectedItemPosition() >= 0)
                        task.execute(Service_id, magProdcts.get(t).getId(), otherBank.get(spmagbank.getSelectedItemPosition()).getName(), etmagoff.getText().toString());
                    else
                        Toast.makeText(view.getContext(), "درگاه پرداخت را انتخاب کنید", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(view.getContext(), "حجمی برای خرید وجود ندارد", Toast.LENGTH_SHORT).show();


            }
        });


    }

    /**
     * Puts every page back to hidden and every tab back to a grey label with its plain icon, so
     * the caller only has to light up one page. Panels go GONE so they take no space, and
     * indicators go INVISIBLE.
     */
    private void reset() {
        llupgv.setVisibility(View.INVISIBLE);
        llmv.setVisibility(View.INVISIBLE);
        llupv.setVisibility(View.INVISIBLE);
        llvv.setVisibility(View.INVISIBLE);
        rlupg.setVisibility(View.GONE);
        rlup.setVisibility(View.GONE);
        rlmag.setVisibility(View.GONE);
        rlv.setVisibility(View.GONE);
        lblservice.setTextColor(Color.parseColor("#858585"));
        lblbmagic.setTextColor(Color.parseColor("#858585"));
        lblbupdate.setTextColor(Color.parseColor("#858585"));
        lblbvalue.setTextColor(Color.parseColor("#858585"));
        imgservice.setImageResource(R.drawable.bservice);
        imgbmagic.setImageResource(R.drawable.bmagic);
        imgbupdate.setImageResource(R.drawable.bupdate);
        imgbvalue.setImageResource(R.drawable.bvalue);

    }

    /**
     * Works out PageId and the title again from whichever panel is visible, so the page a tab
     * chose survives a pause and resume. If no panel is visible, the default title stays and
     * PageId keeps its old value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        back.setVisibility(View.VISIBLE);
        // Default title; it stays for page 1, because that branch below sets only PageId.
        title.setText("تمدید/تغییر/رزرو محصول");
        if (rlv.getVisibility() == View.VISIBLE) {
            PageId = 3;
            title.setText("خرید حجم");
        } else if (rlmag.getVisibility() == View.VISIBLE) {
            PageId = 4;
            title.setText("شارژ شگفت انگیز");
        } else if (rlup.getVisibility() == View.VISIBLE) {
            PageId = 2;
            title.setText("ارتقا");
        } else if (rlupg.getVisibility() == View.VISIBLE) {
            PageId = 1;
        }
    }

    /**
     * Blocking error dialog for a page whose product list could not be loaded. It cannot be
     * cancelled, and its only button finishes the activity instead of dismissing the dialog.
     */
    private void showerrore() {
        final Dialog pdialog = new Dialog(ServiceAcrivity.this);
        pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdialog.setContentView(R.layout.dialog_error);
        pdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pdialog.setCancelable(false);
        ImageView iv = (ImageView) pdialog.findViewById(R.id.ic);
        iv.setImageResource(R.drawable.war);
        IRANSansMobileLight msg = (IRANSansMobileLight) pdialog.findViewById(R.id.msg);
        msg.setText("این سرویس برای شما ارائه نمی شود");
        Button btn = (Button) pdialog.findViewById(R.id.btn);
        btn.setBackgroundResource(R.drawable.btnnok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ServiceAcrivity.this.finish();
            }
        });

        pdialog.show();
    }

    /**
     * Shown when a list request answers with Faultcode 4 or 5 and an invoiceid. The user must
     * choose one of two buttons because the dialog cannot be cancelled.
     */
    private void Invoiceerrore(final String invoice_id) {
        final Dialog pdialog = new Dialog(ServiceAcrivity.this);
        pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdialog.setContentView(R.layout.dialog_inv_error);
        pdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pdialog.setCancelable(false);
        IRANSansMobileLight msg = (IRANSansMobileLight) pdialog.findViewById(R.id.msg);
        msg.setText("شما یک فاکتور سرویس باز دارید یرای ادامه یا پرداخت کنید یا لغو کنید");
        Button btn = (Button) pdialog.findViewById(R.id.btn);
        Button cansel = (Button) pdialog.findViewById(R.id.cansel);
        btn.setTypeface(tf);
        cansel.setTypeface(tf);
        cansel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel removes the invoice through RemoveInvoceID, whose onPostExecute starts a
                // new GetData whatever the removal returned, reloading every list.
                RemoveInvoceID task = new RemoveInvoceID();
                new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                task.execute(Service_id, invoice_id);
                pdialog.dismiss();
            }
        });
        // Pay sends the open invoice straight to goPay, skipping bill creation.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPay(invoice_id);
                pdialog.dismiss();

            }
        });

        pdialog.show();
    }

    /**
     * Builds one equal-width button per billing cycle in upgProdctsInfo. With four cycles, each
     * weight is 0.25. The first and last buttons get edge backgrounds and the inner ones the
     * middle background. An empty list adds no buttons and leaves spupgmonthPos at -1.
     */
    private void create_month() {
        // Back to the -1 "nothing chosen" state that btnupgbuy checks, until a button is chosen.
        spupgmonthPos = -1;
        // Placeholder price text. If the list is not empty, the loop replaces it with the last
        // cycle's price when it preselects the last button.
        etupgtot.setText("زمان را انتخاب کنید");
        final LinearLayout ll = new LinearLayout(ServiceAcrivity.this);
        // Row height is 50dp converted to pixels with the display density, for example 100 px at
        // density 2.0; the width fills the parent.
        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 50f, getResources()
                                .getDisplayMetrics()));
        ll.setLayoutParams(parm);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // Each button's share of the width: with 4 cycles, 1.0/4 = 0.25. With no cycles the double
        // division gives Infinity, but the loop body never runs, so it is unused.
        float f = (float) (1.0 / upgProdctsInfo.size());
        for (int i = 0; i < upgProdctsInfo.size(); i++) {
            final Button btn = new Button(ServiceAcrivity.this);
            LinearLayout.LayoutParams pbtn = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, f);

            btn.setLayoutParams(pbtn);
            btn.setText(upgProdctsInfo.get(i).getLang());
            btn.setTextColor(Color.parseColor("#6d6d6d"));
            btn.setTypeface(tf);
            btn.setTextSize(12f);
            // i == 0 is tested first, so a single cycle gets the first-edge background even though
            // it is also the last.
            if (i == 0) {
                btn.setBackgroundResource(R.drawable.ablgbox);
            } else if (i == upgProdctsInfo.size() - 1) {
                btn.setBackgroundResource(R.drawable.abfgbox);
            } else {
                btn.setBackgroundResource(R.drawable.abgbox);

            }
            btn.setSingleLine(true);

            // The index travels in the tag, and the click handler parses it back into
            // spupgmonthPos.
            btn.setTag(i);
            // resetMonths greys every button in the row first. Then the clicked one gets white
            // text, the selected variant of its edge background, and its cycle price in etupgtot.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetMonths(ll);
                    spupgmonthPos = Integer.parseInt(v.getTag().toString());
                    btn.setTextColor(Color.parseColor("#ffffff"));
                    etupgtot.setText(upgProdctsInfo.get(spupgmonthPos).getPrice());
                    if (spupgmonthPos == 0) {
                        btn.setBackgroundResource(R.drawable.blgbox);
                    } else if (spupgmonthPos == upgProdctsInfo.size() - 1) {
                        btn.setBackgroundResource(R.drawable.bfgbox);
                    } else {
                        btn.setBackgroundResource(R.drawable.bgbox);

                    }

                }
            });
            // The last button is preselected. Because cycles were stored reversed, that is the
            // server's first cycle: server order [A, B, C] is stored as [C, B, A], and the
            // preselected button is A.
            if (i == upgProdctsInfo.size() - 1) {
                spupgmonthPos = i;
                btn.setTextColor(Color.parseColor("#ffffff"));
                etupgtot.setText(upgProdctsInfo.get(spupgmonthPos).getPrice());
                if (spupgmonthPos == 0) {
                    btn.setBackgroundResource(R.drawable.blgbox);
                } else if (spupgmonthPos == upgProdctsInfo.size() - 1) {
                    btn.setBackgroundResource(R.drawable.bfgbox);
                } else {
                    btn.setBackgroundResource(R.drawable.bgbox);

                }
            }
            ll.addView(btn);

        }
        // Removing the old row first leaves only buttons that match the current upgProdctsInfo.
        spupgmonth.removeAllViews();
        spupgmonth.addView(ll);

    }

    /**
     * Unselects every button in a page-1 row, giving each the plain background for its position.
     * The last-edge test uses upgProdctsInfo's size, so the row must have been built from that
     * same list.
     */
    private void resetMonths(LinearLayout ll) {
        for (int i = 0; i < ll.getChildCount(); i++) {
            Button btn = (Button) ll.getChildAt(i);
            btn.setTextColor(Color.parseColor("#6d6d6d"));
            if (i == 0) {
                btn.setBackgroundResource(R.drawable.ablgbox);
            } else if (i == upgProdctsInfo.size() - 1) {
                btn.setBackgroundResource(R.drawable.abfgbox);
            } else {
                btn.setBackgroundResource(R.drawable.abgbox);

            }
        }

    }

    /**
     * Same as resetMonths, but for the upgrade row; the last-edge check uses the size of
     * upProdctsInfo.
     */
    private void resetUpMonths(LinearLayout ll) {
        for (int i = 0; i < ll.getChildCount(); i++) {
            Button btn = (Button) ll.getChildAt(i);
            btn.setTextColor(Color.parseColor("#6d6d6d"));
            if (i == 0) {
                btn.setBackgroundResource(R.drawable.ablgbox);
            } else if (i == upProdctsInfo.size() - 1) {
                btn.setBackgroundResource(R.drawable.abfgbox);
            } else {
                btn.setBackgroundResource(R.drawable.abgbox);

            }
        }

    }

    /**
     * Page-2 counterpart of create_month built from upProdctsInfo. It writes spupigmonthPos and
     * etuptot and puts the row in spupigmonth; unlike create_month it sets no text size.
     */
    private void create_up_month() {
        spupigmonthPos = 0;
        etuptot.setText("زمان را انتخاب کنید");
        final LinearLayout ll = new LinearLayout(ServiceAcrivity.this);
        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 50f, getResources()
                                .getDisplayMetrics()));
        ll.setLayoutParams(parm);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // Same equal-width weight as in create_month: 1.0 divided by the number of cycles.
        float f = (float) (1.0 / upProdctsInfo.size());
        for (int i = 0; i < upProdctsInfo.size(); i++) {
            final Button btn = new Button(ServiceAcrivity.this);
            LinearLayout.LayoutParams pbtn = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, f);

            btn.setLayoutParams(pbtn);
            btn.setText(upProdctsInfo.get(i).getLang());
            btn.setTextColor(Color.parseColor("#6d6d6d"));
            btn.setTypeface(tf);
            if (i == 0) {
                btn.setBackgroundResource(R.drawable.ablgbox);
            } else if (i == upProdctsInfo.size() - 1) {
                btn.setBackgroundResource(R.drawable.abfgbox);
            } else {
                btn.setBackgroundResource(R.drawable.abgbox);

            }
            btn.setSingleLine(true);

            btn.setTag(i);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetUpMonths(ll);
                    spupigmonthPos = Integer.parseInt(v.getTag().toString());
                    btn.setTextColor(Color.parseColor("#ffffff"));
                    etuptot.setText(upProdctsInfo.get(spupigmonthPos).getPrice());
                    if (spupigmonthPos == 0) {
                        btn.setBackgroundResource(R.drawable.blgbox);
                    } else if (spupigmonthPos == upProdctsInfo.size() - 1) {
                        btn.setBackgroundResource(R.drawable.bfgbox);
                    } else {
                        btn.setBackgroundResource(R.drawable.bgbox);

                    }

                }
            });
            // For the last button, resetUpMonths runs over the buttons already added, which does
            // not include this one because it is added after. Then this button is selected, as in
            // create_month.
            if (i == upProdctsInfo.size() - 1) {
                resetUpMonths(ll);
                spupigmonthPos = i;
                btn.setTextColor(Color.parseColor("#ffffff"));
                etuptot.setText(upProdctsInfo.get(spupigmonthPos).getPrice());
                if (spupigmonthPos == 0) {
                    btn.setBackgroundResource(R.drawable.blgbox);
                } else if (spupigmonthPos == upProdctsInfo.size() - 1) {
                    btn.setBackgroundResource(R.drawable.bfgbox);
                } else {
                    btn.setBackgroundResource(R.drawable.bgbox);

                }
            }
            ll.addView(btn);

        }
        // Replaces the previous product's row with the new one.
        spupigmonth.removeAllViews();
        spupigmonth.addView(ll);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the inherited back handling.
        this.finish();

    }

    /**
     * Loads everything the four pages need. doInBackground only stores five raw responses in
     * fields. onPostExecute, on the UI thread, parses each one in its own try block, so one bad
     * response does not stop the others.
     */
    private class GetData extends AsyncTask<String, Integer, String> {
        /**
         * Raw response bodies. doInBackground writes them and onPostExecute reads them.
         */
        String bank = "", product = "", info = "", upproduct = "", magproduct = "", vproduct = "";


        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(ServiceAcrivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The five requests run one after another on the background thread with the same
            // service id. The returned empty string is not used by onPostExecute.
            bank = Config.Bank(strings[0]);
            product = Config.Products(strings[0]);
            upproduct = Config.UpgradeProducts(strings[0]);
            magproduct = Config.MagicProducts(strings[0]);
            vproduct = Config.VProducts(strings[0]);

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Page-1 products come from the "Products" array. When the array cannot be read,
                // the catch tries the same response as an error object.
                JSONArray arr = new JSONObject(product).getJSONArray("Products");
                upgProdcts = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    ServiceProduct sp = new ServiceProduct();
                    sp.setId(jo.getString("id"));
                    sp.setName(jo.getString("name"));
                    upgProdcts.add(sp);
                }
                spupgproduct.setAdapter(new ArrayAdapter<>(ServiceAcrivity.this, R.layout.list_item, Config.GetServiceProductsName(upgProdcts)));
            } catch (Exception ex) {
                // A failed list is reported only if its page is showing. Other pages learn of it
                // when their tab finds the list still null, except page 1, whose tab does not
                // check.
                if (PageId == 1) {

                    try {
                        JSONObject oc = new JSONObject(product);
                        // Faultcode 4 or 5 opens Invoiceerrore with the response's invoiceid. Any
                        // other failure on page 1, including a failure to read this error object,
                        // shows nothing.
                        if (oc.getString("Faultcode").contentEquals("5") || oc.getString("Faultcode").contentEquals("4")) {
                            ServiceAcrivity.this.Invoiceerrore(oc.getString("invoiceid"));

                        }

                    } catch (Exception ec) {

                    }
                }
            }
            try {
                // Upgrade products are read from a "data" array rather than "Products".
                JSONArray arr = new JSONObject(upproduct).getJSONArray("data");
                upProdcts = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    ServiceProduct sp = new ServiceProduct();
                    sp.setId(jo.getString("id"));
                    sp.setName(jo.getString("name"));
                    upProdcts.add(sp);
                }
                spupproduct.setAdapter(new ArrayAdapter<>(ServiceAcrivity.this, R.layout.list_item, Config.GetServiceProductsName(upProdcts)));
            } catch (Exception e) {
                // On page 2, Faultcode 4 or 5 opens Invoiceerrore, and any other failure,
                // including an unreadable error object, opens the blocking showerrore dialog.
                if (PageId == 2) {
                    try {
                        JSONObject oc = new JSONObject(upproduct);
                        if (oc.getString("Faultcode").contentEquals("5") || oc.getString("Faultcode").contentEquals("4")) {
                            ServiceAcrivity.this.Invoiceerrore(oc.getString("invoiceid"));

                        } else {
                            ServiceAcrivity.this.showerrore();
                        }

                    } catch (Exception ec) {
                        ServiceAcrivity.this.showerrore();

                    }

                }
            }
            try {
                // Magic products carry name, amount, description, price, id and a filename
                // prefixed with Config.Pic_Base.
                JSONArray arr = new JSONObject(magproduct).getJSONArray("Products");
                magProdcts = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    MagicProduct mp = new MagicProduct();
                    mp.setName(jo.getString("name"));
                    mp.setAmount(jo.getString("amount"));
                    mp.setDescription(jo.getString("description"));
                    mp.setFilename(Config.Pic_Base + jo.getString("filename"));
                    mp.setId(jo.getString("id"));
                    mp.setPrice(jo.getString("price"));

                    magProdcts.add(mp);
                }

                magsp.setAdapter(new ArrayAdapter<>(ServiceAcrivity.this, R.layout.list_item, Config.GetmagicProductsName(magProdcts)));
                // If Products is empty, get(0) throws after magProdcts is assigned. The catch then
                // runs, so page 4 shows the error dialog even though the tab's null check would
                // pass.
                etmagtot.setText(magProdcts.get(0).getPrice());
                imagdesc.setText(magProdcts.get(0).getDescription());
                if (magProdcts.get(0).getDescription().length() == 0) {
                    imagdesc.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                if (PageId == 4) {
                    try {
                        JSONObject oc = new JSONObject(magproduct);
                        if (oc.getString("Faultcode").contentEquals("5") || oc.getString("Faultcode").contentEquals("4")) {
                            ServiceAcrivity.this.Invoiceerrore(oc.getString("invoiceid"));

                        } else {
                            ServiceAcrivity.this.showerrore();
                        }

                    } catch (Exception ec) {
                        ServiceAcrivity.this.showerrore();

                    }

                }
            }
            try {
                // Volume products are parsed the same way as magic products, from the volume
                // response.
                JSONArray arr = new JSONObject(vproduct).getJSONArray("Products");
                vProdcts = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    MagicProduct mp = new MagicProduct();
                    mp.setName(jo.getString("name"));
                    mp.setAmount(jo.getString("amount"));
                    mp.setDescription(jo.getString("description"));
                    mp.setFilename(Config.Pic_Base + jo.getString("filename"));
                    mp.setId(jo.getString("id"));
                    mp.setPrice(jo.getString("price"));

                    vProdcts.add(mp);
                }
                // The first volume's size and price are shown at once. An empty list throws here
                // and takes the catch path, as for magic products.
                String str = vProdcts.get(0).getName().replaceAll("[^\\d.]", "");

                vvSize.setText(str + " گیگابایت ");
                etvtot.setText(vProdcts.get(0).getPrice());
            } catch (Exception ex) {
                if (PageId == 3) {
                    try {
                        JSONObject oc = new JSONObject(vproduct);
                        if (oc.getString("Faultcode").contentEquals("5") || oc.getString("Faultcode").contentEquals("4")) {
                            ServiceAcrivity.this.Invoiceerrore(oc.getString("invoiceid"));

                        } else {
                            ServiceAcrivity.this.showerrore();
                        }

                    } catch (Exception ec) {
                        ServiceAcrivity.this.showerrore();

                    }

                }
            }

            try {
                // Gateways from this response feed the magic, upgrade and volume bank spinners.
                // The renewal spinner instead gets its gateways from GetUPGProductData's "gateway"
                // array.
                JSONArray arr = new JSONObject(bank).getJSONArray("gateways");
                otherBank = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    Bank sp = new Bank();
                    sp.setTitle(jo.getString("title"));
                    sp.setName(jo.getString("name"));
                    otherBank.add(sp);
                }
                // One list backs three spinners, so positions in spmagbank, spupbank and spvbank
                // all index otherBank.
                spmagbank.setAdapter(new ArrayAdapter<>(ServiceAcrivity.this, R.layout.list_item, Config.GetBankName(otherBank)));
                spupbank.setAdapter(new ArrayAdapter<>(ServiceAcrivity.this, R.layout.list_item, Config.GetBankName(otherBank)));
                spvbank.setAdapter(new ArrayAdapter<>(ServiceAcrivity.this, R.layout.list_item, Config.GetBankName(otherBank)));

            } catch (Exception ex) {
            }

            // The progress dialog closes only after all five parses, whatever their outcome,
            // because each block catches its own exceptions.
            Config.hideProgressDialog();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog covers all five requests.
            Config.showProgressDialog(ServiceAcrivity.this);
        }
    }

    /**
     * Fetches the billing cycles and gateways of one page-1 product with
     * Config.ProductsTime(service id, product id).
     */
    private class GetUPGProductData extends AsyncTask<String, Integer, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(ServiceAcrivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return Config.ProductsTime(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONArray arr = new JSONObject(result).getJSONArray("cycle");
                upgProdctsInfo = new ArrayList<>();
                // The loop runs backwards, so upgProdctsInfo holds the cycles in reverse server
                // order, which create_month relies on for its preselection.
                for (int i = arr.length() - 1; i >= 0; i--) {
                    JSONObject jo = arr.getJSONObject(i);
                    ServiceProductInfo sp = new ServiceProductInfo();
                    sp.setAmount(jo.getString("amount"));
                    sp.setLang(jo.getString("lang"));
                    sp.setPrice(jo.getString("price"));
                    sp.setName(jo.getString("name"));
                    upgProdctsInfo.add(sp);
                }
            } catch (Exception ex) {
                // Any failure replaces the list with an empty one, even if some cycles had already
                // been added.
                upgProdctsInfo = new ArrayList<>();
            }
            // The month buttons are rebuilt from the cycles read; if "cycle" is missing, they are
            // rebuilt empty, so no cycle of the previous product can be bought.
            create_month();
            try {
                // If "gateway" is missing, upgBank and spupgbank keep the previous product's
                // gateways; the empty catch changes nothing.
                JSONArray arr = new JSONObject(result).getJSONArray("gateway");
                upgBank = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    Bank sp = new Bank();
                    sp.setTitle(jo.getString("title"));
                    sp.setName(jo.getString("name"));
                    upgBank.add(sp);
                }
                spupgbank.setAdapter(new ArrayAdapter<>(ServiceAcrivity.this, R.layout.list_item, Config.GetBankName(upgBank)));
            } catch (Exception ex) {

            }
            Config.hideProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(ServiceAcrivity.this);
        }
    }

    /**
     * Page-2 counterpart using the same Config.ProductsTime call. create_up_month runs only when
     * every cycle parsed; otherwise upProdctsInfo may keep a partial list while the old row stays
     * on screen.
     */
    private class GetUPProductData extends AsyncTask<String, Integer, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(ServiceAcrivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return Config.ProductsTime(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONArray arr = new JSONObject(result).getJSONArray("cycle");
                upProdctsInfo = new ArrayList<>();
                for (int i = arr.length() - 1; i >= 0; i--) {
                    JSONObject jo = arr.getJSONObject(i);
                    ServiceProductInfo sp = new ServiceProductInfo();
                    sp.setAmount(jo.getString("amount"));
                    sp.setLang(jo.getString("lang"));
                    sp.setPrice(jo.getString("price"));
                    sp.setName(jo.getString("name"));
                    upProdctsInfo.add(sp);
                }
                create_up_month();

            } catch (Exception ex) {

            }
            Config.hideProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(ServiceAcrivity.this);
        }
    }

    /**
     * Creates the page-1 bill through Config.AddBill. Success needs result to equal "success"
     * exactly, and the invoiceid is read from the top level of the response.
     */
    private class BuyService extends AsyncTask<String, Integer, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(ServiceAcrivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            return Config.AddBill(params[0], params[1], params[2], params[3], params[4], params[5]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is hidden before parsing, so every outcome below leaves it closed.
            Config.hideProgressDialog();
            try {
                JSONObject oc = new JSONObject(s);
                if (oc.getString("result").contentEquals("success")) {
                    goPay(oc.getString("invoiceid"));
                } else {
                    Toast.makeText(ServiceAcrivity.this, "خطا در افزودن فاکتور", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(ServiceAcrivity.this, "خطا در افزودن فاکتور", Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(ServiceAcrivity.this);
        }
    }

    /**
     * Creates the upgrade bill through Config.AddUpBill with service id, new product id, gateway
     * name, cycle and discount. It is started only from the quote dialog of BuyUpCalcService.
     */
    private class BuyUpService extends AsyncTask<String, Integer, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(ServiceAcrivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            return Config.AddUpBill(params[0], params[1], params[2], params[3], params[4]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Config.hideProgressDialog();
            try {
                JSONObject oc = new JSONObject(s);
                if (oc.getString("result").contentEquals("success")) {
                    goPay(oc.getString("invoiceid"));
                } else {
                    Toast.makeText(ServiceAcrivity.this, "خطا در افزودن فاکتور", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(ServiceAcrivity.this, "خطا در افزودن فاکتور", Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(ServiceAcrivity.this);
        }
    }

    /**
     * Removes an open invoice through Config.RemoveInvoce(service id, invoice id). onPostExecute
     * then reruns GetData without checking the response.
     */
    private class RemoveInvoceID extends AsyncTask<String, Integer, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(ServiceAcrivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            return Config.RemoveInvoce(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                Config.hideProgressDialog();
                GetData task = new GetData();
                new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
                task.execute(Service_id);
            } catch (Exception ex) {

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(ServiceAcrivity.this);
        }
    }

    /**
     * Asks Config.CalcUpBill for an upgrade quote and, on success, shows the newproductname and
     * price fields in a dialog the user can cancel.
     */
    private class BuyUpCalcService extends AsyncTask<String, Integer, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(ServiceAcrivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            return Config.CalcUpBill(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject oc = new JSONObject(s);
                // The result is compared after toLowerCase, so "Success" also passes. A
                // non-success result shows neither a dialog nor a toast.
                if (oc.getString("result").toLowerCase().contentEquals("success")) {
                    final JSONObject ob = oc.getJSONObject("data");

                    final Dialog pdialog = new Dialog(ServiceAcrivity.this);
                    pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    pdialog.setContentView(R.layout.dialog_error);
                    pdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    pdialog.setCancelable(true);
                    IRANSansMobileLight msg = (IRANSansMobileLight)
                            pdialog.findViewById(R.id.msg);
                    msg.setText("محصولی جدید انتخاب شده: " + ob.getString("newproductname")
                            + "\n" + "مابوتفاوت مبلغ پرداختی: " + ob.getString("price"));
                    Button btn = (Button) pdialog.findViewById(R.id.btn);
                    btn.setBackgroundResource(R.drawable.btnbill);
                    // Product id and cycle are taken from the quote, not the spinners, and read
                    // before the dialog opens, so a missing key goes to the toast path rather than
                    // failing at click time.
                    final String pid = ob.getString("newproductid");
                    final String cycle = ob.getString("newproductbillingcycle");
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pdialog.dismiss();

                            BuyUpService task = new BuyUpService();
                            new Handler().postDelayed(
                                    new TaskCanceler(task), Config.TimeOut);
                            // The gateway is read from spupbank's position at click time, so
                            // changing it while the dialog is open changes what is sent.
                            task.execute(
                                    Service_id, pid,
                                    otherBank.get(spupbank.getSelectedItemPosition()).getName(), cycle, etupoff.getText().toString());

                        }
                    });
                    pdialog.show();
                }
            } catch (Exception e) {
                Toast.makeText(ServiceAcrivity.this, "خطا در ارتباط", Toast.LENGTH_SHORT).show();
            }
            // Runs on every path, including the error toast, so the dialog shown in onPreExecute
            // always closes.
            Config.hideProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(ServiceAcrivity.this);
        }
    }

    /**
     * Creates the volume bill through Config.AddValue. Unlike BuyService, it compares result
     * ignoring case and reads invoiceid from the nested "data" object.
     */
    private class BuyValue extends AsyncTask<String, Integer, String> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(ServiceAcrivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            return Config.AddValue(params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Config.hideProgressDialog();

            try {
                JSONObject oc = new JSONObject(s);
                if (oc.getString("result").toLowerCase().contentEquals("success")) {
                    JSONObject ob = oc.getJSONObject("data");
                    goPay(ob.getString("invoiceid"));
                } else {
                    Toast.makeText(ServiceAcrivity.this, "خطا در افزودن فاکتور", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(ServiceAcrivity.this, "خطا در افزودن فاکتور", Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(ServiceAcrivity.this);
        }
    }

    /**
     * Creates the magic bill through Config.AddMagValue. The response is handled exactly as in
     * BuyValue: case-insensitive result and invoiceid inside "data".
     */
    private class BuyMagicValue extends AsyncTask<String, Integer, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(ServiceAcrivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            return Config.AddMagValue(params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Config.hideProgressDialog();

            try {
                JSONObject oc = new JSONObject(s);
                if (oc.getString("result").toLowerCase().contentEquals("success")) {
                    JSONObject ob = oc.getJSONObject("data");
                    goPay(ob.getString("invoiceid"));
                } else {
                    Toast.makeText(ServiceAcrivity.this, "خطا در افزودن فاکتور", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(ServiceAcrivity.this, "خطا در افزودن فاکتور", Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(ServiceAcrivity.this);
        }
    }

    /**
     * Final step before payment. In the background it gets one response from Config.PassHash over
     * Util.UserPass's value and another from Config.Hash. It then builds the payment URL from the
     * invoice id and both responses' "hash" values.
     */
    private class GetHash extends AsyncTask<String, Integer, String> {
        /**
         * Raw PassHash response, set in doInBackground and parsed in onPostExecute.
         */
        String pass = "";

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Config.hideProgressDialog();
            Toast.makeText(ServiceAcrivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
        }

        /**
         * Invoice id copied from params so onPostExecute can use it after the background step.
         */
        String inv = "";

        @Override
        protected String doInBackground(String... params) {
            inv = params[0];
            pass = Config.PassHash(Util.UserPass(ServiceAcrivity.this));
            return Config.Hash();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                Config.hideProgressDialog();
                // Both responses must parse as JSON with a "hash" key; if either fails, the
                // progress dialog is already hidden, no payment screen opens and a toast says so.
                String hash = new JSONObject(s).getString("hash"), phash = new JSONObject(pass).getString("hash");

                // The URL is passed to PayActivity through its static field before startActivity,
                // not through the Intent.
                PayActivity.url = Config.MakeUrl(inv, hash, phash);
                startActivity(new Intent(ServiceAcrivity.this, PayActivity.class));
                // This screen closes once the payment screen is started.
                ServiceAcrivity.this.finish();
            } catch (Exception ex) {
                Toast.makeText(ServiceAcrivity.this, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Config.showProgressDialog(ServiceAcrivity.this);
        }
    }

    /**
     * Single way into payment from BuyService, BuyUpService, BuyValue, BuyMagicValue and the pay
     * button of Invoiceerrore. It hides any progress dialog still open before GetHash shows its
     * own.
     */
    private void goPay(String invoice_id) {
        Config.hideProgressDialog();
        GetHash task = new GetHash();

        new Handler().postDelayed(new TaskCanceler(task), Config.TimeOut);
        task.execute(invoice_id);

    }
}
