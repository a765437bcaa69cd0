/*
 * An ImageView that keeps the width the parent gives it and derives its own height from that
 * width, overriding whatever height the layout asks for.
 */
package com.dorrario.colorflash.changertheme.chutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class ChangNameImg extends ImageView {

    public ChangNameImg(Context context) {
        super(context);
    }

    public ChangNameImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangNameImg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Integer math truncates: a measured width of 100 gives a height of 100 * 16 / 9 = 177,
        // and the parent's height spec is never consulted.
        int measuredWidth = getMeasuredWidth();
        // keep a 9:16 portrait ratio
        setMeasuredDimension(measuredWidth, measuredWidth * 16 / 9);
    }



}
