/*
 * Lists the steps of one start item, fetched from the server by the item's id. loadAdapter sends
 * the request, and StepsCallback appends the parsed steps, then redraws, hides the progress bar
 * and toggles the empty view. The start item must be set through a constructor before loadAdapter
 * runs. The progress bar and empty view are optional and skipped when null.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.StartItem;
import academy.secretentourage.model.StartStepItem;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.views.StepItemViewHolder;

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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StepItemRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "StepItemRecyclerAdapter";

    /**
     * Its id selects which steps loadAdapter fetches, so it must not be null when loadAdapter
     * runs.
     */
    private StartItem mStartItem;
    List<StartStepItem> mSteps = new ArrayList<>();
    private Context mContext;

    private View emptyView;
    private ProgressBar loading;


    /**
     * No empty view with this constructor, so handleEmptyViewState returns at once.
     */
    public StepItemRecyclerAdapter(Context context, StartItem startItem) {
        mContext = context;
        mStartItem = startItem;
    }

    public StepItemRecyclerAdapter(Context context, View emptyView, StartItem startItem) {
        mContext = context;
        this.emptyView = emptyView;
        mStartItem = startItem;
    }


    public void setProgressBar(ProgressBar progressBar) {
        loading = progressBar;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_step, parent, false);
        return new StepItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        StartStepItem item = getItem(position);
        ((StepItemViewHolder) holder).bindHolder(item, mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type; onCreateViewHolder ignores it and always inflates
        // the step layout.
        return position;
    }

    @Override
    public int getItemCount() {
        return mSteps.size();
    }

    /**
     * Each call appends to mSteps without clearing it, so a second call adds the steps again after
     * the first ones.
     */
    public void loadAdapter() {
        Call<JsonElement> call = ApiClient.getClient().getStartStep(mStartItem.getId());
        call.enqueue(new StepsCallback());
    }

    private class StepsCallback extends BaseCallback {

        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            if (response.isSuccessful()) {
                JsonObject jsonResponse = response.body().getAsJsonObject();
                // The body must carry a boolean "success"; false leaves the list unchanged but
                // still updates the views below.
                boolean isSuccess = jsonResponse.get("success").getAsBoolean();
                if (isSuccess) {
                    try {
                        // getAsJsonArray throws IllegalStateException when "result" is not an
                        // array; the catch logs it and keeps the existing steps.
                        JsonArray itemsArray = jsonResponse.get("result").getAsJsonArray();
                        Gson gson = new Gson();
                        List<StartStepItem> stepItems = gson.fromJson(itemsArray, new TypeToken<List<StartStepItem>>() {}.getType());
                        mSteps.addAll(stepItems);

                    } catch (IllegalStateException exception) {
                        Log.e("StartItems", "Error loading start items");
                    }
                }
            }
            // Runs after any successful or error HTTP status, so the progress bar is hidden and
            // the empty view is shown when nothing arrived.
            notifyDataSetChanged();
            hideProgressBar();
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

    public StartStepItem getItem(int position) {
        return mSteps.get(position);
    }
}
