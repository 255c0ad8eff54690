/*
 * Lists Mastermind items in one of two modes. Built with an empty view, the adapter starts empty,
 * and loadAdapter fills it from a saved copy in SharedPreferences or, when none exists, from a
 * server request. That request's callback appends the reply, saves it and redraws. Built with a
 * list, it shows that list in short rows under a "recommended" header, with the header held as a
 * placeholder at position 0, and it makes no requests itself. Each row receives the click listener
 * set through setOnItemClickListener.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.listeners.OnItemClickListener;
import academy.secretentourage.model.Mastermind;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.views.HeaderViewHolder;
import academy.secretentourage.views.MastermindViewHolder;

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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MastermindRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "MastermindRecyclerAdapter";
    private static final String MASTERMIND_SAVED = "MASTERMIND_SAVED";
    List<Mastermind> mMasterminds = new ArrayList<>();
    private ProgressBar loading;
    /**
     * Selects the list-mode layouts and the header at position 0; only the list constructor sets
     * it.
     */
    private boolean fromEpisodeActivity = false;
    private OnItemClickListener mItemClickListener;
    private Context mContext;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Left null in list mode, so handleEmptyViewState does nothing there.
     */
    private View emptyView;

    public MastermindRecyclerAdapter(Context c, View emptyView) {
        mContext = c;
        this.emptyView = emptyView;
    }

    public MastermindRecyclerAdapter(Context context, List<Mastermind> masterminds) {
        mContext = context;
        // A placeholder, so the header takes position 0 and the given masterminds start at
        // position 1.
        mMasterminds.add(new Mastermind());
        mMasterminds.addAll(masterminds);
        fromEpisodeActivity = true;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setRefreshLayout(SwipeRefreshLayout layout) {
        refreshLayout = layout;
    }

    public void setProgressBar(ProgressBar progressBar) {
        loading = progressBar;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType equals the position (see getItemViewType), so type 0 is the header row in list
        // mode.
        if (fromEpisodeActivity) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
                return new HeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mastermind_short, parent, false);
                return new MastermindViewHolder(view);
            }
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mastermind, parent, false);
            return new MastermindViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // & evaluates both sides, which gives the same result as && here. In list mode, every
        // position except 0 binds a Mastermind row.
        if (fromEpisodeActivity & position == 0) {
            String category = mContext.getString(R.string.recommended);
            ((HeaderViewHolder) holder).bindHolder(category, mContext);
        } else {
            // Besides its item, the row gets the whole list, its position and the click listener.
            Mastermind item = getItem(position);
            ((MastermindViewHolder) holder).bindHolder(mMasterminds, item, position, mItemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mMasterminds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own type; this is what lets onCreateViewHolder recognise the header
        // by viewType 0.
        return position;
    }

    public void loadAdapter() {
        // Only an empty adapter loads, so repeated calls add no duplicates; clearData is needed to
        // force a fresh load.
        if (mMasterminds.isEmpty()) {
            //Check for saved mastermind data to avoid multiple calls to the server
            //and limit data usage
            if (loadSavedMasterminds(mContext) == null) {
                Call<JsonElement> mastermindCall = ApiClient.getClient().getMastermindContent();
                mastermindCall.enqueue(new MastermindCallback());
            } else {
                // The saved copy replaces the list, and no request is made.
                mMasterminds = loadSavedMasterminds(mContext);
                hideProgressBar();
                notifyDataSetChanged();
            }

        }
    }

    public void handleEmptyViewState() {
        if (emptyView == null) return;

        // There is no loading flag here, so the empty view can appear while the first request is
        // still in flight.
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
        mMasterminds.clear();

        SharedPreferences.Editor prefEditor = mContext.getSharedPreferences(MASTERMIND_SAVED,
                Context.MODE_PRIVATE).edit();
        prefEditor.clear();
        prefEditor.commit();

        notifyDataSetChanged();
    }

    public void saveMastermindList() {
        SharedPreferences.Editor prefEditor = mContext.getSharedPreferences(MASTERMIND_SAVED,
                Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(mMasterminds);
        prefEditor.putString("masterminds", json);
        prefEditor.commit();
    }

    /**
     * Returns null when nothing was saved. A saved empty list gives an empty list, and loadAdapter
     * then makes no request.
     */
    public List<Mastermind> loadSavedMasterminds(Context context) {
        List<Mastermind> masterminds;
        SharedPreferences preferences = context.getSharedPreferences(MASTERMIND_SAVED, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("masterminds", "");
        if (json.isEmpty()) {
            return null;
        } else {
            Type type = new TypeToken<List<Mastermind>>(){}.getType();
            masterminds = gson.fromJson(json, type);
        }
        return masterminds;
    }

    public Mastermind getItem(int position) {
        return mMasterminds.get(position);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it show after the next
     * notify.
     */
    public List<Mastermind> getData() {
        return mMasterminds;
    }

    /**
     * Expects the reply body to be a bare JSON array of masterminds, with no success wrapper.
     */
    private class MastermindCallback extends BaseCallback {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

            if (response.isSuccessful()) {
                try {
                    // getAsJsonArray throws IllegalStateException when the body is not an array;
                    // it is logged and the list stays unchanged.
                    JsonArray respArray = response.body().getAsJsonArray();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Mastermind>>() {}.getType();

                    List<Mastermind> masterminds = gson.fromJson(respArray, type);
                    // Appends instead of replacing, relying on loadAdapter requesting only when
                    // the list is empty.
                    mMasterminds.addAll(masterminds);
                    // Saved only once read, so a failed load leaves nothing saved and the next
                    // loadAdapter asks the server again.
                    saveMastermindList();
                } catch (IllegalStateException e) {
                    Log.e("Episodes", "Error loading featured episodes");
                }
            }

            // Runs for every reply, so the progress bar, empty view and refresh spinner are reset
            // even when nothing was added.
            hideProgressBar();
            notifyDataSetChanged();
            handleEmptyViewState();

            // setRefreshLayout must have been called before a reply arrives, because refreshLayout
            // is used with no null check.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }
}
