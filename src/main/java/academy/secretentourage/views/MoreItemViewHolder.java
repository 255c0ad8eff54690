/*
 * Binds one entry of a settings-style menu: divider placement, background, label, optional icon
 * and sign-out layout. A tap opens the item's URL in a web view screen, or, for the sign-out item,
 * clears the current user and finishes the hosting activity. The fields stored by bindHolder are
 * what onClick reads.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.activities.WebViewActivity;
import academy.secretentourage.model.MoreItem;
import academy.secretentourage.utils.UserHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MoreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    RelativeLayout background;
    RelativeLayout container;
    ImageView imageView;
    TextView labelView;
    MoreItem item;
    Context context;
    Drawable default_background;
    View bottomDivider;

    public MoreItemViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);

        background = (RelativeLayout) itemView.findViewById(R.id.more_item_background);
        container = (RelativeLayout) itemView.findViewById(R.id.more_container);
        imageView = (ImageView) itemView.findViewById(R.id.more_icon);
        labelView = (TextView) itemView.findViewById(R.id.more_label);
        bottomDivider = itemView.findViewById(R.id.bottom_divider);

        // The layout's background, kept before any bind so non-header rows can set it back.
        default_background = background.getBackground();

    }

    public void bindHolder(MoreItem moreItem, Context context) {

        item = moreItem;
        this.context = context;

        // The last item's divider spans the full width. Copying params through the
        // ViewGroup.LayoutParams constructor keeps only width and height, which drops any earlier
        // margin.
        if(item.isLastItem()){

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bottomDivider.getLayoutParams());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomDivider.setLayoutParams(params);

            // The accent background is applied only when the item is both the last item and a
            // header.
            if(item.isHeader()){

                // A new drawable, as setBackgroundColor would recolor the kept default in place.
                background.setBackground(new ColorDrawable(ContextCompat.getColor(this.context, R.color.colorAccent)));

            }else{

                background.setBackground(default_background);

            }
        }else{

            // The margin start of 100 is in pixels. The MarginLayoutParams constructor of
            // RelativeLayout.LayoutParams keeps that margin, and the bottom rule is added again
            // because rules are not copied.
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(bottomDivider.getLayoutParams());
            marginParams.setMarginStart(100);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(marginParams);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomDivider.setLayoutParams(params);

            background.setBackground(default_background);

        }

        // A null text leaves whatever label the view already shows.
        if(item.getText() != null){

            labelView.setText(item.getText());

        }

        // With no drawable, the icon is GONE, so the label moves into its space.
        if(item.getDrawable() != null){

            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(item.getDrawable());

        }else{

            imageView.setVisibility(View.GONE);

        }

        // The sign-out item centers its container vertically with no start margin and centers the
        // label horizontally. Nothing in this method reverses those params for other items.
        if(item.isSignOut()){

            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(container.getLayoutParams());
            marginParams.setMarginStart(0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(marginParams);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            container.setLayoutParams(params);

            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(labelView.getLayoutParams());
            labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            labelView.setLayoutParams(labelParams);

        }

    }


    @Override
    public void onClick(View v) {

        // The URL check comes first, so an item with a URL opens it even if it is also marked as
        // sign out. The page title is the label's current text.
        if(item.getUrl() != null){

            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_TITLE, labelView.getText());
            intent.putExtra(WebViewActivity.EXTRA_URL, item.getUrl());
            context.startActivity(intent);

        }else if(item.isSignOut()){

            // The current user is cleared before the activity finishes. The cast requires the
            // bound context to be an Activity.
            UserHelper.clearCurrentUser();

            ((Activity)context).finish();

        }

    }
}
