/*
 * Handles incoming push messages and, for new chat messages, shows a system notification that
 * opens the conversation. onMessageReceived reads the payload into instance fields, and
 * sendNotification then reads them, so the two must run in that order on the same instance. No
 * notification is shown when system notifications are disabled or when the message belongs to the
 * conversation marked active. For a new message, the account is also reloaded in the background,
 * and a local broadcast tells listeners to refresh unread counts.
 */
package academy.secretentourage.fcm;

import academy.secretentourage.R;
import academy.secretentourage.activities.ChatActivity;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.Conversation;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.UserHelper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SEMessagingService extends FirebaseMessagingService {

    private static final String TAG = "SEMessagingService";

    public static final int NOTIFICATION_ID = 1; // int id to NotificationCompat.Builder
    /**
     * NEW_MESSAGE is both the object_type value matched, ignoring case, and the action of the
     * local broadcast.
     */
    public static String NEW_MESSAGE = "New Message", MESSAGE_RECEIVED = "MESSAGE_RECEIVED";
    /**
     * Channel id used by the builder and, on Android 8.0 and later, by the channel created below.
     */
    public static String NOTIFICATION_CHANNEL = "notificationChannel";
    private Conversation tempConvo;
    private LocalBroadcastManager broadcaster;
    private String message = "", type = "";
    /**
     * Set only by a New Message payload; for any other payload it keeps its previous value,
     * starting at 0.
     */
    private int conversationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        this.message = message.getData().get("body");
        type = message.getData().get("object_type");

        if (NEW_MESSAGE.equalsIgnoreCase(type)) {
            // The sender is the text before the first colon, so a body of "Bob: hi" gives "Bob". A
            // body with no colon gives the whole body.
            String sender = this.message.split(":")[0];

            // key_1 must hold a decimal integer; a missing or non-numeric value throws
            // NumberFormatException.
            conversationId = Integer.parseInt(message.getData().get("key_1"));

            /**
             * Conversation stub carrying the id and the sender's name for the chat screen
             */
            tempConvo = new Conversation();
            tempConvo.setId(conversationId);
            tempConvo.setDisplay_name(sender);
        }

        if (message == null) {
            return;
        }

        /**
         * Receive only if notifications enabled
         */
        if (!NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) return;

        // No notification is shown while the user is in this conversation. For example, if the
        // active id is 12 and conversationId is 12, nothing is shown.
        if (UserHelper.getActiveConversationId() != conversationId) {
            sendNotification(this.message);
        }

        if (!TextUtils.isEmpty(type)) {
            if (type.equals(NEW_MESSAGE)) {
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String messageBody) {
        // Only New Message payloads produce a notification; other types leave this method without
        // showing anything.
        if (NEW_MESSAGE.equalsIgnoreCase(type)) {

            // The account reload runs asynchronously and does not delay the notification built
            // below.
            ApiClient.getClient().loadMyAccount().enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    User user = response.body();
                    if (user == null) {
                        return;
                    }
                    // The session of the stored current user is carried over before the fetched
                    // user replaces it.
                    user.setSession(UserHelper.getCurrentUser().getSession());
                    UserHelper.saveCurrentUser(user);

                    //Setting up Broadcaster before sending notification
                    broadcaster = LocalBroadcastManager.getInstance(getBaseContext());
                    //Creating Intent
                    Intent intent = new Intent(NEW_MESSAGE);
                    intent.putExtra("updateUnreadNotifications", true);
                    broadcaster.sendBroadcast(intent);
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {

                }
            });

            Intent i = new Intent(getApplicationContext(), ChatActivity.class);
            i.putExtra("conversation", tempConvo);
            // Using conversationId as the request code keeps a separate PendingIntent for each
            // conversation. FLAG_UPDATE_CURRENT updates the extras of an existing one, so it
            // carries the newest stub.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, conversationId, i, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                    .setSmallIcon(R.drawable.ic_notification_messages)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setColorized(true)
                    .setLights(Color.argb(0, 127, 213, 242), 1000, 300)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            /**
             * When our app is running on, Android Oreo or above,
             * we must register a new notification channel with the Notification Manager
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.general_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL);
                // Re-creating an existing channel with the same id leaves its settings as they
                // were.
                notificationManager.createNotificationChannel(notificationChannel);
            }

            /**
             * Show the notification under the fixed id, replacing the previous one
             */
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }
}
