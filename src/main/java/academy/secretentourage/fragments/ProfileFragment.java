/*
 * Shows a user's profile: picture, name, location and bio from a User object, a contact button for
 * each non-empty contact field, and skills and interests fetched from the server as tappable tags.
 * Whether the profile is the signed-in user's own decides the controls: edit and logout for self,
 * and a message button for others unless opened from chat. To show another user, callers call
 * setProfileUser, and optionally setFromChat, before onCreate runs. onViewCreated then fills the
 * page, and onResume refills it when the stored current user is marked updated. The profile's
 * buttons and the logout dialog's buttons all go to one onClick switch.
 */
package academy.secretentourage.fragments;

import academy.secretentourage.R;
import academy.secretentourage.activities.CategoryActivity;
import academy.secretentourage.activities.ChatActivity;
import academy.secretentourage.activities.EditProfileActivity;
import academy.secretentourage.activities.SignInActivity;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.Conversation;
import academy.secretentourage.model.Interest;
import academy.secretentourage.model.Skill;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.utils.UserHelper;
import academy.secretentourage.views.CircularImageView;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileFragment extends Fragment implements View.OnClickListener{
	public static final String TAG="Profile_Fragment";

	/**
	 * Once inflated, the same view is returned by later onCreateView calls, but the widget fields
	 * are still looked up again each time.
	 */
	private View rootView; // Caching the view.

	private Toolbar toolbar;
	private CircularImageView profileImageView;
	private TextView
			profileNameView,
			profileLocationView,
			profileBioView;
	private LinearLayout profileBottomContentContainer;
	private FlexboxLayout skillsLayout, interestsLayout;
	private ProgressBar profileLoader;
	private ImageButton sendMessageBtn,
			editProfileBtn,
			logoutBtn,
			phoneBtn,
			emailBtn,
			facebookBtn,
			instagramBtn,
			snapchatBtn;
	private Dialog mLogoutDialog;


	/**
	 * Replaced as a whole on each successful fetch; they mirror what the tag rows show.
	 */
	private List<Interest> profileInterestsList=new ArrayList<>();
	private List<Skill> profileSkillsList=new ArrayList<>();
	private User profileUser;
	/**
	 * loadCurrentUser marks the signed-in user's own profile; fromChat keeps the message button
	 * hidden on another user's profile.
	 */
	private boolean loadCurrentUser=false, fromChat=false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null profileUser, or one whose id matches the current user's, means the own profile,
		// so passing the signed-in user to setProfileUser still ends with loadCurrentUser true.
		// UserHelper.getCurrentUser() must return a user here.
		if ((profileUser==null) || (profileUser.getId()==UserHelper.getCurrentUser().getId())) {
			loadCurrentUser=true;
			profileUser=UserHelper.getCurrentUser();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView==null) rootView = inflater.inflate(R.layout.fragment_profile, container, false);

		toolbar= (Toolbar) rootView.findViewById(R.id.profile_toolbar);
		// Only another user's profile installs the toolbar as the action bar, with an up arrow;
		// the cast requires an AppCompatActivity host.
		if (!loadCurrentUser){
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		sendMessageBtn = (ImageButton) rootView.findViewById(R.id.profile_btn_message);
		editProfileBtn = (ImageButton) rootView.findViewById(R.id.profile_btn_edit);
		logoutBtn = (ImageButton) rootView.findViewById(R.id.profile_btn_logout);
		profileImageView= (CircularImageView) rootView.findViewById(R.id.profile_imageview);
		profileNameView= (TextView) rootView.findViewById(R.id.profile_display_name);
		profileLocationView= (TextView) rootView.findViewById(R.id.profile_location);
		profileBioView= (TextView) rootView.findViewById(R.id.profile_bio);
		profileBottomContentContainer= (LinearLayout) rootView.findViewById(R.id.bottom_content_container);
		skillsLayout= (FlexboxLayout) rootView.findViewById(R.id.skills_container);
		interestsLayout= (FlexboxLayout) rootView.findViewById(R.id.interests_container);
		profileLoader= (ProgressBar) rootView.findViewById(R.id.profile_bottom_loader);
		phoneBtn = (ImageButton) rootView.findViewById(R.id.profile_phone_btn);
		emailBtn = (ImageButton) rootView.findViewById(R.id.profile_email_btn);
		facebookBtn = (ImageButton) rootView.findViewById(R.id.profile_facebook_btn);
		instagramBtn = (ImageButton) rootView.findViewById(R.id.profile_instagram_btn);
		snapchatBtn = (ImageButton) rootView.findViewById(R.id.profile_snapchat_btn);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set up profile page
		setUpProfilePage();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs only for the own profile once the stored user is flagged updated; the flag is
		// cleared and saved first so the next resume does not refill the page again.
		if (loadCurrentUser && UserHelper.getCurrentUser().isUpdated()){
			User user = UserHelper.getCurrentUser();
			user.setUpdated(false);
			UserHelper.saveCurrentUser(user);
			profileUser=user;
			// setUpProfilePage only ever shows contact buttons and never hides them, so they are
			// reset here; otherwise a field emptied since the last fill would keep its button.
			phoneBtn.setVisibility(View.GONE);
			emailBtn.setVisibility(View.GONE);
			facebookBtn.setVisibility(View.GONE);
			instagramBtn.setVisibility(View.GONE);
			snapchatBtn.setVisibility(View.GONE);
			setUpProfilePage();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View view) {
		// The logout dialog's two buttons land here too, because profileActionLogout wires them to
		// this same listener.
		switch (view.getId()){
			case R.id.bt_cancel:
				mLogoutDialog.dismiss();
				break;
			case R.id.bt_confirm_logout:
				mLogoutDialog.dismiss();
				UserHelper.clearCurrentUser();
				// The stored user is cleared before leaving; the host activity finishes and the
				// sign-in screen starts.
				Intent loginIntent = new Intent(getActivity(),SignInActivity.class);
				getActivity().finish();
				startActivity(loginIntent);
				break;
			case R.id.profile_btn_edit:
				Intent editProfileIntent = new Intent(getActivity(), EditProfileActivity.class);
				startActivity(editProfileIntent);
				break;
			case R.id.profile_btn_logout:
				profileActionLogout();
				break;
			case R.id.profile_btn_message:
				// Builds a Conversation holding only the other user's id and display name, and
				// flags it as a new chat for ChatActivity.
				Conversation conversation = new Conversation();
				conversation.setUser_id(profileUser.getId());
				conversation.setDisplay_name(profileUser.getDisplay_name());
				Intent newChatActivity = new Intent(getActivity(), ChatActivity.class);
				newChatActivity.putExtra("conversation",conversation);
				newChatActivity.putExtra("newChat",true);
				startActivity(newChatActivity);
				break;
			case R.id.profile_phone_btn:
				profileActionCall();
				break;
			case R.id.profile_email_btn:
				profileActionEmail();
				break;
			case R.id.profile_facebook_btn:
				profileActionFacebook();
				break;
			case R.id.profile_snapchat_btn:
				profileActionSnapchat();
				break;
			case R.id.profile_instagram_btn:
				profileActionInstagram();
				break;
		}
	}

	private void profileActionLogout(){
		// Built once and reused on later taps; its window fills the width, wraps its height and
		// sits at the bottom of the screen.
		if (mLogoutDialog==null){
			mLogoutDialog = new Dialog(getActivity());
			mLogoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mLogoutDialog.setContentView(R.layout.dialog_logout);
			mLogoutDialog.findViewById(R.id.bt_confirm_logout).setOnClickListener(this);
			mLogoutDialog.findViewById(R.id.bt_cancel).setOnClickListener(this);
			Window window = mLogoutDialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.BOTTOM;
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setAttributes(wlp);
		}
		mLogoutDialog.show();
	}

	private void profileActionCall() {
		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", profileUser.getPhone_number(), null));
		startActivity(intent);
	}

	private void profileActionEmail() {
		// ACTION_SENDTO with a mailto URI limits the choice to email apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + profileUser.getDisplay_email()));
		startActivity(intent);
	}

	private void profileActionFacebook() {
		Intent intent;
		// Defaults to the stored web URL. If the named app package is installed and enabled, the
		// URL is wrapped in that app's own URI scheme instead. A missing package throws
		// NameNotFoundException, which is ignored so the web URL is kept.
		Uri uri = Uri.parse(profileUser.getFacebook_url());
		PackageManager packageManager = getActivity().getPackageManager();
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo("com.facebook.katana", 0);
			if (appInfo.enabled) {
				uri = Uri.parse("fb://facewebmodal/f?href=" + profileUser.getFacebook_url());
			}
		} catch (PackageManager.NameNotFoundException e) {}

		intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private void profileActionInstagram() {
		// First asks the named app package to open the profile URL; if no activity handles it,
		// falls back to a plain view intent on a different path of the same site.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://instagram.com/" + profileUser.getInstagram_username()));
			intent.setPackage("com.instagram.android");
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + profileUser.getInstagram_username())));
		}
	}

	private void profileActionSnapchat() {
		// Sends a share intent limited to the named package through a chooser; an
		// ActivityNotFoundException leads to opening the web profile for the stored username
		// instead.
		try{
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("*/*");
			sendIntent.setPackage("com.snapchat.android");
			startActivity(Intent.createChooser(sendIntent, "Open Snapchat"));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/" + profileUser.getSnapchat_username())));
		}
	}

	/**
	 * Call before the fragment is created; onCreate can still switch back to own-profile mode when
	 * the id matches the signed-in user.
	 */
	public void setProfileUser(User profileUser){
		this.profileUser=profileUser;
		this.loadCurrentUser=false;
	}

	/**
	 * Matters only on another user's profile, where it keeps the message button hidden; call
	 * before the view is created.
	 */
	public void setFromChat(){
		fromChat=true;
	}

	private void setUpProfilePage(){
		// Without a user nothing is filled and no fetch is made.
		if (profileUser!=null){
			// An empty URL loads the default drawable directly, a non-null URL loads with it as
			// placeholder, and a null URL goes through the same call, where Picasso shows only the
			// placeholder for a null path.
			if (profileUser.getProfile_image_url() != null) {
				if (profileUser.getProfile_image_url().equals(""))
					Picasso.with(getActivity()).load(R.drawable.profile_default).into(profileImageView);
				else
					Picasso.with(getActivity()).load(profileUser.getProfile_image_url()).placeholder(R.drawable.profile_default).into(profileImageView);
			} else {
				Picasso.with(getActivity()).load(profileUser.getProfile_image_url()).placeholder(R.drawable.profile_default).into(profileImageView);
			}
			profileNameView.setText(profileUser.getDisplay_name());
			profileLocationView.setText(profileUser.getLocation());
			profileBioView.setText(profileUser.getBio());

			// The own profile gets logout and edit, and another user's gets the message button
			// unless opened from chat; these are only ever made visible here.
			if (loadCurrentUser){
				logoutBtn.setVisibility(View.VISIBLE);
				editProfileBtn.setVisibility(View.VISIBLE);
				logoutBtn.setOnClickListener(this);
				editProfileBtn.setOnClickListener(this);
			} else
				if (!fromChat){
					sendMessageBtn.setVisibility(View.VISIBLE);
					sendMessageBtn.setOnClickListener(this);
				}

			// Each contact button appears only for a non-null, non-empty field, so an empty string
			// counts as absent.
			if (profileUser.getPhone_number()!=null && profileUser.getPhone_number().length()>0){
				phoneBtn.setVisibility(View.VISIBLE);
				phoneBtn.setOnClickListener(this);
			}

			if (profileUser.getDisplay_email()!=null && profileUser.getDisplay_email().length()>0){
				emailBtn.setVisibility(View.VISIBLE);
				emailBtn.setOnClickListener(this);
			}

			if (profileUser.getFacebook_url()!=null && profileUser.getFacebook_url().length()>0){
				facebookBtn.setVisibility(View.VISIBLE);
				facebookBtn.setOnClickListener(this);
			}

			if (profileUser.getInstagram_username()!=null && profileUser.getInstagram_username().length()>0){
				instagramBtn.setVisibility(View.VISIBLE);
				instagramBtn.setOnClickListener(this);
			}

			if (profileUser.getSnapchat_username()!=null && profileUser.getSnapchat_username().length()>0){
				snapchatBtn.setVisibility(View.VISIBLE);
				snapchatBtn.setOnClickListener(this);
			}


			fetchUserInfo(profileUser.getId());
		}
	}

	/**
	 * Only skills and interests come from this request; the rest of the page is already filled
	 * from the local User object.
	 */
	private void fetchUserInfo(int userId){
		Call<JsonElement> call = ApiClient.getClient().fetchUserProperties(userId);
		call.enqueue(new BaseCallback(){
			@Override
			public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
				super.onResponse(call, response);

				// A profile left before the answer has no activity to show it in.
				if (response.isSuccessful() && isAdded()){
					JsonObject jsonObject = response.body().getAsJsonObject();

					try{
						// getAsJsonArray throws IllegalStateException when the value is not an
						// array; the catch then logs, and the loader stays visible while the
						// content stays hidden.
						JsonArray skillsJsonArray = jsonObject.get("skills").getAsJsonArray();
						JsonArray interestsJsonArray = jsonObject.get("interests").getAsJsonArray();


						Gson gson = new Gson();
						// TypeToken keeps the generic element type, so Gson builds Skill and
						// Interest objects instead of untyped maps.
						Type skillToken = new TypeToken<List<Skill>>(){}.getType();
						Type interestToken = new TypeToken<List<Interest>>(){}.getType();
						List<Skill> skillsFetchedList = gson.fromJson(skillsJsonArray, skillToken);
						List<Interest> interestsFetchedList = gson.fromJson(interestsJsonArray, interestToken);

						// Cleared before adding, so a repeat fetch, such as after onResume refills
						// the page, replaces the old entries instead of stacking them.
						profileSkillsList.clear();
						profileInterestsList.clear();
						profileSkillsList.addAll(skillsFetchedList);
						profileInterestsList.addAll(interestsFetchedList);

						int skillNum = profileSkillsList.size();
						int interestNum = profileInterestsList.size();

						// An empty list shows a single placeholder text instead of tags; both
						// branches remove the old views first so a refetch replaces rather than
						// appends.
						if (skillNum==0){
							skillsLayout.removeAllViews();
							ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							TextView noSkills = new TextView(getActivity());
							noSkills.setLayoutParams(params);
							noSkills.setText(R.string.no_skills);
							skillsLayout.addView(noSkills);
						} else{
							skillsLayout.removeAllViews();
							LinearLayout tagLayout;
							TextView tagText;
							String nameValue;
							for (int i=0;i<skillNum;i++){
								nameValue = profileSkillsList.get(i).getName();
								tagLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.profile_tag_layout, null);
								tagText = (TextView) tagLayout.findViewById(R.id.profile_tag_tv);

								tagText.setText(nameValue);
								// Each tag gets its own listener carrying its name; tapping the
								// text opens CategoryActivity for that name.
								tagText.setOnClickListener(new ProfileTagClickListener(nameValue));
								skillsLayout.addView(tagLayout);
							}
						}

						if (interestNum==0){
							interestsLayout.removeAllViews();
							ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							TextView noInterests = new TextView(getActivity());
							noInterests.setLayoutParams(params);
							noInterests.setText(R.string.no_interests);
							interestsLayout.addView(noInterests);
						} else{
							interestsLayout.removeAllViews();
							LinearLayout tagLayout;
							TextView tagText;
							String nameValue;
							for (int i=0;i<interestNum;i++){
								nameValue = profileInterestsList.get(i).getName();
								tagLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.profile_tag_layout, null);
								tagText = (TextView) tagLayout.findViewById(R.id.profile_tag_tv);

								tagText.setText(nameValue);
								tagText.setOnClickListener(new ProfileTagClickListener(nameValue));
								interestsLayout.addView(tagLayout);
							}
						}
						// The loader gives way to the content only after both tag groups are
						// built.
						profileLoader.setVisibility(View.GONE);
						profileBottomContentContainer.setVisibility(View.VISIBLE);
					} catch(IllegalStateException e){
						Log.e("Fetch User Properties","Error loading skills and interests");
					}
				}
			}
		});
	}

	/**
	 * Holds one tag name so each tag opens CategoryActivity with its own name under the "tag"
	 * extra.
	 */
	private class ProfileTagClickListener implements View.OnClickListener{
		private String name;

		public ProfileTagClickListener(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View view) {
			Intent viewTagDiscoverIntent = new Intent(getActivity(), CategoryActivity.class);
			viewTagDiscoverIntent.putExtra("tag", name);
			startActivity(viewTagDiscoverIntent);
		}
	}


}
