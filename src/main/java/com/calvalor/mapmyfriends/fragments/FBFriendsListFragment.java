/*
 * Shows a list of Facebook friends whose mode, given as a FragmentType argument, decides what the
 * bottom button does. It can hide friends on the map, send an app invite or pick friends to be
 * notified about, and in chat mode a tap on a row opens a chat. On every resume the full list is
 * loaded from MainActivity, or in chat mode rebuilt from stored chat friends, and the search box
 * filters that list into the adapter by name. When the button is pressed, each row's check state
 * is copied onto the FBFriend with the same ID. The IDs of all friends then marked to show on the
 * map are joined into one comma-separated string for the chosen action.
 */
package com.calvalor.mapmyfriends.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.calvalor.mapmyfriends.App;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.activities.ChatActivity;
import com.calvalor.mapmyfriends.activities.MainActivity;
import com.calvalor.mapmyfriends.adapters.FBFriendsListAdapter;
import com.calvalor.mapmyfriends.dao.SugarHelper;
import com.calvalor.mapmyfriends.helpers.ToastHelper;
import com.calvalor.mapmyfriends.models.ChatFriend;
import com.calvalor.mapmyfriends.models.CurrentUser;
import com.calvalor.mapmyfriends.models.FBFriend;
import com.calvalor.mapmyfriends.service.WebserviceCall;
import com.calvalor.mapmyfriends.views.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing the user's Facebook friends to hide, invite, get notifications from or chat with.
 */

public class FBFriendsListFragment extends Fragment {
    private final String TAG = "FBFriendsFragment";
    private static final String TYPE_ARG = "TYPE_ARG";
    private FBFriendsListAdapter adapter;
    private FragmentType type;
    private ListView fbFriendsList;
    private CheckBox checkbox;
    private Button updateBtn;
    /**
     * Unfiltered source list, null until onResume fills it. The search filter and the button
     * handler both read it.
     */
    private List<FBFriend> fbFriends;
    @SuppressWarnings("FieldCanBeLocal")
    private ClearableEditText.TextWatcher textWatcher;
    private View.OnKeyListener onKeyListener;
    private ClearableEditText clearableEditText;

    /**
     * The type goes into the arguments Bundle, which Android keeps when it recreates the fragment.
     * This fragment must be built through this method.
     */
    public static FBFriendsListFragment newInstance(FragmentType type) {
        FBFriendsListFragment fragment = new FBFriendsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE_ARG, type);
        fragment.setArguments(args);
        return fragment;
    }

    public FBFriendsListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fbfriends_list, container, false);

        // Needs the argument set by newInstance. Without it the type is null and both switch
        // statements below fail on it.
        type = (FragmentType) getArguments().getSerializable(TYPE_ARG);

        TextView descriptionTv = (TextView) view.findViewById(R.id.description_tv);
        fbFriendsList = (ListView) view.findViewById(R.id.fb_friends_list);
        // The adapter starts empty and gets its data in onResume. The check listener lets a change
        // on any row clear the select-all box.
        adapter = new FBFriendsListAdapter(getActivity(), new ArrayList<FBFriend>(), type, checkListener);
        fbFriendsList.setAdapter(adapter);

        onKeyListener = new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only Enter key-down: it hides the keyboard, drops focus and consumes the
                // event. Every other key returns false so the edit text handles it as usual.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    App.hideKeyboard(getActivity());
                    clearableEditText.clearFocus();
                    return true;
                }
                return false;
            }
        };
        textWatcher = new ClearableEditText.TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before onResume the source list is null and typing changes nothing. A non-empty
                // query keeps friends whose name contains it, ignoring case, so "an" keeps "Ann"
                // and "Dan", and friends with an empty name never match. Empty text restores the
                // full list.
                if (fbFriends != null) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        List<FBFriend> fbFriendListFiltered = new ArrayList<>();
                        for (FBFriend friend : fbFriends) {
                            if (!TextUtils.isEmpty(friend.getName()) && friend.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                fbFriendListFiltered.add(friend);
                            }
                        }
                        Log.d(TAG, "onTextChanged: fbFriendListFiltered size: " + fbFriendListFiltered.size());
                        adapter.setData(fbFriendListFiltered);
                    } else {
                        Log.d(TAG, "onTextChanged: fbFriends size: " + fbFriends.size());
                        Log.d(TAG, "onTextChanged: ((MainActivity)getActivity()).getUserFBFriends() size: " + ((MainActivity) getActivity()).getUserFBFriends().size());
                        adapter.setData(fbFriends);
                    }
                }
                Log.d(TAG, "onTextChanged: searchBuzKeyword: " + s.toString());
            }
        };
        clearableEditText = (ClearableEditText) view.findViewById(R.id.clearable_edit_text);
        clearableEditText.setOnKeyListener(onKeyListener);
        clearableEditText.addTextChangedListener(textWatcher);

        checkbox = (CheckBox) view.findViewById(R.id.all_checkbox);
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes the box's new state to the rows through the adapter and redraws the list.
                adapter.checkAll(checkbox.isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        updateBtn = (Button) view.findViewById(R.id.update_btn);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ids = "";
                int count = 0;
                boolean[] checkList = adapter.getCheckList();
                String[] idList = adapter.getIdList();
                // Friends whose ID is not in the adapter's ID list get no new flag and keep the
                // value they had.
                for (int i = 0; i < checkList.length; i++) {
                    Log.d(TAG, "checkList[" + i + "]: " + checkList[i]);
                    for (int j = 0; j < fbFriends.size(); j++) {
                        Log.d(TAG, "fbFriend id: " + fbFriends.get(j).getId() + "; adapter Id:" + adapter.getIdList()[i]);
                        // Rows are matched by ID, not position, because a row's position in the
                        // adapter need not equal its position in the source list.
                        if (fbFriends.get(j).getId().equals(idList[i])) {
                            fbFriends.get(j).setShowOnMap(checkList[i]);
                        }
                    }
                }
                for (int j = 0; j < fbFriends.size(); j++) {
                    Log.d(TAG, "fbFriend showOnMap: " + fbFriends.get(j).isShowOnMap() + "; fbFriend Id:" + fbFriends.get(j).getId());
                    if (fbFriends.get(j).isShowOnMap()) {
                        ids += fbFriends.get(j).getId() + ",";
                        count++;
                    }
                }
                // Example: selected IDs 11 and 42 build "11,42,", which is trimmed to "11,42" with
                // a count of 2. With nothing selected, "0" is sent with a count of 0.
                if (ids.length() > 0) {
                    ids = ids.substring(0, ids.length() - 1);
                } else {
                    ids = "0";
                }
                // CHAT has no case here because its button is hidden.
                switch (type) {
                    case HIDE:
                        hideFriends(ids, count);
                        break;
                    case INVITE:
                        inviteFriends(ids);
                        break;
                    case NOTIFY:
                        notifyUser(ids, count);
                        break;
                }
            }
        });
        // Sets the label for each mode. Chat mode hides the description, the select-all box and
        // the button, and makes a row tap open the chat instead.
        switch (type) {
            case HIDE:
                descriptionTv.setVisibility(View.GONE);
                updateBtn.setText("Hide On Map");
                break;
            case INVITE:
                descriptionTv.setVisibility(View.GONE);
                updateBtn.setText("Invite");
                break;
            case NOTIFY:
                descriptionTv.setText(getString(R.string.get_notification_description));
                updateBtn.setText("Update");
                break;
            case CHAT:
                descriptionTv.setVisibility(View.GONE);
                checkbox.setVisibility(View.GONE);
                updateBtn.setVisibility(View.GONE);
                fbFriendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Opens a chat with the tapped row's friend, then asks MainActivity to
                        // show its interstitial.
                        ChatActivity.start(getActivity(), adapter.getItem(position));
                        ((MainActivity) getActivity()).displayInterstitial();
                    }
                });
                break;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes made on other screens show up when the user
        // returns.
        if (type != FragmentType.CHAT) {
            fbFriends = ((MainActivity) getActivity()).getUserFBFriends();
            adapter.setData(fbFriends);
        } else {
            // onResume runs on the main thread, so this Handler posts to the main queue and the
            // list is built after onResume returns. It replaces the source list with FBFriend
            // objects built from each stored chat friend's name and ID; with none stored the list
            // shown is empty.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    fbFriends = new ArrayList<>();
                    List<ChatFriend> chatFriendList = SugarHelper.getChatFriends();
                    if (chatFriendList != null && chatFriendList.size() > 0) {
                        for (ChatFriend chatFriend : chatFriendList) {
                            fbFriends.add(new FBFriend(chatFriend.getFriendName(), chatFriend.getFriendFBID()));
                        }
                    }
                    adapter.setData(fbFriends);
                }
            });
        }
    }

    public enum FragmentType {
        HIDE,
        INVITE,
        NOTIFY,
        CHAT
    }

    /**
     * Sends the ID string to the web service and toasts the selected count, for example "3 friends
     * hidden".
     */
    private void hideFriends(String ids, int count) {
        WebserviceCall.hideFriends(ids);
        Log.d(TAG, "ids: " + ids);
        ToastHelper.showBaseToast(getActivity(), count + " friends hidden");
    }

    private void inviteFriends(String ids) {
        String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
        String previewImageUrl = "https://images.example/invite-preview.png";

        // The invite dialog opens only when the SDK reports it can be shown; otherwise the press
        // does nothing.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    private void notifyUser(String ids, int count) {
        // The user's notify value caps how many friends may be selected. With a cap of 5, choosing
        // 6 shows this dialog and sends nothing, while choosing 5 sends the IDs. The Ok button
        // only dismisses the dialog.
        if (count > CurrentUser.getInstance().getNotify()) {
            AlertDialog d = new AlertDialog.Builder(getActivity()).create();
            d.setTitle(getActivity().getString(R.string.app_name));
            d.setMessage("You can select only " + CurrentUser.getInstance().getNotify() + " friends for notifications, please add more notifiers credits from My account area to follow more friends.");
            d.setCancelable(true);
            d.setButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            d.show();
        } else {
            WebserviceCall.updateNotifyFriends(ids);
            ToastHelper.showBaseToast(getActivity(), "Updated successfully");
        }
    }

    /**
     * Any single row change, even a check, unchecks select-all, because the rows may no longer all
     * share one state.
     */
    private FBFriendsListAdapter.CheckListener checkListener = new FBFriendsListAdapter.CheckListener() {
        @Override
        public void onItemCheck(int position, boolean isChecked) {
            checkbox.setChecked(false);
        }
    };
}
