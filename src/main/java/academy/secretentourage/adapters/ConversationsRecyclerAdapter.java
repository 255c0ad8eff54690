/*
 * Lists the user's conversations in a RecyclerView; loadAdapter fetches them and the inner
 * ConversationsCallback merges them into mConversations. After each response the callback stops
 * the refresh spinner, hides the progress bar and toggles the empty view by item count.
 * Multi-selection stores list positions in a SparseBooleanArray and copies each choice onto the
 * Conversation's selected flag. toggleSelection, clearSelections, getSelectedItems and getItems
 * all work from those positions in the current list.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.Conversation;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.views.ConversationViewHolder;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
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
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ConversationsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = "ConversationsRecyclerAdapter";


	private Context mContext;
	List<Conversation> mConversations = new ArrayList<>();
	private Conversation mConversation;
	/**
	 * Set by loadAdapter before each request and read in the callback: true replaces the list with
	 * the fetched page, false appends to it.
	 */
	private boolean UPDATE = false;
	private ProgressBar loading;
	private View emptyView;
	/**
	 * Keys are list positions of selected rows; only the three-argument constructor creates it.
	 */
	private SparseBooleanArray selectedItems;
	private SwipeRefreshLayout refreshLayout;


	public ConversationsRecyclerAdapter(Context context, View emptyV, List<Conversation> conversations) {
		mContext = context;
		emptyView = emptyV;
		mConversations = conversations;
		selectedItems = new SparseBooleanArray();
	}

	/**
	 * Leaves emptyView and selectedItems unset; handleEmptyViewState returns early when emptyView
	 * is null.
	 */
	public ConversationsRecyclerAdapter(Context context, List<Conversation> conversations) {
		mContext = context;
		mConversations = conversations;
	}

	public void setProgressBar(ProgressBar progressBar) {
		loading = progressBar;
	}

	public void setRefreshLayout(SwipeRefreshLayout layout) {
		refreshLayout = layout;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation, parent, false);
		return new ConversationViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		Conversation conversation = getItem(position);
		((ConversationViewHolder) holder).bindHolder(conversation, mContext);
	}

	@Override
	public int getItemCount() {
		return mConversations.size();
	}

	public void toggleSelection(int pos) {
		try {
			// A deselected position is deleted rather than stored as false, so
			// getSelectedItemCount counts only rows selected now.
			if (selectedItems.get(pos, false)) {
				selectedItems.delete(pos);
				mConversations.get(pos).setSelected(false);
			} else {
				selectedItems.put(pos, true);
				mConversations.get(pos).setSelected(true);
			}
			// Any exception here, such as a position outside the list, is printed and swallowed.
			notifyItemChanged(pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearSelections() {
		selectedItems.clear();
		for (int i = 0; i < mConversations.size(); i++) {
			final Conversation conversation = getItem(i);
			if (conversation.isSelected()) {
				conversation.setSelected(false);
			}
		}
		notifyDataSetChanged();
	}

	public int getSelectedItemCount() {
		return selectedItems.size();
	}

	public List<Integer> getSelectedItems() {
		List<Integer> items =
				new ArrayList<>(selectedItems.size());
		// SparseBooleanArray keeps its keys ascending, so positions come back in list order:
		// selecting 4 then 1 yields [1, 4].
		for (int i = 0; i < selectedItems.size(); i++) {
			items.add(selectedItems.keyAt(i));
		}
		return items;
	}

	public List<Conversation> getItems() {
		List<Conversation> items = new ArrayList<Conversation>();
		List<Integer> ids = getSelectedItems();
		for (int i = 0; i < ids.size(); i++) {
			// Each stored position is looked up in the list as it is now.
			items.add(mConversations.get(ids.get(i)));
		}
		return items;
	}

	public void removeItem(Conversation conversation) {
		// The index is read before removal so the right row is reported; a conversation not in the
		// list leaves the adapter unchanged.
		if (mConversations.contains(conversation)) {
			int pos = mConversations.indexOf(conversation);
			mConversations.remove(conversation);
			notifyItemRemoved(pos);
		}
	}

	public void loadAdapter(boolean update) {
		UPDATE = update;
		// Always requests page 0; the update flag decides whether the result replaces or extends
		// the list.
		ApiClient.getClient().getConversations(0)
				.enqueue(new ConversationsCallback());
	}

	public void handleEmptyViewState() {
		// show the empty view if no conversations found
		if (emptyView == null) return;
		if (getItemCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void hideProgressBar() {
		if (loading == null) return;
		loading.setVisibility(View.GONE);
	}

	/**
	 * Returns the entry at the specified position in this list
	 *
	 * @param index
	 * 		index of the location to return an object from.
	 * @return the entry at the specified location of this list.
	 */
	public Conversation getItem(int index) {
		return mConversations.get(index);
	}

	@Override
	public int getItemViewType(int position) {
		// every position gets its own view type
		return position;
	}

	private class ConversationsCallback extends BaseCallback {

		@Override
		public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
			if (response.isSuccessful()) {
				JsonObject object = response.body().getAsJsonObject();
				List<Conversation> conversations;
				try {
					JsonArray array = object.get("conversations")
							.getAsJsonArray();
					Type listType = new TypeToken<List<Conversation>>() {
					}.getType();
					conversations = new Gson().fromJson(array, listType);
					// refreshLayout must be set before a response arrives. A pull-to-refresh in
					// progress empties the list first, so the page then fills it. With UPDATE set
					// and an empty page, the existing list is kept.
					if (refreshLayout.isRefreshing()) {
						mConversations.clear();
					}
					if (UPDATE && !conversations.isEmpty()) {
						mConversations.clear();
						mConversations.addAll(conversations);
					} else if (!UPDATE) {
						mConversations.addAll(conversations);
					}
				} catch (IllegalStateException e) {
					Log.e("Conversations", "Error loading conversation items");
				}
			}
			// These steps also run after an unsuccessful or unparsable response, so the indicators
			// and the empty view still get updated.
			refreshLayout.setRefreshing(false);
			notifyDataSetChanged();
			hideProgressBar();
			handleEmptyViewState();
		}
	}
}
