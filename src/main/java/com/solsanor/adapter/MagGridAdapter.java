/*
 * Feeds MagicProduct items into a grid, one mag_item view per item, showing the product name and
 * an image loaded from the item's filename. The constructor initialises the shared ImageLoader
 * singleton, and getView recycles views through a ViewHolder kept in each view's tag, then resets
 * the text and starts an image load with the display options from Config.
 */
package com.solsanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.solsanor.base.MagicProduct;
import com.solsanor.classes.Config;
import com.solsanor.dabco.R;
import com.solsanor.ui.IRANSansMobileBold;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class MagGridAdapter extends ArrayAdapter<MagicProduct> {


    ImageLoader mImageLoader;
    List<MagicProduct>list;
    public MagGridAdapter(Context context, List<MagicProduct> products) {
        super(context, R.layout.mag_item, products);
        list=products;
        // ImageLoader is a singleton, so every adapter built here works on the same instance and
        // calls init on it again.
        mImageLoader=ImageLoader.getInstance();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {


            // The context must be an Activity, because it is cast to one to get the inflater.
            final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.mag_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.gig=(IRANSansMobileBold) convertView.findViewById(R.id.gig);
            viewHolder.pic=(ImageView) convertView.findViewById(R.id.pic);

            viewHolder.position=position;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.gig.setText(getItem(position).getName());
        // The filename string is passed to the loader unchanged as the image address, together
        // with the options from Config.getOption().
        mImageLoader.displayImage(getItem(position).getFilename(), viewHolder.pic, Config.getOption());




        viewHolder.position=position;


        return convertView;

    }



    static class ViewHolder {
        IRANSansMobileBold gig;
        ImageView pic;
        Button more;
        int position;

    }

}
