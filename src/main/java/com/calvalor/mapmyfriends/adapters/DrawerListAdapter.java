/*
 * Builds the navigation drawer rows, each pairing a title from navDrawerItems with a fixed icon
 * chosen by position. The titles come either from the caller or from the nav_drawer_items string
 * array. getCount is fixed at six, which matches the six icon cases, so the titles array needs at
 * least six entries.
 */
package com.calvalor.mapmyfriends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalor.mapmyfriends.R;

public class DrawerListAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    /**
     * getView reads titles from this array, not from the ArrayAdapter's own list.
     */
    private String[] navDrawerItems;

    public DrawerListAdapter(Context context, String[] navDrawerItems){
        super(context, R.layout.list_drawer_item, navDrawerItems);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.navDrawerItems = navDrawerItems;
    }

    public DrawerListAdapter(Context context){
        // No list is passed to super here, so the ArrayAdapter's own list stays empty and titles
        // come only from the resource array.
        super(context, R.layout.list_drawer_item);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        navDrawerItems = context.getResources().getStringArray(R.array.nav_drawer_items);
    }

    @Override
    public int getCount() {
        // Reports six rows whatever the array length; a shorter array makes getView throw on the
        // missing index.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycles convertView but keeps no holder, so both findViewById lookups run on every
        // call.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_drawer_item, null);
        }

        TextView titleTv = (TextView) convertView.findViewById(R.id.title_tv);
        titleTv.setText(navDrawerItems[position]);

        ImageView iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);

        // Maps each position to its icon; any position outside 0–5 keeps the image the recycled
        // row already had.
        switch (position){
            case 0:
                iconIv.setImageResource(R.drawable.ic_user);
                break;
            case 1:
                iconIv.setImageResource(R.drawable.ic_hide);
                break;
            case 2:
                iconIv.setImageResource(R.drawable.map_pin_friend);
                break;
            case 3:
                iconIv.setImageResource(R.drawable.ic_invite);
                break;
            case 4:
                iconIv.setImageResource(R.drawable.ic_notify);
                break;
            case 5:
                iconIv.setImageResource(R.drawable.ic_chat);
                break;
        }


        return convertView;
    }
}
