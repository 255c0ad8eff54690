/*
 * Shows search results as one scrolling list. Row 0 is a members heading. Row 1 is either a
 * horizontal strip of matching users or a no-results view. Row 2 is an episodes heading, and later
 * rows are episodes, except that row 3 becomes the no-results view when its entry has no header.
 * Every row is counted from mEpisodes, so its first three entries stand for the fixed rows.
 * onLoadMore fetches further pages for the query last given to setQuery and appends them.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.listeners.LoadMoreListener;
import academy.secretentourage.model.Episode;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.views.EpisodeViewHolder;
import academy.secretentourage.views.HeaderViewHolder;
import academy.secretentourage.views.NoResultsViewHolder;
import academy.secretentourage.views.UsersContainerViewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SearchResultsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements LoadMoreListener {

    private static final String TAG = "SearchResultsRecyclerAdapter";
    /**
     * Taken from the parent in onCreateViewHolder and used by every bind; binding relies on a
     * holder having been created first, which RecyclerView guarantees.
     */
    private Context mContext;

    List<Episode> mEpisodes;
    List<User> mUsers;

    /**
     * Number of the last page requested; onLoadMore raises it before sending the request.
     */
    private int currentPage;
    /**
     * Set true when onLoadMore sends a request and false when the response or failure arrives.
     */
    public boolean loadingMore;
    private String mQuery;

    public SearchResultsRecyclerAdapter() {
        mEpisodes = new ArrayList<>();
        mUsers = new ArrayList<>();

        currentPage = 0;
        loadingMore = false;
    }

    /**
     * The list is kept, not copied, so pages that onLoadMore appends later also land in the
     * caller's list.
     */
    public void initialize(Context context, List<Episode> data, int currentPage) {
        mEpisodes = data;
        this.currentPage = currentPage;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        RecyclerView.ViewHolder vh;
        View v;

        // viewType is passed back through getItemViewType as if it were a position. Types equal
        // positions except -1, so the same value comes back. For 3, entry 3 is checked again, and
        // it has a header whenever type 3 was produced.
        switch (getItemViewType(viewType)) {
            case 0:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_header, parent, false);
                return new HeaderViewHolder(v);
            // The choice between strip and no-results view is made from mUsers when the holder is
            // built, and onBindViewHolder repeats the test and casts to match, so addUsersList
            // should run before row 1 is created.
            case 1:
                //Check if there were any members in the results
                if (mUsers.size() > 0) {
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.horizontal_container, parent, false);
                    vh = new UsersContainerViewHolder(v);
                } else {
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.no_results_found, parent, false);
                    vh = new NoResultsViewHolder(v);
                }
                return vh;

            case 2:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_header, parent, false);
                return new HeaderViewHolder(v);

            case -1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.no_results_found, parent, false);
                return new NoResultsViewHolder(v);

            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_episode, parent, false);
                return new EpisodeViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Rows 0 and 2 share the header layout and differ only in the title string bound here.
        switch (getItemViewType(position)) {
            case 0:
                ((HeaderViewHolder) holder).bindHolder(
                        mContext.getResources().getString(R.string.members),
                        mContext);
                break;
            case 1:
                if (mUsers.size() > 0) {
                    ((UsersContainerViewHolder) holder)
                            .bindHolder(mContext, mUsers);
                } else {
                    ((NoResultsViewHolder) holder).bindHolder(mContext);
                }
                break;

            case 2:
                ((HeaderViewHolder) holder).bindHolder(
                        mContext.getResources().getString(R.string.episodes),
                        mContext);
                break;

            case -1:
                ((NoResultsViewHolder) holder).bindHolder(mContext);
                break;

            default:
                // Rows 3 and up bind the mEpisodes entry at the same index, so index 3 is the
                // first entry that can show as an episode.
                Episode episode = getItem(position);
                ((EpisodeViewHolder) holder).bindHolder(episode, mContext);
        }
    }

    @Override
    public int getItemViewType(int position) {

        //Item at position 3 without a header: show the no-results view
        if (position == 3 && getItem(position).getHeader() == null) return -1;

        // Every position gets its own view type, so RecyclerView reuses a holder only for the same
        // position; for example, position 5 always yields type 5 and an episode holder.
        return position;
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including the first three that back the two headings and the users
        // row.
        return mEpisodes.size();
    }

    public void addUsersList(List<User> users) {
        // Replaces the list without notifying, so the users row changes only when it is next
        // created or bound.
        mUsers = users;
    }

    public void setQuery(String query) {
        mQuery = query;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }


    @Override
    public void onLoadMore() {
        loadingMore = true;
        // The page is raised before the request: with currentPage 1 the call asks for page 2, and
        // onFailure leaves the number at 2.
        setCurrentPage(getCurrentPage() + 1);
        Call<JsonElement> call = ApiClient.getClient().fetchSearchResults(mQuery, getCurrentPage());
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // An error status has no body, so nothing is added.
                if (response.isSuccessful()) {
                    JsonObject jsonResponse = response.body().getAsJsonObject();
                    try {
                        // getAsJsonArray throws IllegalStateException when "episodes" is not an
                        // array; the catch logs it and leaves the list unchanged.
                        JsonArray itemsArray = jsonResponse.get("episodes").getAsJsonArray();
                        Gson gson = new Gson();
                        List<Episode> episodesList = gson.fromJson(itemsArray, new TypeToken<List<Episode>>(){}.getType());
                        // New episodes go after the existing ones, so rows already on screen keep
                        // their indices.
                        mEpisodes.addAll(episodesList);

                    } catch (IllegalStateException exception) {
                        Log.e("Episodes", "Error loading featured episodes");
                    }
                }
                // Cleared once the page is handled, so scrolling while it is on its way asks for
                // no other page.
                loadingMore = false;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // No redraw on failure; the list is unchanged and only the flag is cleared.
                loadingMore = false;
            }
        });
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside mEpisodes.
     */
    public Episode getItem(int position) {
        return mEpisodes.get(position);
    }


}
