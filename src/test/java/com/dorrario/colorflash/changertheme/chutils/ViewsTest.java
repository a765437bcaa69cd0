/*
 * Measures, lays out and draws the custom views off screen. NATIVE graphics mode makes the pixels
 * real. The tests check that the circle view clips its picture to a circle, that the name image
 * keeps a 9:16 ratio, and that the video view fills its parent whatever size the video has.
 */
package com.dorrario.colorflash.changertheme.chutils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.VideoView;

import com.dorrario.colorflash.changertheme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static void measure(View view, int width, int height) {
        // Width is always exact. A height of 0 leaves height UNSPECIFIED, so the view picks its
        // own height from the width.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, height == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static Bitmap draw(View view) {
        // The canvas is 100×100 whatever the view's layout size, so pixel checks assume a 100×100
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int colorOf(int picture) {
        // The reference colour is the top-left pixel of the decoded resource. The checks compare
        // drawn pixels against this single colour.
        return BitmapFactory.decodeResource(app.getResources(), picture).getPixel(0, 0);
    }

    @Test
    public void circleViewDrawsItsPictureAsACircleOrTheFirstPicture() {
        ColorCircleView view = new ColorCircleView(app);
        view.setImageResource(R.drawable.chnagname3);
        measure(view, 100, 100);
        Bitmap drawn = draw(view);
        // The point (95,50) is 45 px from the centre (50,50), inside the radius-50 circle, so it
        // carries the picture's colour.
        assertEquals(colorOf(R.drawable.chnagname3), drawn.getPixel(95, 50));
        // The point (25,3) is sqrt(25²+47²) ≈ 53.2 px from the centre, outside the circle, so it
        // stays fully transparent (0).
        assertEquals(0, drawn.getPixel(25, 3));

        view.setImageDrawable(new BitmapDrawable(app.getResources(), (Bitmap) null));
        // A drawable whose bitmap is null makes the view draw the chnagname1 picture instead.
        assertEquals(colorOf(R.drawable.chnagname1), draw(view).getPixel(50, 50));
    }

    @Test
    public void nameImageKeepsNineBySixteen() {
        ChangNameImg view = new ChangNameImg(app);
        measure(view, 90, 0);
        // A width of 90 gives a height of 90 × 16 / 9 = 160.
        assertEquals(160, view.getMeasuredHeight());
    }

    @Test
    public void videoViewTakesTheSizeItsParentOffers() throws Exception {
        ChangVideoView view = new ChangVideoView(app);
        for (String size : new String[]{"mVideoWidth", "mVideoHeight"}) {
            Field field = VideoView.class.getDeclaredField(size);
            field.setAccessible(true);
            // Sets VideoView's private video size to 100×100, as if a square clip were loaded.
            field.setInt(view, 100);
        }
        measure(view, 200, 300);
        // With exact 200×300 specs, the stock VideoView would shrink the height to 200 to keep the
        // square video. Getting 300 shows this view ignores the video's ratio.
        assertEquals(300, view.getMeasuredHeight());
    }
}
