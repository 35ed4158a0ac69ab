/*
 * Shows Trafic connection records as rows of the trafic_item layout, one row per session. getView
 * inflates a row and caches its ten text views in a ViewHolder only when no recycled view is
 * offered, then fills them from the record. The session time is parsed and formatted as minutes
 * and seconds, the start and stop times go through Util.getJDate, and the disconnect cause and
 * service name have every hyphen removed. Byte counts, volume charge, IP address and caller id are
 * shown as given.
 */
package com.solsanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solsanor.base.Trafic;
import com.solsanor.classes.Util;
import com.solsanor.dabco.R;
import com.solsanor.ui.IRANSansMobileLight;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TraficListAdapter extends ArrayAdapter<Trafic> {


    List<Trafic>list;
    public TraficListAdapter(Context context, List<Trafic> trafics) {
        super(context, R.layout.trafic_item, trafics);
        list=trafics;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {


            // The context must be an Activity, because it is cast to one to get the inflater; any
            // other Context throws ClassCastException.
            final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.trafic_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.connection=(IRANSansMobileLight) convertView.findViewById(R.id.connection);
            viewHolder.end=(IRANSansMobileLight) convertView.findViewById(R.id.end);

            viewHolder.start=(IRANSansMobileLight) convertView.findViewById(R.id.start);
            viewHolder.send=(IRANSansMobileLight) convertView.findViewById(R.id.send);
            viewHolder.resiv=(IRANSansMobileLight) convertView.findViewById(R.id.resiv);
            viewHolder.vuse=(IRANSansMobileLight) convertView.findViewById(R.id.vuse);
            viewHolder.bcause=(IRANSansMobileLight) convertView.findViewById(R.id.bcause);
            viewHolder.servic=(IRANSansMobileLight) convertView.findViewById(R.id.servic);
            viewHolder.mac=(IRANSansMobileLight) convertView.findViewById(R.id.mac);
            viewHolder.ip=(IRANSansMobileLight) convertView.findViewById(R.id.ip);


            viewHolder.position=position;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The session time must be a decimal integer string within int range; null, empty or
        // non-numeric text makes Integer.parseInt throw NumberFormatException, so the row cannot
        // be built. The value is treated as milliseconds.
        int time=Integer.parseInt(getItem(position).getCmlog_session_time());
        // The seconds are the total seconds minus the whole minutes, with no zero padding: 125000
        // ms gives 2 minutes and 125 − 120 = 5 seconds, shown as "2:5".
        viewHolder.connection.setText(String.format("%d:%d",
                TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))));



        viewHolder.end.setText(Util.getJDate(getItem(position).getCmlog_stop_time()));

        viewHolder.start.setText(Util.getJDate(getItem(position).getCmlog_start_time()));


        viewHolder.send.setText(getItem(position).getCmlog_outoctet());
        viewHolder.resiv.setText(getItem(position).getCmlog_inoctet());


        viewHolder.vuse.setText(getItem(position).getCmlog_user_volume_charge());


        // replace removes every hyphen, not just the first one; a null cause or service name
        // throws NullPointerException here.
        viewHolder.bcause.setText(getItem(position).getCmlog_disconnect_cause().replace("-",""));

        viewHolder.servic.setText(getItem(position).getService_name().replace("-",""));


        // The ip view gets the IP address, and the mac view gets the caller id.
        viewHolder.ip.setText(getItem(position).getIp_address());
        viewHolder.mac.setText(getItem(position).getCaller_id());





        viewHolder.position=position;

        return convertView;

    }



    static class ViewHolder {
        IRANSansMobileLight end,connection,start,send,resiv,vuse,bcause,servic,mac,ip;

        int position;

    }

}
