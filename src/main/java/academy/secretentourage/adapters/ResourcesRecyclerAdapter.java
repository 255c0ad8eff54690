/*
 * Shows a flat list of Resource rows in a RecyclerView. The rows come from a list given to the
 * constructor, from JSON saved in the RESOURCES_SAVED preferences, or from a network fetch.
 * loadAdapter picks the source: saved JSON wins, and only when none is stored does it enqueue a
 * request. That request's ResourcesCallback builds the list, saves it back to preferences and
 * refreshes the progress bar, rows and empty view. mResources is shared by the binding methods,
 * the save and clear methods and the callback. setProgressBar has to be called before loading for
 * the bar to be hidden, because a null bar is skipped.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.Resource;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.views.ResourcesViewHolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ResourcesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String RESOURCES_SAVED = "RESOURCES_SAVED";
    private static final String TAG = ResourcesRecyclerAdapter.class.getSimpleName();
    /**
     * Holds label rows and item rows in display order, and each position maps straight to one
     * element, so getItemCount and getItem read it directly.
     */
    List<Resource> mResources = new ArrayList<>();
    private Context mContext;
    /**
     * Null when built with the list constructor, in which case handleEmptyViewState does nothing.
     */
    private View emptyView;
    private ProgressBar loading;


    /**
     * The list starts empty, and rows appear only after loadAdapter fills mResources.
     */
    public ResourcesRecyclerAdapter(Context context, View emptyView) {
        mContext = context;
        this.emptyView = emptyView;

    }

    /**
     * Keeps the given list itself rather than a copy, so clearData also empties the caller's list;
     * emptyView stays null on this path.
     */
    public ResourcesRecyclerAdapter(Context context, List<Resource> data) {
        mContext = context;
        this.mResources = data;
        notifyDataSetChanged();
    }

    public void setProgressBar(ProgressBar loading) {
        this.loading = loading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_resource, parent, false);
        return new ResourcesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        // getItem throws IndexOutOfBoundsException for a position outside mResources. The cast
        // holds because onCreateViewHolder only ever creates ResourcesViewHolder.
        Resource resource = getItem(position);
        ((ResourcesViewHolder) holder).bindHolder(resource, mContext);


    }

    @Override
    public int getItemCount() {
        return mResources.size();
    }


    /**
     * Populates adapter from network call or saved data
     */
    public void loadAdapter() {
        // Does nothing once rows are held, so a repeat call neither reloads nor fetches.
        if (mResources.isEmpty()) {
            // A null result means no JSON is stored, and that is the only case that reaches the
            // network; a stored empty array gives an empty list and no fetch.
            List<Resource> savedResources = loadSavedResources(mContext);
            if (savedResources == null) {
                Call<JsonElement> call = ApiClient.getClient().getResources();
                // The request runs asynchronously, and ResourcesCallback appends to mResources
                // when it answers, so the list is filled later, not by this call.
                call.enqueue(new ResourcesCallback());
            } else {
                // Replaces the list reference with a newly parsed list from the saved JSON.
                mResources = loadSavedResources(mContext);
                hideProgressBar();
                // handleEmptyViewState is not called on this path, so the empty view keeps its
                // current visibility.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows empty view if no results are present
     */
    public void handleEmptyViewState() {
        if (emptyView == null) return;
        // Label rows count too, so any loaded group hides the empty view.
        if (getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Handle hiding progress bar
     */
    private void hideProgressBar() {
        if (loading == null) return;
        loading.setVisibility(View.GONE);
    }

    /**
     * Clears the adapter data and the saved resources
     */
    public void clearData() {
        mResources.clear();
        // Removes every key in the RESOURCES_SAVED file, not only resourcesList. commit writes
        // synchronously, so the next loadSavedResources returns null and loadAdapter fetches
        // again.
        SharedPreferences.Editor prefs = mContext.getSharedPreferences(RESOURCES_SAVED, Context.MODE_PRIVATE).edit();
        prefs.clear();
        prefs.commit();
        notifyDataSetChanged();
    }

    /**
     * Save resources of the adapter locally
     */
    public void saveResources() {
        SharedPreferences.Editor prefs = mContext.getSharedPreferences(RESOURCES_SAVED, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // Serializes the whole list with its label rows, so a reload restores the same order of
        // labels and items.
        String json = gson.toJson(mResources);
        prefs.putString("resourcesList", json);
        prefs.commit();
    }

    /**
     * Load all saved resources
     *
     * @param context Context of view
     * @return List of items, or null if nothing is saved
     */
    public List<Resource> loadSavedResources(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(RESOURCES_SAVED, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // When resourcesList was never written, getString returns the given default, which isEmpty
        // turns into a null result.
        String json = prefs.getString("resourcesList", "");
        if (json.isEmpty()) {
            return null;
        } else {
            // The anonymous TypeToken subclass carries the generic List<Resource> type to Gson,
            // which a plain List.class could not.
            Type type = new TypeToken<List<Resource>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
    }

    /**
     * Getter to retrieve item in adapter
     *
     * @param position index of item
     * @return Item at index
     */
    public Resource getItem(int position) {
        return mResources.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Gives every position its own view type, so RecyclerView only reuses a holder for the
        // same position.
        return position;
    }

    /**
     * Turns the grouped JSON object into the flat row list. Each of eleven named groups, in a
     * fixed order, becomes a label Resource followed by that group's items.
     */
    private class ResourcesCallback extends BaseCallback {

        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            // An error status has no body. Nothing is added or saved then, so the next visit
            // fetches again.
            if (response.isSuccessful()) {
                try {
                    // getAsJsonObject throws IllegalStateException when the body is not a JSON
                    // object, and a group that is missing or null gives a NullPointerException or a
                    // ClassCastException. These are the cases the catch handles.
                    JsonObject resourceObj = response.body().getAsJsonObject();
                    // All eleven groups are parsed before the first add, so a failure while
                    // parsing leaves mResources as it was.
                    Gson gson = new Gson();
                    Resource emailMarketingLabel = new Resource("Email & Marketing");
                    List<Resource> emailMarketingItems = gson.fromJson(resourceObj.getAsJsonArray("Email Marketing"), new TypeToken<List<Resource>>() {
                    }.getType());

                    Resource paymentsLabel = new Resource("Payments");
                    List<Resource> paymentsItems = gson.fromJson(resourceObj.getAsJsonArray("Payments"), new TypeToken<List<Resource>>() {
                    }.getType());

                    Resource wordpressExtensionsLabel = new Resource("Wordpress Extensions");
                    List<Resource> wordpressExtensionsItems = gson.fromJson(resourceObj.getAsJsonArray("Wordpress Extensions"), new TypeToken<List<Resource>>() {
                    }.getType());

                    Resource analyticsTestingLabel = new Resource("Analytics & Testing");
                    List<Resource> analyticsTestingItems = gson.fromJson(resourceObj.getAsJsonArray("Analytics & Testing"), new TypeToken<List<Resource>>() {
                    }.getType());

                    Resource outsourcingLabel = new Resource("Outsourcing");
                    List<Resource> outsourcingItems = gson.fromJson(resourceObj.getAsJsonArray("Outsourcing"), new TypeToken<List<Resource>>() {
                    }.getType());

                    Resource websiteBuildingLabel = new Resource("Website Building");
                    List<Resource> websiteBuildingItems = gson.fromJson(resourceObj.getAsJsonArray("Website Building"), new TypeToken<List<Resource>>() {
                    }.getType());

                    Resource videoLabel = new Resource("Video");
                    List<Resource> videoItems = gson.fromJson(resourceObj.getAsJsonArray("Video"), new TypeToken<List<Resource>>() {
                    }.getType());


                    Resource registrationLegalLabel = new Resource("Registration & Legal");
                    List<Resource> registrationLegalItems = gson.fromJson(resourceObj.getAsJsonArray("Registration & Legal"), new TypeToken<List<Resource>>() {
                    }.getType());

                    Resource salesMarketingLabel = new Resource("Sales & Marketing");
                    List<Resource> salesMarketingItems = gson.fromJson(resourceObj.getAsJsonArray("Sales & Marketing"), new TypeToken<List<Resource>>() {
                    }.getType());

                    Resource businessServicesLabel = new Resource("Business Services");
                    List<Resource> businessServicesItems = gson.fromJson(resourceObj.getAsJsonArray("Business Services"), new TypeToken<List<Resource>>() {
                    }.getType());

                    Resource appBuildingLabel = new Resource("App Building");
                    List<Resource> appBuildingItems = gson.fromJson(resourceObj.getAsJsonArray("App Building"), new TypeToken<List<Resource>>() {
                    }.getType());


                    // Each group adds its label, then its items, then flags the last element
                    // added. Example: three email items fill indices 0 to 3 and index 3 is
                    // flagged; the Payments label then lands at 4, and with two items at 5 and 6,
                    // index 6 is flagged. A group with no items flags its own label.
                    mResources.add(emailMarketingLabel);
                    mResources.addAll(emailMarketingItems);
                    mResources.get(mResources.size() - 1).setIsLastItem();


                    mResources.add(paymentsLabel);
                    mResources.addAll(paymentsItems);
                    mResources.get(mResources.size() - 1).setIsLastItem();


                    mResources.add(wordpressExtensionsLabel);
                    mResources.addAll(wordpressExtensionsItems);
                    mResources.get(mResources.size() - 1).setIsLastItem();


                    mResources.add(analyticsTestingLabel);
                    mResources.addAll(analyticsTestingItems);
                    mResources.get(mResources.size() - 1).setIsLastItem();

                    mResources.add(outsourcingLabel);
                    mResources.addAll(outsourcingItems);
                    mResources.get(mResources.size() - 1).setIsLastItem();

                    mResources.add(websiteBuildingLabel);
                    mResources.addAll(websiteBuildingItems);
                    mResources.get(mResources.size() - 1).setIsLastItem();

                    mResources.add(videoLabel);
                    mResources.addAll(videoItems);
                    mResources.get(mResources.size() - 1).setIsLastItem();

                    mResources.add(registrationLegalLabel);
                    mResources.addAll(registrationLegalItems);
                    mResources.get(mResources.size() - 1).setIsLastItem();

                    mResources.add(salesMarketingLabel);
                    mResources.addAll(salesMarketingItems);
                    mResources.get(mResources.size() - 1).setIsLastItem();

                    mResources.add(businessServicesLabel);
                    mResources.addAll(businessServicesItems);
                    mResources.get(mResources.size() - 1).setIsLastItem();

                    mResources.add(appBuildingLabel);
                    mResources.addAll(appBuildingItems);
                    mResources.get(mResources.size() - 1).setIsLastItem();


                } catch (IllegalStateException | NullPointerException | ClassCastException e){
                    Log.e("Resources", "Error loading resources");
                }
                // Runs after the catch as well, so any rows added before a failure are stored too.
                saveResources();
            }
            // Runs for error statuses as well, so the bar is hidden and the empty view updated
            // however the request ended.
            hideProgressBar();
            notifyDataSetChanged();
            handleEmptyViewState();
        }
    }
}
