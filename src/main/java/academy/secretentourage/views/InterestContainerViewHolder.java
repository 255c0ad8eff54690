/*
 * Holds one row of an outer list whose content is a horizontally scrolling inner list of
 * interests. The constructor finds the inner RecyclerView once, and each bindHolder call gives it
 * a new horizontal layout manager and an adapter built from the passed list.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.adapters.InterestRecyclerAdapter;
import academy.secretentourage.model.Interest;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public class InterestContainerViewHolder extends RecyclerView.ViewHolder {

    RecyclerView horizontalRecycler;
    InterestRecyclerAdapter interestRecyclerAdapter;

    public InterestContainerViewHolder(View itemView) {
        super(itemView);

        horizontalRecycler = (RecyclerView) itemView.findViewById(R.id.horizontal_recycler);

    }

    public void bindHolder(Context mContext, List<Interest> interests) {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        horizontalRecycler.setLayoutManager(mLayoutManager);
        // Each bind builds a new adapter, so a recycled row shows only its latest list.
        interestRecyclerAdapter = new InterestRecyclerAdapter(mContext, interests);
        horizontalRecycler.setAdapter(interestRecyclerAdapter);

    }

}
