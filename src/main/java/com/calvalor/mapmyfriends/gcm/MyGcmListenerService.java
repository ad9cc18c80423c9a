/*
 * Handles each incoming GCM message: the "message" extra is parsed from JSON into a Message, and a
 * notification is shown depending on whether the app is in the foreground and which activity was
 * last shown. The sender and message are then stored, and a local RECEIVE_GCM_MESSAGE broadcast
 * lets open screens update. In the background the message is kept in App.message and the
 * notification opens IntroActivity. In the foreground nothing is shown while ChatActivity was last
 * displayed, and a notification opening ChatActivity appears unless IntroActivity was.
 * sendNotification builds every notification, adding sound and vibration only when the user's
 * preferences enable them.
 */
package com.calvalor.mapmyfriends.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calvalor.mapmyfriends.App;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.activities.ChatActivity;
import com.calvalor.mapmyfriends.activities.IntroActivity;
import com.calvalor.mapmyfriends.dao.SugarHelper;
import com.calvalor.mapmyfriends.helpers.MyLifecycleHandler;
import com.calvalor.mapmyfriends.helpers.PreferencesHelper;
import com.calvalor.mapmyfriends.models.ChatFriend;
import com.calvalor.mapmyfriends.models.CurrentUser;
import com.calvalor.mapmyfriends.models.Message;

public class MyGcmListenerService extends GcmListenerService {

    public MyGcmListenerService() {}

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        try {
            String gcmMessage = data.getString("message");
            Log.d("MapMyFriendsAppGCM", "GCM message: " + gcmMessage);

            Gson gson = new Gson();
            // Gson maps the JSON fields onto Message; malformed JSON throws JsonSyntaxException,
            // which is handled below with a generic notification.
            Message message = gson.fromJson(gcmMessage, Message.class);

            PendingIntent pendingIntent = null;

            // Check if the app is in foreground or not
            if (!MyLifecycleHandler.isApplicationInForeground()) {
                // On the background path the message reaches IntroActivity through the static
                // App.message field, not an intent extra.
                App.message = message;

                Intent notificationIntent = new Intent(this, IntroActivity.class);
                // CLEAR_TOP removes activities above an existing IntroActivity instance, and
                // FLAG_ONE_SHOT lets the pending intent be used only once.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                        PendingIntent.FLAG_ONE_SHOT);

                sendNotification(message.getSenderName(), message.getMessage(), pendingIntent);
            } else {
                // Holds the class name of the last shown activity as saved in preferences; an
                // empty value means it is unknown.
                String lastActivityName = PreferencesHelper.getLastActivity(getApplicationContext());

                if (!TextUtils.isEmpty(lastActivityName)) {
                    // If the app is already in foreground and the current displaying activity is not the ChatActivity,
                    // send the notification
                    if (!lastActivityName.equals(ChatActivity.class.getName())) {
                        // If the current displaying activity is the IntroActivity, send the notification
                        // without pending intent, otherwise with a pending intent to ChatActivity
                        if (!lastActivityName.equals(IntroActivity.class.getName())) {
                            Intent notificationIntent = new Intent(this, ChatActivity.class);
                            notificationIntent.putExtra("MESSAGE_ARG", message);
                            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
                            // pending intent with request code 0, so a tap opens the newest
                            // message rather than an older one.
                            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        // pendingIntent is still null when IntroActivity was last shown, so that
                        // notification has no tap action.
                        sendNotification(message.getSenderName(), message.getMessage(), pendingIntent);
                    }
                } else {
                    // No last activity is known, send the notification without pending intent
                    sendNotification(message.getSenderName(), message.getMessage(), pendingIntent);
                }
            }

            // Storage and the local broadcast run for every parsed message, whether or not a
            // notification was shown; the sender is saved as a ChatFriend with an empty third
            // argument.
            ChatFriend chatFriend = new ChatFriend(message.getSenderName(), message.getSenderFBID(), "");
            SugarHelper.saveChatFriend(chatFriend);
            SugarHelper.saveMessage(message);
            // Records this text as the last chat message between the current user and the sender.
            PreferencesHelper.saveLastChatMessage(getBaseContext(), message.getMessage(), String.valueOf(CurrentUser.getInstance().getFBID()), message.getSenderFBID());

            // Send a local broadcast so the UI can be updated
            Intent receiveGCMMessageIntent = new Intent("RECEIVE_GCM_MESSAGE");
            receiveGCMMessageIntent.putExtra("GCM_MESSAGE", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(receiveGCMMessageIntent);
        } catch (JsonSyntaxException e) {
            // An unparseable payload still produces a notification titled with the app name, an
            // empty body and no tap action; nothing is stored or broadcast.
            sendNotification("Map My Friend", "", null);
            return;
        } catch (Exception ex) {
            // Any other exception ends handling silently, with no notification, storage or
            // broadcast.
            return;
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     */
    private void sendNotification(String title, String messageBody, PendingIntent pendingIntent) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both preferences default to false, so sound and vibration stay off until the user
        // enables them.
        boolean prefSound = prefs.getBoolean("prefSound", false);
        boolean prefVibrate = prefs.getBoolean("prefVibrate", false);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this);

        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setAutoCancel(true);
        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        }

        if (prefSound) {
            notificationBuilder.setSound(defaultSoundUri);
        }

        if (prefVibrate) {
            // Android reads the pattern as 1000 ms off, then 1000 ms on.
            long[] pattern = {1000, 1000};
            notificationBuilder.setVibrate(pattern);
        }

        Notification notification = notificationBuilder.build();
        // defaults is cleared and then set only for the enabled features, so a disabled preference
        // never gets the system default sound or vibration.
        notification.defaults = 0;

        if (prefSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        if (prefVibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With the fixed ID 0, each new notification replaces the one shown before instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notification);
    }
}
