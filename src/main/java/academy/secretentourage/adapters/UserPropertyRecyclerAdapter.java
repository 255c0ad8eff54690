/*
 * Lists either skills or interests for the current user to pick from and tracks which are
 * selected. loadAdapter records the kind (1 for skills, any other value for interests) and
 * requests that list. The matching callback replaces the list, marks each entry the current user
 * already has as selected, and adds it to selectedUserProperties. Every bound holder gets the
 * kind, the editing flag and the selection listener, so setEditing and setListener affect only
 * rows bound after them.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.listeners.UserPropertySelectionListener;
import academy.secretentourage.model.Interest;
import academy.secretentourage.model.Skill;
import academy.secretentourage.model.UserProperty;
import academy.secretentourage.utils.BaseCallback;
import academy.secretentourage.utils.UserHelper;
import academy.secretentourage.views.UserPropertyViewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UserPropertyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "UserPropertyRecyclerAdapter";
    private View emptyView;

    List<UserProperty> mUserPropertyList = new ArrayList<>();
    /**
     * Filled by the callbacks and the add and remove methods and never cleared here, so a second
     * load adds the user's existing items again.
     */
    List<UserProperty> selectedUserProperties = new ArrayList<>();
    private UserPropertySelectionListener propertySelectionListener = null;

    private Context mContext;
    /**
     * 1 means skills and anything else interests; it is passed to each holder at bind.
     */
    private int TYPE = 1;
    /**
     * Passed to each holder at bind; setEditing does not redraw, so rows already shown keep the
     * old value until they are bound again.
     */
    private boolean EDITING = false;

    public UserPropertyRecyclerAdapter(Context context, View emptyView) {
        mContext = context;
        this.emptyView = emptyView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_userproperty, parent, false);
        return new UserPropertyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        UserProperty userProperty = getItem(position);
        ((UserPropertyViewHolder) holder).bindHolder(userProperty, mContext, propertySelectionListener, EDITING, TYPE);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mUserPropertyList.size();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter the adapter's selection.
     */
    public List getSelectedProperties() {
        return selectedUserProperties;
    }

    public void addSelectedProperties (UserProperty property) {
        selectedUserProperties.add(property);
    }

    public void removeSelectedProperties (UserProperty property) {
        // List.remove(Object) drops the first element equal to the argument, so the result depends
        // on how the property compares for equality.
        selectedUserProperties.remove(property);
    }

    public void setEditing(boolean editing) {
        EDITING = editing;
    }




    public void setListener(UserPropertySelectionListener listener) {
        propertySelectionListener = listener;
    }

    /**
     * Linear search by id. An id that is not in the list gives -1.
     */
    private int getItemPosition(long id) {

        for (int i = 0; i < mUserPropertyList.size(); i++) {
            if (mUserPropertyList.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public void loadAdapter(int currentType) {
        TYPE = currentType;

        if (TYPE == 1) {
            // Load Skills
            Call<JsonElement> call = ApiClient.getClient().fetchSkills();
            call.enqueue(new SkillsCallback());
        } else {
            // Load Interests
            Call<JsonElement> call = ApiClient.getClient().fetchInterests();
            call.enqueue(new InterestsCallback());
        }
    }

    private class SkillsCallback extends BaseCallback {

        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            // An error response carries no body; the list stays as it is
            if (!response.isSuccessful()) {
                // Returning here skips the redraw and the empty-view update.
                return;
            }

            try {
                JsonArray itemsArray = response.body().getAsJsonArray();
                Gson gson = new Gson();
                List<UserProperty> skills = gson.fromJson(itemsArray, new TypeToken<List<Skill>>() {}.getType());
                // The list is replaced, not appended; if parsing throws, the previous list stays
                // and the loop below runs against it.
                mUserPropertyList = skills;

            } catch (IllegalStateException exception) {
                Log.e("Conversations", "Error loading conversation items");
            }

            // Each skill the current user has is looked up by id in the new list and marked
            // selected; one the list lacks is skipped.
            int currentLength = UserHelper.getCurrentUser().getSkills().length;
            // Example: the user's skills have ids 4 and 9, and the list has ids 2, 4 and 7. Id 4
            // is found at position 1 and selected; id 9 gives -1 and is skipped.
            for (int i = 0; i < currentLength; i++) {
                int position = getItemPosition(UserHelper.getCurrentUser().getSkills()[i].getId());
                if (position < 0) {
                    continue;
                }
                UserProperty property = mUserPropertyList.get(position);
                property.setSelected(true);
                selectedUserProperties.add(property);
            }

            // Redraws only after the selection flags are set, so rows bind with them.
            notifyDataSetChanged();
            handleEmptyViewState();
        }
    }

    private class InterestsCallback extends BaseCallback {

        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            // An error response carries no body; the list stays as it is
            if (!response.isSuccessful()) {
                return;
            }

            try {
                JsonArray itemsArray = response.body().getAsJsonArray();
                Gson gson = new Gson();
                List<UserProperty> interests = gson.fromJson(itemsArray, new TypeToken<List<Interest>>() {}.getType());
                mUserPropertyList = interests;

            } catch (IllegalStateException exception) {
                Log.e("Conversations", "Error loading conversation items");
            }

            // Same matching as for skills, using the current user's interests.
            int currentLength = UserHelper.getCurrentUser().getInterests().length;
            for (int i = 0; i < currentLength; i++) {
                int position = getItemPosition(UserHelper.getCurrentUser().getInterests()[i].getId());
                if (position < 0) {
                    continue;
                }
                UserProperty property = mUserPropertyList.get(position);
                property.setSelected(true);
                selectedUserProperties.add(property);
            }

            notifyDataSetChanged();
            handleEmptyViewState();
        }
    }

    public void handleEmptyViewState() {
        if (emptyView == null) return;
        // Called only after a successful response, so the empty view reflects the list that
        // response produced.
        if (getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    public UserProperty getItem(int position) {
        return mUserPropertyList.get(position);
    }
}
