/*
 * Shows a list of users, one item_user row each, bound from the list given to the constructor.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.model.User;
import academy.secretentourage.views.UsersViewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class UsersRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "UsersRecyclerAdapter";

    List<User> mUsers = new ArrayList<>();
    private Context mContext;

    public UsersRecyclerAdapter(Context context, List<User> data) {
        mContext = context;
        // The list is kept, not copied, so a change to the caller's list shows once the caller
        // notifies the adapter.
        mUsers = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user, parent, false);
        return new UsersViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        User user = getItem(position);
        ((UsersViewHolder) holder).bindHolder(user, mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type; onCreateViewHolder ignores it and always inflates
        // the user layout.
        return position;
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    public User getItem(int position) {
        return mUsers.get(position);
    }

}
