/*
 * Fills a card with a StartItem's image, header and detail text, and on tap opens the steps screen
 * for that item. bindHolder keeps the item that onClick passes along, so it must run before the
 * card is clicked.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.activities.StartItemStepsActivity;
import academy.secretentourage.model.StartItem;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class StartItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    StartItem mStartItem;
    ImageView imageView;
    TextView headerView;
    TextView descView;

    public StartItemViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        imageView = (ImageView) itemView.findViewById(R.id.start_image);
        headerView = (TextView) itemView.findViewById(R.id.start_header);
        descView = (TextView) itemView.findViewById(R.id.start_desc);
    }

    public void bindHolder(StartItem startItem, Context context){
        this.mStartItem = startItem;
        // Picasso loads the image asynchronously into the ImageView, so the picture may appear
        // after the text.
        Picasso.with(context).load(mStartItem.getImageURL()).into(imageView);
        headerView.setText(mStartItem.getHeader());
        descView.setText(mStartItem.getDetail());

    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Intent intent = new Intent(context, StartItemStepsActivity.class);
        // The item travels to the steps screen in the Intent under the "startItem" key.
        intent.putExtra("startItem", mStartItem);
        context.startActivity(intent);
    }
}
