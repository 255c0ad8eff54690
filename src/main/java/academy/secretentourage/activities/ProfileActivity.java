package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.fragments.ProfileFragment;
import academy.secretentourage.model.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Shows the user from the "user" extra through a ProfileFragment. With "fromChat" set, the
 * fragment hides its message button, as the chat is already open behind this screen.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Intent intent = getIntent();

        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setProfileUser((User) intent.getSerializableExtra("user"));
        if (intent.getBooleanExtra("fromChat", false)) {
            profileFragment.setFromChat();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, profileFragment, ProfileFragment.TAG).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
