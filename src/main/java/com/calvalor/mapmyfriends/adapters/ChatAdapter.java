/*
 * Turns a list of chat messages into conversation rows, each showing either the current user's
 * bubble or the other party's bubble. Which bubble is used depends on whether the sender's FB ID
 * equals the CurrentUser singleton's ID. Messages enter through setData (replace), addData
 * (append) or addMessage (single), and all of them go through ArrayAdapter.add. getView inflates
 * one layout that holds both bubbles, caches its views in a ViewHolder, and hides the bubble it
 * does not need. It also hides the avatar and arrow when the previous row belongs to the same
 * side, so consecutive messages read as one group.
 */
package com.calvalor.mapmyfriends.adapters;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.helpers.Chat;
import com.calvalor.mapmyfriends.helpers.DateHelper;
import com.calvalor.mapmyfriends.helpers.FacebookHelper;
import com.calvalor.mapmyfriends.helpers.PicassoCircleTransform;
import com.calvalor.mapmyfriends.models.CurrentUser;
import com.calvalor.mapmyfriends.models.Message;
import com.calvalor.mapmyfriends.views.ArrowView;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * Avatar size in density-independent units; the constructor converts it to pixels once so
     * getView does not repeat the work.
     */
    private final int ICON_WIDTH_DP = 40;
    private final int ICON_HEIGHT_DP = 40;

    private final int SMILE_WIDTH_DP = 20;
    private final int SMILE_HEIGHT_DP = 20;

    /**
     * Pixel sizes derived from the dp constants and truncated by the int cast: at density 2.0 the
     * 40 dp icon becomes 80 px, and at 1.33 it becomes 53 px (53.2 truncated).
     */
    private int iconWidth;
    private int iconHeight;

    private int smileWidth;
    private int smileHeight;

    private LayoutInflater inflater;

    private AdapterType adapterType;

    public enum AdapterType{
        FRIENDS_LIST,
        PUBLIC_LIST
    }

    public ChatAdapter(Context context){
        // Starts from a fresh, mutable ArrayList so that the later add and clear calls can change
        // the backing list.
        super(context, R.layout.list_chat_message_item, new ArrayList<Message>());

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        float scale = context.getResources().getDisplayMetrics().density;

        iconWidth = (int) (ICON_WIDTH_DP * scale);
        iconHeight = (int) (ICON_HEIGHT_DP * scale);
        smileWidth = (int)(SMILE_WIDTH_DP * scale);
        smileHeight = (int)(SMILE_HEIGHT_DP * scale);
    }

    /**
     * Clears before adding, so an empty list leaves the adapter empty; a null list fails in the
     * for-each loop.
     */
    public void setData(List<Message> list){
        clear();

        for(Message message : list){
            add(message);
        }
    }

    /**
     * Appends without clearing, keeping the existing messages in front of the new ones.
     */
    public void addData(List<Message> list){
        for(Message message : list){
            add(message);
        }
    }

    public void addMessage(Message message){
        add(message);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // A null convertView means a new row is inflated and its views are looked up once.
        // Otherwise the holder stored in the tag is reused, so a row may carry the visibility
        // state of whatever message it showed before.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_chat_message_item, null);

            viewHolder = new ViewHolder(
                    (RelativeLayout) convertView.findViewById(R.id.user_layout),
                    (ImageView) convertView.findViewById(R.id.user_photo_iv),
                    (TextView) convertView.findViewById(R.id.user_message_tv),
                    (TextView) convertView.findViewById(R.id.user_time_tv),
                    (ArrowView) convertView.findViewById(R.id.user_arrow),

                    (RelativeLayout) convertView.findViewById(R.id.friend_layout),
                    (ImageView) convertView.findViewById(R.id.friend_photo_iv),
                    (TextView) convertView.findViewById(R.id.friend_message_tv),
                    (TextView) convertView.findViewById(R.id.friend_time_tv),
                    (ArrowView) convertView.findViewById(R.id.friend_arrow));
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The photo URL is always built from the sender's FB ID, even when the avatar ends up
        // hidden.
        String senderPhotoUrl = FacebookHelper.getFacebookProfilePicture(getContext(), getItem(position).getSenderFBID(),
                FacebookHelper.PictureType.normal);

        String message = getItem(position).getMessage();

        // The message text is converted once into a Spannable with smiley images, and that
        // Spannable is used by whichever bubble is shown.
        Spannable spannable = Chat.getInstance().getSmiledText(getContext(), message);

        // Both layouts get an explicit visibility in each branch, because a recycled row may still
        // have the other side showing.
        if(getItem(position).getSenderFBID().equals(CurrentUser.getInstance().getFBID())){
            viewHolder.friendLayout.setVisibility(View.GONE);
            viewHolder.userLayout.setVisibility(View.VISIBLE);

            // When the previous message was also sent by the current user, the avatar and arrow
            // are hidden. For example, if rows 3 and 4 are both the user's, only row 3 shows a
            // photo. INVISIBLE keeps the space they occupy, so the bubble stays aligned with the
            // one above.
            if(position > 0 && getItem(position - 1).getSenderFBID().equals(CurrentUser.getInstance().getFBID())){
                viewHolder.userPhotoIv.setVisibility(View.INVISIBLE);
                viewHolder.userArrow.setVisibility(View.INVISIBLE);
            }
            else {
                viewHolder.userPhotoIv.setVisibility(View.VISIBLE);
                viewHolder.userArrow.setVisibility(View.VISIBLE);

                // The avatar is loaded only when visible, resized to the precomputed pixel size,
                // center-cropped, then cut to a circle by PicassoCircleTransform.
                Picasso.with(getContext())
                        .load(senderPhotoUrl)
                        .resize(iconWidth, iconHeight)
                        .centerCrop()
                        .transform(new PicassoCircleTransform())
                        .into(viewHolder.userPhotoIv);
            }

            viewHolder.userMessageTv.setText(spannable);
            viewHolder.userDateTv.setText(DateHelper.getDateForChat(getItem(position).getDate()));
        }
        else{
            viewHolder.userLayout.setVisibility(View.GONE);
            viewHolder.friendLayout.setVisibility(View.VISIBLE);

            // On the other party's side, the avatar is hidden when the previous message's
            // recipient is the current user.
            if(position > 0 && getItem(position - 1).getRecipientFBID().equals(CurrentUser.getInstance().getFBID())){
                viewHolder.friendPhotoIv.setVisibility(View.INVISIBLE);
                viewHolder.friendArrow.setVisibility(View.INVISIBLE);
            }
            else {
                viewHolder.friendPhotoIv.setVisibility(View.VISIBLE);
                viewHolder.friendArrow.setVisibility(View.VISIBLE);

                Picasso.with(getContext())
                        .load(senderPhotoUrl)
                        .resize(iconWidth, iconHeight)
                        .centerCrop()
                        .transform(new PicassoCircleTransform())
                        .into(viewHolder.friendPhotoIv);
            }

            viewHolder.friendMessageTv.setText(spannable);
            viewHolder.friendDateTv.setText(DateHelper.getDateForChat(getItem(position).getDate()));
        }

        return convertView;
    }

    /**
     * Holds both bubbles' views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder{
        RelativeLayout userLayout;
        ImageView userPhotoIv;
        TextView userMessageTv;
        TextView userDateTv;
        ArrowView userArrow;

        RelativeLayout friendLayout;
        ImageView friendPhotoIv;
        TextView friendMessageTv;
        TextView friendDateTv;
        ArrowView friendArrow;

        public ViewHolder(RelativeLayout userLayout, ImageView userPhotoIv, TextView userMessageTv, TextView userDateTv,
                          ArrowView userArrow,
                          RelativeLayout friendLayout, ImageView friendPhotoIv, TextView friendMessageTv, TextView friendDateTv,
                          ArrowView friendArrow){
            this.userLayout = userLayout;
            this.userPhotoIv = userPhotoIv;
            this.userMessageTv = userMessageTv;
            this.userDateTv = userDateTv;
            this.userArrow = userArrow;

            this.friendLayout = friendLayout;
            this.friendPhotoIv = friendPhotoIv;
            this.friendMessageTv = friendMessageTv;
            this.friendDateTv = friendDateTv;
            this.friendArrow = friendArrow;
        }
    }
}
