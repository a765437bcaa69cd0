/*
 * Checks the downloaded-videos list screen, reached by a tap on the main screen, under
 * Robolectric. Rows written to the video database show up in its grid with their picture and the
 * caller number saved in preferences. Tapping a grid item or one of the two header cards opens a
 * player with the right video source. The privacy control starts a VIEW intent and the back
 * control finishes the screen. The player's VideoView follows the activity's pause and resume.
 */
package com.dorrario.colorflash.changertheme.flactvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.Screens;
import com.dorrario.colorflash.changertheme.chutils.PrefsUtils;
import com.dorrario.colorflash.changertheme.chutils.VideoDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    /**
     * Opens the main screen and taps its main_down_lin view; the tests use the Activity that
     * Screens.tap returns as the list screen.
     */
    private static Activity myVideos() throws Exception {
        Activity main = Screens.launch();
        return Screens.tap(main, main.findViewById(R.id.main_down_lin));
    }

    /**
     * Robolectric's shadow records the path or URI given to a VideoView and its last play state,
     * so tests read these without real playback.
     */
    private static ShadowVideoView video(Activity screen, int id) {
        return shadowOf((VideoView) screen.findViewById(id));
    }

    @Test
    public void listsDownloadedVideosAndPlaysTheTappedFileWithSavedCaller() throws Exception {
        // Both rows are written before the list screen is created, so its grid is built with them.
        for (String name : new String[]{"a", "b"}) {
            VideoDbHelper.insertVideo(VideoDbHelper.getDatabase(RuntimeEnvironment.getApplication(), false),
                    name + ".mp4", "/sdcard/fullflash/" + name + ".mp4", "http://img/" + name + ".png");
        }
        PrefsUtils.putPrefString(RuntimeEnvironment.getApplication(), "changpull_phone", "09-555-5555");
        Activity list = myVideos();
        GridView grid = (GridView) list.findViewById(R.id.cadown_grid);
        // The test expects the first numColumns children to hold no database row, so the second
        // saved video, b, sits at index numColumns + 1; with two columns that is child 3.
        View second = grid.getChildAt(grid.getNumColumns() + 1);
        assertEquals("http://img/b.png", Screens.glideModel(second.findViewById(R.id.changitem_img)));
        // The item shows the number saved under changpull_phone, since the inserted rows carry no
        // caller.
        assertEquals("09-555-5555", Screens.text(second, R.id.changitem_text));

        Activity player = Screens.tap(list, second);
        // A saved file plays in downplay_payview while downplay_payimg is hidden; bundled clips
        // use the other view, as the next test shows.
        assertEquals("/sdcard/fullflash/b.mp4", video(player, R.id.downplay_payview).getVideoPath());
        assertEquals(View.VISIBLE, player.findViewById(R.id.downplay_payview).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.downplay_payimg).getVisibility());
        assertEquals("09-555-5555", Screens.text(player, R.id.downplay_textview));
        assertEquals(R.drawable.chnagname1, Screens.picture(player, R.id.downplay_nameview));
    }

    @Test
    public void headerCardsPlayBundledVideosAndApplyToastsSuccess() throws Exception {
        Activity list = myVideos();
        // Cards and raw clips are matched by index; the URI check uses only the trailing resource
        // id, so the package part of the android.resource URI does not matter.
        int[] cards = {R.id.down_callvideoreal1, R.id.down_callvideoreal2};
        int[] videos = {R.raw.changer3, R.raw.changer4};
        for (int i = 0; i < 2; i++) {
            Activity player = Screens.tap(list, list.findViewById(cards[i]));
            assertTrue(video(player, R.id.downplay_payimg).getVideoURIString().endsWith("/" + videos[i]));
            assertEquals(View.VISIBLE, player.findViewById(R.id.downplay_payimg).getVisibility());
            player.findViewById(R.id.downplay_dowanload_real).performClick();
            // The latest toast is read after each click, so each pass of the loop checks its own
            // apply.
            assertEquals("success", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void privacyOpensThePolicyAndBackFinishes() throws Exception {
        Activity list = myVideos();
        list.findViewById(R.id.cadown_privy).performClick();
        // getNextStartedActivity takes the intent that Robolectric recorded when the click called
        // startActivity.
        Intent policy = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().startsWith("https://docs.google.com/document/"));
        list.findViewById(R.id.cadown_fin).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void playerPausesAndResumesWithTheScreen() throws Exception {
        // The player is started straight from an intent with its extras, skipping the list, so
        // only its lifecycle handling is tested.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaDownPlayActivity.class)
                .putExtra("downvideourl", "/sdcard/fullflash/a.mp4").putExtra("videotype", "video");
        ActivityController<? extends Activity> player = Screens.controller(intent);
        ShadowVideoView video = video(player.get(), R.id.downplay_payview);
        // Robolectric never prepares media itself, so the stored prepared listener is called by
        // hand before start().
        video.getOnPreparedListener().onPrepared(Screens.preparedPlayer());
        ((VideoView) player.get().findViewById(R.id.downplay_payview)).start();
        player.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        player.resume();
        // RESUME, not START, is expected, so the screen's onResume must call VideoView.resume().
        assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
    }
}
