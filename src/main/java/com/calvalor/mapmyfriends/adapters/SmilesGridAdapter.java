/*
 * Shows a grid of smiley images, where each item is an Integer drawable resource id. getView
 * inflates a cell once, keeps its ImageView as the view's tag for reuse, and has Picasso load the
 * resource into it.
 */
package com.calvalor.mapmyfriends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.calvalor.mapmyfriends.R;

import java.util.List;

public class SmilesGridAdapter extends ArrayAdapter<Integer> {

    private LayoutInflater inflater;

    public SmilesGridAdapter(Context context, List<Integer> list){
        super(context, R.layout.grid_smile_item, list);

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView smileIv;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.grid_smile_item, null);

            smileIv = (ImageView) convertView.findViewById(R.id.smile_iv);

            // The ImageView itself serves as the tag, so no holder class is needed for a single
            // view.
            convertView.setTag(smileIv);
        }
        else{
            smileIv = (ImageView) convertView.getTag();
        }

        // intValue makes the call resolve to Picasso's resource-id load(int) overload.
        Picasso.with(getContext()).load(getItem(position).intValue()).into(smileIv);

        return convertView;
    }
}
