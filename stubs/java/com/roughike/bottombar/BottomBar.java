/*
 * Stand-in for the BottomBar library's bar (the library is not served): a row of tabs, each a
 * child view of the layout with its own id. A tap on a tab tells the listener that tab's id.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(final View tab) {
        super.onViewAdded(tab);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setSelected(getChildAt(i) == v);
                }
                if (listener != null) {
                    listener.onTabSelected(v.getId());
                }
            }
        });
    }
}
