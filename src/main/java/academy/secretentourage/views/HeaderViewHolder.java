/*
 * Holds a header row and sets its title text on bind; the context passed to bindHolder is not
 * used.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;

    public HeaderViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.header_title);

    }

    public void bindHolder(String title, Context context) {

        titleView.setText(title);

    }


}
