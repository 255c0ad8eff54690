/*
 * Shows a user's avatar and display name in a row, and on tap opens a new chat with that user.
 * bindHolder stores the user and context. onClick uses them to build a fresh Conversation that
 * holds only the user's id and display name.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.activities.ChatActivity;
import academy.secretentourage.model.Conversation;
import academy.secretentourage.model.User;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class UsersAltViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    User mUser;
    Context mContext;
    CircularImageView imageView;
    TextView titleView;

    public UsersAltViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        imageView = (CircularImageView) itemView.findViewById(R.id.user_image);
        titleView = (TextView) itemView.findViewById(R.id.user_name);
    }

    public void bindHolder(User user, Context context){
        this.mUser = user;
        this.mContext = context;

        // A null or empty image url loads the bundled default picture. Any other url is fetched
        // with that default shown as a placeholder until the image arrives.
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
        Conversation conversation = new Conversation();
        conversation.setUser_id(mUser.getId());
        conversation.setDisplay_name(mUser.getDisplay_name());

        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("conversation", conversation);
        // The newChat flag is set to true for every chat opened from this row.
        intent.putExtra("newChat", true);
        mContext.startActivity(intent);
    }
}
