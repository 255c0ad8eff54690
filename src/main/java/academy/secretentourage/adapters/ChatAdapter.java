/*
 * Binds chat messages to a list row layout and reuses rows through a ChatItemViewHolder stored in
 * each row's tag. getView first resets every optional part of a row. It then styles the row as a
 * sent or received bubble from isSender, and fills in either text or a Picasso-loaded image. The
 * conversation supplies the profile picture shown beside received messages, and the adapter
 * registers itself as that picture's click listener.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.model.Conversation;
import academy.secretentourage.model.Message;
import academy.secretentourage.views.ChatItemViewHolder;
import academy.secretentourage.views.CircularImageView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<Message> implements OnClickListener {

	private Conversation mConversation;
	private List<Message> mItems;
	private Context mContext;
	/**
	 * Holds the message most recently bound in getView; every call overwrites it, so it reflects
	 * only the last row drawn.
	 */
	private Message message;


	public ChatAdapter(Context context, int resource, List<Message> items, Conversation conversation) {
		super(context, resource, items);
		this.mItems = items;
		this.mConversation = conversation;
		this.mContext = context;
	}

	public int getCount() {
		return mItems.size(); // total number of elements in the list
	}

	public Message getItem(int i) {
		return mItems.get(i);
	}

	public long getItemId(int i) {
		return mItems.get(i).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatItemViewHolder holder;

		// A null convertView means no row is free to reuse, so one is inflated and its three main
		// child views are looked up once and cached in the tag; reused rows read them back from
		// the tag instead.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = vi.inflate(R.layout.item_message, null);

			holder = new ChatItemViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.tv_chat_text);
			holder.imageView = (ImageView) convertView.findViewById(R.id.chat_image);
			holder.convertView = (LinearLayout) convertView.findViewById(R.id.chat_container);

			convertView.setTag(holder);

		} else {
			holder = (ChatItemViewHolder) convertView.getTag();
		}

		// set text invisible and show if this is a regular message
		// set image invisible and set the image with picasso if it exists
		// set time if this is a time messages
		// set profile pic invisible / visible based on if sender or not
		// set gravity of details left or right based on if sender
		// set listener
		// set background resources based on if sender


		message  = getItem(position);
		// Reused rows keep the visibility the previous message left, so text, image and time are
		// hidden first and only the parts this message needs are shown again.
		holder.textView.setVisibility(View.GONE);
		holder.imageView.setVisibility(View.GONE);
		convertView.findViewById(R.id.tv_chat_time).setVisibility(View.GONE);

		// Only every third position shows its timestamp: positions 0, 3 and 6 do, while 1, 2, 4
		// and 5 don't.
		if (position % 3 == 0) {
			convertView.findViewById(R.id.tv_chat_time).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.tv_chat_time)).setText(message.getSocialTimestamp());
		}

		CircularImageView profileImage = (CircularImageView) convertView.findViewById(R.id.chat_pic);
		// Sent messages align right on the primary bubble with no avatar; received ones align left
		// on the secondary bubble with the conversation's picture.
		if (message.isSender()) {
			holder.convertView.setGravity(Gravity.RIGHT);
			convertView.findViewById(R.id.chat_extra_spacing_left).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.chat_extra_spacing_right).setVisibility(View.INVISIBLE);
			profileImage.setVisibility(View.GONE);
			convertView.findViewById(R.id.chat_wrapper).setBackgroundResource(R.drawable.chat_bubble_primary);
			holder.imageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
			holder.textView.setTextColor(Color.WHITE);
		} else {
			holder.convertView.setGravity(Gravity.LEFT);
			convertView.findViewById(R.id.chat_extra_spacing_left).setVisibility(View.GONE);
			convertView.findViewById(R.id.chat_extra_spacing_right).setVisibility(View.GONE);
			holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));

			profileImage.setVisibility(View.VISIBLE);
			profileImage.setOnClickListener(this);
			// The tag carries the message so a click handler can tell which row's avatar was
			// tapped.
			profileImage.setTag(message);
			convertView.findViewById(R.id.chat_wrapper).setBackgroundResource(R.drawable.chat_bubble_secondary);
			holder.imageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.card_shadow_1));
			// A null or an empty profile URL both fall back to the bundled default picture; any
			// other URL is loaded with that default as placeholder.
			if (mConversation.getProfile_image_url() != null)
				if (mConversation.getProfile_image_url().equals("")) {
					Picasso.with(mContext).load(R.drawable.profile_default).into(profileImage);
				} else {
					Picasso.with(mContext).load(mConversation.getProfile_image_url())
							.placeholder(R.drawable.profile_default)
							.into(profileImage);
				}
			else {
				Picasso.with(mContext).load(R.drawable.profile_default)
						.into(profileImage);
			}

		}
		// A body equal to the image or video marker means the content is media at getImage_url,
		// fitted into the image view; any other body is shown as text.
		if (message.getBody().equals(Message.IMAGE_MESSAGE_BODY) || message.getBody().equals(Message.VIDEO_MESSAGE_BODY)){
			holder.imageView.setVisibility(View.VISIBLE);
			Log.d("paki","if if if");
			Picasso.with(mContext).load(message.getImage_url())
					.fit()
					.into(holder.imageView);
		} else {
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(message.getBody());
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chat_pic:
				break;
		}
	}
}
