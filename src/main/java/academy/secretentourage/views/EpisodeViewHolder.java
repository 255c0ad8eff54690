/*
 * Binds one Episode to a row showing its image, header and detail, and opens EpisodeActivity with
 * it on tap. The holder keeps the last bound episode, so a click always uses the row's current
 * content.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.activities.EpisodeActivity;
import academy.secretentourage.model.Episode;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * An episode row with its image, header and detail. Tapping it opens EpisodeActivity for that
 * episode.
 */
public class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Replaced on each bind, so a recycled row opens the episode it displays, not an earlier one.
     */
    Episode mEpisode;
    ImageView imageView;
    TextView headerView;
    TextView detailView;

    public EpisodeViewHolder(View itemView) {
        super(itemView);
        // Registered once here, because the holder outlives many binds.
        itemView.setOnClickListener(this);

        imageView = (ImageView) itemView.findViewById(R.id.episode_image);
        headerView = (TextView) itemView.findViewById(R.id.episode_header);
        detailView = (TextView) itemView.findViewById(R.id.episode_detail);
    }

    public void bindHolder(Episode episode, Context context){
        this.mEpisode = episode;
        // Picasso shows the placeholder until the image arrives, and a new load into the same
        // ImageView replaces a pending one when the row is recycled.
        Picasso.with(context).load(mEpisode.getImageURL()).placeholder(R.drawable.placeholder).into(imageView);
        headerView.setText(mEpisode.getHeader());
        detailView.setText(mEpisode.getDetail());
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Intent intent = new Intent(context, EpisodeActivity.class);
        // The episode travels as an intent extra, so it must be Serializable or Parcelable.
        intent.putExtra("episode", mEpisode);
        context.startActivity(intent);
    }
}
