/*
 * Drives the chat screen against the running test backend. It covers loading the newest page of
 * messages, paging in older ones on refresh, sending typed text, pictures and videos, showing
 * messages that another member sends live, marking conversations read, and blocking the other
 * member. The other member is simulated by send, which logs in over plain HTTP with its own
 * cookie; checks on the server side go through the app's API client and the signed-in session.
 * Every chat opened through open is recorded in a static list and destroyed after each test, and
 * CreateConversationActivityTest relies on the same list. Private fields that no view shows are
 * read by reflection.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.message;
import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.s3;
import static academy.secretentourage.Screens.started;
import static academy.secretentourage.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.ChatActivity;
import academy.secretentourage.activities.LargeMediaActivity;
import academy.secretentourage.activities.ProfileActivity;
import academy.secretentourage.adapters.ChatRecyclerAdapter;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.Conversation;
import academy.secretentourage.model.Message;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.UserHelper;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import backend.Backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pusher.client.channel.Channel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class ChatActivityTest extends AppTest {

    /**
     * Shared across tests and test classes and cleared only by closeChats, so every open must be
     * followed by that teardown.
     */
    private static final List<ActivityController<ChatActivity>> opened = new ArrayList<>();

    /** Leaves the chats a test opened, so that none stays subscribed to live messages (marking them read). */
    static void closeChats() {
        for (ActivityController<ChatActivity> chat : opened) {
            // Runs pause, stop and destroy in lifecycle order, undoing what setup brought up.
            chat.pause().stop().destroy();
        }
        opened.clear();
    }

    @After
    public void leaveChats() {
        closeChats();
    }

    /** Sends a message through the backend as another seed user with their own session, as their app would. */
    static void send(String username, String password, int conversationId, String body) throws IOException {
        String api = System.getProperty("api.url");
        HttpURLConnection login = (HttpURLConnection) new URL(api + "v1/login?username=" + username
                + "&password=" + password).openConnection();
        // Keeps only the name=value part before the first semicolon, since cookie attributes such
        // as the path don't belong in a Cookie request header.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        login.getInputStream().close();
        HttpURLConnection post = (HttpURLConnection) new URL(api + "v1/send_message").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Cookie", cookie);
        // Form-encoded body: only the message text is URL-encoded, because the id is a plain
        // number. Writing to the output stream turns the connection into the POST whose response
        // code is read next.
        post.getOutputStream().write(("conversationId=" + conversationId + "&body="
                + URLEncoder.encode(body, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // Fails the test right here if the backend refused the message, instead of letting a later
        // wait time out.
        assertEquals(200, post.getResponseCode());
        post.getInputStream().close();
    }

    /** Opens the chat of the signed-in user's conversation as its inbox row does. */
    static ActivityController<ChatActivity> open(int conversationId) throws IOException {
        Conversation conversation = null;
        // Looks the conversation up in the server's own list so the extra carries the same fields
        // an inbox row has. If no id matches, the extra is null; if several match, the last one
        // wins.
        for (JsonElement c : ConversationsFragmentTest.serverConversations()) {
            if (c.getAsJsonObject().get("id").getAsInt() == conversationId) {
                conversation = new Gson().fromJson(c, Conversation.class);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("conversation", conversation);
        return open(intent);
    }

    /** Opens a chat with the intent a screen of the app started. */
    static ActivityController<ChatActivity> open(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // network calls begin here.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Recorded so the @After teardown can destroy it.
        opened.add(chat);
        return chat;
    }

    static RecyclerView messages(ChatActivity chat, int count) {
        RecyclerView list = chat.findViewById(R.id.chat_recyclerview);
        // The count is the expected total, so callers also use this to wait until a row has been
        // added.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The signed-in user's newest stored message in the conversation. */
    static JsonObject newestOnServer(int conversationId) {
        try {
            JsonArray page = ApiClient.getClient().getMessages(0, conversationId).execute().body()
                    .getAsJsonObject().getAsJsonArray("messages");
            // Treats the last entry of the first page as the newest, which requires the page to
            // list oldest first; an empty page would throw here.
            return page.get(page.size() - 1).getAsJsonObject();
        } catch (IOException e) {
            // Wrapped as unchecked so the call can sit inside waitFor conditions.
            throw new UncheckedIOException(e);
        }
    }

    static void type(ChatActivity chat, String body) {
        EditText edit = chat.findViewById(R.id.et_chat);
        edit.setText(body);
        // Fires the keyboard's send action, which is the path the screen reacts to.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** A field of the chat screen that no view shows. */
    private static Object field(ChatActivity chat, String name) {
        try {
            Field field = ChatActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(chat);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of reading as null.
            throw new AssertionError(e);
        }
    }

    private static boolean subscribed(ChatActivity chat) {
        // Returns false until the channel field has been set; after that it reports whether the
        // live subscription is up.
        return field(chat, "chatChannel") != null && ((Channel) field(chat, "chatChannel")).isSubscribed();
    }

    @Test
    public void aChatShowsItsMessagesLoadsOlderOnesAndSends() throws Exception {
        signIn("ava", "ava-pass-1");
        ChatActivity chat = open(1).get();
        // The first page holds 10 messages.
        RecyclerView list = messages(chat, 10);

        assertEquals("Ben O.", text(chat.findViewById(R.id.chat_toolbar), R.id.chat_title));
        assertEquals("Nice. Need a logo?", text(row(list, 0), R.id.chat_text));
        // Received messages carry the sender's picture; row 9, sent by the signed-in user, has
        // none.
        assertNotNull(row(list, 0).findViewById(R.id.chat_pic));
        assertEquals("Clean. Go with it.", text(row(list, 9), R.id.chat_text));
        assertNull(row(list, 9).findViewById(R.id.chat_pic));

        chat.onRefresh();
        // Refresh pages in the 3 older messages, which puts the oldest at row 0 and the newest at
        // row 12.
        messages(chat, 13);
        assertEquals("Hi Ben, loved your portfolio!", text(row(list, 0), R.id.chat_text));
        assertEquals("Clean. Go with it.", text(row(list, 12), R.id.chat_text));

        type(chat, "See you Friday");
        // The typed message appears at row 13 before the server has stored it, and the input is
        // cleared.
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals("See you Friday", text(row(list, 13), R.id.chat_text));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat)).getText().toString());
        waitFor(() -> newestOnServer(1).get("body").getAsString().equals("See you Friday"));
        assertEquals(1, newestOnServer(1).get("sender_id").getAsInt());
    }

    @Test
    public void olderMessagesMoveTheShownOnesDown() throws Exception {
        signIn("ava", "ava-pass-1");
        // One extra message on the server shifts the page boundary. The first page still shows the
        // newest 10, and refresh now brings the remaining 4, for 14 rows.
        send("ava", "ava-pass-1", 1, "Sent from my laptop");
        ChatActivity chat = open(1).get();
        RecyclerView list = messages(chat, 10);
        chat.onRefresh();
        messages(chat, 14);
        // the row that showed the picture shows the text now at its place
        assertEquals("Let's talk pricing after the episode on it.", text(row(list, 5), R.id.chat_text));
    }

    @Test
    public void aChatOpenedWithoutAConversationCloses() {
        // With no conversation extra the screen has nothing to load and is expected to be
        // finishing right after setup.
        assertTrue(open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)).get().isFinishing());
    }

    @Test
    public void aChatWhoseCallsAreRefusedStopsLoading() throws Exception {
        signIn("ava", "ava-pass-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("conversation", new Gson().fromJson(ConversationsFragmentTest.serverConversations().get(1), Conversation.class));
        // Expired after the intent is built, because building it reads the server list, and before
        // the screen opens, so every call the screen makes is refused.
        expireSession();
        ChatActivity chat = open(intent).get();
        waitFor(() -> chat.findViewById(R.id.chat_progressbar).getVisibility() == View.GONE);
        // the Pusher key and the upload credentials are refused too
        Thread.sleep(500);
        // Still zero rows after the late refusals have come back.
        messages(chat, 0);
    }

    @Test
    public void openingAnUnreadChatMarksItRead() throws Exception {
        signIn("ava", "ava-pass-1");
        // One unread conversation before the chat is opened.
        assertEquals(1, UserHelper.getCurrentUser().getUnread_conversations());
        ChatActivity chat = open(2).get();
        // Conversation 2 has 2 messages.
        messages(chat, 2);

        // Both the cached user's unread count and every server conversation's flag must reach
        // zero.
        waitFor(() -> UserHelper.getCurrentUser().getUnread_conversations() == 0);
        for (JsonElement c : ConversationsFragmentTest.serverConversations()) {
            assertEquals(0, c.getAsJsonObject().get("is_unread").getAsInt());
        }
    }

    @Test
    public void aMessageAnotherUserSendsShowsUpLiveButOwnEchoesDoNot() throws Exception {
        signIn("ava", "ava-pass-1");
        ChatActivity chat = open(1).get();
        RecyclerView list = messages(chat, 10);
        // Subscribes before the other member sends, since an event published before subscribing
        // would not be delivered.
        waitFor(() -> subscribed(chat));

        send("ben", "ben-pass-2", 1, "Are you free Friday?");
        // Pusher calls back on its own thread: the list may change only on the main thread
        Thread.sleep(500);
        // Still 10 here shows that the callback hasn't touched the adapter from its own thread.
        assertEquals(10, list.getAdapter().getItemCount());
        messages(chat, 11);
        assertEquals("Are you free Friday?", text(row(list, 10), R.id.chat_text));
        assertNotNull(row(list, 10).findViewById(R.id.chat_pic));

        type(chat, "Yes!");
        waitFor(() -> newestOnServer(1).get("body").getAsString().equals("Yes!"));
        send("ben", "ben-pass-2", 1, "Great.");
        // The typed "Yes!" becomes row 11 and "Great." row 12, for 13 rows. If the echo of the
        // typed "Yes!" came back over the live channel and were added, the count would be 14.
        waitFor(() -> list.getAdapter().getItemCount() >= 13 && text(row(list, list.getAdapter().getItemCount() - 1), R.id.chat_text).equals("Great."));
        assertEquals(13, list.getAdapter().getItemCount());

        // what arrived live is marked read
        waitFor(() -> ConversationsFragmentTest.serverConversations().get(0).getAsJsonObject().get("is_unread").getAsInt() == 0);

        // one that arrives once the session has expired shows too, though it can't be marked read
        expireSession();
        send("ben", "ben-pass-2", 1, "Still there?");
        // 13 earlier rows plus this one gives 14.
        messages(chat, 14);
        // Lets the refused mark-read call come back and its callback run on the main thread before
        // the test ends.
        Thread.sleep(500);
        waitFor(() -> true);
    }

    @Test
    public void aRecycledRowShowsAndOpensOnlyItsNewMessagesMedia() throws Exception {
        signIn("ava", "ava-pass-1");
        ChatActivity chat = open(1).get();
        // Starts from the 10-row first page, so the four added messages become rows 10 to 13.
        ChatRecyclerAdapter adapter = (ChatRecyclerAdapter) messages(chat, 10).getAdapter();
        Conversation ben = (Conversation) field(chat, "mConversation");
        // Row 10: a sent video with a thumbnail link and a video link.
        adapter.add(new Message(ben, 20, Message.VIDEO_MESSAGE_BODY, "http://127.0.0.1/t.jpg", 64, 64, "http://127.0.0.1/v.mp4"));
        // a picture whose upload gave no link
        adapter.add(new Message(ben, 21, Message.IMAGE_MESSAGE_BODY, null, 64, 64, Message.NO_VIDEO));
        // Rows 12 and 13 arrive as JSON, in the form a live push carries: first a video with both
        // links, then a picture with neither.
        adapter.loadNewMessage("{\"id\":22,\"sender_id\":2,\"body\":\"Attachment: Video\",\"image_url\":\"http://127.0.0.1/t.jpg\",\"video_url\":\"http://127.0.0.1/v.mp4\"}", 1);
        adapter.loadNewMessage("{\"id\":23,\"sender_id\":2,\"body\":\"Attachment: Image\"}", 1);

        // the sent and the received video's rows, scrolled away and rebound to the next picture
        for (int video : new int[] {10, 12}) {
            RecyclerView.ViewHolder row = Screens.holder(messages(chat, 14), video);
            adapter.onBindViewHolder(row, video + 1);
            // Nothing from the video may remain: no play icon and no leftover drawable.
            assertEquals(View.GONE, row.itemView.findViewById(R.id.chat_play_icon).getVisibility());
            assertNull(((ImageView) row.itemView.findViewById(R.id.chat_image_overlay)).getDrawable());
            row.itemView.performClick();
            row.itemView.findViewById(R.id.chat_image_overlay).performClick();
            // Both taps act on the newly bound message, which has no media to open, so the error
            // toast shows instead of the old video.
            assertEquals(chat.getString(R.string.error_content_loading), ShadowToast.getTextOfLatestToast());
        }
        // the sent video's row rebound to a text
        RecyclerView.ViewHolder row = Screens.holder(messages(chat, 14), 10);
        adapter.onBindViewHolder(row, 9);
        row.itemView.performClick();
        // Tapping the text row records no tapped message, so nothing from the video is kept.
        assertNull(field(chat, "mTappedMessage"));
    }

    /** Taps block and then the first dialog's button; answers the confirmation, if any, with its button. */
    private static void block(ChatActivity chat, int dialogButton, int confirmButton) {
        chat.findViewById(R.id.bt_block_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
        // 0 means no confirmation is expected; the dialog button constants used here are negative,
        // so they never clash with it.
        if (confirmButton != 0) {
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(chat.getString(R.string.confirm_block), message(confirm));
            confirm.getButton(confirmButton).performClick();
            // Waits for the dismissal so the next step starts with no dialog showing.
            waitFor(() -> !confirm.isShowing());
        }
    }

    @Test
    public void blockingAsksTwiceThenBlocksTheOtherMemberAndCloses() throws Exception {
        signIn("ava", "ava-pass-1");
        ChatActivity chat = open(1).get();
        messages(chat, 10);

        // Cancelling in the first dialog asks nothing further.
        block(chat, R.id.btn_dialog_cancel, 0);
        // Declining the confirmation leaves the chat open.
        block(chat, R.id.btn_dialog_block, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(chat.isFinishing());

        block(chat, R.id.btn_dialog_block, DialogInterface.BUTTON_POSITIVE);
        waitFor(chat::isFinishing);
        // User 2, the other member of conversation 1, is stored as blocked, and that conversation
        // disappears from the server list, leaving 1.
        assertEquals("[2]", Backend.storedUser("ava").getAsJsonArray("blocked").toString());
        assertEquals(1, ConversationsFragmentTest.serverConversations().size());
    }

    @Test
    public void blockingFromANewChatBlocksItsRecipient() throws Exception {
        signIn("ava", "ava-pass-1");
        // A chat that doesn't exist yet: only the recipient's user id and name are set, with no
        // conversation id.
        Conversation cleo = new Conversation();
        cleo.setUser_id(3);
        cleo.setDisplay_name("Cleo Martin");
        ChatActivity chat = open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("conversation", cleo).putExtra("newChat", true)).get();
        messages(chat, 0);

        block(chat, R.id.btn_dialog_block, DialogInterface.BUTTON_POSITIVE);
        waitFor(chat::isFinishing);
        // The block is recorded by the recipient's user id, 3, since there is no conversation to
        // take it from.
        assertEquals("[3]", Backend.storedUser("ava").getAsJsonArray("blocked").toString());
    }

    @Test
    public void tappingAReceivedPictureOrItsSenderOpensThem() throws Exception {
        signIn("ava", "ava-pass-1");
        ChatActivity chat = open(1).get();
        RecyclerView list = messages(chat, 10);
        // The sender tap below is made only once the members list has loaded.
        waitFor(() -> !((List<?>) field(chat, "chatMembers")).isEmpty());

        row(list, 6).findViewById(R.id.chat_image_overlay).performClick();
        Intent media = started(chat, LargeMediaActivity.class);
        assertEquals("http://127.0.0.1/images/uploads/label.jpg", media.getStringExtra("MEDIA_URL"));
        // The default of true makes this fail unless the extra is explicitly false.
        assertFalse(media.getBooleanExtra("IS_VIDEO", true));

        // Row 0 is a message from the other member.
        row(list, 0).findViewById(R.id.chat_pic).performClick();
        Intent profile = started(chat, ProfileActivity.class);
        assertEquals("Ben O.", ((User) profile.getSerializableExtra("user")).getDisplay_name());
        assertTrue(profile.getBooleanExtra("fromChat", false));
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedAndSent() throws Exception {
        signIn("ava", "ava-pass-1");
        ChatActivity chat = open(1).get();
        RecyclerView list = messages(chat, 10);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a video over the limit, not retaken, is not sent with the picture
        recordVideo(chat, chooseVideo(chat), 4000, new byte[] {1, 2, 3});

        chat.findViewById(R.id.add_attachment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_media_gallery).performClick();
        // The gallery button starts a pick for result, which the test answers below with a file.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(chat.getCacheDir(), "label.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 80 x 60 PNG in the cache directory is returned as the picked picture.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // the upload starts after two seconds
        messages(chat, 11);
        // The picture shows in a new local row before the upload finishes.
        assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.chat_image_container).getVisibility());
        waitFor(() -> newestOnServer(1).get("body").getAsString().equals("Attachment: Image"));
        JsonObject sent = newestOnServer(1);
        // The message reports the picture's original 80 x 60 size.
        assertEquals(80, sent.get("image_width").getAsInt());
        assertEquals(60, sent.get("image_height").getAsInt());
        // squared
        byte[] uploaded = s3(sent.get("image_url").getAsString());
        // The upload is cropped to the smaller side: min(80, 60) gives a width of 60 pixels.
        assertEquals(60, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
    }

    /** Takes a video of the given length through the chat's capture intent, as the camera app would. */
    private static void recordVideo(ChatActivity chat, Intent capture, int millis, byte[] video) throws IOException {
        // The chat chose where the camera writes, and the video bytes are written to that path.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), video);
        // The duration is registered with the media player for the content Uri, and below with the
        // metadata retriever for the file path, so either way of reading the length gives millis.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, output), new ShadowMediaPlayer.MediaInfo(millis, 0));
        DataSource file = DataSource.toDataSource(output.getPath());
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        // The frame time is in microseconds at the clip's middle; for example, 3000 ms gives
        // 1,500,000.
        ShadowMediaMetadataRetriever.addFrame(file, millis * 1000L / 2, Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888));
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /** Chooses a video in the chat's attachment dialog and confirms the length limit; gives the capture intent. */
    private static Intent chooseVideo(ChatActivity chat) {
        // Grants both permissions up front so no permission prompt interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Screens.camera(chat, MediaStore.ACTION_VIDEO_CAPTURE);

        chat.findViewById(R.id.add_attachment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_media_video).performClick();
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The limit is announced before the camera opens.
        assertEquals("Videos can be at most 3 seconds long.", message(limit));
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The capture may not start the moment the dialog is answered, so the test waits for it.
        waitFor(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The camera is given a duration limit of 3 seconds.
        assertEquals(3, capture.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        return capture;
    }

    @Test
    public void aVideoOverThreeSecondsIsRetakenThenUploadedWithItsThumbnailSentAndOpened() throws Exception {
        signIn("ava", "ava-pass-1");
        ChatActivity chat = open(1).get();
        RecyclerView list = messages(chat, 10);

        recordVideo(chat, chooseVideo(chat), 4000, new byte[] {1, 2, 3});
        waitFor(() -> chat.findViewById(android.support.design.R.id.snackbar_text) != null);
        // 4000 ms is over the limit, so a snackbar reports it and no row is added.
        assertEquals("Video exceeds duration", text(chat.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        assertEquals(10, list.getAdapter().getItemCount());

        // The snackbar's action starts a new capture, which is read from the next started
        // activity.
        chat.findViewById(android.support.design.R.id.snackbar_action).performClick();
        byte[] video = "three seconds of video".getBytes(StandardCharsets.UTF_8);
        // 3000 ms is exactly at the limit and is accepted.
        recordVideo(chat, shadowOf(chat).getNextStartedActivityForResult().intent, 3000, video);
        messages(chat, 11);
        assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.chat_play_icon).getVisibility());
        waitFor(() -> newestOnServer(1).get("body").getAsString().equals("Attachment: Video"));
        JsonObject sent = newestOnServer(1);
        // The uploaded video bytes match what the camera wrote.
        assertArrayEquals(video, s3(sent.get("video_url").getAsString()));
        byte[] thumbnail = s3(sent.get("image_url").getAsString());
        // The 96 x 64 frame is cropped to a square of its smaller side, 64.
        assertEquals(64, BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length).getWidth());

        // Tapping the row itself, not an overlay, opens the video.
        row(list, 10).performClick();
        Intent media = started(chat, LargeMediaActivity.class);
        assertEquals(sent.get("video_url").getAsString(), media.getStringExtra("MEDIA_URL"));
        assertTrue(media.getBooleanExtra("IS_VIDEO", false));
    }
}
