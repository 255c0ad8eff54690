/*
 * Binds one Interest to a row showing its name, and on tap opens CategoryActivity keyed by that
 * name.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.activities.CategoryActivity;
import academy.secretentourage.model.Interest;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * An interest row. Tapping it opens CategoryActivity with the interest's name as the tag.
 */
public class InterestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Replaced on each bind, so a recycled row uses the interest it displays.
     */
    Interest mInterest;
    TextView nameView;

    public InterestViewHolder(View itemView) {
        super(itemView);
        // Registered once here, because the holder outlives many binds.
        itemView.setOnClickListener(this);

        nameView = (TextView) itemView.findViewById(R.id.interest_name);
    }

    public void bindHolder(Interest interest, Context context){
        this.mInterest = interest;
        nameView.setText(mInterest.getName());
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Intent intent = new Intent(context, CategoryActivity.class);
        // Only the name string is passed, not the Interest object, so CategoryActivity receives a
        // plain tag.
        intent.putExtra("tag", mInterest.getName());
        context.startActivity(intent);
    }
}
