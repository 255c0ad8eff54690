/*
 * Shows one item's header text and reports taps to a listener along with the position it was bound
 * at.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.listeners.OnItemClickListener;
import academy.secretentourage.model.Mastermind;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class MastermindViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    Mastermind mastermind;
    OnItemClickListener mOnItemClickListener;
    TextView titleView;
    /**
     * The position given at bind time. It is not refreshed if items move without a rebind.
     */
    int pos;
    List<Mastermind> mastermindList;

    public MastermindViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);

        titleView = (TextView) itemView.findViewById(R.id.mastermind_text);

    }

    public void bindHolder(List<Mastermind> mastermindList, Mastermind mastermind, int position, OnItemClickListener onItemClickListener) {
        pos = position;
        this.mastermindList = mastermindList;
        this.mastermind = mastermind;
        mOnItemClickListener = onItemClickListener;

        titleView.setText(mastermind.getHeader());

    }


    @Override
    public void onClick(View v) {
        // Sends the stored position, not the adapter's current one. A tap before any bind would
        // find the listener null.
        mOnItemClickListener.onItemClick(v, pos);
    }
}
