/*
 * Drives a search screen whose first five rows are fixed: a header, a horizontal strip of
 * interests, two link rows and a second header, followed by one row per category. Both lists come
 * from JSON saved in preferences, or from two separate network fetches when nothing is saved. Each
 * fetch callback stores its result back to preferences and refreshes the rows. The row count and
 * positions come only from exploreByCategories, which carries five placeholder entries at the
 * front so that a row's position equals its list index. The interests list is read only by row 1.
 * getItemViewType returns the position, and both onCreateViewHolder and onBindViewHolder switch on
 * that value.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.Category;
import academy.secretentourage.model.Interest;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.views.HeaderViewHolder;
import academy.secretentourage.views.InterestContainerViewHolder;
import academy.secretentourage.views.SearchItemViewHolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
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

public class SearchRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SearchRecyclerAdapter.class.getSimpleName();
    private static final String INTERESTS_SAVED = "INTERESTS_SAVED";
    private static final String SEARCH_CATEGORIES_SAVED = "SEARCH_CATEGORIES_SAVED";
    /**
     * After a load, indices 0 to 4 hold empty Category placeholders and real categories start at
     * 5. When this list is empty there are no rows at all, interests included.
     */
    private List<Category> exploreByCategories = new ArrayList<>();
    /**
     * Shown only through row 1, and replaced as a whole rather than edited when it is fetched or
     * restored.
     */
    private List<Interest> exploreByInterests = new ArrayList<>();
    private Context mContext;
    private View emptyView;
    private ProgressBar loading;

    /**
     * Only starts fetches for lists that have nothing saved. It does not copy saved data into the
     * lists; loadAdapter does that.
     */
    public SearchRecyclerAdapter(Context context, View emptyView) {
        mContext = context;
        this.emptyView = emptyView;
        if (loadSavedInterests(mContext) == null) {
            loadInterests();
        }
        if (loadSavedCategories(mContext) == null) {
            loadCategories();
        }

    }

    public void setProgressBar(ProgressBar loading) {
        this.loading = loading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType equals the position here, because getItemViewType returns whatever position it
        // is given, so calling it again on viewType returns viewType unchanged. Cases 2 and 3
        // inflate the same layout as the default case.
        switch (getItemViewType(viewType)) {
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_header, parent, false);
                return new HeaderViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.horizontal_container_tall, parent, false);
                return new InterestContainerViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_search, parent, false);
                return new SearchItemViewHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_search, parent, false);
                return new SearchItemViewHolder(view);
            case 4:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_header_2, parent, false);
                return new HeaderViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_search, parent, false);
                return new SearchItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        // Rows 2 and 3 pass a null category with 1 or 2 as the last argument, while category rows
        // pass their Category with 0.
        switch (getItemViewType(position)) {
            case 0:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bindHolder(mContext.getResources().getString(R.string.explore_skill_interests), mContext);
                break;
            case 1:
                InterestContainerViewHolder interestContainerViewHolder = (InterestContainerViewHolder) holder;
                interestContainerViewHolder.bindHolder(mContext, exploreByInterests);
                break;
            case 2:
                SearchItemViewHolder firstResult = (SearchItemViewHolder) holder;
                firstResult.bindHolder(mContext.getResources().getString(R.string.view_all_skills), null, mContext, 1);
                break;
            case 3:
                SearchItemViewHolder secondResult = (SearchItemViewHolder) holder;
                secondResult.bindHolder(mContext.getResources().getString(R.string.view_all_interests), null, mContext, 2);
                break;
            case 4:
                HeaderViewHolder headerViewHolder2 = (HeaderViewHolder) holder;
                headerViewHolder2.bindHolder(mContext.getResources().getString(R.string.explore_categories), mContext);
                break;
            default:
                // Positions 5 and above read exploreByCategories at the same index, which works
                // because the five placeholders fill indices 0 to 4. Example: with three
                // categories the count is 8, and position 5 shows the first real category.
                Category category = getItem(position);
                SearchItemViewHolder viewHolder = (SearchItemViewHolder) holder;
                viewHolder.bindHolder(category.getName(), category, mContext, 0);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Placeholders are counted, so three categories give eight rows. When the category list is
        // empty nothing shows, even if interests are held.
        return exploreByCategories.size();
    }


    /**
     * Clears the adapter data and the saved interests and categories
     */
    public void clearData() {
        // Both preference files are emptied with synchronous commits, so the next loadAdapter
        // finds nothing saved and fetches both lists.
        exploreByCategories.clear();
        exploreByInterests.clear();
        SharedPreferences.Editor preferences = mContext.getSharedPreferences(INTERESTS_SAVED, Context.MODE_PRIVATE).edit();
        preferences.clear();
        preferences.commit();
        SharedPreferences.Editor preferences2 = mContext.getSharedPreferences(SEARCH_CATEGORIES_SAVED, Context.MODE_PRIVATE).edit();
        preferences2.clear();
        preferences2.commit();
        notifyDataSetChanged();
    }

    /**
     * Save interests locally
     */
    public void saveInterestList() {
        SharedPreferences.Editor prefs = mContext.getSharedPreferences(INTERESTS_SAVED, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a loadSavedInterests right afterwards already sees the new JSON.
        String json = gson.toJson(exploreByInterests);
        prefs.putString("interests", json);
        prefs.apply();
    }

    /**
     * Save categories locally
     */
    public void saveCategoriesList() {
        SharedPreferences.Editor prefs = mContext.getSharedPreferences(SEARCH_CATEGORIES_SAVED, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // The five placeholders are serialized too, so a restored list still has its categories
        // starting at index 5.
        String json = gson.toJson(exploreByCategories);
        prefs.putString("categories", json);
        prefs.apply();
    }

    /**
     * Load all saved interests
     *
     * @param context Context of view
     * @return List of interests, or null if nothing is saved
     */
    public List<Interest> loadSavedInterests(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(INTERESTS_SAVED, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A key that was never written yields the given default, which isEmpty turns into null.
        // Both loadAdapter and the constructor treat null as the signal to fetch.
        String json = prefs.getString("interests", "");
        if (json.isEmpty()) {
            return null;
        } else {
            Type type = new TypeToken<List<Interest>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
    }

    /**
     * Load all saved categories
     *
     * @param context Context of view
     * @return List of categories, or null if nothing is saved
     */
    public List<Category> loadSavedCategories(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SEARCH_CATEGORIES_SAVED, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("categories", "");
        if (json.isEmpty()) {
            return null;
        } else {
            Type type = new TypeToken<List<Category>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
    }

    /**
     * Populates adapter from network calls or saved data
     */
    public void loadAdapter() {
        // Loads only when both lists are empty; otherwise it just rebinds what is held.
        if (exploreByCategories.isEmpty() && exploreByInterests.isEmpty()) {
            if (loadSavedInterests(mContext) == null) {
                loadInterests();
            } else {
                // Assigned here without a notify. The rows are refreshed by the categories branch
                // below or by a fetch callback.
                exploreByInterests = loadSavedInterests(mContext);
            }
            if (loadSavedCategories(mContext) == null) {
                loadCategories();
            } else {
                // The restored JSON already holds the five placeholders, so the list is used as is
                // without adding them again.
                exploreByCategories = loadSavedCategories(mContext);
                hideProgressBar();
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetChanged();
        }

    }

    /**
     * Fetch categories from server for adapter
     */
    private void loadCategories() {
        // The constructor and loadAdapter both fetch on a first run, so each answer replaces the
        // list rather than adding a second set of rows.
        Call<JsonElement> call = ApiClient.getClient().getTopSearches(16);
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // An error status has no body. It leaves the list as a false success does.
                if (response.isSuccessful()) {
                    // The body must be a JSON object with a boolean success field.
                    JsonObject jsonResponse = response.body().getAsJsonObject();
                    boolean isSuccess = jsonResponse.get("success").getAsBoolean();
                    // When success is false the list stays as it is.
                    if (isSuccess) {
                        try {
                            // getAsJsonArray throws IllegalStateException when categories is not
                            // an array. The catch then prints the stack trace and leaves the list
                            // unchanged.
                            JsonArray searchArray = jsonResponse.get("categories").getAsJsonArray();
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Category>>() {
                            }.getType();
                            List<Category> categories = gson.fromJson(searchArray, type);
                            exploreByCategories.clear();
                            // Five placeholder entries for the header and link rows
                            exploreByCategories.add(new Category());
                            exploreByCategories.add(new Category());
                            exploreByCategories.add(new Category());
                            exploreByCategories.add(new Category());
                            exploreByCategories.add(new Category());
                            // Server order is kept after the placeholders, so the first category
                            // returned shows at position 5.
                            exploreByCategories.addAll(categories);
                            // Saved before the refresh, so a later loadAdapter restores exactly
                            // this list, placeholders included.
                            saveCategoriesList();
                            hideProgressBar();
                            notifyDataSetChanged();
                            handleEmptyViewState();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();

                        }
                    }
                }
                // Also after a failed load, so the progress bar does not stay and the empty view
                // shows whether anything is held.
                hideProgressBar();
                handleEmptyViewState();

            }
        });
    }

    /**
     * Fetch interests from server for adapter
     */
    private void loadInterests() {
        // Expects the body to be a bare JSON array, unlike the categories reply. This fetch
        // neither hides the progress bar nor touches the empty view; the categories path handles
        // both.
        Call<JsonElement> call = ApiClient.getClient().fetchTopInterests();
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // An error status has no body and leaves the interests as they are.
                if (response.isSuccessful()) {
                    try {
                        // A body that is an object rather than an array throws
                        // IllegalStateException here, which is caught and leaves
                        // exploreByInterests unchanged.
                        JsonArray searchArray = response.body().getAsJsonArray();
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Interest>>() {
                        }.getType();
                        List<Interest> interests = gson.fromJson(searchArray, type);
                        // Replaces the list reference, then rebinds so that a row 1 already bound shows
                        // the new list.
                        exploreByInterests = interests;
                        saveInterestList();
                        notifyDataSetChanged();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Shows empty view if no results are present
     */
    private void handleEmptyViewState() {
        if (emptyView == null) return;
        // Checks only categories, so held interests alone never hide the empty view.
        if (getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Handle removal of progress bar
     */
    private void hideProgressBar() {
        // Does nothing until setProgressBar has supplied a bar.
        if (loading == null) return;
        loading.setVisibility(View.GONE);
    }

    /**
     * Indexes the category list directly, so positions 0 to 4 return placeholders.
     */
    public Category getItem(int position) {
        return exploreByCategories.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type is what lets both switches pick rows 0 to 4 and
        // send every later position to the default case. It also gives each position its own pool
        // of recycled holders.
        return position;
    }
}
