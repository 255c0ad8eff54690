/*
 * Binds one received chat message. The message shows either as text or, for image and video
 * markers, as a picture with a video overlay, alongside an optional timestamp and the sender's
 * avatar. Taps on the picture overlay or the avatar go to the chats media listener, and the fields
 * saved by bind decide what each tap does.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.listeners.ChatsMediaListener;
import academy.secretentourage.model.Conversation;
import academy.secretentourage.model.Message;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class MessageReceivedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Set by each bind; a tap on the overlay acts only while this is true.
     */
    private boolean hasMedia = false;

    private TextView messageText;
    private TextView timeText;
    private FrameLayout messageImageContainer;
    private ImageView messageImage;
    private ImageView messageImageOverlay;
    private ImageView messagePlayIcon;
    private CircularImageView profileImage;
    private Message mMessage;
    private Conversation mConversation;
    private Context mContext;
    private ChatsMediaListener mediaListener;


    public MessageReceivedViewHolder(View itemView) {
        super(itemView);



        messageText = (TextView) itemView.findViewById(R.id.chat_text);
        timeText = (TextView) itemView.findViewById(R.id.chat_time);
        profileImage = (CircularImageView) itemView.findViewById(R.id.chat_pic);
        messageImage = (ImageView) itemView.findViewById(R.id.chat_image);
        messageImageOverlay = (ImageView) itemView.findViewById(R.id.chat_image_overlay);
        messagePlayIcon = (ImageView) itemView.findViewById(R.id.chat_play_icon);
        messageImageContainer = (FrameLayout) itemView.findViewById(R.id.chat_image_container);

        // Only the overlay and the avatar listen for clicks, not the whole row. onClick tells them
        // apart by view id.
        messageImageOverlay.setOnClickListener(this);
        profileImage.setOnClickListener(this);

    }

    public void bind(Context context, Message message, Conversation conversation, ChatsMediaListener listener, boolean displayTimestamp){
        mContext = context;
        mMessage = message;
        mConversation = conversation;
        mediaListener = listener;

        // A body equal to one of the two marker constants marks a media message. Any other body is
        // shown as text, and a null body would throw here.
        if(mMessage.getBody().equals(Message.IMAGE_MESSAGE_BODY) || mMessage.getBody().equals(Message.VIDEO_MESSAGE_BODY)){

            hasMedia = true;
            messageText.setVisibility(View.GONE);
            messageImageContainer.setVisibility(View.VISIBLE);

            // A null or empty URL loads the placeholder, so a recycled row drops its last picture.
            if(mMessage.getImage_url() != null){
                if(!mMessage.getImage_url().equals("")){

                    Picasso.with(mContext).load(mMessage.getImage_url()).fit().into(messageImage);

                }else{

                    Picasso.with(mContext).load(R.drawable.placeholder).fit().into(messageImage);

                }
            }else{

                Picasso.with(mContext).load(R.drawable.placeholder).fit().into(messageImage);

            }

            // Video adds the round overlay and a play icon. Image clears both, so a recycled row
            // does not keep an earlier video's overlay.
            if(mMessage.getBody().equals(Message.VIDEO_MESSAGE_BODY)){

                messageImageOverlay.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.round_image));
                messagePlayIcon.setVisibility(View.VISIBLE);

            }else{

                messageImageOverlay.setImageDrawable(null);
                messagePlayIcon.setVisibility(View.GONE);

            }

        }else{

            hasMedia = false;
            messageImageContainer.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);

            messageText.setText(message.getBody());

        }

        // The caller decides per row whether the time shows; GONE frees its space when it does
        // not.
        if(displayTimestamp){

            timeText.setVisibility(View.VISIBLE);
            timeText.setText(mMessage.getSocialTimestamp());

        }else{
            timeText.setVisibility(View.GONE);
        }

        // A null or empty avatar URL loads the default picture. Otherwise the default stays as a
        // placeholder until the download finishes.
        if(mConversation.getProfile_image_url() != null){
            if(!mConversation.getProfile_image_url().equals("")){

                Picasso.with(mContext).load(mConversation.getProfile_image_url())
                        .placeholder(R.drawable.profile_default)
                        .into(profileImage);

            }else{

                Picasso.with(mContext).load(R.drawable.profile_default).into(profileImage);

            }
        }else{
            Picasso.with(mContext).load(R.drawable.profile_default).into(profileImage);

        }


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.chat_image_overlay:
                // The overlay only reacts to taps while a media message is bound.
                if(hasMedia){

                    // A null or empty URL means the media can't be opened yet, so a toast shows
                    // instead.
                    if(mMessage.getImage_url() != null && !mMessage.getImage_url().equals("")){

                        mediaListener.viewMediaTapped(mMessage);

                    }else{
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.error_content_loading),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.chat_pic:
                // The profile tap hands the conversation's user id to the listener.
                mediaListener.viewProfilePage(mConversation.getUser_id());
                break;
        }



    }
}
