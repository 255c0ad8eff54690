/*
 * Holds one row of an outer list whose content is a horizontally scrolling inner list of
 * categories. The constructor finds the inner RecyclerView once, and each bindHolder call gives it
 * a fresh horizontal layout manager and an adapter built from the passed list.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.adapters.CategoriesRecyclerAdapter;
import academy.secretentourage.model.Category;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public class CategoryContainerViewHolder extends RecyclerView.ViewHolder {

    RecyclerView horizontalRecycler;
    CategoriesRecyclerAdapter categoriesRecyclerAdapter;

    public CategoryContainerViewHolder(View itemView) {
        super(itemView);

        horizontalRecycler = (RecyclerView) itemView.findViewById(R.id.horizontal_recycler);

    }

    public void bindHolder(Context mContext, List<Category> categories) {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        horizontalRecycler.setLayoutManager(mLayoutManager);
        // Each bind builds a new adapter, so a recycled row shows only the list from its latest
        // bind.
        categoriesRecyclerAdapter = new CategoriesRecyclerAdapter(mContext, categories);
        horizontalRecycler.setAdapter(categoriesRecyclerAdapter);

    }

}
