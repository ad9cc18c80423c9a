package com.calvalor.mapmyfriends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalor.mapmyfriends.R;

/**
 * Settings menu list. The item set is chosen once by isPro.
 */
public class MenuListAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private String[] menuItems;

    public MenuListAdapter(Context context, boolean isPro){
        // No items go to the superclass. Rows come from menuItems through the overridden getCount.
        super(context, R.layout.list_menu_item);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(isPro){
            menuItems = context.getResources().getStringArray(R.array.menu_items_pro);
        }
        else {
            menuItems = context.getResources().getStringArray(R.array.menu_items);
        }
    }

    @Override
    public int getCount() {
        return menuItems.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_menu_item, null);

            viewHolder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.title_tv),
                    (ImageView) convertView.findViewById(R.id.icon_iv));
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.titleTv.setText(menuItems[position]);

        // Icons follow the string array order. Positions beyond 5 keep whatever icon the recycled
        // or freshly inflated view already had.
        switch (position){
            case 0:
                viewHolder.iconIv.setImageResource(R.drawable.ic_menu_settings);
                break;
            case 1:
                viewHolder.iconIv.setImageResource(R.drawable.ic_menu_like);
                break;
            case 2:
                viewHolder.iconIv.setImageResource(R.drawable.ic_menu_about);
                break;
            case 3:
                viewHolder.iconIv.setImageResource(R.drawable.ic_menu_help);
                break;
            case 4:
                viewHolder.iconIv.setImageResource(R.drawable.ic_menu_logout);
                break;
            case 5:
                viewHolder.iconIv.setImageResource(R.drawable.ic_pro);
                break;
        }

        return convertView;
    }

    private class ViewHolder{
        TextView titleTv;
        ImageView iconIv;

        public ViewHolder(TextView titleTv, ImageView iconIv){
            this.titleTv = titleTv;
            this.iconIv = iconIv;
        }
    }
}
