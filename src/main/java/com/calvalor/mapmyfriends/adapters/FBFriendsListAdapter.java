/*
 * Displays Facebook friends as rows with a round avatar and a name, in a mode fixed by the
 * constructor. The Location constructor gives PUBLIC_LIST rows showing distance from startLocation
 * and the friend's updated time. The constructor taking a fragment type and CheckListener gives
 * FRIENDS_LIST rows. In CHAT mode those rows show the last stored chat message; in other modes
 * they show city, country and a checkbox. Checkbox states live in checkList, which is
 * index-parallel to idList and rebuilt by updateCheckList whenever setData replaces the data.
 */
package com.calvalor.mapmyfriends.adapters;

import android.content.Context;
import android.location.Location;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.fragments.FBFriendsListFragment;
import com.calvalor.mapmyfriends.helpers.Chat;
import com.calvalor.mapmyfriends.helpers.FacebookHelper;
import com.calvalor.mapmyfriends.helpers.MapHelper;
import com.calvalor.mapmyfriends.helpers.PicassoCircleTransform;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;
import com.calvalor.mapmyfriends.models.CurrentUser;
import com.calvalor.mapmyfriends.models.FBFriend;

import java.util.List;

public class FBFriendsListAdapter extends ArrayAdapter<FBFriend> {

    private LayoutInflater inflater;

    /**
     * Used as dp and converted to pixels with the screen density: at density 3.0, 80 becomes 240
     * px.
     */
    private final int ICON_WIDTH = 80;
    private final int ICON_HEIGHT = 80;

    private int iconDpWidth;
    private int iconDpHeight;

    /**
     * Defaults to PUBLIC_LIST; only the friends-list constructor switches it to FRIENDS_LIST.
     */
    private AdapterType adapterType = AdapterType.PUBLIC_LIST;

    /**
     * One checked flag per friend, in list order; checkList[i] and idList[i] describe the same
     * friend.
     */
    private boolean[] checkList;
    public String[] idList;

    /**
     * The current user's FB ID as a string, read once at construction and used as the key for
     * stored chat messages.
     */
    private String userId;

    private FBFriendsListFragment.FragmentType fragmentType;

    private CheckListener listener;

    /**
     * Used only in PUBLIC_LIST mode as the origin for distance text.
     */
    public Location startLocation;

    public enum AdapterType{
        FRIENDS_LIST,
        PUBLIC_LIST
    }

    public interface CheckListener{
        void onItemCheck(int position, boolean isChecked);
    }

    public FBFriendsListAdapter(Context context, List<FBFriend> friends, Location startLocation){
        super(context, R.layout.list_fbfriends_item, friends);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.startLocation = startLocation;

        float scale = context.getResources().getDisplayMetrics().density;

        iconDpWidth = (int) (ICON_WIDTH * scale);
        iconDpHeight = (int) (ICON_HEIGHT * scale);
    }

    public FBFriendsListAdapter(Context context, List<FBFriend> friends, FBFriendsListFragment.FragmentType fragmentType,
                                CheckListener listener){
        super(context, R.layout.list_fbfriends_item, friends);

        // Captured once, so a later change of CurrentUser's ID does not reach this adapter.
        userId = String.valueOf(CurrentUser.getInstance().getFBID());
        this.listener = listener;

        adapterType = AdapterType.FRIENDS_LIST;

        this.fragmentType = fragmentType;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        float scale = context.getResources().getDisplayMetrics().density;

        iconDpWidth = (int) (ICON_WIDTH * scale);
        iconDpHeight = (int) (ICON_HEIGHT * scale);

        // Builds the arrays for the initial list so getView can index checkList right away.
        updateCheckList(friends);
    }

    public void setData(List<FBFriend> list){
        clear();

        for(FBFriend friend : list){
            add(friend);
        }

        updateCheckList(list);
    }

    /**
     * Runs only in FRIENDS_LIST mode, so in PUBLIC_LIST mode both arrays stay null. HIDE seeds
     * each flag from isShowOnMap, for example friends with true, false, true give [true, false,
     * true]. INVITE and NOTIFY start all unchecked. Any other type leaves every flag false and
     * every id null.
     */
    private void updateCheckList(List<FBFriend> list){
        if(adapterType == AdapterType.FRIENDS_LIST){
            checkList = new boolean[list.size()];
            idList = new String[list.size()];

            switch (fragmentType) {
                case HIDE:
                    for (int i = 0; i < list.size(); i++) {
                        checkList[i] = list.get(i).isShowOnMap();
                        idList[i] = list.get(i).getId();
                    }
                    break;

                case INVITE:
                    for (int i = 0; i < list.size(); i++) {
                        checkList[i] = false;
                        idList[i] = list.get(i).getId();
                    }
                    break;

                case NOTIFY:
                    for (int i = 0; i < list.size(); i++) {
                        checkList[i] = false;
                        idList[i] = list.get(i).getId();
                    }
                    break;
            }
        }
    }

    /**
     * Overwrites every flag but does not refresh the list, so visible checkboxes change only on
     * their next getView. A null argument fails when unboxed.
     */
    public void checkAll(Boolean isChecked){
        for(int i = 0; i < checkList.length; i++){
            checkList[i] = isChecked;
        }
    }

    /**
     * Returns the field itself, so callers see later clicks and can change the adapter's state
     * directly.
     */
    public boolean[] getCheckList(){
        return checkList;
    }

    public String[] getIdList(){
        return idList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_fbfriends_item, null);

            viewHolder = new ViewHolder(
                    (ImageView) convertView.findViewById(R.id.photo_iv),
                    (TextView) convertView.findViewById(R.id.name_tv),
                    (TextView) convertView.findViewById(R.id.distance_tv),
                    (TextView) convertView.findViewById(R.id.time_tv),
                    (CheckBox) convertView.findViewById(R.id.checkbox),
                    (LinearLayout) convertView.findViewById(R.id.message_layout),
                    (TextView) convertView.findViewById(R.id.message_tv));

            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        String photoUrl = FacebookHelper.getFacebookProfilePicture(getContext(), getItem(position).getFBID(), FacebookHelper.PictureType.normal);

        Picasso.with(getContext()).load(photoUrl)
                .resize(iconDpWidth, iconDpHeight)
                .centerCrop()
                .transform(new PicassoCircleTransform())
                .into(viewHolder.photoIv);

        viewHolder.nameTv.setText(getItem(position).getName());

        if(adapterType == AdapterType.FRIENDS_LIST){

            // The rows never switch mode within one adapter, because fragmentType is fixed. For
            // that reason views hidden here are not set back to VISIBLE in the other branch.
            if(fragmentType == FBFriendsListFragment.FragmentType.CHAT){

                viewHolder.checkbox.setVisibility(View.GONE);
                viewHolder.distanceTv.setVisibility(View.GONE);
                viewHolder.timeTv.setVisibility(View.GONE);

                viewHolder.messageLayout.setVisibility(View.VISIBLE);

                // Looks up the last message stored for this user–friend pair and converts its
                // smiley codes to images.
                String message = PreferencesHelper.getLastChatMessage(getContext(), userId, getItem(position).getFBID());

                Spannable spannable = Chat.getInstance().getSmiledText(getContext(), message);

                viewHolder.messageTv.setText(spannable);
            }
            else{
                viewHolder.distanceTv.setText(getItem(position).getCity());
                viewHolder.timeTv.setText(getItem(position).getCountry());

                // The state is restored before the listener is attached. An OnClickListener fires
                // only on user clicks, not on this programmatic setChecked.
                viewHolder.checkbox.setChecked(checkList[position]);

                // The row index is stored on the checkbox, and the click handler reads it at click
                // time.
                viewHolder.checkbox.setTag(position);

                viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        int p = (Integer) v.getTag();

                        // The checkbox has already toggled when onClick runs, so isChecked is the
                        // new state.
                        checkList[p] = cb.isChecked();

                        for(int i = 0; i < checkList.length; i++){
                            Log.d("Adapter", "onCheckedChanged: checkList[" + i + "]: " + checkList[i] + "; position: " + p);
                        }

                        // Requires a non-null listener; the friends-list constructor stores
                        // whatever it was given.
                        listener.onItemCheck(p, cb.isChecked());
                    }
                });
            }
        }
        else{
            // MapHelper formats the distance from startLocation to this friend.
            String distance = MapHelper.getDistanceBetween(startLocation, getItem(position));

            viewHolder.distanceTv.setText(distance);
            viewHolder.timeTv.setText(getItem(position).getUpdatedTime());

            // The checkbox is hidden because public rows do not support selection.
            viewHolder.checkbox.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder{
        ImageView photoIv;
        TextView nameTv;
        TextView distanceTv;
        TextView timeTv;
        CheckBox checkbox;

        LinearLayout messageLayout;
        TextView messageTv;

        public ViewHolder(ImageView imageView, TextView nameTv, TextView distanceTv, TextView timeTv, CheckBox checkbox,
                          LinearLayout messageLayout, TextView messageTv){
            this.photoIv = imageView;
            this.nameTv = nameTv;
            this.distanceTv = distanceTv;
            this.timeTv = timeTv;
            this.checkbox = checkbox;

            this.messageLayout = messageLayout;
            this.messageTv = messageTv;
        }


    }
}
