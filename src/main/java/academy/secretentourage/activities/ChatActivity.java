/*
 * Runs one chat conversation screen. It takes a Conversation from the launching intent, shows its
 * messages through ChatRecyclerAdapter, sends typed text, photos, gallery images and short videos,
 * and lets the user block the other member. Each outgoing message is added to the list at once
 * with a locally computed id and removed again if the send call fails or is refused. Media flows
 * from onActivityResult, which squares and saves a bitmap to a temp file, into SaveInBackground,
 * which uploads it after a two-second timer; for a video it hands off to UploadVideo, which
 * uploads the video itself and sends a message pairing both URLs. The fields imageWidth,
 * imageHeight, loadingVideo and videoThumbnailURL carry state between those steps. Incoming
 * messages arrive over a Pusher channel that monitorConversation opens once the key is fetched;
 * after that, onPause tears the channel down and onResume rebuilds it.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.adapters.ChatRecyclerAdapter;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.listeners.ChatViewListener;
import academy.secretentourage.listeners.ChatsMediaListener;
import academy.secretentourage.model.AWS;
import academy.secretentourage.model.Conversation;
import academy.secretentourage.model.Message;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.utils.DialogUtils;
import academy.secretentourage.utils.FileUtils;
import academy.secretentourage.utils.PermissionManager;
import academy.secretentourage.utils.Uploader;
import academy.secretentourage.utils.UserHelper;
import academy.secretentourage.utils.Util;
import academy.secretentourage.views.ChatEditText;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Chat screen that shows the conversation
 * Handles resizing images found on the system
 */

public class ChatActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ChatsMediaListener, ChatViewListener, View.OnClickListener {
    /**
     * A swipe on this layout calls onRefresh, which asks the adapter for the next older page; the
     * adapter also receives this layout in onCreate.
     */
    private SwipeRefreshLayout chatRefreshLayout;
    private ProgressBar chatProgressBar;
    private ChatEditText chatEditText;

    public static final String TAG = "ChatActivity";
    /**
     * Page index handed to the adapter's loadMessages. It is raised before each load, so the first
     * swipe asks for page 1, the next for page 2.
     */
    int CURRENT_PAGE = 0;
    /**
     * Set and cleared within the same call in viewMediaTapped, so it is false whenever that method
     * is entered.
     */
    private boolean displayMedia = false;

    RecyclerView mChatRecycler;
    LinearLayoutManager mChatLLM;
    /**
     * Read from the intent extra in onCreate. The activity finishes before any other use if the
     * extra is absent, so later code treats it as present.
     */
    Conversation mConversation;
    Message mTappedMessage;
    ChatRecyclerAdapter mChatAdapter;
    /**
     * The block and chooser dialogs are built on first use and then reused. mProgressDialog is
     * replaced on each setProgressDialog call and dismissed when the block call answers.
     */
    Dialog mBlockDialog,mChooserDialog,mProgressDialog;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageButton blockBtn;
    private ImageView attachmentsBtn;

    /**
     * Created empty in getAWSCredentials and filled only when the credential fetch succeeds. Each
     * upload reads whatever it holds at that moment.
     */
    private AWS mAWS;
    /**
     * Output files given to the camera intents, then read back in onActivityResult. mVideoFile is
     * read again by UploadVideo.
     */
    private File mImageFile, mVideoFile;
    /**
     * Pixel size of the most recent picture or video thumbnail. It is set on the main thread
     * before an upload task starts and read by that task later.
     */
    private int imageWidth = 0, imageHeight = 0;
    /**
     * URL of the uploaded thumbnail, written by SaveInBackground just before it starts
     * UploadVideo, which pairs it with the video URL.
     */
    private String videoThumbnailURL;

    /**
     * True from an accepted camera-video result until UploadVideo finishes. While it is set,
     * SaveInBackground treats its upload as a thumbnail and chains the video upload instead of
     * sending an image message.
     */
    private boolean loadingVideo = false;
    /**
     * A new chat sends through sendMessageAlt, keyed by the recipient's user id, and skips loading
     * recipients.
     */
    private boolean newChat = false;
    /**
     * Becomes true only after the Pusher client is built, connected, subscribed and bound. Until
     * then onResume and onPause leave the Pusher calls alone.
     */
    private boolean monitoringSetup = false;
    //Only one member currently
    private List<User> chatMembers = new ArrayList<>();
    String pusherKey;
    PusherOptions chatPusherOptions;
    Channel chatChannel;
    SubscriptionEventListener newMessageListener;
    Pusher chatPusher;
    /**
     * Socket id read right after binding. It is passed along with every send call and stays null
     * until bindNewMessage runs.
     */
    String pusherSocketId;

    /**
     * Request codes that route onActivityResult; REQUEST_GALLERY also tells a picked image apart
     * from a camera shot.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_VIDEO_CAPTURE = 4;
    private static final int REQUEST_MATERIAL_VIDEO_CAPTURE = 41;

    /**
     * The most recent SaveInBackground; each new media result replaces it with a fresh task.
     */
    SaveInBackground task;

    /**
     * Checks for the conversation extra before building any views, because the rest of the method
     * dereferences mConversation. With an id of 0, no recipients are loaded, no live channel is
     * opened and the active id is not saved, so monitoringSetup stays false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Intent intent = getIntent();

        // A missing intent or extra ends the screen. The return stops every view lookup below from
        // running on a finishing activity.
        if (intent != null && intent.hasExtra("conversation")){
            // set the conversation
            mConversation = (Conversation) intent.getSerializableExtra("conversation");
            if (intent.getBooleanExtra("newChat",false)) newChat = true;

            // A conversation id of 0 skips recipient loading and live monitoring entirely.
            if (mConversation.getId() != 0){
                // A new chat loads no recipients, so chatMembers stays empty; performBlock and
                // viewProfilePage both allow for that.
                if (!newChat) loadRecipients();
                //set up monitoring for new messages
                monitorConversation();
                UserHelper.saveActiveConversationId(mConversation.getId());
            }
        } else {
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= 24){
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        toolbar = (Toolbar) findViewById(R.id.chat_toolbar);
        toolbarTitle = (TextView) findViewById(R.id.chat_title);

        // The up arrow set here is routed through onOptionsItemSelected's android.R.id.home case
        // to onBackPressed.
        if (toolbar != null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
        }

        // Starts the credential fetch while the screen builds. An upload that runs before the
        // fetch answers gets an AWS object with nothing set.
        getAWSCredentials();

        toolbarTitle.setText(mConversation.getDisplay_name());

        chatEditText = (ChatEditText) findViewById(R.id.et_chat);
        chatRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_refreshlayout);
        chatRefreshLayout.setOnRefreshListener(this);

        // Progress Bar
        chatProgressBar = (ProgressBar) findViewById(R.id.chat_progressbar);
        chatProgressBar.setVisibility(View.VISIBLE);
        chatProgressBar.setIndeterminate(true);
        // setup the chat recycler
        mChatRecycler = (RecyclerView) findViewById(R.id.chat_recyclerview);
        mChatLLM = new LinearLayoutManager(this);

        mChatRecycler.setLayoutManager(mChatLLM);

        // The activity is passed both as the media listener and as the view listener, so the
        // adapter calls back into scrollTo, viewProfilePage and viewMediaTapped.
        mChatAdapter = new ChatRecyclerAdapter(this,mConversation,this,this);
        mChatAdapter.setProgressBar(chatProgressBar);
        mChatAdapter.setRefreshLayout(chatRefreshLayout);

        mChatRecycler.setAdapter(mChatAdapter);

        blockBtn = (ImageButton) findViewById(R.id.bt_block_user);
        attachmentsBtn = (ImageView) findViewById(R.id.add_attachment);

        blockBtn.setOnClickListener(this);
        attachmentsBtn.setOnClickListener(this);

        // Setup Listeners
        chatEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP ){
                    if (!v.hasFocus() && mChatAdapter.getItemCount() > 0 ){
                        // The delay lets the tap finish giving the field focus before the list
                        // scrolls to its last position.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mChatLLM.smoothScrollToPosition(mChatRecycler, null, mChatAdapter.getItemCount() - 1);
                            }
                        },700);
                    }
                }
                // Returning false leaves the touch to the field itself, so it still takes focus
                // and places the cursor.
                return false;
            }
        });

        // The keyboard's send action sends only text that is not blank after trimming. The action
        // counts as handled either way, so a blank send does nothing else.
        chatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

                boolean handled = false;
                if (id == EditorInfo.IME_ACTION_SEND){
                    // The trim is only a check: for "  hi " the test sees "hi" and passes, and
                    // sendMessageTapped then sends the untrimmed "  hi ".
                    if (chatEditText.getText().toString().trim().length() > 0){
                        sendMessageTapped();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // The observer's insert hook has an empty body, so registering it changes nothing on
        // insert.
        mChatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
            }
        });
    }

    /**
     * A press outside the focused chat field clears its focus and hides the keyboard. The event is
     * still dispatched normally afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            if(chatEditText.isFocused()){
                Rect rect = new Rect();
                chatEditText.getGlobalVisibleRect(rect);

                // getRawX and getRawY are screen coordinates, matching the screen-space rect from
                // getGlobalVisibleRect.
                if(!rect.contains((int)motionEvent.getRawX(),(int)motionEvent.getRawY())){
                    chatEditText.clearFocus();
                    Util.hideSoftKeyboard(this,chatEditText);
                }
            }
        }

        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Brings the chat back as active and, once monitoring exists, reconnects, resubscribes and
     * binds a fresh listener. On the first resume the key fetch has usually not answered, so the
     * flag is false and monitorConversation's own callback does the connecting.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onPause clears the active conversation id; this chat is active again
        if (mConversation != null && mConversation.getId() != 0){
            UserHelper.saveActiveConversationId(mConversation.getId());
        }
        //check all pusher stuff
        if (monitoringSetup){
            connectPusher();
            subscribeChannel();
            bindNewMessage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(monitoringSetup){
            unBindNewMessage();
            unSubscribeChannel();
            disconnectPusher();
        }
        // clear the conversationId
        UserHelper.saveActiveConversationId(0);
    }

    /**
     * Built once with the four chooser buttons routed to onClick, pinned to the bottom of the
     * screen at full width, and reused on later taps.
     */
    private void showPictureChooserDialog() {
        if (mChooserDialog == null) {
            mChooserDialog = new Dialog(this);
            mChooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mChooserDialog.setContentView(R.layout.dialog_media_chooser);
            mChooserDialog.findViewById(R.id.bt_media_video).setOnClickListener(this);
            mChooserDialog.findViewById(R.id.bt_media_pic).setOnClickListener(this);
            mChooserDialog.findViewById(R.id.bt_media_gallery).setOnClickListener(this);
            mChooserDialog.findViewById(R.id.bt_cancel).setOnClickListener(this);

            Window window = mChooserDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setAttributes(wlp);
        }
        mChooserDialog.show();
    }

    /**
     * Resumes the media action that asked for permission, but only when the needed grants came
     * back. An empty result array, as on cancel, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionManager.CAMERA_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    takePhoto();
                }
                break;
            }
            case PermissionManager.AUDIO_PERMISSION_REQUEST: { // video
                // If request is cancelled, the result arrays are empty.
                boolean audioGood = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED; //Audio
                // Index 0 is audio and index 1 is camera, matching the array order in
                // videoPermissionRequest.
                boolean camGood = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED; //Cam

                if (audioGood && camGood) {
                    callDialog();
                }
                break;
            }
            case PermissionManager.STORAGE_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    choosePhoto();
                }
                break;
            }
        }
    }

    /**
     * Goes straight to takePhoto when the camera permission is held. Otherwise it asks, or shows
     * the no-permission dialog when PermissionManager.shouldWeAsk returns false.
     */
    private void cameraPermissionRequest() {
        PermissionManager pm = new PermissionManager();
        if (!pm.hasPermission(PermissionManager.Permission.CAMERA.perm, this)) {
            Log.i(TAG, "cameraPermissionRequest: no permission");
            if (pm.shouldWeAsk(PermissionManager.Permission.CAMERA.perm)) {
                Log.i(TAG, "cameraPermissionRequest: asking");
                pm.askForSinglePermission(this, PermissionManager.Permission.CAMERA.perm, PermissionManager.CAMERA_PERMISSION_REQUEST);
            } else {
                //Last Option
                Log.i(TAG, "cameraPermissionRequest:  Previously denied FeelsBadMan");
                Dialog dialogNoPer = DialogUtils.createNoPermissionDialog(this, R.string.camera_permission_unavailable);
                dialogNoPer.show();
            }
        } else {
            takePhoto();
        }
    }

    /**
     * Video needs both audio and camera. Missing either one leads to one combined request for
     * both, or to a dialog when neither should be asked for again.
     */
    private void videoPermissionRequest() {
        PermissionManager pm = new PermissionManager();
        if (!pm.hasPermission(PermissionManager.Permission.AUDIO.perm, this)
                || !pm.hasPermission(PermissionManager.Permission.CAMERA.perm, this)) {
            if (pm.shouldWeAsk(PermissionManager.Permission.AUDIO.perm) || pm.shouldWeAsk(PermissionManager.Permission.CAMERA.perm)) {
                pm.askForPermissions(this, new String[]{PermissionManager.Permission.AUDIO.perm,
                                PermissionManager.Permission.CAMERA.perm },
                        PermissionManager.AUDIO_PERMISSION_REQUEST);
            } else {
                Dialog dialogNoPermBoth = DialogUtils.createNoPermissionDialog(this, R.string.audio_permission_unavailable);
                dialogNoPermBoth.show();
            }
        } else {
            callDialog();
        }
    }

    /**
     * Opens the gallery only when both read and write storage are held; otherwise it requests
     * both, or shows a dialog as above.
     */
    private void storagePermissionRequest(){
        PermissionManager pm = new PermissionManager();
        if (!pm.hasPermission(PermissionManager.Permission.READ_STORAGE.perm, this)
                || !pm.hasPermission(PermissionManager.Permission.WRITE_STORAGE.perm, this)) {
            if (pm.shouldWeAsk(PermissionManager.Permission.READ_STORAGE.perm) || pm.shouldWeAsk(PermissionManager.Permission.WRITE_STORAGE.perm)) {
                pm.askForPermissions(this, new String[]{PermissionManager.Permission.READ_STORAGE.perm,
                                PermissionManager.Permission.WRITE_STORAGE.perm },
                        PermissionManager.STORAGE_PERMISSION_REQUEST);
            } else {
                Dialog dialogNoPermBoth = DialogUtils.createNoPermissionDialog(this, R.string.storage_permission_unavaible);
                dialogNoPermBoth.show();
            }
        } else {
            choosePhoto();
        }
    }

    /**
     * Any button on the video length dialog starts the capture, since the listener ignores which
     * one was pressed.
     */
    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dispatchTakeVideoIntent();
        }
    };

    /**
     * Shows the maximum-length notice first; recording starts only from its button through
     * dialogListener.
     */
    private void callDialog(){
        Dialog videoLengthDialog = DialogUtils.createVideoLengthDialog(this, R.string.video_capture_maximum, dialogListener);
        videoLengthDialog.show();
    }

    /**
     * Stays up until dismissed and offers a retake that starts a new capture with a fresh output
     * file.
     */
    private void showSnackBar(){
        Snackbar snackbar = Snackbar.make(chatEditText, "Video exceeds duration", Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retake, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dispatchTakeVideoIntent();
                    }
                });

        snackbar.show();
    }

    /**
     * The picked image comes back as data.getData() under REQUEST_GALLERY.
     */
    private void choosePhoto(){
        Intent choosePicIntent = new Intent(Intent.ACTION_PICK);

        choosePicIntent.setType("image/*");

        startActivityForResult(choosePicIntent, REQUEST_GALLERY);
    }

    /**
     * The output file is created and remembered before checking for a camera app, so it is
     * replaced even when no app resolves and nothing starts.
     */
    private void takePhoto() {
        //Take Picture
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        mImageFile = FileUtils.getOutputMediaFile(FileUtils.MEDIA_TYPE_IMAGE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        }
    }

    /**
     * Starts capture only when an app can handle it, and writes to a fresh mVideoFile that
     * onActivityResult reads back.
     */
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            mVideoFile = FileUtils.getOutputMediaFile(FileUtils.MEDIA_TYPE_VIDEO);
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mVideoFile));
            // A quality of 1 asks for high quality, and the duration limit is in seconds, so
            // capture should stop at 3 s; onActivityResult checks the length again.
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,3);

            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }

    /**
     * Each accepted result becomes a squared temp image plus the dimensions of the unsquared
     * source, which SaveInBackground uploads. Cancelled results fall through with nothing done.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK){
                    try{

                        // The bitmap is read with its orientation applied, so width and height
                        // below match the upright picture.
                        Bitmap uriBitmap = Util.getImageWithOrientation(this, Uri.fromFile(mImageFile));

                        Bitmap squared = Util.toSquaredBitmap(uriBitmap);
                        File compressedFile = Util.createTempImageFile(this,squared);

                        // Dimensions come from the upright image, not the squared one. A 4000x3000
                        // shot uploads a square file but sends width 4000 and height 3000.
                        imageWidth = uriBitmap.getWidth();
                        imageHeight = uriBitmap.getHeight();

                        task = new SaveInBackground();
                        task.execute(compressedFile);

                    }catch (OutOfMemoryError e) {
                        chatProgressBar.setVisibility(View.INVISIBLE);
                    }catch (Exception e){
                        chatProgressBar.setVisibility(View.INVISIBLE);
                        e.printStackTrace();
                    }
                }

                break;
            case REQUEST_VIDEO_CAPTURE:
                if(resultCode == RESULT_OK) {
                    // Set before the length check so that an accepted video makes SaveInBackground
                    // chain into UploadVideo.
                    loadingVideo = true;

                    MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.fromFile(mVideoFile));
                    int duration = mediaPlayer.getDuration();

                    mediaPlayer.release();

                    // Integer division drops the milliseconds: 3999 ms gives 3 and is accepted,
                    // while 4000 ms gives 4 and is rejected.
                    if (duration/1000 > 3){
                        // nothing is uploaded, so a later picture is not taken for this video
                        loadingVideo = false;
                        showSnackBar();
                    } else {

                        // The thumbnail's own size, not the video's frame size, becomes imageWidth
                        // and imageHeight.
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mVideoFile.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);

                        Bitmap squared = Util.toSquaredBitmap(thumb);
                        File compressedFile = Util.createTempImageFile(this, squared);

                        imageHeight = thumb.getHeight();
                        imageWidth = thumb.getWidth();

                        task = new SaveInBackground();
                        task.execute(compressedFile);
                    }
                }
                break;
            case REQUEST_GALLERY:
                if (resultCode == RESULT_OK){
                    try{
                        // The picked image's Uri goes through the same orientation, squaring and
                        // sizing steps as a camera shot.
                        Uri imageUri = data.getData();

                        Bitmap uriBitmap = Util.getImageWithOrientation(this,imageUri);

                        Bitmap squared = Util.toSquaredBitmap(uriBitmap);
                        File compressedFile = Util.createTempImageFile(this, squared);

                        imageWidth = uriBitmap.getWidth();
                        imageHeight = uriBitmap.getHeight();

                        task = new SaveInBackground();
                        task.execute(compressedFile);

                    }catch (OutOfMemoryError | Exception e){
                        chatProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case REQUEST_MATERIAL_VIDEO_CAPTURE:
                if (resultCode == RESULT_OK) {
                    if (null != data) {
                        if (data.getDataString() != null) {

                            String uri = data.getDataString();
                            // The returned data string is parsed as a Uri and its path taken as a
                            // local file, then length-checked like a camera video.
                            mVideoFile = new File(Uri.parse(uri).getPath());

                            MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.fromFile(mVideoFile));
                            int duration = mediaPlayer.getDuration();

                            mediaPlayer.release();

                            if (duration / 1000 > 3) {
                                showSnackBar();
                            } else {

                                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mVideoFile.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);

                                Bitmap squared = Util.toSquaredBitmap(thumb);
                                File compressedFile = Util.createTempImageFile(this, squared);

                                imageHeight = thumb.getHeight();
                                imageWidth = thumb.getWidth();

                                task = new SaveInBackground();
                                task.execute(compressedFile);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Built once with block and cancel routed to onClick, pinned to the bottom at full width, and
     * reused.
     */
    private void showBlockDialog(){
        if (mBlockDialog == null){
            mBlockDialog = new Dialog(this);
            mBlockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mBlockDialog.setContentView(R.layout.dialog_block_user);
            mBlockDialog.findViewById(R.id.btn_dialog_block).setOnClickListener(this);
            mBlockDialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);

            Window window = mBlockDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
            window.setAttributes(wlp);
        }
        mBlockDialog.show();
    }

    /**
     * A second, non-cancelable confirmation, so the user must choose yes or no before anything is
     * blocked.
     */
    private void showBlockConfirmation(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog
                .Builder(this);

        alertDialogBuilder.setMessage(R.string.confirm_block);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress dialog must exist before performBlock runs, because the block
                // callback dismisses mProgressDialog.
                setProgressDialog();
                performBlock();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog blockDialog = alertDialogBuilder.create();
        blockDialog.setTitle(R.string.block_user);

        blockDialog.show();
    }

    /**
     * Sends the block request for the other member and closes the chat only when the server
     * answers with success.
     */
    private void performBlock(){
        // A new chat loads no members; its conversation names the recipient
        int userId = chatMembers.isEmpty() ? mConversation.getUser_id() : chatMembers.get(0).getId();
        ApiClient.getClient().blockUser(userId).enqueue(new BaseCallback() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                super.onResponse(call, response);
                // Dismissed on any response, successful or not, so a refused block leaves the user
                // on the chat.
                mProgressDialog.dismiss();
                if (response.isSuccessful()){
                    finish();
                }
            }
        });
    }

    /**
     * Builds an indeterminate spinner with a loading label in code, shows it in a cancelable
     * AlertDialog, and keeps it in mProgressDialog for performBlock to dismiss.
     */
    public void setProgressDialog() {

        // setPadding takes raw pixels, so this is 30 px on every side regardless of screen
        // density.
        int llPadding = 30;
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(llPadding, llPadding, llPadding, llPadding);
        ll.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam.gravity = Gravity.CENTER;
        ll.setLayoutParams(llParam);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(llPadding, llPadding, llPadding, llPadding);
        progressBar.setLayoutParams(llParam);

        LinearLayout.LayoutParams llParam2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam2.gravity = Gravity.CENTER;
        TextView tvText = new TextView(this);
        tvText.setText(getString(R.string.loading));
        tvText.setTextColor(Color.parseColor("#000000"));
        // setTextSize(float) uses scaled pixels, so the label is 20 sp.
        tvText.setTextSize(20);
        tvText.setLayoutParams(llParam2);

        ll.addView(progressBar);
        ll.addView(tvText);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(ll);

        AlertDialog dialog = builder.create();
        mProgressDialog = dialog;
        dialog.show();
        // The window size is changed after show(), once the dialog's window exists, so the dialog
        // wraps the spinner and label instead of filling the width.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Each of these helpers skips its work while chatPusher is null, which holds until
     * monitorConversation's key fetch succeeds.
     */
    private void connectPusher(){
        if (chatPusher != null){
            chatPusher.connect();
        }
    }
    private void disconnectPusher(){
        if (chatPusher != null){
            chatPusher.disconnect();
        }
    }
    private void subscribeChannel(){
        if(chatPusher != null){
            // The channel name joins a fixed prefix and the conversation id, so id 42 gives
            // "messages_private_42". unSubscribeChannel must build the same name.
            chatChannel = chatPusher.subscribe("messages_private_"+mConversation.getId());
        }
    }
    private void unSubscribeChannel(){
        if (chatPusher != null) {
            chatPusher.unsubscribe("messages_private_" + mConversation.getId());
        }
    }
    /**
     * Needs chatChannel from subscribeChannel, so it always runs right after it. A fresh listener
     * is made on each call and kept so unBindNewMessage can remove that same object.
     */
    private void bindNewMessage(){
        newMessageListener = new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                System.out.println("cake");
                System.out.println(data);
                // Pusher calls back on its own thread; the chat's list belongs to the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter receives the raw event payload and the conversation id, and
                        // is left to parse and insert the message itself.
                        mChatAdapter.loadNewMessage(data,mConversation.getId());
                    }
                });
            }
        };
        chatChannel.bind("new_message", newMessageListener);

        // Taken right after connect is requested; whatever the connection reports at this point is
        // what sendMessage passes on.
        pusherSocketId = chatPusher.getConnection().getSocketId();
    }
    /**
     * Removes exactly the listener stored by the last bindNewMessage.
     */
    private void unBindNewMessage(){
        chatChannel.unbind("new_message", newMessageListener);
    }
    /**
     * Fetches the Pusher key, builds the client, then connects, subscribes and binds in that
     * order. monitoringSetup is raised last, so the lifecycle hooks only touch a fully set-up
     * client.
     */
    private void monitorConversation(){
        Call<JsonElement> pusherCall = ApiClient.getClient().getPusherKey();
        pusherCall.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()){
                    JsonObject jsonObject = response.body().getAsJsonObject();
                    // The key is read from the "pusher_key" field of the response object.
                    pusherKey = jsonObject.get("pusher_key").getAsString();
                    chatPusherOptions = new PusherOptions();
                    chatPusherOptions.setCluster("us2");
                    // A local Pusher stand-in, when given, replaces the cluster's host
                    if (System.getProperty("pusher.host") != null){
                        chatPusherOptions.setHost(System.getProperty("pusher.host"))
                                .setWsPort(Integer.getInteger("pusher.port", 80)).setEncrypted(false);
                    }

                    chatPusher = new Pusher(pusherKey,chatPusherOptions);
                    connectPusher();
                    subscribeChannel();
                    bindNewMessage();
                    monitoringSetup = true;
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {

            }
        });
    }

    /**
     * Creates mAWS at once and fills its secret, access key and bucket from the response. A failed
     * or refused fetch leaves those fields unset.
     */
    private void getAWSCredentials() {
        mAWS = new AWS();
        Call<JsonElement> awsCall = ApiClient.getClient().fetchAWS();
        awsCall.enqueue(new BaseCallback() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()){
                    JsonObject jsonObject = response.body().getAsJsonObject();

                    mAWS.setSecretKey(jsonObject.get("secret_key").getAsString());
                    mAWS.setAccessKey(jsonObject.get("aws_key").getAsString());
                    mAWS.setBucket(jsonObject.get("bucket").getAsString());
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                super.onFailure(call, t);
            }
        });

    }

    /**
     * Uploads one prepared image file. It posts either an image message or, when loadingVideo is
     * set, records the thumbnail URL and starts UploadVideo for the video file.
     */
    private class SaveInBackground extends AsyncTask<File, Boolean, Boolean> {

        /**
         * UploadVideo defines the same values, and setState switches on these.
         */
        public static final int SAVING_STATE = 0;
        public static final int SUCCESS_STATE = 1;
        public static final int FAIL_STATE = 2;

        /**
         * Shows the progress bar through setState before the upload is scheduled.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Pre Saving");
            setState(SAVING_STATE);
        }

        @Override
        protected Boolean doInBackground(final File... file) {
            Timer timer = new Timer();

            // The task runs once, 2000 ms after scheduling.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // one run only: the timer's thread ends after it
                    timer.cancel();
                    Log.d(TAG, "On Saving");

                    // Blocking upload of the squared temp file; its result is used as the
                    // message's image URL.
                    String imageUrl = Uploader.uploadToS3(mAWS, file[0]);

                    if (!loadingVideo){
                        long messageId;
                        // The new id is one past the last message's id in the list, so a last id
                        // of 57 gives 58. A null or empty list gives 1.
                        if (mChatAdapter.getMessageList() == null){
                            messageId = 1;
                        } else if (mChatAdapter.getMessageList().size() > 0){
                            messageId = mChatAdapter.getMessageList().get(
                                    mChatAdapter.getMessageList().size() - 1).getId() + 1;
                        } else {
                            messageId = 1;
                        }

                        // Carries the image URL and the dimensions of the unsquared source
                        // captured in onActivityResult.
                        final Message message = new Message(mConversation, messageId, Message.IMAGE_MESSAGE_BODY, imageUrl, imageHeight, imageWidth, Message.NO_VIDEO);

                        // The list and the scroll belong to the main thread, so adding and
                        // scrolling are posted there from the timer thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mChatAdapter.add(message);
                                mChatLLM.scrollToPosition(mChatAdapter.getItemCount() - 1);
                            }
                        });

                        // Send Message
                        sendMessage(message, imageUrl, imageHeight, imageWidth, Message.NO_VIDEO);

                        // Hides the progress bar as soon as the send is queued, without waiting
                        // for the server's answer.
                        setState(SUCCESS_STATE);
                    } else {
                        // the uploaded image is the thumbnail; now upload the video itself
                        videoThumbnailURL = imageUrl;
                        // The video upload is chained only after the thumbnail URL is stored,
                        // since UploadVideo reads videoThumbnailURL.
                        new UploadVideo().execute(mVideoFile);
                    }
                }
            }, 2000);

            // The null result reaches onPostExecute below, which does nothing with it.
            return null;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {

            if (values[0] != null) {
                if (values[0]) {
                    Log.d(TAG, "On Progress w/ Success");
                    onPostExecute(values[0]);
                } else {
                    Log.d(TAG, "On Progress w/ Failed on Amazon");
                    onPostExecute(values[0]);
                }
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }
    }

    /**
     * Uploads the captured video on the worker thread, then on the main thread sends a video
     * message that pairs the thumbnail URL with the video URL.
     */
    private class UploadVideo extends AsyncTask<File, String, String>{
        public static final int SAVING_STATE = 0;
        public static final int SUCCESS_STATE = 1;
        public static final int FAIL_STATE = 2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setState(SAVING_STATE);
            Log.d(TAG, "Pre Saving");
        }

        @Override
        protected String doInBackground(final File... file) {
            return Uploader.uploadVideoToS3(mAWS, file[0]);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String url = values[0];

            if (url != null){
                onPostExecute(url);
            }
        }

        /**
         * Runs on the main thread with the upload's URL; a null or empty URL counts as failure and
         * shows no message.
         */
        @Override
        protected void onPostExecute(String url) {

            // Cleared before the outcome is known, so a failed video upload does not leave later
            // picture uploads treated as thumbnails.
            loadingVideo = false;
            if (url != null && !url.isEmpty()){

                // Same local id rule as for images: last id plus one, or 1 for a null or empty
                // list.
                long messageId;
                if (mChatAdapter.getMessageList() == null){
                    messageId = 1;
                } else if (mChatAdapter.getMessageList().size() > 0){
                    messageId = mChatAdapter.getMessageList().get(
                            mChatAdapter.getMessageList().size() - 1).getId() + 1;
                } else {
                    messageId = 1;
                }

                // Uses the video body marker with the thumbnail as image URL and the uploaded URL
                // as video URL; viewMediaTapped later picks the video URL from such messages.
                final Message message = new Message(mConversation, messageId, Message.VIDEO_MESSAGE_BODY, videoThumbnailURL, imageHeight, imageWidth, url);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChatAdapter.add(message);
                        mChatLLM.scrollToPosition(mChatAdapter.getItemCount() - 1);
                    }
                });

                // Send Message
                sendMessage(message, videoThumbnailURL, imageHeight, imageWidth, url);

                // Hides the progress bar once the send is queued.
                setState(SUCCESS_STATE);
            } else {
                Log.d(TAG, "On Post Exe Failed");
                // Hides the progress bar without adding any message.
                setState(FAIL_STATE);
            }
        }

        /**
         * Hides the progress bar and clears loadingVideo so later uploads go back to image
         * messages.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            setState(FAIL_STATE);
            loadingVideo = false;
        }
    }

    /**
     * Maps a state code to the progress bar's visibility. It always posts to the main thread,
     * since callers include the timer thread; an unknown code changes nothing.
     */
    private void setState(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case SaveInBackground.SAVING_STATE:
                        chatProgressBar.setVisibility(View.VISIBLE);
                        break;

                    case SaveInBackground.SUCCESS_STATE:
                        chatProgressBar.setVisibility(View.INVISIBLE);
                        break;

                    case SaveInBackground.FAIL_STATE:
                        chatProgressBar.setVisibility(View.INVISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Fills chatMembers with the users under "recipients". If that value is not a JSON array, only
     * the stack trace is printed and the list stays as it was.
     */
    private void loadRecipients(){
        Call<JsonElement> recipientsCall = ApiClient.getClient().getRecipients(mConversation.getId());
        recipientsCall.enqueue(new BaseCallback() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()){
                    JsonObject recipientsObject = response.body().getAsJsonObject();
                    try {
                        JsonArray recipientArray = recipientsObject.get("recipients").getAsJsonArray();
                        // The TypeToken keeps the List<User> element type, which erasure would
                        // otherwise lose, so Gson builds User objects.
                        Type type = new TypeToken<List<User>>(){}.getType();
                        List<User> users = new Gson().fromJson(recipientArray, type);

                        // Appends rather than replaces; onCreate is the only caller, and it runs
                        // this once.
                        chatMembers.addAll(users);
                    } catch (IllegalStateException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Raises the page before asking, so page 0 is never requested by a swipe.
     */
    private void loadOlderMessages(){
        CURRENT_PAGE++;
        mChatAdapter.loadMessages(CURRENT_PAGE,mConversation.getId());
    }

    /**
     * Reads and clears the field, adds the text message to the list right away, then sends it.
     * Nothing happens while the adapter's list is null.
     */
    private void sendMessageTapped(){
        List<Message> messages = mChatAdapter.getMessageList();
        if(messages != null){
            String messageBody = chatEditText.getText().toString();

            // The text is read before clearing, because clearing first would send an empty body.
            chatEditText.getEditableText().clear(); //Get rid of whatever was there

            // Create New Message
            long messageId;
            if (mChatAdapter.getMessageList().size() > 0){
                messageId = mChatAdapter.getMessageList().get(
                        mChatAdapter.getMessageList().size() - 1).getId() + 1;
            } else {
                messageId = 1;
            }

            // A text message carries no image, zero dimensions and no video.
            Message message = new Message(mConversation, messageId, messageBody, Message.NO_IMAGE, 0, 0, Message.NO_VIDEO);

            // Shown before the server answers; sendMessage's callback removes it again if the send
            // fails.
            mChatAdapter.add(message);
            mChatLLM.scrollToPosition(mChatAdapter.getItemCount() - 1);

            sendMessage(message, Message.NO_IMAGE, 0, 0, Message.NO_VIDEO);
        }
    }

    /**
     * Sends the message through one of two API calls. On failure, or on any non-success response,
     * the same message object is taken back out of the list, relying on the adapter matching it by
     * that object.
     */
    private void sendMessage(final Message message, String imageUrl, double imageHeight, double imageWidth, String videoURL){
        BaseCallback messageCallback = new BaseCallback(){
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // a refused message is taken back as when it can't be sent
                if (!response.isSuccessful()){
                    // Passing null as the throwable is fine, because onFailure below never reads
                    // it.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Removal failures are only printed, so the list scroll below still runs.
                try{
                    mChatAdapter.remove(message);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Keeps the view on the last message after removal. With an empty list this asks
                // for position -1.
                mChatLLM.scrollToPosition(mChatAdapter.getItemCount()-1);
            }
        };

        if (mConversation != null){
            // A new chat has no conversation to post to yet, so the message is addressed by the
            // recipient's user id.
            if (newChat){
                ApiClient.getClient().sendMessageAlt(mConversation.getUser_id(),message.getBody(),imageUrl,imageHeight,imageWidth,videoURL,pusherSocketId).enqueue(messageCallback);
            } else {
                ApiClient.getClient().sendMessage(mConversation.getId(),message.getBody(),imageUrl,imageHeight,imageWidth,videoURL,pusherSocketId).enqueue(messageCallback);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles every button on the screen and in both dialogs. The dialog cases dismiss their
     * dialog first, and those buttons can only be tapped after the dialog has been built and
     * shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_block_user:
                showBlockDialog();
                break;
            case R.id.btn_dialog_block:
                mBlockDialog.dismiss();
                showBlockConfirmation();
                break;
            case R.id.btn_dialog_cancel:
                mBlockDialog.dismiss();
                break;
            case R.id.add_attachment:
                showPictureChooserDialog();
                break;
            case R.id.bt_media_video:
                mChooserDialog.dismiss();
                videoPermissionRequest();
                break;
            case R.id.bt_media_pic:
                mChooserDialog.dismiss();
                cameraPermissionRequest();
                break;
            case R.id.bt_media_gallery:
                mChooserDialog.dismiss();
                storagePermissionRequest();
                break;
            case R.id.bt_cancel:
                mChooserDialog.dismiss();
                break;
        }
    }

    /**
     * Each pull on the refresh layout requests one older page.
     */
    @Override
    public void onRefresh() {
        loadOlderMessages();
    }

    /**
     * The toolbar's up arrow behaves the same as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called by the adapter. A message with media is placed 100 px below the top of the list,
     * other messages at the top edge.
     */
    @Override
    public void scrollTo(int position, boolean hasMedia) {
        if (hasMedia){
            mChatLLM.scrollToPositionWithOffset(position,100);
        } else {
            mChatLLM.scrollToPositionWithOffset(position,0);
        }
    }

    /**
     * Opens the profile of the chat member with the given id. The search runs through all members,
     * so the last match wins; with no match, as in a new chat whose list is empty, a blank User is
     * sent.
     */
    @Override
    public void viewProfilePage(int userId) {
        int size = chatMembers.size();
        User selectedUser = new User();
        for (int i=0;i<size;i++){
            if (chatMembers.get(i).getId() == userId){
                selectedUser = chatMembers.get(i);
            }
        }
        Intent profileIntent = new Intent(this,ProfileActivity.class);
        profileIntent.putExtra("user",selectedUser);
        profileIntent.putExtra("fromChat",true);
        startActivity(profileIntent);
    }

    /**
     * Opens LargeMediaActivity only for messages whose body is the image or video marker. A video
     * URL other than NO_VIDEO opens the video; otherwise the image URL is shown.
     */
    @Override
    public void viewMediaTapped(Message message) {
        mTappedMessage = message;
        if (mTappedMessage != null && !displayMedia){
            if (mTappedMessage.getBody().equals(Message.IMAGE_MESSAGE_BODY) || mTappedMessage.getBody().equals(Message.VIDEO_MESSAGE_BODY)){

                displayMedia = true;
                // displayMedia is reset to false before each launch, so every qualifying tap opens
                // the viewer.
                if (!mTappedMessage.getVideo_url().equals(Message.NO_VIDEO)){
                    displayMedia = false;
                    Intent intent = new Intent(this,LargeMediaActivity.class);
                    intent.putExtra(LargeMediaActivity.MEDIA_URL,mTappedMessage.getVideo_url());
                    intent.putExtra(LargeMediaActivity.IS_VIDEO,true);
                    startActivity(intent);
                } else {
                    displayMedia = false;
                    Intent intent = new Intent(this,LargeMediaActivity.class);
                    intent.putExtra(LargeMediaActivity.MEDIA_URL,mTappedMessage.getImage_url());
                    intent.putExtra(LargeMediaActivity.IS_VIDEO,false);
                    startActivity(intent);
                }
            }
        }
    }
}
