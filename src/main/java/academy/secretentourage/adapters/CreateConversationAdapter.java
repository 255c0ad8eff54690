/*
 * Backs the user picker for starting a conversation. doSearch sends the trimmed query to the users
 * API and fills mUsers from the reply's "users" array, and each row is bound by
 * UsersAltViewHolder. setProgressBar must be called before doSearch, because the loader is shown
 * and hidden without a null check.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.views.UsersAltViewHolder;

import android.content.Context;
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
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CreateConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = "CreateConversationAdapter";

	private ProgressBar loader;
	private Context mContext;
	List<User> mUsers = new ArrayList<>();
	/**
	 * The request most recently started by doSearch, kept so the next search can cancel it.
	 */
	private Call<JsonElement> searchCall;


	public CreateConversationAdapter(Context context) {
		mContext = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_conversation_user, parent, false);
		return new UsersAltViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		User user = getItem(position);
		((UsersAltViewHolder) holder).bindHolder(user, mContext);
	}

	@Override
	public int getItemCount() {
		return mUsers.size();
	}

	public void setProgressBar(ProgressBar progressBar) {
		loader = progressBar;
	}

	private void showProgressBar() {
		loader.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		loader.setVisibility(View.GONE);
	}

	public void doSearch(String query) {
		final String name = query.trim();
		showProgressBar();
		// Old results disappear at once, so the list stays empty while the new request runs.
		mUsers.clear();
		notifyDataSetChanged();

		// A search still running is cancelled, so its users don't join the new results.
		if (searchCall != null) {
			searchCall.cancel();
		}
		// Always asks for page 0 of matches for the trimmed name.
		searchCall = ApiClient.getClient().getUsers(name, 0);
		searchCall.enqueue(new BaseCallback() {
					@Override
					public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
						if (response.isSuccessful()) {
							JsonObject object = response.body().getAsJsonObject();
							// A "users" value that is not a JSON array throws
							// IllegalStateException, which is only logged; the list then stays
							// empty.
							try {
								JsonArray array = object.get("users")
										.getAsJsonArray();
								Type listType = new TypeToken<List<User>>() {
								}.getType();
								final List<User> featuredUsers = new Gson().fromJson(array, listType);
								mUsers.addAll(featuredUsers);
								hideProgressBar();
								notifyDataSetChanged();
							} catch (IllegalStateException e) {
								Log.e("Users", "Error loading featured users");
							}
						} else {
							// An unsuccessful reply hides the loader and leaves the list empty.
							hideProgressBar();
						}

					}
				});
	}

	/**
	 * Returns the entry at the specified position in this list
	 *
	 * @param index
	 * 		index of the location to return an object from.
	 * @return the entry at the specified location of this list.
	 */
	public User getItem(int index) {
		return mUsers.get(index);
	}

	@Override
	public int getItemViewType(int position) {
		// every position gets its own view type
		return position;
	}


}
