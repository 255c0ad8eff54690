/*
 * Holds one list entry's text, drawable and URL, plus three flags that mark it as a header, the
 * last item or sign-out. Each flag starts false and its setter can only turn it on, so an item
 * cannot be unmarked once set.
 */
package academy.secretentourage.model;

import android.graphics.drawable.Drawable;

/**
 * This class will hold the image and text for an individual item
 * on the More page.
 */

public class MoreItem {

    private String more_item_text;
    private Drawable more_item_drawable;
    /**
     * The flags are independent, and nothing stops one item from being a header, the last item and
     * sign-out at once.
     */
    private boolean isHeader = false;
    private boolean isLastItem = false;
    private String url;
    private boolean isSignOut = false;

    public String getText() {
        return more_item_text;
    }

    public void setText(String more_item_text) {
        this.more_item_text = more_item_text;
    }

    public Drawable getDrawable() {
        return more_item_drawable;
    }

    public void setDrawable(Drawable more_item_drawable) {
        this.more_item_drawable = more_item_drawable;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader() {
        isHeader = true;
    }

    public boolean isLastItem() {
        return isLastItem;
    }

    public void setIsLastItem() {
        isLastItem = true;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSignOut() {
        return isSignOut;
    }

    public void setSignOut() {
        isSignOut = true;
    }

}
