/*
 * Shows a user's avatar and display name, and opens that user's profile on tap. bindHolder keeps
 * the user and context that onClick needs, so the row must be bound before it is clicked.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.activities.ProfileActivity;
import academy.secretentourage.model.User;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class UsersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    User mUser;
    Context mContext;
    CircularImageView imageView;
    TextView titleView;

    public UsersViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        imageView = (CircularImageView) itemView.findViewById(R.id.user_image);
        titleView = (TextView) itemView.findViewById(R.id.user_name);
    }

    public void bindHolder(User user, Context context){
        this.mUser = user;
        this.mContext = context;

        // Null and empty urls both fall back to the bundled default image. A real url shows that
        // default as a placeholder while Picasso loads it.
        if (mUser.getProfile_image_url() != null) {
            if (mUser.getProfile_image_url().equals("")) {
                Picasso.with(context).load(R.drawable.profile_default).into(imageView);
            } else {
                Picasso.with(context).load(mUser.getProfile_image_url()).placeholder(R.drawable.profile_default).into(imageView);
            }
        } else Picasso.with(context).load(R.drawable.profile_default).into(imageView);

        titleView.setText(mUser.getDisplay_name());
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, ProfileActivity.class);
        // The whole User object is passed to the profile screen under the "user" key.
        intent.putExtra("user", mUser);
        mContext.startActivity(intent);
    }
}
