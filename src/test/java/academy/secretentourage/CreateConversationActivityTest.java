/*
 * Searches for users on the new-conversation screen and starts a first chat with one of them. The
 * search helper types into the search bar and presses the search key. It then advances the main
 * looper by the search delay instead of sleeping, and waits for the expected result count. Chats
 * opened here go through ChatActivityTest.open, so the same teardown closes them after each test.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.open;
import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.started;
import static academy.secretentourage.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.ChatActivity;
import academy.secretentourage.activities.CreateConversationActivity;
import academy.secretentourage.model.Conversation;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;

public class CreateConversationActivityTest extends AppTest {

    @After
    public void leaveChats() {
        ChatActivityTest.closeChats();
    }

    /** Types a query and presses the keyboard's search key; the search runs 1.8 s later. */
    private static RecyclerView search(CreateConversationActivity screen, String query, int count) {
        EditText bar = screen.findViewById(R.id.search_bar);
        bar.setText(query);
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Advances the looper clock by 1800 ms so the delayed search runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        RecyclerView results = screen.findViewById(R.id.create_conversation_recycler);
        waitFor(() -> results.getAdapter().getItemCount() == count);
        return results;
    }

    @Test
    public void aFoundUserCanBeSentAFirstMessage() throws Exception {
        signIn("ava", "ava-pass-1");
        CreateConversationActivity screen = open(CreateConversationActivity.class, null);
        RecyclerView results = search(screen, "cleo", 1);
        assertEquals("Cleo Martin", text(row(results, 0), R.id.user_name));

        row(results, 0).performClick();
        Intent started = started(screen, ChatActivity.class);
        // newChat marks a conversation that doesn't exist yet, and user 3 is its recipient.
        assertTrue(started.getBooleanExtra("newChat", false));
        assertEquals(3, ((Conversation) started.getSerializableExtra("conversation")).getUser_id());

        ChatActivity chat = ChatActivityTest.open(started).get();
        assertEquals("Cleo Martin", text(chat.findViewById(R.id.chat_toolbar), R.id.chat_title));
        ChatActivityTest.messages(chat, 0);
        ChatActivityTest.type(chat, "Hi Cleo, welcome!");
        // The sent message shows locally at once.
        assertEquals(1, chat.<RecyclerView>findViewById(R.id.chat_recyclerview).getAdapter().getItemCount());

        // The server creates the conversation on the first message, so the 2 earlier conversations
        // become 3, with the new one listed first.
        waitFor(() -> ConversationsFragmentTest.serverConversations().size() == 3);
        JsonObject opened = ConversationsFragmentTest.serverConversations().get(0).getAsJsonObject();
        assertEquals(3, opened.get("user_id").getAsInt());
        assertEquals("Hi Cleo, welcome!", opened.get("body").getAsString());
    }

    @Test
    public void aNewSearchTrimsItsQueryAndReplacesTheResults() throws Exception {
        signIn("ava", "ava-pass-1");
        CreateConversationActivity screen = open(CreateConversationActivity.class, null);
        search(screen, "ben", 1);

        // Leading and trailing spaces are dropped, and the earlier result is replaced rather than
        // added to, so there is still 1 row.
        RecyclerView results = search(screen, "  Dan  ", 1);
        assertEquals("Dan Rivera", text(row(results, 0), R.id.user_name));
    }

    @Test
    public void aSearchPressedTwiceShowsItsUsersOnceAndARefusedOneStopsLoading() throws Exception {
        signIn("ava", "ava-pass-1");
        CreateConversationActivity screen = open(CreateConversationActivity.class, null);
        // Presses search once while the bar is still empty; together with the press inside search,
        // the key is pressed twice.
        screen.<EditText>findViewById(R.id.search_bar).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search(screen, "dan", 1);
        // Lets a late duplicate answer arrive and run before counting again.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(1, results.getAdapter().getItemCount());

        expireSession();
        // With the session expired the search gives 0 rows, and the loader must still hide.
        search(screen, "ben", 0);
        waitFor(() -> screen.findViewById(R.id.loader).getVisibility() == View.GONE);
    }
}
