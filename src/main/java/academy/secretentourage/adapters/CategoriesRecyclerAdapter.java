package academy.secretentourage.adapters;

import academy.secretentourage.R;
import academy.secretentourage.model.Category;
import academy.secretentourage.views.CategoryViewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a fixed list of categories; each row is bound through CategoryViewHolder with the
 * adapter's context.
 */
public class CategoriesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final String TAG = "CategoriesRecyclerAdapter";


	private Context mContext;
	List<Category> mCategories = new ArrayList<>();


	/**
	 * The list is kept by reference, so later changes made by the caller show only after a notify
	 * call on this adapter.
	 */
	public CategoriesRecyclerAdapter(Context context, List<Category> categories) {
		mContext = context;
		this.mCategories = categories;
		notifyDataSetChanged();
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_category, parent, false);
		return new CategoryViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		Category category = getItem(position);
		((CategoryViewHolder) holder).bindHolder(category, mContext);
	}

	@Override
	public int getItemCount() {
		return mCategories.size();
	}

	/**
	 * Returns the entry at the specified position in this list
	 *
	 * @param index
	 * 		index of the location to return an object from.
	 * @return the entry at the specified location of this list.
	 */
	public Category getItem(int index) {
		return mCategories.get(index);
	}

	/**
	 * RecyclerView only reuses a holder for the same view type, so a holder is never rebound to
	 * another position.
	 */
	@Override
	public int getItemViewType(int position) {
		// every position gets its own view type
		return position;
	}

}
