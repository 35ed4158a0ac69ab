/*
 * Binds a list of Event objects to rows inflated from event_item, one row per list position.
 * getView reuses a recycled row when the list offers one, and it keeps that row's seven text views
 * in a ViewHolder stored as the row's tag. As a result, findViewById runs only when a row is first
 * inflated. Each call then overwrites all seven texts from the Event at that position.
 */
package com.solsanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solsanor.base.Event;
import com.solsanor.classes.Util;
import com.solsanor.dabco.R;
import com.solsanor.ui.IRANSansMobileLight;

import java.util.List;

/**
 * Adapter that fills event_item rows with one connection event each: its time in Jalali, its
 * description, server, port, caller id, connection info and count.
 */
public class EventListAdapter extends ArrayAdapter<Event> {

    public EventListAdapter(Context context, List<Event> events) {
        super(context, R.layout.event_item, events);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            // getContext() must be an Activity here; any other Context makes this cast throw
            // ClassCastException.
            final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.event_item, parent, false);
            viewHolder = new ViewHolder();
            // Each cast assumes the matching view in event_item is declared as
            // IRANSansMobileLight.
            viewHolder.date = (IRANSansMobileLight) convertView.findViewById(R.id.date);
            viewHolder.desc = (IRANSansMobileLight) convertView.findViewById(R.id.desc);
            viewHolder.nas = (IRANSansMobileLight) convertView.findViewById(R.id.nas);
            viewHolder.port = (IRANSansMobileLight) convertView.findViewById(R.id.port);
            viewHolder.mac = (IRANSansMobileLight) convertView.findViewById(R.id.mac);
            viewHolder.info = (IRANSansMobileLight) convertView.findViewById(R.id.info);
            viewHolder.count = (IRANSansMobileLight) convertView.findViewById(R.id.count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each call, recycled or not, so a reused row never shows the
        // previous event's values.
        Event event = getItem(position);
        viewHolder.date.setText(Util.getJDate(event.getEvent_datetime()));
        viewHolder.desc.setText(event.getEvent_description());
        viewHolder.nas.setText(event.getNas_short_name());
        viewHolder.port.setText(event.getEvent_nas_port());
        viewHolder.mac.setText(event.getEvent_caller_id());
        viewHolder.info.setText(event.getEvent_connect_info());
        viewHolder.count.setText(event.getEvent_count());

        return convertView;
    }

    static class ViewHolder {
        IRANSansMobileLight date, desc, nas, port, mac, info, count;
    }
}
