/*
 * Checks the splash screen: it loops the bundled welcome clip, opens the main screen after 1500 ms
 * of main-looper time and finishes, opens nothing if destroyed first, and stops the video on a
 * playback error.
 */
package com.dorrario.colorflash.changertheme.flactvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;

import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void loopsWelcomeVideoThenOpensMainScreenAndFinishes() throws Exception {
        // Taken before creation so the delay is measured from launch: idling to created + 1499
        // stops 1 ms short of 1500, so nothing has started, and one more millisecond crosses it.
        long created = SystemClock.uptimeMillis();
        Activity splash = Screens.splash().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) splash.findViewById(R.id.chwel_video));
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.changwelcome));
        MediaPlayer player = Screens.preparedPlayer();
        // Robolectric never prepares media itself, so the listener is called by hand, and the
        // screen must then set looping and start the player.
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping() && player.isPlaying());

        Screens.idle(created + 1499 - SystemClock.uptimeMillis());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Screens.idle(1);
        assertEquals(CaMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingEarlyCancelsTheMainScreen() throws Exception {
        ActivityController<? extends Activity> splash = Screens.splash();
        Screens.idle(500);
        // Destroyed at 500 ms; the next 2000 ms run well past the 1500 ms mark, so a start would
        // have shown up.
        splash.pause().stop().destroy();
        Screens.idle(2000);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void videoErrorStopsPlayback() throws Exception {
        Activity splash = Screens.splash().get();
        ShadowVideoView video = shadowOf((android.widget.VideoView) splash.findViewById(R.id.chwel_video));
        // The listener must return true, marking the error handled, and leave the view stopped.
        assertTrue(video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }
}
