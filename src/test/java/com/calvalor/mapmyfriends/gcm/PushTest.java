/*
 * Tests the handling of incoming push messages and the registration of the device's push token.
 * push sends a GCM receive broadcast, checks that the app's receiver started MyGcmListenerService
 * with it, then builds and runs that service with the same intent. The tests check the
 * notifications posted, the chat friends and messages saved, the local broadcast sent and
 * App.message. Which notification is posted depends on whether the app shows nothing, the main
 * screen, the chat with the sender, or the intro screen. The last test covers sending the token to
 * the service and a token refresh starting registration again.
 */
package com.calvalor.mapmyfriends.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.calvalor.mapmyfriends.App;
import com.calvalor.mapmyfriends.AppTestSupport;
import com.calvalor.mapmyfriends.activities.ChatActivity;
import com.calvalor.mapmyfriends.activities.IntroActivity;
import com.calvalor.mapmyfriends.activities.MainActivity;
import com.calvalor.mapmyfriends.dao.SugarHelper;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;
import com.calvalor.mapmyfriends.models.FBFriend;
import com.calvalor.mapmyfriends.models.Message;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestSupport {

    /**
     * A JSON chat message from Bob (100002) to Alice (100001); FROM_CAROL is the same message with
     * Carol's name and id 100003 put in its place.
     */
    private static final String FROM_BOB = "{\"message\":\"Hi Alice :)\",\"senderName\":\"Bob Durand\",\"senderFBID\":\"100002\","
            + "\"recipientName\":\"Alice Martin\",\"recipientFBID\":\"100001\",\"date\":\"\"}";
    private static final String FROM_CAROL = FROM_BOB.replace("Bob Durand", "Carol Petit").replace("100002", "100003");

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** A GCM push reaches the app's receiver, which starts the listener service with it. */
    private void push(String message) throws Exception {
        // Robolectric only records services started from the broadcast, so push builds and runs
        // MyGcmListenerService itself with the recorded intent.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "gcm").putExtra("message", message), null);
        waitFor(TRUE);
        Intent started = lastStartedService();
        assertEquals(MyGcmListenerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyGcmListenerService.class, started).create().startCommand(0, 1);
    }

    private Notification latestNotification() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // Returns null when nothing has been posted, which the tests use to assert that no
        // notification was shown.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void aPushInTheBackgroundNotifiesSavesAndBroadcastsTheMessage() throws Exception {
        final List<Message> broadcast = new ArrayList<>();
        // Records every message broadcast locally under "RECEIVE_GCM_MESSAGE", so the test can
        // count them.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add((Message) intent.getSerializableExtra("GCM_MESSAGE"));
            }
        }, new IntentFilter("RECEIVE_GCM_MESSAGE"));

        push(FROM_BOB);
        waitFor(TRUE);

        Notification notification = latestNotification();
        assertEquals("Bob Durand", shadowOf(notification).getContentTitle().toString());
        assertEquals("Hi Alice :)", shadowOf(notification).getContentText().toString());
        // With no screen of the app showing, tapping the notification opens IntroActivity, and the
        // message is kept in App.message.
        assertEquals(IntroActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Hi Alice :)", App.message.getMessage());
        assertTrue(SugarHelper.isChatFriendExist("100002"));
        assertEquals(1, SugarHelper.getMessages("100001", "100002").size());
        assertEquals(1, broadcast.size());
        assertEquals("100002", broadcast.get(0).getSenderFBID());
    }

    @Test
    public void inTheForegroundTheNotificationDependsOnTheScreenShown() throws Exception {
        MainActivity main = signIn("token-alice");
        push(FROM_BOB);
        Notification toChat = latestNotification();
        Intent open = shadowOf(toChat.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("100002", ((Message) open.getSerializableExtra(ChatActivity.MESSAGE_ARG)).getSenderFBID());
        // With the main screen showing, the notification opens the sender's chat directly,
        // carrying the message, and App.message is left null.
        assertNull(App.message);
        // The second push, from Carol, replaces what the latest notification opens: her chat, id
        // 100003.
        push(FROM_CAROL); // before the first is tapped: the new notification opens the new sender's chat
        open = shadowOf(latestNotification().contentIntent).getSavedIntent();
        assertEquals("100003", ((Message) open.getSerializableExtra(ChatActivity.MESSAGE_ARG)).getSenderFBID());

        ChatActivity.start(main, new FBFriend("Bob Durand", "100002"));
        Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Clears earlier notifications so the null check below sees only what Bob's next push
        // posts.
        notifications.cancelAll();
        push(FROM_BOB);
        // While Bob's chat is open, a push from Bob posts no notification.
        assertNull(latestNotification());

        Robolectric.buildActivity(IntroActivity.class).setup();
        push(FROM_BOB);
        assertNotNull(latestNotification());
        // On the intro screen a notification is posted but has no content intent.
        assertNull(latestNotification().contentIntent);
    }

    @Test
    public void aPushThatIsNotAMessageGivesAPlainNotification() throws Exception {
        // A payload that is not valid JSON still gives a notification with the app's generic
        // title, and no chat friend is saved.
        push("not json {");
        assertEquals("Map My Friend", shadowOf(latestNotification()).getContentTitle().toString());
        assertTrue(SugarHelper.getChatFriends().isEmpty());
    }

    @Test
    public void registrationSendsTheDeviceTokenOnceAndARefreshSendsItAgain() throws Exception {
        signIn("token-alice");
        // Runs the registration service directly, which stores a non-empty token and marks it as
        // sent to the server.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        final String token = PreferencesHelper.getGCMRegistrationId(app);
        assertFalse(token.isEmpty());
        assertTrue(PreferencesHelper.getSentGCMRegistrationIdToServer(app));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.user("100001").devices.containsKey(token);
            }
        });

        // A token refresh starts RegistrationIntentService again, so a new token is sent.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(), lastStartedService().getComponent().getClassName());
    }
}
