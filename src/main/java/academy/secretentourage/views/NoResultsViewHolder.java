/*
 * Holds the row shown when a list has no results. The constructor finds its text view, and
 * bindHolder does nothing, so the text comes from the layout.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class NoResultsViewHolder extends RecyclerView.ViewHolder {

    TextView textView;

    public NoResultsViewHolder(View itemView) {
        super(itemView);

        textView = (TextView) itemView.findViewById(R.id.no_results_tv);

    }

    public void bindHolder(Context context) {

    }

}
