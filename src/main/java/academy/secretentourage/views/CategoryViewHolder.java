/*
 * Binds one Category to a card and opens CategoryActivity with it on tap. The holder keeps the
 * last bound category, so a click always uses what the card shows now.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.activities.CategoryActivity;
import academy.secretentourage.model.Category;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * A category card with its image and name. Tapping it opens CategoryActivity for that category.
 */
public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Replaced on each bind, so a recycled card opens the category it displays, not an earlier
     * one.
     */
    Category mCategory;
    ImageView imageView;
    TextView nameView;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        // Registered once here, because the holder outlives many binds.
        itemView.setOnClickListener(this);

        imageView = (ImageView) itemView.findViewById(R.id.category_image);
        nameView = (TextView) itemView.findViewById(R.id.category_name);
    }

    public void bindHolder(Category category, Context context){
        this.mCategory = category;
        // Picasso shows the placeholder until the image arrives, and a new load into the same
        // ImageView replaces a pending one when the card is recycled.
        Picasso.with(context).load(mCategory.getImageURL()).placeholder(R.drawable.placeholder).into(imageView);
        nameView.setText(mCategory.getName());
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Intent intent = new Intent(context, CategoryActivity.class);
        // The category travels as an intent extra, so it must be Serializable or Parcelable.
        intent.putExtra("category", mCategory);
        context.startActivity(intent);
    }
}
