/*
 * Feeds a RecyclerView from one episode list. Its first three entries are blank Episode
 * placeholders that stand for the categories header, the horizontal categories row and the
 * episodes header, and the real episodes follow from position 3. loadAdapter fills the category
 * and episode lists from SharedPreferences when a saved copy exists; otherwise it asks the server.
 * The two callbacks parse the JSON reply, update the lists, save them and redraw. As a
 * LoadMoreListener, onLoadMore requests the next page, and EpisodesCallback appends that page's
 * episodes after the ones already shown.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.listeners.LoadMoreListener;
import academy.secretentourage.model.Category;
import academy.secretentourage.model.Episode;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.views.CategoryContainerViewHolder;
import academy.secretentourage.views.EpisodeViewHolder;
import academy.secretentourage.views.HeaderViewHolder;
import academy.secretentourage.views.LoadingViewHolder;

import android.content.Context;
import android.content.SharedPreferences;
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
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FeaturesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LoadMoreListener {

    private static final String TAG = "FeaturesRecyclerAdapter";
    private static final String FEATURES_SAVED = "FEATURES_SAVED";
    private static final String CATEGORIES_SAVED = "CATEGORIES_SAVED";
    /**
     * Categories for the container row at position 1. CategoriesCallback or the saved copy
     * replaces this whole list rather than adding to it.
     */
    List<Category> mCategories = new ArrayList<>();
    SwipeRefreshLayout refreshLayout;
    /**
     * Holds the three placeholders plus every loaded episode, so its size is the item count and
     * adapter positions index it directly.
     */
    List<Episode> mEpisodes = new ArrayList<>();
    public View emptyView;
    private ProgressBar loading;
    private Context mContext;
    /**
     * The last page requested. While it is 0, the next episodes reply is treated as a first page
     * and gets the placeholders put in front of it.
     */
    private int currentPage = 0;
    /**
     * True from loadAdapter until an episodes reply is handled; while it is true,
     * handleEmptyViewState keeps the empty view hidden even with no items.
     */
    public boolean loadingData = false;
    /**
     * Set once onLoadMore has enqueued a page request, and cleared when EpisodesCallback handles
     * the reply.
     */
    public boolean loadingMore = false;

    public FeaturesRecyclerAdapter(Context context, View emptyView) {
        mContext = context;
        this.emptyView = emptyView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // viewType is a value that getItemViewType returned (0, 1, 2 or 9). Passing it through
        // getItemViewType again returns it unchanged, because 0 to 2 map to themselves and 9 hits
        // default, which builds an episode row.
        switch (getItemViewType(viewType)) {
            case 0:
                View view0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
                viewHolder = new HeaderViewHolder(view0);
                break;
            case 1:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_container, parent, false);
                viewHolder = new CategoryContainerViewHolder(view1);
                break;
            case 2:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
                viewHolder = new HeaderViewHolder(view2);
                break;
            case 3:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_list, parent, false);
                viewHolder = new LoadingViewHolder(view3);
                break;
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false);
                viewHolder = new EpisodeViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions 0 to 2 are the placeholder rows and read nothing from their Episode entries.
        // Position 3 and later fall to default and bind the real episode at that index.
        switch (getItemViewType(position)) {
            case 0:
                String category = mContext.getResources().getString(R.string.categories);
                ((HeaderViewHolder) holder).bindHolder(category, mContext);
                break;
            case 1:
                ((CategoryContainerViewHolder) holder).bindHolder(mContext, mCategories);
                break;
            case 2:
                String episode = mContext.getResources().getString(R.string.episodes);
                ((HeaderViewHolder) holder).bindHolder(episode, mContext);
                break;
            case 3:
                ((LoadingViewHolder) holder).bindHolder(mContext);
                break;
            default:
                Episode item = getItem(position);
                ((EpisodeViewHolder) holder).bindHolder(item, mContext);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the three placeholders, so after a first page it is at least 3, even
        // if the server sent no episodes.
        return mEpisodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first three positions get their own view types. Every later position shares
        // type 9, so episode rows are recycled among themselves.
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 9;
        }
    }

    public Episode getItem(int position) {
        return mEpisodes.get(position);
    }

    public void handleEmptyViewState() {
        if (emptyView == null) return;

        // Example: a first page with an empty episodes array still leaves the 3 placeholders, so
        // the count is 3 and the empty view stays hidden.
        if (getItemCount() == 0 && !loadingData) {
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
     * Also wipes both saved lists and the page count, so the next loadAdapter asks the server
     * again from the first page. commit writes synchronously.
     */
    public void clearData() {
        mEpisodes.clear();
        mCategories.clear();
        currentPage = 0;

        SharedPreferences.Editor prefEditor = mContext.getSharedPreferences(FEATURES_SAVED,
                Context.MODE_PRIVATE).edit();
        prefEditor.clear();
        prefEditor.commit();

        SharedPreferences.Editor catEditor = mContext.getSharedPreferences(CATEGORIES_SAVED,
                Context.MODE_PRIVATE).edit();
        catEditor.clear();
        catEditor.commit();

        notifyDataSetChanged();
    }

    /**
     * Saves the list with its placeholders, and the last page loaded. A restored list therefore
     * keeps episodes at position 3 without adding them again, and loads more after that page.
     */
    public void saveFeaturedList() {
        SharedPreferences.Editor prefEditor = mContext.getSharedPreferences(FEATURES_SAVED,
                Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(mEpisodes);
        prefEditor.putString("episodes", json);
        prefEditor.putInt("currentPage", currentPage);
        prefEditor.commit();
    }

    public void saveCategoriesList() {
        SharedPreferences.Editor categoryEditor = mContext.getSharedPreferences(CATEGORIES_SAVED,
                Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String jsonCat = gson.toJson(mCategories);
        categoryEditor.putString("categories", jsonCat);
        categoryEditor.commit();
    }

    /**
     * Returns null when nothing is saved under "episodes". A saved empty list still gives an empty
     * list, not null. The list returned includes the placeholders that saveFeaturedList stored.
     */
    public List<Episode> loadSavedEpisodes(Context context) {
        List<Episode> episodes;
        SharedPreferences preferences = context.getSharedPreferences(FEATURES_SAVED, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("episodes", "");
        if (json.isEmpty()) {
            return null;
        } else {
            Type type = new TypeToken<List<Episode>>() {
            }.getType();
            episodes = gson.fromJson(json, type);
        }
        return episodes;
    }

    /**
     * Works like loadSavedEpisodes but reads the "categories" key; null means nothing was saved.
     */
    public List<Category> loadSavedCategories(Context context) {
        List<Category> categories;
        SharedPreferences preferences = context.getSharedPreferences(CATEGORIES_SAVED, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("categories", "");
        if (json.isEmpty()) {
            return null;
        } else {
            Type type = new TypeToken<List<Category>>() {
            }.getType();
            categories = gson.fromJson(json, type);
        }
        return categories;
    }

    public void loadAdapter(int page) {

        // Set before any work is done, so handleEmptyViewState keeps the empty view hidden while a
        // request is in flight.
        loadingData = true;

        // Loading happens only when both lists are empty. Otherwise the current data is just
        // redrawn, so calling this again adds no duplicates.
        if (mEpisodes.isEmpty() && mCategories.isEmpty()) {
            //Check for saved categories data to avoid multiple calls to the server
            //and limit data usage
            if (loadSavedCategories(mContext) == null) {
                Call<JsonElement> catCall = ApiClient.getClient().getCategories();
                catCall.enqueue(new CategoriesCallback());
            } else {
                // Categories come from the saved copy and no request is made; the container row
                // shows them at its next bind.
                mCategories = loadSavedCategories(mContext);
            }

            //Check for saved episodes data to avoid multiple calls to the server
            //and limit data usage
            if (loadSavedEpisodes(mContext) == null) {
                Call<JsonElement> epCall = ApiClient.getClient().getEpisodes(page);
                epCall.enqueue(new EpisodesCallback());
            } else {
                mEpisodes = loadSavedEpisodes(mContext);
                // The page counter is restored with the list, so the next onLoadMore asks for the
                // page after the last one saved.
                currentPage = mContext.getSharedPreferences(FEATURES_SAVED, Context.MODE_PRIVATE).getInt("currentPage", 0);
                hideProgressBar();
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetChanged();
        }
    }

    public void loadMoreAdapter(int page) {
        // currentPage is set before the request so the callback sees a nonzero page and appends
        // without placeholders. Example: with currentPage 0, onLoadMore asks for page 1, and its
        // episodes land after the existing ones.
        currentPage = page;
        Call<JsonElement> epCall = ApiClient.getClient().getEpisodes(page);
        epCall.enqueue(new EpisodesCallback());
    }

    public void setRefreshLayout(SwipeRefreshLayout layout) {
        refreshLayout = layout;
    }

    public void setProgressBar(ProgressBar progressBar) {
        loading = progressBar;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onLoadMore() {
        // The flag is set after the request is enqueued. The reply arrives later, so loadingMore
        // stays true until EpisodesCallback clears it.
        loadMoreAdapter(getCurrentPage() + 1);
        loadingMore = true;
    }

    /**
     * Handles one page of episodes. It expects a JSON object with a boolean "success" and an
     * "episodes" array.
     */
    private class EpisodesCallback extends BaseCallback {

        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            if (response.isSuccessful()) {
                JsonObject results = response.body().getAsJsonObject();

                if (results.get("success").getAsBoolean()) {

                    try {
                        // getAsJsonArray throws IllegalStateException when "episodes" is not an
                        // array; the catch logs it and leaves the list as it was.
                        JsonArray respArray = results.get("episodes").getAsJsonArray();
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Episode>>() {
                        }.getType();

                        List<Episode> episodes = gson.fromJson(respArray, type);
                        // currentPage is still 0 only on a first load, because loadMoreAdapter
                        // sets it before requesting. The placeholders must go in before the
                        // episodes so that real rows start at position 3.
                        if (currentPage == 0) {
                            mEpisodes.add(new Episode()); //for categories header
                            mEpisodes.add(new Episode()); //for categories container
                            mEpisodes.add(new Episode()); //for episode header


                            mEpisodes.addAll(episodes);
                        } else {
                            if (mEpisodes != null && episodes != null) mEpisodes.addAll(episodes);
                        }
                        // Saved only once read, so a failed load leaves nothing saved and the
                        // next loadAdapter asks the server again.
                        saveFeaturedList();

                    } catch (IllegalStateException e) {
                        Log.e("Episodes", "Error loading featured episodes");
                    }
                }
            }

            // Runs for every reply, successful or not, so the flags, progress bar, empty view and
            // refresh spinner are reset even when nothing was added.
            loadingData = false;
            loadingMore = false;
            hideProgressBar();
            notifyDataSetChanged();
            handleEmptyViewState();

            // setRefreshLayout must have been called before a reply arrives, because refreshLayout
            // is used here with no null check.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Replaces the categories, saves them and redraws, so a container row already bound shows
     * them.
     */
    private class CategoriesCallback extends BaseCallback {
        /**
         * Unlike EpisodesCallback, this leaves the loading flags, progress bar and refresh spinner
         * alone; only the episodes reply resets them.
         */
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            if (response.isSuccessful()) {
                JsonObject catResults = response.body().getAsJsonObject();

                if (catResults.get("success").getAsBoolean()) {

                    try {
                        // A "categories" value that is not an array throws IllegalStateException;
                        // it is logged and the previous categories stay.
                        JsonArray catArray = catResults.get("categories").getAsJsonArray();
                        Gson catGson = new Gson();
                        Type catType = new TypeToken<List<Category>>() {
                        }.getType();

                        List<Category> catList = catGson.fromJson(catArray, catType);
                        mCategories = catList;
                        saveCategoriesList();
                        notifyDataSetChanged();
                    } catch (IllegalStateException e) {
                        Log.e("Categories", "Error loading featured categories");
                    }
                }
            }
        }
    }
}
