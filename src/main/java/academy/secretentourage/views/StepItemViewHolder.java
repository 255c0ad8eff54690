/*
 * Binds one numbered step and decides, from its video and web asset ids, what a tap should open.
 * bindHolder records that choice in doAction, actionType and url, and onClick only reads those
 * fields, so each bind must overwrite them for the current step. A plain article opens in a web
 * view with the cookie flag set. Any step with a video, with or without an article, opens the
 * video screen with the whole step item.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.activities.StepVideoActivity;
import academy.secretentourage.activities.WebViewActivity;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.StartStepItem;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class StepItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    StartStepItem mStepItem;
    Context mContext;
    TextView stepNumber;
    TextView headerView;
    TextView descView;
    private String url;
    private boolean doAction = true;
    private int actionType = 0;
    private int vid_asset_id = 0;
    private int web_asset_id = 0;

    public StepItemViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        stepNumber = (TextView) itemView.findViewById(R.id.step_number);
        headerView = (TextView) itemView.findViewById(R.id.step_title);
        descView = (TextView) itemView.findViewById(R.id.step_subtext);

    }

    public void bindHolder(StartStepItem stepItem, Context context) {
        this.mContext = context;
        this.mStepItem = stepItem;

        // The sequence is an int, so it is turned into a string first, because TextView.setText
        // with an int would treat it as a string resource id.
        stepNumber.setText(Integer.toString(stepItem.getSequence()));
        headerView.setText(stepItem.getHeader());

        //this will determine what action to take whether this is a video, an article, or an article with a video embedded
        vid_asset_id = stepItem.getVidAssetID();
        web_asset_id = stepItem.getWebAssetID();
        // Reset on each bind because a recycled holder may last have shown a coming-soon step,
        // which turned actions off.
        doAction = true;

        if(vid_asset_id == 0 && web_asset_id == 0){
            //coming soon
            descView.setText(context.getResources().getString(R.string.type_coming_soon));
            doAction = false;
        } else if(vid_asset_id == 0 && web_asset_id > 0){
            //just an article
            descView.setText(context.getResources().getString(R.string.type_article));
            actionType = 0;
            // For example, web asset id 42 gives the API base URL followed by
            // v1/start?articleId=42.
            url = ApiClient.API_URL + "v1/start?articleId=" + web_asset_id;
        } else if(vid_asset_id > 0 && web_asset_id > 0){
            //article with embedded video
            descView.setText(context.getResources().getString(R.string.type_article_n_video));
            actionType = 1;
            url = ApiClient.API_URL + "v1/start?articleId=" + web_asset_id;

        } else if(vid_asset_id > 0 && web_asset_id == 0){
            //video only
            descView.setText(context.getResources().getString(R.string.type_video));
            // No url is built here, because the video screen receives the step item rather than a
            // link.
            actionType = 2;

        }

    }

    @Override
    public void onClick(View v) {
        if(doAction){
            switch (actionType){
                case 0:
                    //article
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.EXTRA_TITLE, mStepItem.getHeader());
                    intent.putExtra(WebViewActivity.EXTRA_URL, url);
                    intent.putExtra(WebViewActivity.HAS_COOKIE, true);
                    mContext.startActivity(intent);

                    break;
                case 1:
                    //article with embedded video (uses video activity)
                    Intent intent1 = new Intent(mContext, StepVideoActivity.class);
                    intent1.putExtra("stepItem", mStepItem);
                    mContext.startActivity(intent1);

                    break;
                case 2:
                    //video
                    Intent intent2 = new Intent(mContext, StepVideoActivity.class);
                    intent2.putExtra("stepItem", mStepItem);
                    mContext.startActivity(intent2);

                    break;
            }
        }

    }
}
