/*
 * A plain holder with public fields for one chat row's views and the message it shows; it has no
 * behavior.
 */
package academy.secretentourage.views;

import academy.secretentourage.model.Message;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatItemViewHolder {

    public TextView textView;
    public ImageView imageView;
    public ImageView playButton;
    public LinearLayout convertView;
    public Message message;
}
