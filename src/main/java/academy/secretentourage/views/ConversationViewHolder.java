/*
 * Binds one conversation row with an avatar, name, last message body and unread marker. It keeps
 * the bound conversation so that a tap on the row opens the chat screen for it.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.activities.ChatActivity;
import academy.secretentourage.model.Conversation;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    ImageView imageView;
    TextView nameView;
    TextView lastmsgView;
    Conversation mConversation;
    View unreadView;

    public ConversationViewHolder(View itemView) {
        super(itemView);


        // The whole row is the click target; onClick uses whatever conversation the latest bind
        // stored.
        itemView.setOnClickListener(this);
        unreadView = itemView.findViewById(R.id.message_unread);
        imageView = (ImageView) itemView.findViewById(R.id.conversation_pic);
        nameView = (TextView) itemView.findViewById(R.id.conversation_name);
        lastmsgView = (TextView) itemView.findViewById(R.id.conversation_last_message);


    }

    public void bindHolder(Conversation conversation, Context context) {
        mConversation = conversation;

        // A null or empty URL loads the default picture straight away. A real URL shows the
        // default as a placeholder until the download finishes.
        if(mConversation.getProfile_image_url() != null){
            if(!mConversation.getProfile_image_url().equals("")){

                Picasso.with(context).load(mConversation.getProfile_image_url())
                        .placeholder(R.drawable.profile_default)
                        .into(imageView);

            }else{

                Picasso.with(context).load(R.drawable.profile_default).into(imageView);

            }
        }else{
            Picasso.with(context).load(R.drawable.profile_default).into(imageView);

        }

        nameView.setText(mConversation.getDisplay_name());
        lastmsgView.setText(mConversation.getBody());

        // Any unread count above zero shows the marker. INVISIBLE keeps its space, so the row
        // layout does not shift.
        if(mConversation.getIs_unread() > 0){

            unreadView.setVisibility(View.VISIBLE);

        }else{
            unreadView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onClick(View v) {

        Context context = v.getContext();

        Intent intent = new Intent(context, ChatActivity.class);
        // The bound conversation travels under the key "conversation"; the chat screen reads it
        // back with that key.
        intent.putExtra("conversation", mConversation);

        context.startActivity(intent);

    }
}
