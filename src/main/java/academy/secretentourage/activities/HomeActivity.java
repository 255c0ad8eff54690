/*
 * Hosts the bottom-tab home screen. One instance of each tab fragment is created up front and
 * reused; each tab selection replaces the container's content with the matching fragment under its
 * tag, starting with the features fragment. On every resume it reloads the account from the API
 * and stores it together with the locally kept session. It then registers the push token and
 * device id when the token has changed, sends users whose initial profile setup is incomplete to
 * the profile editor, and triggers the unread-notification check. Back presses go first to the
 * search fragment, then to the conversations fragment, and only then to the default handling.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.fragments.ConversationsFragment;
import academy.secretentourage.fragments.FeaturesFragment;
import academy.secretentourage.fragments.MasterMindFragment;
import academy.secretentourage.fragments.MoreFragment;
import academy.secretentourage.fragments.ProfileFragment;
import academy.secretentourage.fragments.ResourcesFragment;
import academy.secretentourage.fragments.SearchFragment;
import academy.secretentourage.fragments.StartFragment;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.utils.UserHelper;
import academy.secretentourage.utils.Util;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.MenuItem;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends BaseActivity
{
    BottomBar bottomBar;

    FeaturesFragment featuresFragment;
    ConversationsFragment conversationsFragment;
    SearchFragment searchFragment;
    MasterMindFragment masterMindFragment;
    StartFragment startFragment;
    ProfileFragment profileFragment;
    MoreFragment moreFragment;
    ResourcesFragment resourcesFragment;

    String pushTokenId, deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        bottomBar = findViewById(R.id.bottomBar);

        // Created once and kept in fields, so tab switches reuse the same instances and the
        // isVisible checks in onBackPressed refer to the fragments actually shown.
        featuresFragment = new FeaturesFragment();
        conversationsFragment = new ConversationsFragment();
        searchFragment = new SearchFragment();
        masterMindFragment = new MasterMindFragment();
        startFragment = new StartFragment();
        profileFragment = new ProfileFragment();
        moreFragment = new MoreFragment();
        resourcesFragment = new ResourcesFragment();

        // Read once at creation and sent together with the push token.
        deviceId = Util.getDeviceId(this);

        bottomBar.setOnTabSelectListener(new OnTabSelectListener()
        {
            @Override
            public void onTabSelected(@IdRes int tabId)
            {
                // Tab ids not listed here change nothing.
                switch(tabId)
                {
                    case R.id.tab_start:
                        showStart();
                        break;

                    case R.id.tab_search:
                        showSearch();
                        break;

                    case R.id.tab_profile:
                        showProfile();
                        break;

                    case R.id.tab_mastermind:
                        showMastermind();
                        break;

                    case R.id.tab_featured:
                        showFeatured();
                        break;

                    case R.id.tab_resources:
                        showResources();
                        break;

                    case R.id.tab_more:
                        showMore();
                        break;
                }
            }
        });

        // Initial content, added under the same tag that showFeatured uses.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, featuresFragment, "FEATURES_FRAGMENT").commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Passing the result to the superclass lets the support fragment manager deliver results
        // for requests made by the hosted fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Read on every resume, as the token may arrive or be refreshed after creation.
        pushTokenId = FirebaseInstanceId.getInstance().getToken();

        ApiClient.getClient().loadMyAccount().enqueue(new Callback<User>()
        {
            @Override
            public void onResponse(Call<User> call, Response<User> response)
            {
                User user = response.body();
                // Error responses carry no body; keep the stored user then
                if (user == null) {
                    return;
                }

                // The loaded user takes its session from the stored user before being saved, so
                // saving does not drop the local session. This requires a user to be stored
                // already.
                user.setSession(UserHelper.getCurrentUser().getSession());

                UserHelper.saveCurrentUser(user);

                // Token and device id are sent only when there is a token and it differs from the
                // last saved one, compared ignoring case. The new token is saved once both calls
                // have succeeded, so a failed send is repeated on a later resume.
                if(pushTokenId != null && (!UserHelper.getPushTokenKey().equalsIgnoreCase(pushTokenId)))
                {
                    // Copied into a final local because the lambda needs it and a later resume may
                    // reassign pushTokenId before these responses arrive.
                    final String token = pushTokenId;
                    // A one-element array serves as a mutable counter shared by the two callbacks.
                    // A fresh counter is made for each attempt. Example: a successful token
                    // response counts 1 and a successful device response counts 2, which saves the
                    // token; if either fails, the count never reaches 2.
                    final int[] sent = {0};
                    BaseCallback saveOnceBothAreSent = new BaseCallback()
                    {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response)
                        {
                            if(response.isSuccessful() && ++sent[0] == 2)
                            {
                                UserHelper.savePushTokenKey(token);
                            }
                        }
                    };
                    // Both requests share the same callback instance, so both responses update one
                    // counter.
                    ApiClient.getClient().sendPushTokenId(user.getId(), token, "ANDROID").enqueue(saveOnceBothAreSent);
                    ApiClient.getClient().sendDeviceId(user.getId(), deviceId, "ANDROID").enqueue(saveOnceBothAreSent);
                }

                // Checked on every resume, so the editor opens again each time until setup is
                // complete. HomeActivity stays underneath, so returning lands here.
                if(!user.isInitialProfileSetupComplete())
                {
                    Intent toProfile = new Intent(HomeActivity.this, EditProfileActivity.class);
                    toProfile.putExtra(EditProfileActivity.EXTRA_INITIAL_SETUP, true);

                    HomeActivity.this.startActivity(toProfile);
                }

                FeaturesFragment.checkForUnreadNotifications();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t)
            {

            }
        });
    }


    @Override
    public void onBackPressed()
    {
        // Search gets the first chance at a back press; a visible conversations fragment that
        // allows it returns to the features tab instead of leaving.
        if(searchFragment.isVisible() && searchFragment.allowBackPressed())
        {
            // clear searchbar

            searchFragment.clearSearchBar();
        }
        else if(conversationsFragment.isVisible() && conversationsFragment.allowBackPressed())
        {
            // back to home screen
            showFeatured();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showInbox()
    {
        try
        {
            // Public so it can be called from outside. A commit after the activity's state has
            // been saved throws IllegalStateException; here it is logged and the switch is
            // dropped, rather than crashing.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, conversationsFragment, "CONVERSATIONS_FRAGMENT").commit();
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
    }



    private void showFeatured()
    {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, featuresFragment, "FEATURES_FRAGMENT").commit();
    }

    private void showSearch()
    {
        try
        {
            // Same guarded replace as showInbox; each tab uses its fragment's own TAG.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, searchFragment, SearchFragment.TAG).commit();
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    private void showMastermind()
    {
        try
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, masterMindFragment, MasterMindFragment.TAG).commit();
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    private void showStart()
    {
        try
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, startFragment, StartFragment.TAG).commit();
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    private void showProfile()
    {
        try
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, profileFragment, ProfileFragment.TAG).commit();
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    private void showResources()
    {
        try
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, resourcesFragment, ResourcesFragment.TAG).commit();
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    private void showMore()
    {
        try
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, moreFragment, MoreFragment.TAG).commit();
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
    }
}
