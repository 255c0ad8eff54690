/*
 * Binds one sent chat message as either text or a picture, with a play icon for videos and an
 * optional timestamp. It works like the received row but has no avatar, and a tap anywhere on the
 * row goes through the same media check before reaching the chats media listener.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.listeners.ChatsMediaListener;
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

public class MessageSentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set by each bind. While it is false, taps on the row do nothing.
     */
    private boolean hasMedia = false;

    private TextView messageText;
    private TextView timeText;
    private FrameLayout messageImageContainer;
    private ImageView messageImage;
    private ImageView messageImageOverlay;
    private ImageView messagePlayIcon;
    private Message mMessage;
    private Context mContext;
    private ChatsMediaListener mediaListener;


    public MessageSentViewHolder(View itemView) {
        super(itemView);


        // The whole row is clickable. onClick only acts while a media message is bound.
        itemView.setOnClickListener(this);

        messageText = (TextView) itemView.findViewById(R.id.chat_text);
        timeText = (TextView) itemView.findViewById(R.id.chat_time);
        messageImage = (ImageView) itemView.findViewById(R.id.chat_image);
        messageImageOverlay = (ImageView) itemView.findViewById(R.id.chat_image_overlay);
        messagePlayIcon = (ImageView) itemView.findViewById(R.id.chat_play_icon);
        messageImageContainer = (FrameLayout) itemView.findViewById(R.id.chat_image_container);

    }

    public void bind(Context context, Message message, ChatsMediaListener listener, boolean displayTimestamp){
        mContext = context;
        mMessage = message;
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


    }

    @Override
    public void onClick(View v) {

        if(hasMedia){

            // A null or empty URL means the media can't be opened yet, so a toast shows instead.
            if(mMessage.getImage_url() != null && !mMessage.getImage_url().equals("")){

                mediaListener.viewMediaTapped(mMessage);

            }else{
                Toast.makeText(mContext, mContext.getResources().getString(R.string.error_content_loading),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
}
