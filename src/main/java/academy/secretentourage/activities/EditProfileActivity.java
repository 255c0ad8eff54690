/*
 * Lets the signed-in user edit their profile. onStart loads the account from the server, fills the
 * form fields and the skill and interest chips, and a save validates the form, sends every field
 * in one update call, stores the accepted values locally and finishes. A camera or gallery picture
 * is orientation-corrected, squared and uploaded on a timer thread with credentials fetched in
 * onCreate, and its URL is stored only on the local user. UPLOADS_RUNNING and SAVE_PENDING hold a
 * save back until uploads end. The EDITED_* flags, set when a sub-editor opens, make the next
 * onStart redraw from the stored user instead of refetching.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.AWS;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.utils.DialogUtils;
import academy.secretentourage.utils.FileUtils;
import academy.secretentourage.utils.PermissionManager;
import academy.secretentourage.utils.Uploader;
import academy.secretentourage.utils.UserHelper;
import academy.secretentourage.utils.Util;
import academy.secretentourage.views.CircularImageView;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Intent with EXTRA_INITIAL_SETUP to indicate if
 * activity is hit for a new user.
 * - Show alert dialog indicating user to add this information
 * - do not show back button in toolbar
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "EditProfileActivity";
    /**
     * SAVED becomes true only after the server accepts an update and is read in onDestroy.
     * EDITED_PROPERTIES and EDITED_LOCATION are set in onClick just before a sub-editor starts and
     * are cleared at the end of onStart. INITIAL_SETUP is read once from the launching intent.
     */
    private boolean SAVED = false, EDITED_PROPERTIES = false, EDITED_LOCATION = false, INITIAL_SETUP = false;
    /**
     * Last known lengths of the user's skill and interest arrays, compared with the chip counts in
     * setUpSkillsAndInterests. A null array leaves the previous value in place.
     */
    private int SKILLS_ARRAYLIST_SIZE = 0, INTERESTS_ARRAYLIST_SIZE = 0;
    /**
     * Uploads started and not yet done; a save pressed meanwhile waits for them (SAVE_PENDING), so
     * that it sends the new picture's URL.
     */
    private int UPLOADS_RUNNING = 0;
    /**
     * Set by saveChanges while an upload runs. The upload callback that brings UPLOADS_RUNNING to
     * zero clears it and runs the save again.
     */
    private boolean SAVE_PENDING = false;
    private TextView mTitleView;
    private Toolbar toolbar;

    // Profile views
    private Dialog mProfilePictureDialog;
    private TextView saveBtn;
    /**
     * Shared by the account load in onStart and by saveChanges, and made visible during both
     * network calls.
     */
    private ProgressBar saveLoader;
    private CircularImageView profileImageView;
    private EditText displayNameEt, bioEt, emailEt, locationEt, phoneEt, facebookEt, instagramEt, snapchatEt;
    private SwitchCompat privateSwitch;
    private FlexboxLayout skillsLayout, interestsLayout;
    private TextView editSkills, editInterests;

    // Upload image
    private File mImageFile;
    /**
     * Holds only the most recent upload task. A new picture result replaces the reference, but a
     * task started earlier keeps running.
     */
    private SaveInBackground task;
    /**
     * Created empty in getAWSCredentials and filled when the credentials response arrives. An
     * upload reads whatever fields are set by the time its timer fires.
     */
    private AWS mAWS;

    // Request codes
    public static final String EXTRA_INITIAL_SETUP = "EXTRA_INITIAL_SETUP";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult's switch.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // With no extras INITIAL_SETUP stays false, and getBoolean also returns false when the key
        // is absent.
        if (getIntent().getExtras() != null) {
            INITIAL_SETUP = getIntent().getExtras().getBoolean(EXTRA_INITIAL_SETUP);
        }

        // Find toolbar and set as support action bar
        toolbar = (Toolbar) findViewById(R.id.edit_profile_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The up arrow is handled by the android.R.id.home case in onOptionsItemSelected,
            // which finishes without saving. It is shown only outside initial setup.
            if (!INITIAL_SETUP) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Started early so that the credentials can be in place before the user picks a picture.
        getAWSCredentials();

        // Find title view in toolbar
        mTitleView = (TextView) findViewById(R.id.edit_profile_toolbar_title);

        // A first-time user gets a different title and a non-cancelable prompt to complete the
        // profile.
        if (INITIAL_SETUP) {
            mTitleView.setText(getResources().getString(R.string.edit_profile_title_initial));
            createInitialProfileSetupDialog();
        }

        // Find views
        saveBtn = (TextView) findViewById(R.id.profile_btn_save);
        saveLoader = (ProgressBar) findViewById(R.id.save_progress);

        profileImageView = (CircularImageView) findViewById(R.id.edit_profile_imageview);
        displayNameEt = (EditText) findViewById(R.id.input_name);
        bioEt = (EditText) findViewById(R.id.input_bio);
        emailEt = (EditText) findViewById(R.id.input_email);
        locationEt = (EditText) findViewById(R.id.input_location);
        phoneEt = (EditText) findViewById(R.id.input_phone);
        facebookEt = (EditText) findViewById(R.id.input_facebook);
        instagramEt = (EditText) findViewById(R.id.input_instagram);
        snapchatEt = (EditText) findViewById(R.id.input_snapchat);
        privateSwitch = (SwitchCompat) findViewById(R.id.switch_private);

        skillsLayout = (FlexboxLayout) findViewById(R.id.skills_container);
        interestsLayout = (FlexboxLayout) findViewById(R.id.interests_container);

        editSkills = (TextView) findViewById(R.id.edit_skills);
        editInterests = (TextView) findViewById(R.id.edit_interests);

        // Attach listeners
        saveBtn.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        locationEt.setOnClickListener(this);
        editSkills.setOnClickListener(this);
        editInterests.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        /**
         * If we haven't edited any profile properties, then fetch latest
         * data from server and save to DB. Else, set up the layout since
         * we have just edited the data.
         */
        if (!EDITED_PROPERTIES && !EDITED_LOCATION) {
            saveLoader.setVisibility(View.VISIBLE);
            // Example: on first entry both flags are false, so the account is fetched. After the
            // user opens the skills editor and comes back, EDITED_PROPERTIES is true, the else
            // branch runs, and the layout is drawn from the locally stored user, which the editor
            // may have changed.
            ApiClient.getClient().loadMyAccount().enqueue(new retrofit2.Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    User user = response.body();
                    // Error responses carry no body; keep the stored user then
                    if (user == null) {
                        saveLoader.setVisibility(View.GONE);
                        return;
                    }
                    // The session of the stored user is copied onto the fetched one before it
                    // replaces the stored user, so the saved copy keeps the current session.
                    user.setSession(UserHelper.getCurrentUser().getSession());
                    UserHelper.saveCurrentUser(user);
                    // The layout is filled from the copy read back from storage, not straight from
                    // the response object.
                    User currentUser = UserHelper.getCurrentUser();
                    setUpLayout(currentUser);
                    saveLoader.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    saveLoader.setVisibility(View.GONE);
                }
            });
        } else {
            // During initial setup nothing is redrawn on return from an editor, so the fields and
            // chips keep what they showed before.
            if (!INITIAL_SETUP) {
                setUpLayout(UserHelper.getCurrentUser());
            }
        }
        // The flags are cleared only after the synchronous setUpLayout call above, because
        // setUpSkillsAndInterests reads EDITED_PROPERTIES to force a redraw and to show the empty
        // placeholder. The fetch callback runs later and sees both flags false.
        EDITED_PROPERTIES = false;
        EDITED_LOCATION = false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A destroy without a successful save shows this toast, including when the user leaves
        // without changing anything.
        if (!SAVED)
            // display toast indicating no changes were made
            Toast.makeText(this, R.string.changes_not_saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * Set up layout with user data
     */
    private void setUpLayout(User currentUser) {
        // set user's profile photo
        if (currentUser.getProfile_image_url() != null) {
            // An empty URL, which removePhoto writes, shows the default drawable, the same as a
            // null URL.
            if (currentUser.getProfile_image_url().equals("")) {
                Picasso.with(this).load(R.drawable.profile_default).into(profileImageView);
            } else {
                // The placeholder shows the default picture while the remote image loads and if it
                // fails to load.
                Picasso.with(this).load(currentUser.getProfile_image_url())
                        .placeholder(R.drawable.profile_default).into(profileImageView);
            }
        } else {
            Picasso.with(this).load(R.drawable.profile_default).into(profileImageView);
        }

        // A null field leaves the EditText as it was, so text from an earlier fill or typed by the
        // user stays.
        if (currentUser.getDisplay_name() != null) {
            displayNameEt.setText(currentUser.getDisplay_name());
        }

        if (currentUser.getBio() != null) {
            bioEt.setText(currentUser.getBio());
        }

        if (currentUser.getDisplay_email() != null) {
            emailEt.setText(currentUser.getDisplay_email());
        }

        if (currentUser.getLocation() != null) {
            locationEt.setText(currentUser.getLocation());
        }

        if (currentUser.getPhone_number() != null) {
            phoneEt.setText(currentUser.getPhone_number());
        }

        if (currentUser.getFacebook_url() != null) {
            facebookEt.setText(currentUser.getFacebook_url());
        }

        if (currentUser.getInstagram_username() != null) {
            instagramEt.setText(currentUser.getInstagram_username());
        }

        if (currentUser.getSnapchat_username() != null) {
            snapchatEt.setText(currentUser.getSnapchat_username());
        }

        privateSwitch.setChecked(currentUser.isPrivate());

        // Called after the fields so that the chips reflect the same user object.
        setUpSkillsAndInterests(currentUser);
    }

    /**
     * Sets up skills and interests in layout.
     */
    private void setUpSkillsAndInterests(User user) {
        /**
         * Check size of proficiencies and interests arraylists, if size is not
         * equal to the size of the views inflated in their respective layouts
         * then inflate views and populate with data. If they are equal then no
         * need to add views.
         */
        if (user.getSkills() != null) {
            // The length is read from the array on each call. A null array keeps the size from the
            // previous call.
            SKILLS_ARRAYLIST_SIZE = user.getSkills().length;
        }
        if (user.getInterests() != null) {
            INTERESTS_ARRAYLIST_SIZE = user.getInterests().length;
        }
        // SKILLS
        if (SKILLS_ARRAYLIST_SIZE != skillsLayout.getChildCount() || skillsLayout.getChildCount() == 1 || EDITED_PROPERTIES) {
            // The "no skills" placeholder appears only after editing. Zero skills without an edit
            // leaves the layout's current children untouched.
            if (SKILLS_ARRAYLIST_SIZE == 0 && EDITED_PROPERTIES) {
                skillsLayout.removeAllViews();
                // Create layout params with specified width and height.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Inflate and set layout parameters on text view
                TextView textView = new TextView(this);
                textView.setLayoutParams(layoutParams);
                textView.setText(R.string.no_skills);
                skillsLayout.addView(textView);
            } else if (SKILLS_ARRAYLIST_SIZE > 0) {
                // All children are removed first so that chips are not appended to old ones.
                skillsLayout.removeAllViews();
                for (int i = 0; i < SKILLS_ARRAYLIST_SIZE; i++) {
                    String tagName = user.getSkills()[i].getName();

                    // Inflate layout for each tag
                    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.profile_tag_layout, null);
                    TextView tagText = (TextView) layout.findViewById(R.id.profile_tag_tv);
                    tagText.setText(tagName);

                    skillsLayout.addView(layout);
                }
            }
        }

        // INTERESTS
        if (INTERESTS_ARRAYLIST_SIZE != interestsLayout.getChildCount() || interestsLayout.getChildCount() == 1
                || EDITED_PROPERTIES) {
            if (INTERESTS_ARRAYLIST_SIZE == 0 && EDITED_PROPERTIES) {
                interestsLayout.removeAllViews();
                // Create layout params with specified width and height.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Inflate and set layout parameters on text view
                TextView textView = new TextView(this);
                textView.setLayoutParams(layoutParams);
                textView.setText(R.string.no_interests);
                interestsLayout.addView(textView);
            } else if (INTERESTS_ARRAYLIST_SIZE > 0) {
                interestsLayout.removeAllViews();
                for (int i = 0; i < INTERESTS_ARRAYLIST_SIZE; i++) {
                    String tagName = user.getInterests()[i].getName();

                    // Inflate layout for each tag
                    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.profile_tag_layout, null);
                    TextView tagText = (TextView) layout.findViewById(R.id.profile_tag_tv);
                    tagText.setText(tagName);

                    interestsLayout.addView(layout);
                }
            }
        }
    }

    /**
     * Options to change profile picture:
     * take photo, upload photo, remove image
     */
    private void changeProfilePictureDialog() {

        // The dialog is built once and reused on each tap. Its four buttons route to onClick.
        if (mProfilePictureDialog == null) {

            // Create dialog
            mProfilePictureDialog = new Dialog(this);
            mProfilePictureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // set view
            mProfilePictureDialog.setContentView(R.layout.dialog_profile_picture);
            // Find views
            mProfilePictureDialog.findViewById(R.id.bt_take_photo).setOnClickListener(this);
            mProfilePictureDialog.findViewById(R.id.bt_upload_photo).setOnClickListener(this);
            mProfilePictureDialog.findViewById(R.id.bt_remove_image).setOnClickListener(this);
            mProfilePictureDialog.findViewById(R.id.bt_cancel).setOnClickListener(this);

            // Set params
            Window window = mProfilePictureDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Bottom gravity with full width and wrapped height pins the dialog to the bottom edge
            // of the screen.
            params.gravity = Gravity.BOTTOM;
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setAttributes(params);
        }
        mProfilePictureDialog.show();
    }

    /**
     * TODO: Handle response errors
     */
    private void getAWSCredentials() {

        // A fresh object is made on each call, and its fields stay unset until a successful
        // response fills them.
        mAWS = new AWS();

        ApiClient.getClient().fetchAWS().enqueue(new BaseCallback() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // BaseCallback's own handling runs before the body is read.
                super.onResponse(call, response);
                // An error response carries no body and leaves the fields unset.
                if (!response.isSuccessful()) {
                    return;
                }
                // A successful body must hold all three keys as strings. The values are copied
                // into mAWS for Uploader.uploadToS3.
                JsonObject jsonObject = response.body().getAsJsonObject();
                mAWS.setSecretKey(jsonObject.get("secret_key").getAsString());
                mAWS.setAccessKey(jsonObject.get("aws_key").getAsString());
                mAWS.setBucket(jsonObject.get("bucket").getAsString());
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Camera permission request
     */
    private void cameraPermissionRequest() {

        // Three outcomes follow. Without the permission and allowed to ask, it requests it and
        // onRequestPermissionsResult continues. Without the permission and not allowed to ask, it
        // shows an explanation dialog. With the permission, it takes the photo at once.
        PermissionManager controller = new PermissionManager();

        // check camera permissions
        if (!controller.hasPermission(PermissionManager.Permission.CAMERA.perm, this)) {
            // ask for permission
            if (controller.shouldWeAsk(PermissionManager.Permission.CAMERA.perm)) {
                // whould ask for permission
                controller.askForSinglePermission(this, PermissionManager.Permission.CAMERA.perm, PermissionManager.CAMERA_PERMISSION_REQUEST);
            } else {
                // shouldn't ask for permission
                Dialog dialog = DialogUtils.createNoPermissionDialog(this, R.string.camera_permission_unavailable);
                dialog.show();
            }
        } else {
            takePhoto();
        }
    }

    /**
     * Storage permission request
     */
    private void storagePermissionRequest() {

        PermissionManager controller = new PermissionManager();

        // check storage permissions
        if (!controller.hasPermission(PermissionManager.Permission.READ_STORAGE.perm, this)
                || !controller.hasPermission(PermissionManager.Permission.WRITE_STORAGE.perm, this)) {
            // ask for permission
            if (controller.shouldWeAsk(PermissionManager.Permission.READ_STORAGE.perm)
                    || controller.shouldWeAsk(PermissionManager.Permission.WRITE_STORAGE.perm)) {
                // whould ask for permission
                controller.askForPermissions(this, new
                        String[]{PermissionManager.Permission.READ_STORAGE.perm,
                        PermissionManager.Permission.WRITE_STORAGE.perm}, PermissionManager.STORAGE_PERMISSION_REQUEST);
            } else {
                // shouldn't ask for permission
                Dialog dialog = DialogUtils.createNoPermissionDialog(this, R.string.storage_permission_unavaible);
                dialog.show();
            }
        } else {
            choosePhoto();
        }
    }

    /**
     * Takes photo from camera.
     * Create intent and create file where we will store image data.
     */
    private void takePhoto() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes into this file, and the REQUEST_CAMERA result reads the same field.
        mImageFile = FileUtils.getOutputMediaFile(FileUtils.MEDIA_TYPE_IMAGE);
        // The capture app is told to write the full image into this file, so the result intent
        // carries no data and the REQUEST_CAMERA case reads mImageFile instead.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
        // The capture intent starts only if an app can handle it. Otherwise nothing happens,
        // though mImageFile has already been replaced.
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePhotoIntent, REQUEST_CAMERA);
        }
    }

    /**
     * Choose photo from device
     */
    private void choosePhoto() {
        // The picker returns the chosen image's URI in the result intent, which the
        // REQUEST_GALLERY case reads with getData.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Remove photo from layout and from DB
     */
    private void removePhoto() {
        // Only the view and the stored user change here. The server receives the empty URL in the
        // next saveChanges.
        Picasso.with(this).load(R.drawable.profile_default).into(profileImageView);
        User currentUser = UserHelper.getCurrentUser();
        currentUser.setProfile_image_url("");
        UserHelper.saveCurrentUser(currentUser);
    }

    /**
     * Alerts user that they should complete their profile.
     * Called only on initial setup
     */
    private void createInitialProfileSetupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.se_initial_profile_dialog_text);
        // Not cancelable, so the OK button is the only way to close it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.se_initial_profile_dialog_title);
        dialog.show();
    }

    /**
     * Alerts user of any missing information
     */
    private void createMissingInformationDialog() {
        // Shown by saveChanges whenever inputValidation fails. Like the setup prompt, it closes
        // only through OK.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.edit_profile_missing_information);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.edit_profile_missing_information_title);
        dialog.show();
    }

    /**
     * Validates user input to make sure it is corresponding with
     * what server expects
     */
    private boolean inputValidation(User user) {
        return !TextUtils.isEmpty(displayNameEt.getText().toString())
                && !TextUtils.isEmpty(emailEt.getText().toString())
                && user.getCountry() != null
                && Patterns.EMAIL_ADDRESS.matcher(emailEt.getText().toString()).matches();
    }

    /**
     * Save user Data to server then save to db
     */
    private void saveChanges() {
        // Example: a picture is still uploading when Save is tapped. The save is only marked
        // pending, and the upload's UI-thread callback runs it once the count reaches zero, so the
        // request carries the new URL.
        if (UPLOADS_RUNNING > 0) {
            SAVE_PENDING = true;
            return;
        }
        // The stored user supplies the picture URL, state, country, skills and interests; the form
        // supplies the rest.
        final User me = UserHelper.getCurrentUser();

        if (inputValidation(me)) {
            me.setUpdated(true);

            // Each tag becomes its id, in the same order. For example, skills with ids 4 and 9
            // become {4, 9}. Both arrays must be non-null here.
            final int[] skillsAsArray = new int[me.getSkills().length];
            final int[] interestsAsArray = new int[me.getInterests().length];

            for (int i = 0; i <= me.getSkills().length - 1; i++) {
                skillsAsArray[i] = me.getSkills()[i].getId();
            }

            for (int i = 0; i <= me.getInterests().length - 1; i++) {
                interestsAsArray[i] = me.getInterests()[i].getId();
            }

            saveLoader.setVisibility(View.VISIBLE);
            // Text fields are sent trimmed, and the private switch is sent as 1 or 0.
            ApiClient.getClient().updateAccountInfo(
                    me.getProfile_image_url(),
                    displayNameEt.getText().toString().trim(),
                    bioEt.getText().toString().trim(),
                    emailEt.getText().toString().trim(),
                    me.getState(),
                    me.getCountry(),
                    phoneEt.getText().toString().trim(),
                    facebookEt.getText().toString().trim(),
                    instagramEt.getText().toString().trim(),
                    snapchatEt.getText().toString().trim(),
                    privateSwitch.isChecked() ? 1 : 0,
                    skillsAsArray,
                    interestsAsArray
            ).enqueue(new BaseCallback() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    super.onResponse(call, response);
                    // The local user is changed only after the server accepts the update, so a
                    // rejected save leaves the stored copy as it was.
                    if (response.isSuccessful()) {
                        me.setDisplay_name(displayNameEt.getText().toString());
                        me.setBio(bioEt.getText().toString());
                        me.setDisplay_email(emailEt.getText().toString());
                        me.setPhone_number(phoneEt.getText().toString());
                        me.setFacebook_url(facebookEt.getText().toString());
                        me.setInstagram_username(instagramEt.getText().toString());
                        me.setSnapchat_username(snapchatEt.getText().toString());
                        me.setIs_private(privateSwitch.isChecked());

                        // save updated user to local db
                        UserHelper.saveCurrentUser(me);

                        // SAVED is set before finish so that onDestroy skips the "not saved"
                        // toast.
                        SAVED = true;
                        EditProfileActivity.this.finish();
                    }
                }
            });
        } else {
            // No request is sent when validation fails.
            createMissingInformationDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only the first grant result is checked. For storage that is the read permission, the
        // first one requested.
        switch (requestCode) {
            case PermissionManager.CAMERA_PERMISSION_REQUEST:
                // check if permission was granted
                boolean granted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    takePhoto();
                }
                break;
            case PermissionManager.STORAGE_PERMISSION_REQUEST:
                // check if permission was granted
                granted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    choosePhoto();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CAMERA:
                try {
                    // A cancelled capture returns a result other than RESULT_OK and is ignored.
                    if (resultCode == RESULT_OK) {
                        // The file set in takePhoto is read back here; the camera wrote the image
                        // into it.
                        Uri uri = Uri.fromFile(mImageFile);
                        // The picture is turned upright, cropped to a square and written to a temp
                        // file, and that file is what gets uploaded.
                        Bitmap bitmap = Util.getImageWithOrientation(this, uri);
                        bitmap = Util.toSquaredBitmap(bitmap);
                        File sizeFixedImg = Util.createTempImageFile(this, bitmap);

                        // Create task and only one task can run at a time
                        task = new SaveInBackground();
                        task.execute(sizeFixedImg);
                    }
                } catch (OutOfMemoryError | Exception ex) {
                    // image could not be processed
                    Toast.makeText(this, R.string.error_oops, Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_GALLERY:
                try {
                    if (resultCode == RESULT_OK) {
                        // The gallery path reads the URI from the result intent instead of a file
                        // field, then follows the same processing as the camera path.
                        Uri uri = data.getData();
                        Bitmap bitmap = Util.getImageWithOrientation(this, uri);
                        bitmap = Util.toSquaredBitmap(bitmap);
                        File sizeFixedImg = Util.createTempImageFile(this, bitmap);

                        // Create task and only one task can run at a time
                        task = new SaveInBackground();
                        task.execute(sizeFixedImg);
                    }
                } catch (OutOfMemoryError | Exception ex) {
                    // image could not be processed
                    Toast.makeText(this, R.string.error_oops, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen without saving, so onDestroy shows the
            // toast.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                mProfilePictureDialog.dismiss();
                break;
            case R.id.bt_remove_image:
                mProfilePictureDialog.dismiss();
                removePhoto();
                break;
            case R.id.bt_take_photo:
                mProfilePictureDialog.dismiss();
                cameraPermissionRequest();
                break;
            case R.id.bt_upload_photo:
                mProfilePictureDialog.dismiss();
                storagePermissionRequest();
                break;
            // Setting the flag before the editor starts makes the next onStart redraw from the
            // stored user. EXTRA_TYPE is 1 here and 2 for interests.
            case R.id.edit_skills:
                // set flag
                EDITED_PROPERTIES = true;
                // view all user property and indicate we are editing
                // for skills
                Intent skillsIntent = new Intent(this, ViewAllUserProperty.class);
                skillsIntent.putExtra(ViewAllUserProperty.EXTRA_TYPE, 1);
                skillsIntent.putExtra(ViewAllUserProperty.EXTRA_EDIT, true);
                startActivity(skillsIntent);
                break;
            // Same as the skills case but with type 2. Both set EDITED_PROPERTIES.
            case R.id.edit_interests:
                // set flag
                EDITED_PROPERTIES = true;
                // view all user property and indicate we are editing
                // for interests
                Intent interestsIntent = new Intent(this, ViewAllUserProperty.class);
                interestsIntent.putExtra(ViewAllUserProperty.EXTRA_TYPE, 2);
                interestsIntent.putExtra(ViewAllUserProperty.EXTRA_EDIT, true);
                startActivity(interestsIntent);
                break;
            case R.id.edit_profile_imageview:
                changeProfilePictureDialog();
                break;
            // EDITED_LOCATION keeps the next onStart from refetching, so the location picked in
            // the editor is read from the stored user.
            case R.id.input_location:
                EDITED_LOCATION = true;
                startActivity(new Intent(this, EditLocationActivity.class));
                break;
            case R.id.profile_btn_save:
                saveChanges();
                break;
        }
    }

    /**
     * AsyncTask to store uploaded user photos to s3 and replace
     * image in the layout to show the saved image.
     */
    private class SaveInBackground extends AsyncTask<File, Boolean, Boolean> {
        /**
         * The counter is raised on the UI thread before any background work, so a save tapped
         * right after the picture returns already sees the upload.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UPLOADS_RUNNING++;
        }

        @Override
        protected Boolean doInBackground(File... params) {

            final File file = params[0];

            Timer timer = new Timer();
            // start task in 2 seconds
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // create image url
                    String imageLoc = Uploader.uploadToS3(mAWS, file);
                    // the timer's thread ends once this task has run
                    timer.cancel();
                    // back on UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a failed upload (an empty location) the picture and the stored URL
                            // stay as they were. On success the image is shown from the local file,
                            // not from the URL.
                            if (!imageLoc.equals("")) {
                                // set image from file
                                Picasso.with(EditProfileActivity.this).load(file).into(profileImageView);

                                // save image to current user
                                User currentUser = UserHelper.getCurrentUser();
                                // Only the local user is updated here. The new URL is sent to the
                                // server on the next saveChanges, or on the one waiting for it.
                                currentUser.setProfile_image_url(imageLoc);
                                UserHelper.saveCurrentUser(currentUser);
                            }
                            // Decremented on the UI thread whether the upload gave a location or
                            // not, so the count cannot stay above zero after a failed upload.
                            UPLOADS_RUNNING--;
                            // Example: two uploads running and Save tapped. The first callback
                            // takes the count from 2 to 1 and does nothing. The second takes it to
                            // 0 and runs the pending save with the last stored URL.
                            if (UPLOADS_RUNNING == 0 && SAVE_PENDING) {
                                SAVE_PENDING = false;
                                saveChanges();
                            }
                        }
                    });
                }
            }, 2000);
            return null;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            if (values[0] != null) {
                if (values[0]) {
                    onPostExecute(values[0]);
                } else {
                    onPostExecute(values[0]);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
