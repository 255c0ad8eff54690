/*
 * Tests for push handling that call the app's messaging and token-refresh services directly
 * through Robolectric. Each push is built as a RemoteMessage shaped like a new-message push, and
 * the notification manager's shadow then shows what was posted: its text, and the ChatActivity its
 * content intent opens. They also check that nothing is posted for the open chat, for a push of no
 * known kind, or while notifications are off. Other tests check the date logic of a message
 * timestamp across time zones, and that a refreshed token reaches both shared preferences and the
 * backend.
 */
package academy.secretentourage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.ChatActivity;
import academy.secretentourage.activities.HomeActivity;
import academy.secretentourage.fcm.SEFirebaseInstanceIDService;
import academy.secretentourage.fcm.SEMessagingService;
import academy.secretentourage.model.Conversation;
import academy.secretentourage.model.Message;
import academy.secretentourage.utils.UserHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTest {

    /**
     * ChatActivityTest.closeChats runs after every test, because whether a chat is open decides
     * whether a push notifies, as the second test shows.
     */
    @After
    public void leaveChats() {
        ChatActivityTest.closeChats();
    }

    /** Delivers a new-message push for the conversation as the push cloud would. */
    private static void push(int conversationId, String body) {
        // Each push gets a freshly created service instance. The data map carries object_type,
        // key_1 holding the conversation id as a string, and body, which the posted notification
        // shows as its text.
        Robolectric.buildService(SEMessagingService.class).create().get().onMessageReceived(new RemoteMessage(
                Map.of("object_type", "New Message", "key_1", String.valueOf(conversationId), "body", body)));
    }

    private static ShadowNotificationManager notifications() {
        // The shadow is fetched again on every call, and it records both the posted notifications
        // and the enabled flag that a test toggles.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aNewMessagePushNotifiesAndRaisesTheUnreadBadge() throws Exception {
        HomeActivity home = Screens.home();
        TextView badge = home.findViewById(R.id.features_unread_badge);
        // the home screen has loaded the account once it stores the push token
        waitFor(() -> UserHelper.getPushTokenKey().equals(FirebaseInstanceId.getInstance().getToken()));
        // Before any push the badge already reads 1. After one new message it is awaited at 2.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // The message is sent to conversation 1 on the server as ben before the push arrives for
        // it.
        ChatActivityTest.send("ben", "ben-pass-2", 1, "Are you free Friday?");
        push(1, "Ben O.: Are you free Friday?");

        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Ben O.: Are you free Friday?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The pending intent's saved intent carries the Conversation serialized under
        // "conversation". Its display name "Ben O." matches the prefix of the push body.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opens.getComponent().getClassName());
        Conversation conversation = (Conversation) opens.getSerializableExtra("conversation");
        assertEquals(1, conversation.getId());
        assertEquals("Ben O.", conversation.getDisplay_name());

        // The badge is awaited rather than read at once, because it updates asynchronously after
        // the push.
        waitFor(() -> badge.getText().toString().equals("2"));
    }

    @Test
    public void noNotificationComesForTheOpenChatOrWhenNotificationsAreOff() throws Exception {
        signIn("ava", "ava-pass-1");
        ChatActivityTest.open(2);

        // Conversation 2 is the chat that is open, so this push must post nothing.
        push(2, "Dan Rivera: Send me the listing.");
        // a push of no known kind
        Robolectric.buildService(SEMessagingService.class).create().get().onMessageReceived(new RemoteMessage(Map.of("body", "Hi")));
        // Neither the push for the open chat nor the push with no object_type posts anything.
        assertEquals(0, notifications().size());

        // This push is for conversation 1, which is not open, so only the disabled flag can stop
        // it. Re-enabling notifications and sending the same push then posts exactly one.
        notifications().setNotificationsEnabled(false);
        push(1, "Ben O.: Hello?");
        assertEquals(0, notifications().size());

        notifications().setNotificationsEnabled(true);
        push(1, "Ben O.: Hello?");
        assertEquals(1, notifications().size());
    }

    @Test
    public void theNotificationOpensTheConversationOfTheLatestPush() throws Exception {
        signIn("ava", "ava-pass-1");
        push(1, "Ben O.: Hello?");
        push(2, "Dan Rivera: Send me the listing.");

        // The count is not asserted. Whatever notification is first in the shadow's list must open
        // conversation 2, which is the later push.
        Notification notification = notifications().getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(2, ((Conversation) opens.getSerializableExtra("conversation")).getId());
    }

    @Test
    public void aMessageOfTodayShowsOnlyItsTimeWhereverTheDeviceIs() throws Exception {
        signIn("ava", "ava-pass-1");
        ChatActivityTest.send("ben", "ben-pass-2", 1, "Are you free Friday?");
        // The newest message of conversation 1 is read back from the server as JSON and parsed
        // into a Message with Gson.
        Message sent = new Gson().fromJson(ChatActivityTest.newestOnServer(1), Message.class);
        TimeZone zone = TimeZone.getDefault();
        // a zone where the date differs from UTC's now
        boolean morning = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12;
        // Etc/GMT+12 runs at UTC-12 and Kiritimati at UTC+14. At 09:00 UTC, the device clock in
        // Etc/GMT+12 reads 21:00 on the previous day. At 15:00 UTC, Kiritimati reads 05:00 on the
        // next day.
        TimeZone.setDefault(TimeZone.getTimeZone(morning ? "Etc/GMT+12" : "Pacific/Kiritimati"));
        try {
            // The produced timestamp is the failure message, so a mismatch shows the text that was
            // actually produced.
            assertTrue(sent.getSocialTimestamp(), sent.getSocialTimestamp().matches("\\d+:\\d\\d [AP]M"));
        } finally {
            // The default zone is restored even when the assertion fails, so later tests in the
            // same JVM keep the original zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aRefreshedTokenIsStoredAndSentToTheServer() throws Exception {
        signIn("ava", "ava-pass-1");
        FirebaseInstanceId.getInstance().setToken("token-after-refresh");
        // The new token is set before onTokenRefresh runs, so the service picks up the value set
        // here.
        Robolectric.buildService(SEFirebaseInstanceIDService.class).create().get().onTokenRefresh();

        assertEquals("token-after-refresh", RuntimeEnvironment.getApplication()
                .getSharedPreferences("firebase", Context.MODE_PRIVATE).getString("regId", null));
        // The expected device record is compared by JsonObject equality, member by member. user_id
        // 1 is ava's account id.
        JsonObject sent = new JsonObject();
        sent.addProperty("user_id", 1);
        sent.addProperty("device", "token-after-refresh");
        sent.addProperty("kind", "token");
        sent.addProperty("type", "ANDROID");
        // The upload to the backend is awaited, while the preference write above is checked at
        // once.
        waitFor(() -> Backend.storedDevices().contains(sent));
    }
}
