/*
 * Shows a list of Interest items, one row per item, each inflated from item_interest and bound to
 * the item at its position. The adapter keeps the very list its constructor receives, not a copy.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.model.Interest;
import academy.secretentourage.views.InterestViewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class InterestRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "InterestRecyclerAdapter";
    List<Interest> mInterests = new ArrayList<>();
    private Context mContext;

    public InterestRecyclerAdapter(Context context,  List<Interest> interests) {
        mContext = context;
        mInterests = interests;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interest, parent, false);
        return new InterestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Interest item = getItem(position);

        ((InterestViewHolder) holder).bindHolder(item, mContext);
    }

    @Override
    public int getItemCount() {
        return mInterests.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so rows are never recycled across positions.
        // onCreateViewHolder ignores the type and always builds the same row.
        return position;
    }

    public Interest getItem(int position) {
        return mInterests.get(position);
    }
}
