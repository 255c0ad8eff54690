/*
 * Shows one search result label. On tap it opens either the category screen for a bound Category
 * or the user-property list for a non-zero type. bindHolder stores the text, category, context and
 * type that onClick later reads.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.activities.CategoryActivity;
import academy.secretentourage.activities.ViewAllUserProperty;
import academy.secretentourage.model.Category;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class SearchItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    Category category;
    TextView labelView;

    String text;
    Context context;
    int type = 0;

    public SearchItemViewHolder(View itemView) {
        super(itemView);
        labelView = (TextView) itemView.findViewById(R.id.search_item_label);
        itemView.setOnClickListener(this);
    }

    public void bindHolder(String text, Category category, Context context, int type){
        this.text = text;
        this.context = context;
        this.category = category;
        this.type = type;
        labelView.setText(this.text);
    }

    @Override
    public void onClick(View v) {
        // A category wins over the type. With no category and type 0, a tap does nothing.
        if (category != null) {
            Intent intent = new Intent(context, CategoryActivity.class);
            // What CategoryActivity shows comes from the category's tag, not from the text shown
            // in the row.
            intent.putExtra("tag", category.getTag());
            context.startActivity(intent);
        } else if (type != 0) {
            Intent intent = new Intent(context, ViewAllUserProperty.class);
            intent.putExtra(ViewAllUserProperty.EXTRA_TYPE, type);
            context.startActivity(intent);
        }
    }
}
