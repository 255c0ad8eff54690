/*
 * Opens the inbox from the home screen's features button and checks the conversation list against
 * the server. It covers order and unread markers, opening a chat or the new-conversation screen,
 * selecting rows by long press and deleting them, pull to refresh, and hiding the loader when the
 * list call is refused. The home and list fields are set by openInbox, which every test except the
 * refusal one calls first. serverConversations reads the server's view through the app's signed-in
 * API client and is also used by the chat tests.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.home;
import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.started;
import static academy.secretentourage.Screens.text;
import static org.junit.Assert.assertEquals;

import academy.secretentourage.activities.ChatActivity;
import academy.secretentourage.activities.CreateConversationActivity;
import academy.secretentourage.activities.HomeActivity;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.Conversation;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.Test;

public class ConversationsFragmentTest extends AppTest {

    private HomeActivity home;
    private RecyclerView list;

    /** Signs in as ava and opens the inbox from the features screen, waiting for count rows. */
    private void openInbox(int count) throws Exception {
        home = home();
        home.findViewById(R.id.features_inbox_btn).performClick();
        // The fragment's views exist only after the button has shown it, so the recycler is looked
        // up after this wait.
        waitFor(() -> home.findViewById(R.id.conversations_recycler) != null);
        list = home.findViewById(R.id.conversations_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == count);
    }

    /** The signed-in user's conversations as the server lists them. */
    static JsonArray serverConversations() {
        try {
            // Only page 0 is read.
            return ApiClient.getClient().getConversations(0).execute().body().getAsJsonObject().getAsJsonArray("conversations");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void theInboxListsOpensStartsAndDeletesConversations() throws Exception {
        openInbox(2);

        // newest first: dan's unread reply, then the conversation with ben
        View dan = row(list, 0);
        assertEquals("Dan Rivera", text(dan, R.id.conversation_name));
        assertEquals("Start with the numbers: rent minus all costs. Happy to review one.", text(dan, R.id.conversation_last_message));
        assertEquals(View.VISIBLE, dan.findViewById(R.id.message_unread).getVisibility());
        View ben = row(list, 1);
        assertEquals("Ben O.", text(ben, R.id.conversation_name));
        assertEquals(View.INVISIBLE, ben.findViewById(R.id.message_unread).getVisibility());

        ben.performClick();
        // The tapped row's conversation, id 1, is passed to the chat.
        assertEquals(1, ((Conversation) started(home, ChatActivity.class).getSerializableExtra("conversation")).getId());

        home.findViewById(R.id.conversations_new_btn).performClick();
        started(home, CreateConversationActivity.class);

        View delete = home.findViewById(R.id.conversations_delete_btn);
        // The delete button appears only while a row is selected.
        assertEquals(View.GONE, delete.getVisibility());
        dan.performLongClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The row leaves the list at once, but the server catches up later, so its count is waited
        // for.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ben O.", text(row(list, 0), R.id.conversation_name));
        waitFor(() -> serverConversations().size() == 1);
        assertEquals(1, serverConversations().get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void aRefusedListStopsLoading() throws Exception {
        home = home();
        // Expired after home is open but before the inbox loads.
        expireSession();
        home.findViewById(R.id.features_inbox_btn).performClick();
        waitFor(() -> home.findViewById(R.id.conversations_recycler) != null);
        waitFor(() -> home.findViewById(R.id.loader).getVisibility() == View.GONE);
    }

    @Test
    public void aSecondLongPressUnselectsAndOnlySelectedRowsAreDeleted() throws Exception {
        openInbox(2);
        View delete = home.findViewById(R.id.conversations_delete_btn);

        row(list, 0).performLongClick();
        // A second long press on the same row unselects it, so the button hides again.
        row(list, 0).performLongClick();
        assertEquals(View.GONE, delete.getVisibility());

        row(list, 1).performLongClick();
        delete.performClick();

        // Only the selected row was deleted, so conversation 2 remains.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Dan Rivera", text(row(list, 0), R.id.conversation_name));
        waitFor(() -> serverConversations().size() == 1);
        assertEquals(2, serverConversations().get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void pullToRefreshShowsWhatChangedOnTheServer() throws Exception {
        openInbox(2);
        ChatActivityTest.send("ben", "ben-pass-2", 1, "New logo draft attached.");

        SwipeRefreshLayout refresh = home.findViewById(R.id.conversations_refresh);
        // Calling onRefresh directly doesn't start the indicator the way a swipe does, so it is
        // set here, and its clearing marks the reload as done.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager()
                .findFragmentByTag("CONVERSATIONS_FRAGMENT")).onRefresh();
        waitFor(() -> !refresh.isRefreshing());

        View ben = row(list, 0);
        // The conversation that got the new message moves to the top, shows that message and is
        // flagged unread.
        assertEquals("New logo draft attached.", text(ben, R.id.conversation_last_message));
        assertEquals(View.VISIBLE, ben.findViewById(R.id.message_unread).getVisibility());
    }
}
