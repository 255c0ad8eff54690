/*
 * Robolectric tests that drive the profile editor from start to finish and check both the screens
 * and the user record that Backend.storedUser returns. Each test signs in, opens
 * EditProfileActivity either directly or from the home profile, and changes text fields, the
 * picture, the location, the skills or the interests. It then saves, or fails to save, and checks
 * the result. The helpers edit, type and save wrap opening, typing and saving, each with its wait.
 * pictureDialog, picture and pick stand in for the camera and the gallery, and open, choose,
 * properties, checked and tap drive the location and property picker screens. When a test starts
 * one of those screens, the editor is paused and stopped like a covered screen, then restarted and
 * resumed to show what came back.
 */
package academy.secretentourage;

import static academy.secretentourage.ProfileTest.ownProfile;
import static academy.secretentourage.ProfileTest.shown;
import static academy.secretentourage.ProfileTest.tags;
import static academy.secretentourage.Screens.message;
import static academy.secretentourage.Screens.row;
import static academy.secretentourage.Screens.s3;
import static academy.secretentourage.Screens.started;
import static academy.secretentourage.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import academy.secretentourage.activities.EditLocationActivity;
import academy.secretentourage.activities.EditProfileActivity;
import academy.secretentourage.activities.HomeActivity;
import academy.secretentourage.activities.ViewAllUserProperty;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.utils.UserHelper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * signIn, expireSession and waitFor are not declared or imported here, so they come through
 * AppTest, which every test below relies on.
 */
public class EditProfileTest extends AppTest {

    /** Opens the profile editor and waits until it shows the account loaded from the server. */
    private static ActivityController<EditProfileActivity> edit(Intent intent) {
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class, intent).setup();
        // Waiting for save_progress to turn GONE is what makes the loaded account visible: setup()
        // alone does not wait for the account request, and reading the inputs earlier would not
        // see the server's values.
        waitFor(() -> controller.get().findViewById(R.id.save_progress).getVisibility() == View.GONE);
        return controller;
    }

    /**
     * Replaces the field's whole text, so an empty string clears it, as the phone step of the
     * first test does.
     */
    private static void type(EditProfileActivity edit, int field, String text) {
        ((EditText) edit.findViewById(field)).setText(text);
    }

    private static void save(EditProfileActivity edit) {
        edit.findViewById(R.id.profile_btn_save).performClick();
        // The editor finishes itself only after the save goes through, so waiting on isFinishing
        // lets the request complete and also shows that it succeeded. Tests that expect a refused
        // or invalid save click the button directly instead of calling this.
        waitFor(edit::isFinishing);
    }

    @After
    public void quickSpinners() {
        // open() turns on real spinner selection for the location screen, so clearing the property
        // after every test keeps that setting from carrying over into the next one.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void savingFromTheProfileStoresTheChangesAndShowsThem() throws Exception {
        signIn("ava", "ava-pass-1");
        // The editor is reached from the home profile's edit button, so the intent it gets is the
        // one home really starts. Home is then paused and stopped like a covered screen, and
        // restarting it later shows the saved values.
        ActivityController<HomeActivity> home = ownProfile();
        home.get().findViewById(R.id.profile_btn_edit).performClick();
        ActivityController<EditProfileActivity> controller = edit(started(home.get(), EditProfileActivity.class));
        home.pause().stop();
        EditProfileActivity edit = controller.get();
        assertEquals("Ava Turner", text(edit, R.id.input_name));
        assertEquals("California, United States", text(edit, R.id.input_location));
        assertEquals("Copywriting, Sales", tags(edit, R.id.skills_container));

        type(edit, R.id.input_bio, "Candles, soap and more.");
        // An emptied phone is stored as an empty string, not dropped, and back on the profile it
        // hides the phone button while the email button stays.
        type(edit, R.id.input_phone, "");
        ((SwitchCompat) edit.findViewById(R.id.switch_private)).setChecked(true);
        save(edit);
        controller.pause().stop().destroy();
        JsonObject stored = Backend.storedUser("ava");
        assertEquals("Candles, soap and more.", stored.get("bio").getAsString());
        assertEquals("", stored.get("phone_number").getAsString());
        assertEquals(1, stored.get("is_private").getAsInt());
        // Fields the test never touched still go out with the save: the two skills as their ids
        // [1,3], and the country split off from the shown "California, United States".
        assertEquals("[1,3]", stored.get("skills").toString());
        assertEquals("United States", stored.get("country").getAsString());
        // A successful save shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());

        // back on the profile, a cleared field loses its button
        home.restart().resume();
        assertEquals("Candles, soap and more.", text(home.get(), R.id.profile_bio));
        assertEquals(View.GONE, shown(home.get(), R.id.profile_phone_btn));
        assertEquals(View.VISIBLE, shown(home.get(), R.id.profile_email_btn));
    }

    @Test
    public void aMissingNameOrAWrongEmailIsNotSent() throws Exception {
        signIn("ava", "ava-pass-1");
        EditProfileActivity edit = edit(new Intent()).get();
        // Both pairs fail the form check: an empty name with a good email, then a name with an
        // email that has nothing after the @. Each try must show the missing-information dialog,
        // which is dismissed before the next try.
        for (String[] nameAndEmail : new String[][] {{"", "ava@example.com"}, {"Ava", "ava@"}}) {
            type(edit, R.id.input_name, nameAndEmail[0]);
            type(edit, R.id.input_email, nameAndEmail[1]);
            edit.findViewById(R.id.profile_btn_save).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(edit.getString(R.string.edit_profile_missing_information), message(dialog));
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> !dialog.isShowing());
        }
        // A failed check sends nothing, so there is no event to wait for; the sleep and the final
        // waitFor let any pending work run before checking that the editor stayed open and the
        // stored name did not change.
        Thread.sleep(300);
        waitFor(() -> true);
        assertFalse(edit.isFinishing());
        assertEquals("Ava Turner", Backend.storedUser("ava").get("display_name").getAsString());
    }

    @Test
    public void aRefusedSaveKeepsTheScreenAndLeavingSaysNotSaved() throws Exception {
        signIn("ava", "ava-pass-1");
        ActivityController<EditProfileActivity> controller = edit(new Intent());
        EditProfileActivity edit = controller.get();
        type(edit, R.id.input_bio, "Changed");
        // the session ends on the server, which then refuses the save
        ApiClient.getClient().logout().execute();
        // The logout has ended the session on the server while the app still holds it, so this
        // save is refused.
        edit.findViewById(R.id.profile_btn_save).performClick();
        // A refused save gives no finish to wait for, so the test sleeps and lets pending work run
        // before checking that the screen is still open.
        Thread.sleep(500);
        waitFor(() -> true);
        assertFalse(edit.isFinishing());

        // The toolbar home arrow leaves without saving. Once the editor is torn down, the latest
        // toast is the not-saved message and the server still holds the old bio.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(edit.getString(R.string.changes_not_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Building an online store for handmade goods.", Backend.storedUser("ava").get("bio").getAsString());
    }

    @Test
    public void anEndedSessionLeavesTheEditorOpenWithoutTheLoader() throws Exception {
        signIn("ava", "ava-pass-1");
        // With the session expired before the editor opens, both load requests are refused. The
        // editor stays open, and the current user keeps the session that expireSession left
        // instead of losing it.
        expireSession();
        // the account and the upload settings are refused
        EditProfileActivity edit = edit(new Intent()).get();
        Thread.sleep(300);
        waitFor(() -> true);
        assertFalse(edit.isFinishing());
        assertEquals("session=expired", UserHelper.getCurrentUser().getSession());
    }

    @Test
    public void aNewUserIsSentToSetUpTheProfileFirst() throws Exception {
        signIn("cleo", "cleo-pass-3");
        HomeActivity home = Screens.open(HomeActivity.class, null);
        Intent[] started = new Intent[1];
        // cleo has not finished the initial setup, so home starts the editor by itself. The
        // one-element array lets the lambda hand the started intent back out, and the loop runs
        // until one appears.
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertTrue(started[0].getBooleanExtra(EditProfileActivity.EXTRA_INITIAL_SETUP, false));

        EditProfileActivity edit = edit(started[0]).get();
        // In setup mode the editor opens with a welcome dialog that cannot be cancelled. Once the
        // dialog is dismissed, the editor shows the initial title and has no up arrow, so the only
        // way on is to save.
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.se_initial_profile_dialog_text), message(welcome));
        assertFalse(shadowOf(welcome).isCancelable());
        ((AlertDialog) welcome).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !welcome.isShowing());
        assertEquals(edit.getString(R.string.edit_profile_title_initial), text(edit, R.id.edit_profile_toolbar_title));
        // Masking the display options with DISPLAY_HOME_AS_UP keeps just the up-arrow bit, and 0
        // means the arrow is off.
        assertEquals(0, edit.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        type(edit, R.id.input_email, "cleo@example.com");
        // A setup-mode save also marks the initial setup complete on the server, next to the typed
        // email.
        save(edit);
        assertEquals(1, Backend.storedUser("cleo").get("initial_profile_setup_complete").getAsInt());
        assertEquals("cleo@example.com", Backend.storedUser("cleo").get("display_email").getAsString());
    }

    /**
     * Tapping the picture opens the chooser dialog. Whichever button is then clicked must also
     * close the dialog, which the assertion checks for every caller.
     */
    private static void pictureDialog(EditProfileActivity edit, int button) {
        edit.findViewById(R.id.edit_profile_imageview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Writes a JPEG of the size, as a camera or a gallery would hold it. */
    private static void picture(File file, int width, int height) throws Exception {
        // A new BufferedImage starts zero-filled, so the picture is plain black; only its width
        // and height matter to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    private static String uploadedUrl() {
        // The upload runs in the background. The current user's image URL switching to the
        // Screens.S3 prefix marks it done, and that URL is returned.
        waitFor(() -> UserHelper.getCurrentUser().getProfile_image_url().startsWith(Screens.S3));
        return UserHelper.getCurrentUser().getProfile_image_url();
    }

    @Test
    public void aTakenPictureIsUploadedAndRemovingItClearsIt() throws Exception {
        signIn("ava", "ava-pass-1");
        EditProfileActivity edit = edit(new Intent()).get();
        // With CAMERA granted up front, the take-photo button goes straight to a capture intent
        // instead of asking for the permission.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Screens.camera(edit, MediaStore.ACTION_IMAGE_CAPTURE);

        pictureDialog(edit, R.id.bt_take_photo);
        ShadowActivity.IntentForResult capture = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The editor names the file the camera should write through EXTRA_OUTPUT. Writing a 40 by
        // 30 JPEG there plays the camera's part, which is why the result carries no data intent.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()), 40, 30);
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null);
        uploadedUrl();

        // Removing the picture empties the current user's URL right away, and the following save
        // stores that empty URL on the server.
        pictureDialog(edit, R.id.bt_remove_image);
        assertEquals("", UserHelper.getCurrentUser().getProfile_image_url());
        save(edit);
        assertEquals("", Backend.storedUser("ava").get("profile_image_url").getAsString());
    }

    /** Picks a picture of the size from the gallery, with the storage permission granted. */
    private static void pick(EditProfileActivity edit, int width, int height) throws Exception {
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pictureDialog(edit, R.id.bt_upload_photo);
        // The gallery request must be ACTION_PICK for any image type. The result hands back the
        // written file's URI as its data, as a gallery app would.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        File picked = new File(edit.getFilesDir(), "picked.jpg");
        picture(picked, width, height);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /**
     * A 60 by 40 pick is stored as 40 by 40: the square takes the shorter side. The first two
     * stored bytes, 0xFF and 0xD8, are the JPEG start-of-image marker, so the upload is a JPEG.
     */
    @Test
    public void aPickedPictureIsSquaredStoredAndKept() throws Exception {
        signIn("ava", "ava-pass-1");
        EditProfileActivity edit = edit(new Intent()).get();
        pick(edit, 60, 40);
        String url = uploadedUrl();

        byte[] stored = s3(url);
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        BufferedImage square = ImageIO.read(new ByteArrayInputStream(stored));
        assertEquals(40, square.getWidth());
        assertEquals(40, square.getHeight());
        // The save sends the URL the upload produced, not the one the account had before.
        save(edit);
        assertEquals(url, Backend.storedUser("ava").get("profile_image_url").getAsString());
    }

    /**
     * Here the save is clicked without waiting for the upload, and the uploaded URL is read only
     * afterwards. The stored URL still matches it, so the save carries the new picture rather than
     * the old one.
     */
    @Test
    public void aSaveRightAfterAPickSendsTheNewPicture() throws Exception {
        signIn("ava", "ava-pass-1");
        EditProfileActivity edit = edit(new Intent()).get();
        pick(edit, 60, 40);
        save(edit);
        assertEquals(uploadedUrl(), Backend.storedUser("ava").get("profile_image_url").getAsString());
    }

    @Test
    public void aFailedUploadKeepsThePicture() throws Exception {
        signIn("ava", "ava-pass-1");
        EditProfileActivity edit = edit(new Intent()).get();
        // The current endpoint is kept so that the finally block can put it back. Pointing
        // s3.endpoint at the API host makes the upload fail, and restoring it even when the test
        // fails keeps the next tests on the endpoint they expect.
        String s3 = System.getProperty("s3.endpoint");
        // the backend is no S3: it answers the upload with an error
        System.setProperty("s3.endpoint", System.getProperty("api.url").replace("/api/", ""));
        try {
            pick(edit, 60, 40);
            // the upload starts two seconds after the pick
            Thread.sleep(4000);
            waitFor(() -> true);
        } finally {
            System.setProperty("s3.endpoint", s3);
        }
        // After the failed upload, the current user still has the picture URL from before the
        // pick.
        assertEquals("http://127.0.0.1/images/users/ava.png", UserHelper.getCurrentUser().getProfile_image_url());
    }

    /**
     * For the camera and then for storage, the first tap asks for exactly the listed permissions,
     * and denying them starts no activity. The second tap does not ask again but shows the
     * matching explanation dialog, so the last request is still the first one.
     */
    @Test
    public void refusedPermissionsAreAskedOnceThenExplained() throws Exception {
        signIn("ava", "ava-pass-1");
        EditProfileActivity edit = edit(new Intent()).get();
        String[][] asked = {{Manifest.permission.CAMERA},
                {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}};
        int[] buttons = {R.id.bt_take_photo, R.id.bt_upload_photo};
        int[] explanations = {R.string.camera_permission_unavailable, R.string.storage_permission_unavaible};
        for (int i = 0; i < 2; i++) {
            pictureDialog(edit, buttons[i]);
            ShadowActivity.PermissionsRequest request = shadowOf(edit).getLastRequestedPermission();
            assertArrayEquals(asked[i], request.requestedPermissions);
            // Clearing the started activities first means the null check below sees only what the
            // denial itself started.
            shadowOf(edit).clearNextStartedActivities();
            edit.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(edit).getNextStartedActivity());

            pictureDialog(edit, buttons[i]);
            assertEquals(edit.getString(explanations[i]), message(ShadowDialog.getLatestDialog()));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(request, shadowOf(edit).getLastRequestedPermission());
        }
    }

    /** Taps the editor's view that leads to another screen, and shows that screen in its place. */
    private static <T extends Activity> T open(ActivityController<EditProfileActivity> controller, int view, Class<T> screen) {
        controller.get().findViewById(view).performClick();
        // spinners select on layout, as on a device, not at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // started returns the intent the tap started, and Screens.open brings that screen up with
        // it. The editor is then paused and stopped because it is now covered.
        T opened = Screens.open(screen, started(controller.get(), screen));
        controller.pause().stop();
        waitFor(() -> true);
        return opened;
    }

    /** Picks the spinner's entry shown as the text. */
    private static void choose(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(text)) {
                spinner.setSelection(i);
                // Letting pending work run after the selection means views that react to it, such
                // as the state list following the country, are up to date before the caller reads
                // them.
                waitFor(() -> true);
                return;
            }
        }
        // Failing here names the missing entry, instead of letting a later assertion fail on some
        // other value.
        throw new AssertionError(text + " is not offered");
    }

    /**
     * The location screen opens on the saved country and state. After choosing Canada and Quebec
     * and tapping done, the restarted editor shows "Quebec, Canada" with the state first, and the
     * save stores the two as separate fields.
     */
    @Test
    public void aPickedLocationIsKeptAndSaved() throws Exception {
        signIn("ava", "ava-pass-1");
        ActivityController<EditProfileActivity> controller = edit(new Intent());
        EditProfileActivity edit = controller.get();
        EditLocationActivity location = open(controller, R.id.input_location, EditLocationActivity.class);
        Spinner countries = location.findViewById(R.id.spinner_country);
        Spinner states = location.findViewById(R.id.spinner_state);
        assertEquals("United States", countries.getSelectedItem().toString());
        assertEquals("California", states.getSelectedItem());

        choose(countries, "Canada");
        choose(states, "Quebec");
        location.findViewById(R.id.btn_done).performClick();
        assertTrue(location.isFinishing());
        controller.restart().resume();
        assertEquals("Quebec, Canada", text(edit, R.id.input_location));
        save(edit);
        assertEquals("Canada", Backend.storedUser("ava").get("country").getAsString());
        assertEquals("Quebec", Backend.storedUser("ava").get("state").getAsString());
    }

    /**
     * Each of the four countries fills the state spinner with the listed first entry. Goa is then
     * picked from India's list, the last one loaded. Switching to France leaves a single entry,
     * and done stores France with a null state, so the earlier Goa pick is dropped.
     */
    @Test
    public void fourCountriesOfferTheirStatesAndOthersNone() throws Exception {
        signIn("ava", "ava-pass-1");
        EditLocationActivity location = open(edit(new Intent()), R.id.input_location, EditLocationActivity.class);
        Spinner countries = location.findViewById(R.id.spinner_country);
        Spinner states = location.findViewById(R.id.spinner_state);
        String[][] firstStates = {{"United States", "Alabama"}, {"Canada", "Alberta"}, {"China", "Anhui"},
                {"India", "Andaman and Nicobar Islands"}};
        for (String[] countryAndState : firstStates) {
            choose(countries, countryAndState[0]);
            assertEquals(countryAndState[1], states.getItemAtPosition(0));
        }
        choose(states, "Goa");
        choose(countries, "France");
        assertEquals(1, states.getCount());
        location.findViewById(R.id.btn_done).performClick();
        assertEquals("France", UserHelper.getCurrentUser().getCountry());
        assertNull(UserHelper.getCurrentUser().getState());
    }

    /**
     * Joins the labels of the checked rows in list order, separated by ", ", so the expected
     * strings follow the list's order, not the order of the taps.
     */
    private static String checked(ViewAllUserProperty screen) {
        RecyclerView list = screen.findViewById(R.id.userproperty_recyclerview);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i);
            if (((CheckBox) item.findViewById(R.id.item_checkbox)).isChecked()) {
                names.append(names.length() > 0 ? ", " : "").append(((TextView) item.findViewById(R.id.item_label)).getText());
            }
        }
        return names.toString();
    }

    /**
     * Clicks the first row whose label equals the name. As the tests show through checked(), a
     * click toggles that row's checkbox.
     */
    private static void tap(ViewAllUserProperty screen, String name) {
        RecyclerView list = screen.findViewById(R.id.userproperty_recyclerview);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i);
            if (((TextView) item.findViewById(R.id.item_label)).getText().toString().equals(name)) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * The property list fills only after its data arrives, so this waits for at least one row
     * before any test reads them.
     */
    private static ViewAllUserProperty properties(ActivityController<EditProfileActivity> controller, int view) {
        ViewAllUserProperty screen = open(controller, view, ViewAllUserProperty.class);
        RecyclerView list = screen.findViewById(R.id.userproperty_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return screen;
    }

    /**
     * Tapping an unchecked skill checks it and tapping a checked one unchecks it. done hands the
     * picks back to the editor, which shows them as tags after its restart. The save sends their
     * ids, here [1,2] for Copywriting and Web Design.
     */
    @Test
    public void pickedSkillsAreKeptShownAndSaved() throws Exception {
        signIn("ava", "ava-pass-1");
        ActivityController<EditProfileActivity> controller = edit(new Intent());
        ViewAllUserProperty skills = properties(controller, R.id.edit_skills);
        assertEquals("Copywriting, Sales", checked(skills));

        tap(skills, "Web Design");
        tap(skills, "Sales");
        assertEquals("Copywriting, Web Design", checked(skills));
        skills.findViewById(R.id.btn_done).performClick();
        assertTrue(skills.isFinishing());
        controller.restart().resume();
        assertEquals("Copywriting, Web Design", tags(controller.get(), R.id.skills_container));
        save(controller.get());
        assertEquals("[1,2]", Backend.storedUser("ava").get("skills").toString());
    }

    /**
     * Two interests start checked, so Fitness and Real Estate bring the count to four. Investing
     * is then refused with the maximum toast and stays unchecked. Unchecking all four makes the
     * container show the no-interests text, and the save stores an empty list.
     */
    @Test
    public void atMostFourArePickedAndNoneLeavesThePlaceholder() throws Exception {
        signIn("ava", "ava-pass-1");
        ActivityController<EditProfileActivity> controller = edit(new Intent());
        ViewAllUserProperty interests = properties(controller, R.id.edit_interests);
        tap(interests, "Fitness");
        tap(interests, "Real Estate");
        tap(interests, "Investing");
        assertEquals(interests.getString(R.string.maximum_property_selection), ShadowToast.getTextOfLatestToast());
        assertEquals("Marketing, E-commerce, Fitness, Real Estate", checked(interests));

        for (String name : new String[] {"Marketing", "E-commerce", "Fitness", "Real Estate"}) {
            tap(interests, name);
        }
        interests.findViewById(R.id.btn_done).performClick();
        controller.restart().resume();
        assertEquals(interests.getString(R.string.no_interests), tags(controller.get(), R.id.interests_container));
        save(controller.get());
        assertEquals("[]", Backend.storedUser("ava").get("interests").toString());
    }
}
