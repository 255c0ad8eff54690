/*
 * Shows one conversation's messages in a RecyclerView, with a sent or received row type chosen
 * from each message's isSender flag. The constructor starts loading the first page at once, and
 * updateMessageList merges each page into mMessageList, sorts it and clears the loading
 * indicators. Pushed messages arrive through loadNewMessage and add, which change the list and
 * then post notifications and scrolling to the ChatActivity's UI thread. Whenever messages arrive,
 * the server is told they were read and the stored user's unread count is replaced.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.activities.ChatActivity;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.listeners.ChatViewListener;
import academy.secretentourage.listeners.ChatsMediaListener;
import academy.secretentourage.model.Conversation;
import academy.secretentourage.model.Message;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.utils.UserHelper;
import academy.secretentourage.views.MessageReceivedViewHolder;
import academy.secretentourage.views.MessageSentViewHolder;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChatRecyclerAdapter extends RecyclerView.Adapter {

	/**
	 * View types returned by getItemViewType; onCreateViewHolder inflates a different layout for
	 * each.
	 */
	private static final int VIEW_TYPE_MESSAGE_SENT = 1;
	private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
	private Context mContext;
	private List<Message> mMessageList = new ArrayList<>();
	private Conversation mConversation;
	private ChatViewListener viewListener;
	private ChatsMediaListener chatsMediaListener;
	private boolean showTime = false;
	private ProgressBar loading;
	private SwipeRefreshLayout refreshLayout;


	/**
	 * setProgressBar and setRefreshLayout must be called before the first response arrives,
	 * because the load started here hides both views in its callback.
	 */
	public ChatRecyclerAdapter(Context context, Conversation conversation, ChatsMediaListener mediaListener, ChatViewListener chatViewListener) {
		mContext = context;
		mConversation = conversation;
		chatsMediaListener = mediaListener;
		viewListener = chatViewListener;
		loadMessages(0, mConversation.getId());

	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_MESSAGE_SENT) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_message_sent, parent, false);
			return new MessageSentViewHolder(v);

		} else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_message_received, parent, false);
			return new MessageReceivedViewHolder(v);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		Message message = mMessageList.get(position);

		// showTime is worked out for this position, as getItemViewType may have run for others since.
		showTime = position % 3 == 0;
		switch (holder.getItemViewType()) {
			case VIEW_TYPE_MESSAGE_SENT:
				((MessageSentViewHolder) holder).bind(mContext, message, chatsMediaListener, showTime);
				break;
			case VIEW_TYPE_MESSAGE_RECEIVED:
				((MessageReceivedViewHolder) holder).bind(mContext, message, mConversation,
						chatsMediaListener, showTime);
		}
	}

	@Override
	public int getItemViewType(int position) {
		Message message = mMessageList.get(position);

		// check if we should show the time
		if (position % 3 == 0) {
			showTime = true;
		} else {
			showTime = false;
		}

		if (message.isSender()) {
			return VIEW_TYPE_MESSAGE_SENT;
		} else {
			return VIEW_TYPE_MESSAGE_RECEIVED;
		}
	}

	@Override
	public int getItemCount() {
		return mMessageList.size();
	}

	// Adds a new message to the message list.
	public void add(Message object) {
		// The list changes on the calling thread, while the notification and the scroll to the new
		// last row run on the UI thread; mContext must be a ChatActivity for the cast.
		mMessageList.add(object);
		((ChatActivity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyItemInserted(mMessageList.size() - 1);
				viewListener.scrollTo(mMessageList.size() - 1, false);
			}
		});
	}

	// Removes a message from the message list.
	public void remove(Message object) {
		// The index is taken before removal so the notification names the row the message held; a
		// message not in the list gives -1, and then only the scroll runs.
		final int index = mMessageList.indexOf(object);
		mMessageList.remove(object);
		((ChatActivity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (index >= 0) {
					notifyItemRemoved(index);
				}
				viewListener.scrollTo(mMessageList.size() - 1, false);
			}
		});
	}

	public List<Message> getMessageList() {
		return mMessageList;
	}

	public void setProgressBar(ProgressBar progressBar) {
		loading = progressBar;
	}

	public void setRefreshLayout(SwipeRefreshLayout layout) {
		refreshLayout = layout;
	}


	/**
	 * On a non-empty list, a non-empty page is prepended, the whole list is re-sorted by Message's
	 * natural order and the block is reported at the front; 20 loaded messages scroll to index 19.
	 * An empty page on a non-empty list adds nothing. An empty list simply takes the page and
	 * scrolls only when it holds more than one message.
	 */
	private void updateMessageList(List<Message> messageList) {
		// prepend the loaded items if the list already has entries,
		// otherwise fill the empty list
		if (!mMessageList.isEmpty() && !messageList.isEmpty()) {
			// add the entries to the list
			mMessageList.addAll(0, messageList);
			// update the adapter view
			Collections.sort(mMessageList);
			notifyItemRangeInserted(0, messageList.size());
			viewListener.scrollTo(messageList.size() - 1, true);
		} else if (mMessageList.isEmpty()) {
			// add the entries to the list
			mMessageList.addAll(messageList);
			// update the view
			Collections.sort(mMessageList);
			notifyDataSetChanged();
			if (messageList.size() > 1) {
				viewListener.scrollTo(messageList.size() - 1, true);
			}
		}
		loading.setVisibility(View.GONE);
		refreshLayout.setRefreshing(false);
	}

	public void loadNewMessage(String body, int convId) {
		Message message = new Message();
		// If parsing throws, the freshly constructed Message remains and is added only if its
		// sender id passes the check below.
		try {
			message = new Gson().fromJson(body, Message.class);
		} catch (Exception e) {
			Log.e("ChatRecyclerAdapter", "Error loading new message.");
		}

		User user = UserHelper.getCurrentUser();
		// A zero sender id or the current user's own id is skipped, so only messages from someone
		// else are added and marked read.
		if (message.getSender_id() != 0 && message.getSender_id() != user.getId()) {
			message.setConversation_id(convId);
			add(message);
			markMessagesRead(convId);
		}
	}

	private void markMessagesRead(int convId) {
		ApiClient.getClient().markRecipientMessagesReadFor(convId)
				.enqueue(new BaseCallback() {
					@Override
					public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
						super.onResponse(call, response);
						if (response.isSuccessful()) {
							JsonObject object = response.body().getAsJsonObject();
							// The server's unread_conversations_count_change value is saved as the
							// user's unread count, replacing the old value rather than adding to
							// it.
							int unreadCount = object.get("unread_conversations_count_change").getAsInt();
							User user = UserHelper.getCurrentUser();
							user.setUnread_conversations(unreadCount);
							UserHelper.saveCurrentUser(user);
						}
					}
				});
	}

	public void loadMessages(int lastPosition, final int convId) {
		// download some messages and add them to the list
		ApiClient.getClient().getMessages(lastPosition, convId)
				.enqueue(new BaseCallback() {
					@Override
					public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
						if (response.isSuccessful()) {
							JsonObject object = response.body().getAsJsonObject();
							try {
								JsonArray array = object.get("messages")
										.getAsJsonArray();
								Type listType = new TypeToken<List<Message>>() {
								}.getType();
								List<Message> messageList = new Gson().fromJson(array, listType);
								// update the adapter list
								updateMessageList(messageList);

								// run mark read / new chat updater
								if (messageList.size() > 0) {
									// Read receipts are sent only when the page held messages.
									markMessagesRead(convId);
								}
							} catch (IllegalStateException e) {
								// A "messages" value that is not a JSON array throws here, so the
								// indicators are hidden on this path as well.
								Log.e("Conversations", "Error loading conversation items");
								loading.setVisibility(View.GONE);
								refreshLayout.setRefreshing(false);
							}
						} else {
							loading.setVisibility(View.GONE);
							refreshLayout.setRefreshing(false);
						}
					}
				});
	}

}
