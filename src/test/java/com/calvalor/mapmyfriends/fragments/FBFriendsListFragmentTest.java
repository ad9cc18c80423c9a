/*
 * Drives the Facebook friends list screen through the main activity's navigation drawer after a
 * signed-in start. openDrawerItem waits for the four fake friends to load, opens a drawer entry
 * and stores the friends ListView that each test then works on. The tests check the friend
 * checkboxes and the update button against the fake service's stored sets of hidden and notified
 * friends. They also check the search filter, the check-all box, the invite button and the chat
 * list, which reads locally saved chat friends and the last message.
 */
package com.calvalor.mapmyfriends.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalor.mapmyfriends.AppTestSupport;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.activities.ChatActivity;
import com.calvalor.mapmyfriends.activities.MainActivity;
import com.calvalor.mapmyfriends.dao.SugarHelper;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;
import com.calvalor.mapmyfriends.models.ChatFriend;
import com.calvalor.mapmyfriends.models.FBFriend;
import com.calvalor.mapmyfriends.views.ClearableEditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 1200dp screen height gives the list room to lay out every row as a child view, which
 * getChildCount and getChildAt below depend on.
 */
@Config(qualifiers = "h1200dp")
public class FBFriendsListFragmentTest extends AppTestSupport {

    private MainActivity main;
    private ListView list;

    /**
     * Must run first in every test: it sets both main and list, which the other helpers and
     * assertions use.
     */
    private void openDrawerItem(int position) throws Exception {
        main = signIn("token-alice");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until all four friends of the signed-in user are loaded, so the drawer
                // click opens a list that already has its rows.
                return main.getUserFBFriends().size() == 4;
            }
        });
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, position, 0);
        waitFor(TRUE);
        // Looked up only after the drawer click, because the list belongs to the screen that click
        // opens.
        list = (ListView) main.findViewById(R.id.fb_friends_list);
    }

    /**
     * Takes a row as a position among the laid-out child views, not as an adapter index.
     */
    private void clickCheckBox(int row) {
        list.getChildAt(row).findViewById(R.id.checkbox).performClick();
    }

    @Test
    public void hideSendsTheCheckedFriendsAsTheOnesShown() throws Exception {
        openDrawerItem(1);
        assertEquals("Hide On Map", ((Button) main.findViewById(R.id.update_btn)).getText().toString());
        assertEquals(4, list.getChildCount());
        assertTrue(((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());

        // Every row starts checked and unchecking a row means hiding that friend, so unchecking
        // Bob should leave only his id, 2, in the service's hidden set.
        clickCheckBox(0); // Bob
        main.findViewById(R.id.update_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.user("100001").hidden.equals(new java.util.HashSet<>(Arrays.asList(2)));
            }
        });
        assertEquals("3 friends hidden", ShadowToast.getTextOfLatestToast());

        ((ClearableEditText) main.findViewById(R.id.clearable_edit_text)).setText("car");
        // Typing "car" narrows the four friends to the one whose name matches, and clearing the
        // text brings all four back.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Carol Petit", ((FBFriend) list.getAdapter().getItem(0)).getName());
        ((ClearableEditText) main.findViewById(R.id.clearable_edit_text)).setText("");
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void notifyRefusesMoreFriendsThanCreditsAndSendsTheOthers() throws Exception {
        openDrawerItem(4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.description_tv).getVisibility());
        // Three rows are checked but the account has only 2 notification credits, so the update is
        // refused with an alert and nothing is sent.
        clickCheckBox(0);
        clickCheckBox(1);
        clickCheckBox(2);
        main.findViewById(R.id.update_btn).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("You can select only 2 friends for notifications"));

        // Unchecking the third row leaves Bob and Carol checked, which fits the 2 credits, so the
        // service's notify set becomes their ids {2, 3}.
        clickCheckBox(2);
        main.findViewById(R.id.update_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.user("100001").notify.equals(new java.util.HashSet<>(Arrays.asList(2, 3)));
            }
        });
        assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkAllChecksEveryFriend() throws Exception {
        openDrawerItem(4);
        main.findViewById(R.id.all_checkbox).performClick();
        // Each entry of the adapter's check list must be true after the all checkbox is clicked.
        for (boolean checked : ((com.calvalor.mapmyfriends.adapters.FBFriendsListAdapter) list.getAdapter()).getCheckList()) {
            assertTrue(checked);
        }
    }

    @Test
    public void inviteOpensFacebooksInviteOnlyWhereTheFacebookAppIs() throws Exception {
        openDrawerItem(3);
        assertEquals("Invite", ((Button) main.findViewById(R.id.update_btn)).getText().toString());
        main.findViewById(R.id.update_btn).performClick();
        // The invite click starts no activity under test, as the test name expects the invite to
        // open only where the Facebook app is present.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void chatListsTheChatFriendsWithTheirLastMessage() throws Exception {
        // Seeds two chat friends and a last message from Alice (100001) to Bob (100002) before the
        // screen opens, so only the first row has a message.
        SugarHelper.saveChatFriend(new ChatFriend("Bob Durand", "100002", "2"));
        SugarHelper.saveChatFriend(new ChatFriend("Carol Petit", "100003", "3"));
        PreferencesHelper.saveLastChatMessage(org.robolectric.RuntimeEnvironment.getApplication(), "See you :)", "100001", "100002");
        openDrawerItem(5);
        waitFor(TRUE);

        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.update_btn).getVisibility());
        TextView message = (TextView) list.getChildAt(0).findViewById(R.id.message_tv);
        assertEquals("See you :)", message.getText().toString());
        // The smiley text is shown with exactly one image span over it.
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), ImageSpan.class).length);

        ((ClearableEditText) main.findViewById(R.id.clearable_edit_text)).setText("car");
        // After the "car" filter, position 0 is Carol, so the started chat carries her id 100003
        // rather than Bob's.
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("100003", ((FBFriend) chat.getSerializableExtra(ChatActivity.FRIEND_ARG)).getFBID());
        // Opening a chat also tries to show a full-screen ad; the first MainActivity log entry
        // records that it was not ready.
        assertFalse(ShadowLog.getLogsForTag("MainActivity").isEmpty());
        assertEquals("Full screen ad not ready", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
    }
}
