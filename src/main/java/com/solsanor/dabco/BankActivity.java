/*
 * Shows a two-tab screen where each tab reveals its own panel and indicator, the one shown first
 * chosen by the shared PageId field from DrawerActivity. init finds the views, hides everything
 * through reset, then opens the add panel for PageId 8 or the bill panel for PageId 9. Each tab
 * click repeats reset before showing its own pair, so only one panel is ever visible. onResume
 * writes the choice back into PageId.
 */
package com.solsanor.dabco;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class BankActivity extends DrawerActivity {

    /**
     * rladd and rlbill are the content panels; lladdv and llbillv are the indicators under the
     * lladd and llbill tabs.
     */
    RelativeLayout rladd, rlbill, lladd, lladdv, llbill, llbillv;
    EditText etprice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);

        init();
    }

    private void init() {
        lladd = (RelativeLayout) findViewById(R.id.lladd);
        lladdv = (RelativeLayout) findViewById(R.id.lladdv);
        llbill = (RelativeLayout) findViewById(R.id.llbill);
        llbillv = (RelativeLayout) findViewById(R.id.llbillv);
        rladd = (RelativeLayout) findViewById(R.id.rladd);
        rlbill = (RelativeLayout) findViewById(R.id.rlbill);
        etprice = (EditText) findViewById(R.id.etprice);
        etprice.setTypeface(tf);
        reset();
        if (PageId == 8) {
            rladd.setVisibility(View.VISIBLE);
            lladdv.setVisibility(View.VISIBLE);
        } else if (PageId == 9) {
            rlbill.setVisibility(View.VISIBLE);
            llbillv.setVisibility(View.VISIBLE);
        }
        lladd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                rladd.setVisibility(View.VISIBLE);
                lladdv.setVisibility(View.VISIBLE);
            }
        });
        llbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                rlbill.setVisibility(View.VISIBLE);
                llbillv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Panels use GONE so they take no layout space, while indicators use INVISIBLE so the tab row
     * keeps its size.
     */
    private void reset() {
        llbillv.setVisibility(View.INVISIBLE);
        lladdv.setVisibility(View.INVISIBLE);
        rladd.setVisibility(View.GONE);
        rlbill.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        back.setVisibility(View.VISIBLE);
        title.setText("بانک مجازی");
        // Any state without the add panel visible counts as bill: a starting PageId of 5 shows no
        // panel, yet is rewritten here as 9.
        if (rladd.getVisibility() == View.VISIBLE)
            PageId = 8;
        else
            PageId = 9;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
