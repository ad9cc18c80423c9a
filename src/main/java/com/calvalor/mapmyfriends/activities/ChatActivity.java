/*
 * One-to-one chat screen with a single friend. onCreate gets the friend either from a pushed
 * Message (MESSAGE_ARG) or from a serialised FBFriend (FRIEND_ARG), loads the stored conversation
 * into ChatAdapter and wires up the send and smiley buttons. While the screen is resumed, a local
 * broadcast receiver appends incoming push messages from that friend. sendMessage stores the new
 * message locally, records the chat partner and the last message, posts the text to the server and
 * appends it to the list.
 */
package com.calvalor.mapmyfriends.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.adapters.ChatAdapter;
import com.calvalor.mapmyfriends.dao.SugarHelper;
import com.calvalor.mapmyfriends.helpers.Chat;
import com.calvalor.mapmyfriends.helpers.DateHelper;
import com.calvalor.mapmyfriends.helpers.DialogHelper;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;
import com.calvalor.mapmyfriends.models.ChatFriend;
import com.calvalor.mapmyfriends.models.CurrentUser;
import com.calvalor.mapmyfriends.models.FBFriend;
import com.calvalor.mapmyfriends.models.Message;
import com.calvalor.mapmyfriends.service.WebserviceCall;

public class ChatActivity extends AppCompatActivity {
    /**
     * Intent extra keys: start() fills FRIEND_ARG, while MESSAGE_ARG carries a pushed message and
     * is checked first in onCreate.
     */
    public static final String FRIEND_ARG = "FRIEND_ARG";
    public static final String MESSAGE_ARG = "MESSAGE_ARG";

    private FBFriend friend;
    private ChatAdapter chatAdapter;
    private EditText messageEt;

    /**
     * Only messages whose sender FBID equals this friend's are added, so pushes from other friends
     * that arrive while this screen is open are ignored. friend is set in onCreate, before the
     * receiver is registered in onResume.
     */
    private BroadcastReceiver gcmMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = (Message) intent.getSerializableExtra("GCM_MESSAGE");
            if (message != null && friend.getFBID().equals(message.getSenderFBID())) {
                chatAdapter.addMessage(message);
            }
        }
    };

    public static void start(Activity fromActivity, FBFriend friend) {
        Intent chatIntent = new Intent(fromActivity, ChatActivity.class);
        chatIntent.putExtra(FRIEND_ARG, friend);
        fromActivity.startActivity(chatIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // A pushed Message carries only the sender's name and FBID, so the friend is rebuilt from
        // those two fields; otherwise the full FBFriend passed by start() is used.
        if (getIntent().hasExtra(MESSAGE_ARG)) {
            Message message = (Message) getIntent().getSerializableExtra(MESSAGE_ARG);
            friend = new FBFriend(message.getSenderName(), message.getSenderFBID());
        } else {
            friend = (FBFriend) getIntent().getSerializableExtra(FRIEND_ARG);
        }

        ((TextView) findViewById(R.id.title_tv)).setText(friend.getName());

        chatAdapter = new ChatAdapter(this);
        ((ListView) findViewById(R.id.chat_list)).setAdapter(chatAdapter);
        // The history comes from the local Sugar database, looked up by the current user's FBID
        // and the friend's FBID.
        chatAdapter.setData(SugarHelper.getMessages(CurrentUser.getInstance().getFBID(), friend.getFBID()));

        messageEt = (EditText) findViewById(R.id.message_et);
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        findViewById(R.id.smile_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showChooseSmileDialog(ChatActivity.this, Chat.getInstance().getSmilesResourceIds(),
                        new DialogHelper.ChooseSmileListener() {
                            @Override
                            public void onSmileClick(int id) {
                                // Inserts the smiley code at the cursor rather than at the end.
                                // The index id matches the code's index because the icon list and
                                // the code list come from the same ordered map in Chat.
                                messageEt.getText().insert(messageEt.getSelectionStart(), Chat.getInstance().getSmileCodes().get(id));
                            }
                        });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the screen is resumed and removed in onPause, so
        // messages that arrive while it is hidden are not added to the adapter.
        LocalBroadcastManager.getInstance(this).registerReceiver(gcmMessageReceiver, new IntentFilter("RECEIVE_GCM_MESSAGE"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmMessageReceiver);
    }

    private void sendMessage() {
        String text = messageEt.getText().toString();
        // Only empty input is ignored; text made only of whitespace is still sent.
        if (TextUtils.isEmpty(text)) return;

        CurrentUser currentUser = CurrentUser.getInstance();
        Message message = new Message(text, currentUser.getName(), currentUser.getFBID(),
                friend.getName(), friend.getFBID(), DateHelper.getCurrentDate());

        // The local save and the adapter update do not wait for the server call, which is given no
        // callback here.
        SugarHelper.saveMessage(message);
        SugarHelper.saveChatFriend(new ChatFriend(friend.getName(), friend.getFBID(), friend.getId()));
        PreferencesHelper.saveLastChatMessage(this, text, String.valueOf(currentUser.getFBID()), friend.getFBID());
        WebserviceCall.sendMessage(text, friend.getFBID());

        chatAdapter.addMessage(message);
        messageEt.setText("");
    }
}
