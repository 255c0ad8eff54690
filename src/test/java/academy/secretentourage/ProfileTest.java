/*
 * Checks the profile screens, both the user's own tab and another member's activity, against the
 * test backend. loaded() waits for the skills and interests section to appear. tags() reads what
 * that section shows, so each case compares one joined string. The tests cover what each button
 * starts (tag search, editing, dial, email, chat, social apps with a web fallback), the confirm
 * dialog before logout, leaving the profile before its tags arrive, the texts shown for empty tag
 * lists, and how the round picture view measures.
 */
package academy.secretentourage;

import static academy.secretentourage.Screens.holder;
import static academy.secretentourage.Screens.open;
import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.started;
import static academy.secretentourage.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.CategoryActivity;
import academy.secretentourage.activities.ChatActivity;
import academy.secretentourage.activities.EditProfileActivity;
import academy.secretentourage.activities.HomeActivity;
import academy.secretentourage.activities.ProfileActivity;
import academy.secretentourage.activities.SignInActivity;
import academy.secretentourage.fragments.FeaturesFragment;
import academy.secretentourage.model.Conversation;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.UserHelper;
import academy.secretentourage.views.CircularImageView;
import academy.secretentourage.views.MessageReceivedViewHolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTest {

    /** Waits until the profile shown in the activity has its skills and interests. */
    private static <T extends Activity> T loaded(T activity) {
        // The container's visibility is the signal. The method returns the same activity so calls
        // can be chained.
        waitFor(() -> activity.findViewById(R.id.bottom_content_container).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view with that id.
     */
    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The texts of the tags in a skills or interests container. */
    static String tags(Activity activity, int container) {
        ViewGroup tags = activity.findViewById(container);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // a tag layout holds its text; an empty list shows one plain text instead
            View tag = tags.getChildAt(i).findViewById(R.id.profile_tag_tv);
            // Two tags give "Copywriting, Sales", and an empty container gives an empty string. A
            // child that has no tag text and is not itself a TextView fails the cast.
            texts.append(i > 0 ? ", " : "").append(((TextView) (tag != null ? tag : tags.getChildAt(i))).getText());
        }
        return texts.toString();
    }

    static ActivityController<HomeActivity> ownProfile() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The tab must be clicked before waiting, since the tag section only appears once the
        // profile fragment is shown and loaded.
        home.get().findViewById(R.id.tab_profile).performClick();
        loaded(home.get());
        return home;
    }

    @Test
    public void theOwnProfileShowsTheUserAndLeadsToTagsEditingAndLogOut() throws Exception {
        signIn("ava", "ava-pass-1");
        HomeActivity home = ownProfile().get();

        assertEquals("Ava Turner", text(home, R.id.profile_display_name));
        assertEquals("California, United States", text(home, R.id.profile_location));
        assertEquals("Building an online store for handmade goods.", text(home, R.id.profile_bio));
        assertEquals("Copywriting, Sales", tags(home, R.id.skills_container));
        assertEquals("Marketing, E-commerce", tags(home, R.id.interests_container));
        // The message button is hidden on one's own profile. Of the contact buttons, phone shows
        // and snapchat does not for this account.
        assertEquals(View.GONE, shown(home, R.id.profile_btn_message));
        assertEquals(View.VISIBLE, shown(home, R.id.profile_phone_btn));
        assertEquals(View.GONE, shown(home, R.id.profile_snapchat_btn));

        ((ViewGroup) home.findViewById(R.id.skills_container)).getChildAt(1).findViewById(R.id.profile_tag_tv).performClick();
        assertEquals("Sales", started(home, CategoryActivity.class).getStringExtra("tag"));
        home.findViewById(R.id.profile_btn_edit).performClick();
        started(home, EditProfileActivity.class);
        home.findViewById(R.id.profile_phone_btn).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the dialer, so the call itself is left to the user.
        assertEquals("tel:555-0101", dial.getDataString());

        home.findViewById(R.id.profile_btn_logout).performClick();
        Dialog logout = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves the user signed in; the button is tapped again to
        // take the confirming path.
        logout.findViewById(R.id.bt_cancel).performClick();
        assertFalse(logout.isShowing());
        home.findViewById(R.id.profile_btn_logout).performClick();
        logout.findViewById(R.id.bt_confirm_logout).performClick();
        // Confirming starts sign-in, finishes home and clears the stored session.
        started(home, SignInActivity.class);
        assertTrue(home.isFinishing());
        assertNull(UserHelper.getCurrentUser().getSession());
    }

    @Test
    public void leavingTheProfileBeforeItsTagsArriveIsSafe() throws Exception {
        // cleo has no skills or interests, which the profile says in new texts
        signIn("cleo", "cleo-pass-3");
        HomeActivity home = open(HomeActivity.class, null);
        home.findViewById(R.id.tab_profile).performClick();
        // Runs the tab switches at once, so the profile fragment is gone before its tag request
        // can answer.
        home.getSupportFragmentManager().executePendingTransactions();
        home.findViewById(R.id.tab_featured).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // Gives the tag response time to arrive after the fragment is gone. The test passes if
        // nothing fails then and the featured screen is the one shown.
        Thread.sleep(300);
        waitFor(() -> true);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeaturesFragment);
    }

    @Test
    public void aRoundPictureOfWrappedSizeTakesTheRoomItIsGivenAndKeepsIt() {
        CircularImageView picture = new CircularImageView(RuntimeEnvironment.getApplication());
        // AT_MOST 96 offers up to 96 px, and the view takes all of that width.
        int atMost = View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.AT_MOST);
        picture.measure(atMost, atMost);
        assertEquals(96, picture.getMeasuredWidth());
        int height = picture.getMeasuredHeight();
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Two passes with no limit must keep the width and height from the bounded pass. Measuring
        // twice checks that the result stays the same from one pass to the next.
        picture.measure(unspecified, unspecified);
        picture.measure(unspecified, unspecified);
        assertEquals(96, picture.getMeasuredWidth());
        assertEquals(height, picture.getMeasuredHeight());
    }

    /** Searches members by a tag, as a tag tap does, and opens the first member's profile. */
    private static ProfileActivity memberProfile(String tag) {
        // The tag extra is what a tag tap puts in, and the search runs when the activity opens.
        CategoryActivity search = open(CategoryActivity.class, new Intent().putExtra("tag", tag));
        RecyclerView results = search.findViewById(R.id.category_activity_recycler);
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        // Row 1 of the results holds a horizontal list of members, and its first entry is tapped.
        RecyclerView members = row(results, 1).findViewById(R.id.horizontal_recycler);
        row(members, 0).performClick();
        // The profile is opened from the intent the search actually started, then waited on until
        // its tags show.
        return loaded(open(ProfileActivity.class, started(search, ProfileActivity.class)));
    }

    @Test
    public void aMemberRowOpensTheirProfileWithMessageAndContactButtons() throws Exception {
        signIn("ava", "ava-pass-1");
        ProfileActivity profile = memberProfile("web design");
        assertEquals("Ben O.", text(profile, R.id.profile_display_name));
        assertEquals("Web Design, Video Editing", tags(profile, R.id.skills_container));
        // Another member's profile hides editing, and for this member the phone button too.
        assertEquals(View.GONE, shown(profile, R.id.profile_btn_edit));
        assertEquals(View.GONE, shown(profile, R.id.profile_phone_btn));
        profile.findViewById(R.id.profile_email_btn).performClick();
        Intent email = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:ben@example.com", email.getDataString());
        profile.findViewById(R.id.profile_snapchat_btn).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Snapchat is reached through a chooser whose inner intent is bound to that app's package.
        assertEquals("com.snapchat.android", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        profile.findViewById(R.id.profile_btn_message).performClick();
        Intent chat = started(profile, ChatActivity.class);
        Conversation conversation = (Conversation) chat.getSerializableExtra("conversation");
        assertEquals(2, conversation.getUser_id());
        assertEquals("Ben O.", conversation.getDisplay_name());
        // The message button builds a Conversation from the member's id and name and flags it with
        // newChat.
        assertTrue(chat.getBooleanExtra("newChat", false));
    }

    @Test
    public void aChatAvatarOpensTheProfileWithoutAMessageButton() throws Exception {
        signIn("ava", "ava-pass-1");
        // A conversation with just an id, the member's id and their name is enough for the chat
        // screen to load its messages.
        Conversation withBen = new Conversation();
        withBen.setId(1);
        withBen.setUser_id(2);
        withBen.setDisplay_name("Ben O.");
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("conversation", withBen));
        RecyclerView messages = chat.findViewById(R.id.chat_recyclerview);
        waitFor(() -> messages.getAdapter().getItemCount() > 0);
        // the oldest message of the page is Ben's
        View avatar = ((MessageReceivedViewHolder) holder(messages, 0)).itemView.findViewById(R.id.chat_pic);
        // the chat's members arrive apart from its messages: a tap before them opens no one
        Intent[] opened = new Intent[1];
        // The one-element array carries the intent out of the lambda, which can capture only
        // effectively final locals. The loop taps again until the opened profile is the member
        // with id 2.
        waitFor(() -> {
            avatar.performClick();
            opened[0] = started(chat, ProfileActivity.class);
            return ((User) opened[0].getSerializableExtra("user")).getId() == 2;
        });

        // fromChat goes with the intent, and the profile opened this way keeps its message button
        // hidden.
        assertTrue(opened[0].getBooleanExtra("fromChat", false));
        ProfileActivity profile = loaded(open(ProfileActivity.class, opened[0]));
        assertEquals("Ben O.", text(profile, R.id.profile_display_name));
        assertEquals(View.GONE, shown(profile, R.id.profile_btn_message));
        assertEquals(View.GONE, shown(profile, R.id.profile_btn_edit));
    }

    @Test
    public void socialButtonsOpenTheAppWhenInstalledAndTheWebOtherwise() throws Exception {
        signIn("ava", "ava-pass-1");
        HomeActivity home = ownProfile().get();
        // With no app installed, the button opens the web address.
        home.findViewById(R.id.profile_facebook_btn).performClick();
        assertEquals("https://www.facebook.com/ava.example", shadowOf(home).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = true;
        // Installing an enabled package of that name is enough for the button to switch to the
        // app's own link form, which wraps the same web address.
        shadowOf(home.getPackageManager()).installPackage(facebook);
        home.findViewById(R.id.profile_facebook_btn).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/ava.example",
                shadowOf(home).getNextStartedActivity().getDataString());

        // as on a device, an intent that no app answers is refused; a browser answers the web address
        shadowOf(home.getApplication()).checkActivities(true);
        // Only the web intent resolves here, so the button's app intent finds no activity and it
        // falls back to the web.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/ava.builds"));
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        home.findViewById(R.id.profile_instagram_btn).performClick();
        assertTrue(web.filterEquals(shadowOf(home).getNextStartedActivity()));
        // Once the app-bound intent resolves too, the button prefers it. filterEquals compares
        // action, data and package, so the exact intent is checked.
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/ava.builds")).setPackage("com.instagram.android");
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(app, new ResolveInfo());
        home.findViewById(R.id.profile_instagram_btn).performClick();
        assertTrue(app.filterEquals(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void aProfileWithoutContactsOrTagsSaysSo() throws Exception {
        signIn("ava", "ava-pass-1");
        // This tag search finds the account with no skills, interests or contacts.
        ProfileActivity profile = memberProfile("cleo");

        assertEquals("Cleo Martin", text(profile, R.id.profile_display_name));
        // Each empty list shows its own message string in place of tags, and tags() reads it as
        // one text.
        assertEquals(profile.getString(R.string.no_skills), tags(profile, R.id.skills_container));
        assertEquals(profile.getString(R.string.no_interests), tags(profile, R.id.interests_container));
        // All five contact buttons are hidden when the member has none of them set.
        for (int button : new int[] {R.id.profile_phone_btn, R.id.profile_email_btn, R.id.profile_facebook_btn,
                R.id.profile_instagram_btn, R.id.profile_snapchat_btn}) {
            assertEquals(View.GONE, shown(profile, button));
        }
    }
}
