/*
 * A VideoView whose measured size comes straight from the parent's measure specs, so the video
 * surface stretches to whatever space it is offered.
 */
package com.dorrario.colorflash.changertheme.chutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ChangVideoView extends VideoView {
    public ChangVideoView(Context context) {
        super(context);
    }

    public ChangVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // fill the size offered by the parent instead of keeping the video's aspect ratio
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
