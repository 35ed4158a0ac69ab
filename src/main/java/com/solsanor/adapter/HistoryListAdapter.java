/*
 * Turns a list of Bill records into recycled rows of the history_item layout for an Android list.
 * getView inflates a row only when no recycled view is offered, caches its child views in a
 * ViewHolder stored as the view's tag, then refills every field from the Bill at that position, so
 * a reused row never keeps stale text or colour. The status text is rendered as HTML, and its
 * background colour is chosen from keywords in the raw status string.
 */
package com.solsanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.solsanor.base.Bill;
import com.solsanor.dabco.R;
import com.solsanor.ui.IRANSansMobile;
import com.solsanor.ui.IRANSansMobileBold;

import java.util.List;

public class HistoryListAdapter extends ArrayAdapter<Bill> {


    /**
     * This is the same list object given to the ArrayAdapter superclass; getView reads items
     * through getItem, not through this field.
     */
    List<Bill>list;
    public HistoryListAdapter(Context context, List<Bill> bills) {
        super(context, R.layout.history_item, bills);
        list=bills;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {


            // The adapter's context must be an Activity, because it is cast to one to get the
            // inflater; any other Context throws ClassCastException on the first inflation.
            final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.history_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name=(IRANSansMobile) convertView.findViewById(R.id.name);
            viewHolder.id=(IRANSansMobileBold) convertView.findViewById(R.id.id);

            viewHolder.stat=(IRANSansMobile) convertView.findViewById(R.id.stat);


            viewHolder.date=(IRANSansMobile) convertView.findViewById(R.id.date);
            viewHolder.price=(IRANSansMobile) convertView.findViewById(R.id.price);

            viewHolder.pdate=(IRANSansMobile) convertView.findViewById(R.id.pdate);


            viewHolder.more=(Button) convertView.findViewById(R.id.more);

            // The font is loaded from the asset file each time a new row is inflated; recycled
            // rows skip this because their button keeps the typeface already set.
            viewHolder.more.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/IRANSansMobileBold.ttf"));



            viewHolder.position=position;
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already holds its ViewHolder in the tag, so the child lookups are
            // skipped; every field below is then overwritten for the new position.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.id.setText(getItem(position).getId());
        viewHolder.name.setText(getItem(position).getType());

        viewHolder.stat.setText(Html.fromHtml(getItem(position).getStatus()));
        // The keyword test runs on the raw status string, markup included, and "unpaid" wins if
        // both keywords appear: "unpaid" gives red, "cancelled" orange, anything else such as
        // "paid" green. Every branch sets a colour, so a recycled row never shows the previous
        // bill's colour.
        if(getItem(position).getStatus().contains("unpaid"))
        {
            viewHolder.stat.setBackgroundColor(Color.parseColor("#f44336"));
        }
        else   if(getItem(position).getStatus().contains("cancelled"))
        {
            viewHolder.stat.setBackgroundColor(Color.parseColor("#ff8502"));
        }
        else
        {
            viewHolder.stat.setBackgroundColor(Color.parseColor("#2ECC71"));
        }





        viewHolder.date.setText(getItem(position).getDate());


        viewHolder.pdate.setText(getItem(position).getDatepaid());
        viewHolder.price.setText(getItem(position).getAmount());



        viewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



        viewHolder.position=position;

        return convertView;

    }



    static class ViewHolder {
        IRANSansMobile name,stat,date,price,pdate;
        IRANSansMobileBold id;
        Button more;
        int position;

    }

}
