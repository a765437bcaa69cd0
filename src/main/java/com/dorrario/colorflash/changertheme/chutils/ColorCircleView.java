/*
 * Draws the view's image clipped to a circle. onMeasure records the measured size and the radius
 * of the largest circle that fits. onDraw then paints a circle centred in the view and fills it
 * with the bitmap through a shader scaled to cover that circle. A missing drawable, or one that is
 * not a BitmapDrawable, falls back to ImageView's normal drawing.
 */
package com.dorrario.colorflash.changertheme.chutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dorrario.colorflash.changertheme.R;

public class ColorCircleView extends AppCompatImageView {

    /**
     * Width, height and radius are cached by onMeasure and only read by onDraw, so drawing relies
     * on a measure pass having run first.
     */
    private float width;
    private float height;
    private float radius;
    private Paint paint;
    private Matrix matrix;
    /**
     * Kept only so onDraw can load the fallback drawable resource.
     */
    private Context context;

    public ColorCircleView(Context context) {
        this(context, null);
    }

    public ColorCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }

        if (drawable instanceof BitmapDrawable) {

            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            BitmapShader shader = null;
            // A BitmapDrawable can hold a null bitmap. In that case a bundled drawable resource is
            // decoded and used instead, and this decode happens again on every draw.
            if (bitmap != null) {
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.chnagname1);
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            }

            // scale the bitmap so it covers the whole circle
            float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
            matrix.setScale(scale, scale);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawCircle(width / 2, height / 2, radius, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Half the smaller side: a 200x300 view gives a radius of 100, so the circle touches the
        // two shorter edges.
        radius = Math.min(width, height) / 2;
    }

}
