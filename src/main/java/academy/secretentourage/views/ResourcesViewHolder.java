/*
 * Binds one Resource to a list row and opens its detail screen on tap. bindHolder first resets the
 * row to the plain 80dp layout with image and arrow, then picks one of three looks: a 50dp label
 * row with no image, no arrow and a full-width divider; a last row with an unindented divider; or
 * an ordinary row whose divider is indented. onClick reads the Resource that bindHolder stored, so
 * a row must be bound before it is clicked. Label rows ignore taps.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.activities.ResourceDetailActivity;
import academy.secretentourage.model.Resource;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ResourcesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    Resource resource;
    RelativeLayout background;
    ImageView imageView;
    TextView labelView;
    View bottomDivider;
    ImageView arrowView;

    public ResourcesViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        background = (RelativeLayout) itemView.findViewById(R.id.resource_background);
        imageView = (ImageView) itemView.findViewById(R.id.resource_image);
        labelView = (TextView) itemView.findViewById(R.id.resource_label);
        arrowView = (ImageView) itemView.findViewById(R.id.resource_arrow);
        bottomDivider = itemView.findViewById(R.id.bottom_divider);
    }

    public void bindHolder(Resource resource, Context context){
        this.resource = resource;

        // Every row shows its header, and starts from the layout's 80dp height with the image and
        // arrow shown, as the holder may have shown a label row before.
        labelView.setText(resource.getHeader());
        ViewGroup.LayoutParams rowParams = background.getLayoutParams();
        // applyDimension converts dp to pixels for this screen's density, so at density 2.0, 80dp
        // gives 160px, and the cast drops any fraction.
        rowParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
        background.setLayoutParams(rowParams);
        imageView.setVisibility(View.VISIBLE);
        arrowView.setVisibility(View.VISIBLE);

        if(resource.isLabel()){
            ViewGroup.LayoutParams params = background.getLayoutParams();
            // Label rows are shorter, 50dp, which is 100px at density 2.0.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
            background.setLayoutParams(params);

            imageView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            // The layout's background, which a resource row before may have turned white.
            background.setBackgroundColor(ContextCompat.getColor(context, R.color.card_shadow_1));

            // The constructor taking plain LayoutParams copies only width and height, so the start
            // margin set next is the only margin. Zero lets the divider run the full width.
            ViewGroup.MarginLayoutParams marginParams=new ViewGroup.MarginLayoutParams(bottomDivider.getLayoutParams());
            marginParams.setMarginStart(0);

            // Fresh RelativeLayout params carry no rules, so the bottom alignment must be added
            // again on every bind.
            RelativeLayout.LayoutParams bottomDivParams = new RelativeLayout.LayoutParams(marginParams);
            bottomDivParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomDivider.setLayoutParams(bottomDivParams);

        } else if (resource.isLastItem()){

            // Built from the plain LayoutParams type, so only width and height carry over: the
            // divider loses any margin and is pinned to the bottom.
            RelativeLayout.LayoutParams bottomDivParams = new RelativeLayout.LayoutParams(bottomDivider.getLayoutParams());
            bottomDivParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomDivider.setLayoutParams(bottomDivParams);

            background.setBackgroundColor(Color.WHITE);
            Picasso.with(context).load(resource.getImage_url()).into(imageView);
        } else {
            ViewGroup.MarginLayoutParams marginParams=new ViewGroup.MarginLayoutParams(bottomDivider.getLayoutParams());
            // setMarginStart takes pixels, so this 150 indent is not scaled by density.
            marginParams.setMarginStart(150);

            RelativeLayout.LayoutParams bottomDivParams = new RelativeLayout.LayoutParams(marginParams);
            bottomDivParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomDivider.setLayoutParams(bottomDivParams);

            background.setBackgroundColor(Color.WHITE);
            Picasso.with(context).load(resource.getImage_url()).into(imageView);
        }
    }

    @Override
    public void onClick(View v) {
        // Every row except a label opens the detail screen, with the bound Resource under the
        // "resource" key.
        if(!resource.isLabel()){
            Context context = v.getContext();
            Intent intent = new Intent(context, ResourceDetailActivity.class);
            intent.putExtra("resource", resource);
            context.startActivity(intent);
        }
    }
}
