/*
 * Stand-in for UniversalVideoView's controller view (the library is not served): the bar that
 * the video view is given; the platform's own MediaController does the controlling.
 */
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UniversalMediaController extends FrameLayout {

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
