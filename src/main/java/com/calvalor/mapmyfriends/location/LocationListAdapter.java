/*
 * Binds LocationItem rows to the list_location_item layout through an ArrayAdapter that starts
 * empty. setData replaces the whole contents and addData appends one row, both through
 * ArrayAdapter's own clear and add. getView inflates a row only when no recycled view is offered.
 * It caches the row's four TextViews in a ViewHolder stored as the view's tag, then fills them
 * from the item at that position.
 */
package com.calvalor.mapmyfriends.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvalor.mapmyfriends.R;

import java.util.ArrayList;
import java.util.List;

public class LocationListAdapter extends ArrayAdapter<LocationItem> {

    /**
     * Obtained once in the constructor and reused for every newly inflated row.
     */
    private LayoutInflater inflater;

    /**
     * Caches a row's four TextViews so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView lat_tv;
        TextView lon_tv;
        TextView date_tv;
        TextView distance_tv;

        public ViewHolder(TextView lat_tv, TextView lon_tv, TextView date_tv, TextView distance_tv) {
            this.lat_tv = lat_tv;
            this.lon_tv = lon_tv;
            this.date_tv = date_tv;
            this.distance_tv = distance_tv;
        }
    }

    public LocationListAdapter(Context context) {
            // A fresh ArrayList gives the adapter its own list that clear() and add() can change.
            super(context, R.layout.list_location_item, new ArrayList<LocationItem>());

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<LocationItem> data) {
        // Clears first, so the adapter ends up holding exactly the given items; a null list throws
        // NullPointerException in the loop.
        clear();
        for (LocationItem item : data) {
            add(item);
        }
    }

    public void addData(LocationItem data) {
        add(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_location_item, null);
            holder = new ViewHolder((TextView) convertView.findViewById(R.id.lat_tv),
                    (TextView) convertView.findViewById(R.id.lon_tv),
                    (TextView) convertView.findViewById(R.id.date_tv),
                    (TextView) convertView.findViewById(R.id.distance_tv)
            );
            convertView.setTag(holder);
        } else {
            // A recycled view was built by this method, so its tag is the ViewHolder set above.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.lat_tv.setText(getItem(position).getLat_tv());
        holder.lon_tv.setText(getItem(position).getLon_tv());
        holder.date_tv.setText(getItem(position).getDate_tv());
        // The distance string gets a metre suffix: "12" shows as "12m".
        holder.distance_tv.setText(getItem(position).getDistance_tv() + "m");
        return convertView;
    }
}
