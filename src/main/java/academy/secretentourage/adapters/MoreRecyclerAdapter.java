/*
 * Shows a list of MoreItem entries, each in a row inflated from item_more and bound to its item.
 * The adapter keeps the list passed to its constructor rather than a copy.
 */
package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.model.MoreItem;
import academy.secretentourage.views.MoreItemViewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MoreRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MoreRecyclerAdapter";
    List<MoreItem> mItems = new ArrayList<>();
    private Context mContext;

    public MoreRecyclerAdapter(Context context, List<MoreItem> items) {
        mContext = context;
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more, parent, false);
        return new MoreItemViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoreItem item = getItem(position);
        ((MoreItemViewHolder) holder).bindHolder(item, mContext);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so rows are not recycled across positions.
        // onCreateViewHolder ignores the type and builds the same row every time.
        return position;
    }

    public MoreItem getItem(int position) {
        return mItems.get(position);
    }
}
