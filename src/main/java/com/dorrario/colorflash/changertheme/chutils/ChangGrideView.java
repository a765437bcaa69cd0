package com.dorrario.colorflash.changertheme.chutils;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * The grid of the main and "my videos" screens: a GridView that takes header views.
 */
public class ChangGrideView extends GridViewWithHeaderAndFooter {

    public ChangGrideView(Context context) {
        super(context);
    }

    public ChangGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangGrideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
