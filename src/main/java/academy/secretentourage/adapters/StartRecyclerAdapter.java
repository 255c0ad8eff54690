/*
 * Shows the start-screen items and keeps a copy of them in shared preferences. loadAdapter fills
 * an empty list from that saved copy when one exists and otherwise asks the server. The response
 * handler appends the items, saves them, then hides the progress bar, redraws and toggles the
 * empty view. clearData empties both the list and the saved copy, so the next loadAdapter goes
 * back to the server. The progress bar and empty view are optional and skipped when null.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.StartItem;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.views.StartItemViewHolder;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StartRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "StartRecyclerAdapter";
    /**
     * Name of the preferences file that holds the saved items under the key "startItems".
     */
    private static final String START_ITEMS_SAVED = "START_ITEMS_SAVED";

    List<StartItem> mStartItems = new ArrayList<>();
    private Context mContext;

    /**
     * Shown when a load leaves the list empty; it is null with the second constructor, where
     * handleEmptyViewState then does nothing.
     */
    private View emptyView;
    private ProgressBar loading;


    public StartRecyclerAdapter(Context context, View emptyView) {
        mContext = context;
        this.emptyView = emptyView;
    }

    /**
     * The given list becomes the adapter's list without copying.
     */
    public StartRecyclerAdapter(Context context, List<StartItem> data) {
        mContext = context;
        mStartItems = data;
        notifyDataSetChanged();
    }

    public void setProgressBar(ProgressBar progressBar) {
        loading = progressBar;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_start, parent, false);
        return new StartItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        StartItem item = getItem(position);
        ((StartItemViewHolder) holder).bindHolder(item, mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type; onCreateViewHolder ignores it and always inflates
        // the same layout.
        return position;
    }

    @Override
    public int getItemCount() {
        return mStartItems.size();
    }

    public void loadAdapter() {

        // A list that already holds items is left as it is, so calling loadAdapter again neither
        // refetches nor reads the saved copy.
        if (mStartItems.isEmpty()) {
            if (loadSavedStartItems(mContext) == null) { // nothing cached yet: fetch from the server
                Call<JsonElement> call = ApiClient.getClient().getStartContent(true);
                call.enqueue(new StartCallback());
            } else {
                // A saved "[]" parses to an empty list rather than null, so it lands here and no
                // fetch is made.
                mStartItems = loadSavedStartItems(mContext);
                hideProgressBar();
                notifyDataSetChanged();
            }
        }
    }

    private class StartCallback extends BaseCallback {

        /**
         * Items are appended. The list is saved only once the items are read, so after a failed
         * load nothing is stored and the next loadAdapter fetches again.
         */
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            if (response.isSuccessful()) {
                JsonObject jsonResponse = response.body().getAsJsonObject();
                // The body must carry a boolean "success"; when it is false nothing is added, but
                // the views are still updated below.
                boolean isSuccess = jsonResponse.get("success").getAsBoolean();
                if (isSuccess) {
                    try {
                        JsonArray itemsArray = jsonResponse.get("result").getAsJsonArray();
                        Gson gson = new Gson();
                        List<StartItem> startItemList = gson.fromJson(itemsArray, new TypeToken<List<StartItem>>() {}.getType());
                        mStartItems.addAll(startItemList);
                        saveStartItems();

                    } catch (IllegalStateException exception) {
                        Log.e("StartItems", "Error loading start items");
                    }
                }
            }
            // These run after any successful or error HTTP status, so the progress bar goes away
            // even when nothing was loaded.
            hideProgressBar();
            notifyDataSetChanged();
            handleEmptyViewState();
        }
    }

    public void handleEmptyViewState() {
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

    public void clearData() {
        mStartItems.clear();
        SharedPreferences sharedPref =
                mContext.
                        getSharedPreferences(START_ITEMS_SAVED,
                                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clearing every key in the file removes the saved items, so loadSavedStartItems then
        // returns null and loadAdapter fetches again.
        editor.clear();
        // commit writes synchronously before returning.
        editor.commit();
        notifyDataSetChanged();
    }

    public void saveStartItems() {
        SharedPreferences sharedPref =
                mContext.
                        getSharedPreferences(START_ITEMS_SAVED,
                                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        Gson gson = new Gson();
        // The whole current list is written each time and replaces whatever was saved before.
        String startItemsJson = gson.toJson(mStartItems);
        editor.putString("startItems", startItemsJson);
        editor.commit();
    }

    public List<StartItem> loadSavedStartItems(Context context) {
        SharedPreferences sharedPref =
                context.
                        getSharedPreferences(START_ITEMS_SAVED,
                                Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String startItemsJson = sharedPref.getString("startItems", "");

        if (startItemsJson.isEmpty()) return null; // no saved items

        // Anything stored is parsed back into a fresh list, separate from mStartItems.
        List<StartItem> startItems = gson.fromJson(startItemsJson, new TypeToken<List<StartItem>>() {}.getType());
        return startItems;
    }

    public StartItem getItem(int position) {
        return mStartItems.get(position);
    }
}
