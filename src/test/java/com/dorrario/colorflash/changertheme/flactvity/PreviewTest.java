/*
 * Tests the preview screen opened from the main screen. The bundled clip applies at once, and the
 * caller picker changes the number and picture. A catalogue video must first be downloaded. The
 * download tests serve bytes from a local HttpServer made by Screens.serve and read the requested
 * paths from hits. They deliver the storage permission result, request code 301, by hand. Download
 * work runs on OkHttp threads and posts to the main looper, so the tests wait with Screens.await,
 * or sleep and then idle, before checking the progress text, saved bytes, database row and player
 * path. A denied permission or a destroyed screen must leave nothing saved.
 */
package com.dorrario.colorflash.changertheme.flactvity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.Screens;
import com.dorrario.colorflash.changertheme.bean.VideoItem;
import com.dorrario.colorflash.changertheme.chutils.DownloadManager;
import com.dorrario.colorflash.changertheme.chutils.PrefsUtils;
import com.dorrario.colorflash.changertheme.chutils.VideoDbHelper;
import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Passed both to the shadow application's grant or deny and to onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The server's threads add to this list while the test thread reads it.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @After
    public void tearDown() {
        // Tests that start no server, such as downloadedVideoPlaysAtOnce, leave it null; stop(0)
        // closes without waiting for open exchanges.
        if (server != null) {
            server.stop(0);
        }
    }

    /** The main screen with a cached catalogue of one video, then a tap on its grid item. */
    private ActivityController<? extends Activity> cataloguePreview(String videoUrl) throws Exception {
        Screens.cacheCatalogue(videoUrl);
        Activity main = Screens.launch();
        GridView grid = (GridView) main.findViewById(R.id.camain_grid);
        // Child numColumns is taken to be the single catalogue video, so the first numColumns
        // children come before it.
        grid.getChildAt(grid.getNumColumns()).performClick();
        // The click only records an intent; building the preview through Screens.controller gives
        // leavingCancelsTheRunningDownload the lifecycle controller it needs.
        return Screens.controller(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Reads back every row a download wrote.
     */
    private static List<VideoItem> savedVideos() {
        return VideoDbHelper.queryVideos(VideoDbHelper.getDatabase(RuntimeEnvironment.getApplication(), true));
    }

    @Test
    public void bundledPreviewAppliesAndPickerChangesTheCaller() throws Exception {
        Activity main = Screens.launch();
        Activity preview = Screens.tap(main, main.findViewById(R.id.changhand_callvideoreal1));
        preview.findViewById(R.id.mainplay_dowanload_real).performClick();
        assertEquals("success", ShadowToast.getTextOfLatestToast());

        // Picking entry 1 is expected to give the second caller's number and the chnagname2
        // picture.
        Screens.pick(preview, preview.findViewById(R.id.mainplay_nameview), 1);
        assertEquals("001-555-555-0102", Screens.text(preview, R.id.mainplay_textview));
        assertEquals(R.drawable.chnagname2, Screens.picture(preview, R.id.mainplay_nameview));
    }

    @Test
    public void grantedDownloadSavesRecordsAndPlaysTheVideo() throws Exception {
        // The fixed seed gives the same body each run; 200,000 bytes take at least 25 reads of
        // FileCallback's 8192-byte buffer, each posting a progress step, which is why more than
        // three texts are expected.
        byte[] body = new byte[200_000];
        new Random(7).nextBytes(body);
        // A latch already at zero lets the server answer without waiting, unlike the held latch in
        // leavingCancelsTheRunningDownload.
        server = Screens.serve(body, hits, new CountDownLatch(0));
        Activity preview = cataloguePreview(Screens.url(server, "/clips/a1.mp4")).get();
        assertEquals("Download", Screens.text(preview, R.id.mainplay_dowanload_text));
        // The preview picture URL is the video URL plus .s.png.
        assertEquals(Screens.url(server, "/clips/a1.mp4.s.png"), Screens.glideModel(preview.findViewById(R.id.mainplay_imgview)));
        // The label keeps only its last text, so a watcher records every intermediate progress
        // value.
        final List<String> progress = new ArrayList<>();
        ((TextView) preview.findViewById(R.id.fldown_dowanload_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                progress.add(s.toString());
            }
        });

        preview.findViewById(R.id.mainplay_dowanload_real).performClick();
        // The click only asks for the permission; Robolectric never answers, so the test grants it
        // on the shadow application and calls onRequestPermissionsResult itself.
        assertEquals(301, shadowOf(preview).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        preview.onRequestPermissionsResult(301, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // The download is done once its progress overlay is hidden again.
        Screens.await(() -> preview.findViewById(R.id.fldown_dowanload).getVisibility() == View.GONE);

        assertEquals("Loading...0%", progress.get(0));
        assertTrue(progress.toString(), progress.contains("Loading...100%") && progress.size() > 3);
        // The expected path joins getDirectory and the file name directly, so the directory must
        // end with a separator.
        String path = DownloadManager.getDirectory("fullflash") + "a1.mp4";
        assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
        assertEquals("Apply it", Screens.text(preview, R.id.mainplay_dowanload_text));
        assertEquals(path, shadowOf((VideoView) preview.findViewById(R.id.mainplay_payview)).getVideoPath());
        // The row stores the local file path as videoUrl, not the server URL.
        assertEquals(path, savedVideos().get(0).videoUrl);
        assertEquals(Screens.url(server, "/clips/a1.mp4.s.png"), savedVideos().get(0).imageUrl);
    }

    @Test
    public void deniedPermissionStartsNothing() throws Exception {
        server = Screens.serve(new byte[10], hits, new CountDownLatch(0));
        Activity preview = cataloguePreview(Screens.url(server, "/clips/a1.mp4")).get();
        preview.findViewById(R.id.mainplay_dowanload_real).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        preview.onRequestPermissionsResult(301, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // The sleep gives any HTTP thread time to post, and idling then runs those posts on the
        // main looper.
        Thread.sleep(300);
        Screens.idle(100);
        assertEquals(View.GONE, preview.findViewById(R.id.fldown_dowanload).getVisibility());
        assertEquals("Download", Screens.text(preview, R.id.mainplay_dowanload_text));
        // Only .mp4 paths are checked, so other requests, such as the .s.png picture, do not fail
        // the test.
        assertTrue(hits.toString(), hits.stream().noneMatch(p -> p.endsWith(".mp4")));
    }

    @Test
    public void downloadedVideoPlaysAtOnce() throws Exception {
        // A true preference keyed by the file name marks b2.mp4 as downloaded, so only that name,
        // not the URL's host or port, shapes the expected local path.
        PrefsUtils.putPrefBoolean(RuntimeEnvironment.getApplication(), "b2.mp4", true);
        Activity preview = cataloguePreview("http://127.0.0.1:9/x/b2.mp4").get();
        assertEquals("Apply it", Screens.text(preview, R.id.mainplay_dowanload_text));
        assertEquals(DownloadManager.getDirectory("fullflash") + "b2.mp4",
                shadowOf((VideoView) preview.findViewById(R.id.mainplay_payview)).getVideoPath());
    }

    @Test
    public void leavingCancelsTheRunningDownload() throws Exception {
        // The test relies on the server holding its answer until release is counted down, so the
        // call is still running when the screen is destroyed.
        CountDownLatch release = new CountDownLatch(1);
        server = Screens.serve(new byte[1], hits, release);
        // Granting before the click lets the download start with no permission round trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<? extends Activity> preview = cataloguePreview(Screens.url(server, "/clips/c3.mp4"));
        preview.get().findViewById(R.id.mainplay_dowanload_real).performClick();
        Screens.await(() -> hits.contains("/clips/c3.mp4"));
        // The call is captured while it is running, since the dispatcher drops it from
        // runningCalls once it ends.
        Call download = OkGo.getInstance().getOkHttpClient().dispatcher().runningCalls().get(0);

        // Request.execute reports nothing for a cancelled call, so after the cancel no success
        // callback can save a row.
        preview.pause().stop().destroy();
        assertTrue(download.isCanceled());
        // Releasing the server and idling gives any late callback a chance to run before the
        // database is checked.
        release.countDown();
        Thread.sleep(300);
        Screens.idle(100);
        assertTrue(savedVideos().isEmpty());
    }
}
