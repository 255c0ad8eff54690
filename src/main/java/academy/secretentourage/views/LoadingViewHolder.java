package academy.secretentourage.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Loading row; its spinner comes entirely from its layout. Binding changes nothing.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {

    public LoadingViewHolder(View itemView) {
        super(itemView);
    }

    public void bindHolder(Context context) {

    }

}
