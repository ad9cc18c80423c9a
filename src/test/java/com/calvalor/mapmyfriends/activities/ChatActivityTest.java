/*
 * Checks the chat screen for Alice's conversation with Bob, using the seed ids 100001 and 100002.
 * It covers loading only their stored history, sending with local storage and upload, the smiley
 * picker, live broadcasts filtered by sender, and opening a chat from a message that arrived
 * before sign-in.
 */
package com.calvalor.mapmyfriends.activities;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalor.mapmyfriends.App;
import com.calvalor.mapmyfriends.AppTestSupport;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.dao.SugarHelper;
import com.calvalor.mapmyfriends.helpers.DateHelper;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;
import com.calvalor.mapmyfriends.models.FBFriend;
import com.calvalor.mapmyfriends.models.Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends AppTestSupport {

    /**
     * Builds a message with Bob as sender and Alice as receiver, dated now.
     */
    private static Message fromBob(String text) {
        return new Message(text, "Bob Durand", "100002", "Alice Martin", "100001", DateHelper.getCurrentDate());
    }

    /**
     * Under Robolectric, ChatActivity.start only records its intent on the main activity's shadow,
     * so the chat is built from that recorded intent.
     */
    private ChatActivity openChatWithBob() throws Exception {
        MainActivity main = signIn("token-alice");
        ChatActivity.start(main, new FBFriend("Bob Durand", "100002"));
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void chatShowsTheHistoryAndSendsMessages() throws Exception {
        SugarHelper.saveMessage(fromBob("Hi Alice"));
        // A message from Carol to Alice, which must not appear in the chat with Bob.
        SugarHelper.saveMessage(new Message("Hi", "Carol Petit", "100003", "Alice Martin", "100001", DateHelper.getCurrentDate()));
        final ChatActivity chat = openChatWithBob();
        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        assertEquals("Bob Durand", ((TextView) chat.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(1, messages.getAdapter().getCount());

        // Sending with an empty field must add nothing to the list.
        chat.findViewById(R.id.send_btn).performClick();
        assertEquals(1, messages.getAdapter().getCount());

        ((EditText) chat.findViewById(R.id.message_et)).setText("Hello :)");
        // A real send must show the message, clear the field, store it, record Bob as a chat
        // friend and keep the text as the pair's last message.
        chat.findViewById(R.id.send_btn).performClick();
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("", ((EditText) chat.findViewById(R.id.message_et)).getText().toString());
        assertEquals(2, SugarHelper.getMessages("100001", "100002").size());
        assertTrue(SugarHelper.isChatFriendExist("100002"));
        assertEquals("Hello :)", PreferencesHelper.getLastChatMessage(chat, "100001", "100002"));
        // The upload is not complete when performClick returns, so the test waits for the service
        // to record it. The recorded entry holds the sender id, the receiver id and the text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.messages.size() == 1;
            }
        });
        assertArrayEquals(new String[]{"100001", "100002", "Hello :)"}, service.messages.get(0));
    }

    @Test
    public void smileyChooserInsertsTheChosenCode() throws Exception {
        ChatActivity chat = openChatWithBob();
        chat.findViewById(R.id.smile_btn).performClick();
        GridView smileys = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
        // The item at position 1 of the grid must insert the code ":(".
        smileys.performItemClick(null, 1, 0);
        assertEquals(":(", ((EditText) chat.findViewById(R.id.message_et)).getText().toString());
    }

    @Test
    public void incomingMessagesOfThisFriendShowLive() throws Exception {
        ChatActivity chat = openChatWithBob();
        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        // Uses the action and extra name the chat screen listens for; Carol's message must be
        // dropped because it comes from another friend.
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("RECEIVE_GCM_MESSAGE").putExtra("GCM_MESSAGE", fromBob("Are you there?")));
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("RECEIVE_GCM_MESSAGE").putExtra("GCM_MESSAGE",
                new Message("Hey", "Carol Petit", "100003", "Alice Martin", "100001", DateHelper.getCurrentDate())));
        waitFor(TRUE);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("Are you there?", ((Message) messages.getAdapter().getItem(0)).getMessage());
    }

    @Test
    public void aMessagePushedInTheBackgroundOpensItsChatAfterSignIn() throws Exception {
        // A message parked in App.message before sign-in must be consumed by the main screen,
        // which clears it and starts the chat with its sender.
        App.message = fromBob("Call me");
        MainActivity main = signIn("token-alice");
        assertNull(App.message);

        Intent intent = shadowOf(main).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals("Bob Durand", ((TextView) chat.findViewById(R.id.title_tv)).getText().toString());
    }
}
