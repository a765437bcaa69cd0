/*
 * Tests the main screen through launches, preference seeding and handler messages. It checks the
 * header cards with their defaults and their bundled preview videos, and that the grid fills from
 * a cached catalogue and from a catalogue message arriving later. It also checks that bad payloads
 * keep the list, and when the catalogue is fetched, which it detects by the error the fetch thread
 * prints. The last test runs the tab and picker flow to check that a newly picked caller shows in
 * the header and the grid.
 */
package com.dorrario.colorflash.changertheme.flactvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.WrapperListAdapter;

import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.Screens;
import com.dorrario.colorflash.changertheme.chutils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets its own app, so the static database helper is cleared to open that app's
        // database.
        Screens.reset();
    }

    /** The item view the grid shows at a catalogue position (the header fills the first row). */
    private static View item(GridView grid, int position) {
        // The header fills one row of numColumns cells. For example, with two columns and the
        // first row visible, catalogue position 0 is child 2.
        return grid.getChildAt(grid.getNumColumns() + position - grid.getFirstVisiblePosition());
    }

    @Test
    public void headerCardsShowSavedCallerAndOpenBundledPreviews() throws Exception {
        Activity main = Screens.launch();
        assertEquals("001-555-010-0199", Screens.text(main, R.id.changhand_calltext1));
        assertEquals("001-555-010-0199", Screens.text(main, R.id.changhand_calltext2));
        // No caller has been saved, so the second header card shows the default chnagname1
        // picture.
        assertEquals(R.drawable.chnagname1, Screens.picture(main, R.id.changhand_callcir2));

        int[] cards = {R.id.changhand_callvideoreal1, R.id.changhand_callvideoreal2};
        int[] videos = {R.raw.changer1, R.raw.changer2};
        for (int i = 0; i < 2; i++) {
            main.findViewById(cards[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            // Both cards start the preview for a result, using request code 3337, which the main
            // screen handles on return.
            assertEquals(3337, started.requestCode);
            Activity preview = Screens.controller(started.intent).get();
            assertEquals("Apply it", Screens.text(preview, R.id.mainplay_dowanload_text));
            // The URI of a bundled resource ends in the raw resource id, so the suffix identifies
            // which clip was loaded.
            assertTrue(shadowOf((android.widget.VideoView) preview.findViewById(R.id.mainplay_payview))
                    .getVideoURIString().endsWith("/" + videos[i]));
        }
    }

    @Test
    public void cachedCatalogueFillsGridAndTapOpensItsPreview() throws Exception {
        Screens.cacheCatalogue("http://v/a.mp4", "http://v/b.mp4", "http://v/c.mp4");
        PrefsUtils.putPrefString(RuntimeEnvironment.getApplication(), "changpull_phone", "02-555-5555");
        Activity main = Screens.launch();
        GridView grid = (GridView) main.findViewById(R.id.camain_grid);
        assertEquals(3, ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount());
        // Scrolls to the end so the grid lays out the last item. The idle then lets that layout
        // run.
        grid.setSelection(grid.getCount() - 1);
        Screens.idle(100);
        View last = item(grid, 2);
        assertEquals("http://v/c.mp4.s.png", Screens.glideModel(last.findViewById(R.id.changitem_img)));
        assertEquals("02-555-5555", Screens.text(last, R.id.changitem_text));

        Intent preview = Screens.tap(main, item(grid, 1)).getIntent();
        assertEquals("http://v/b.mp4", preview.getStringExtra("videourl"));
        // The preview receives the tapped entry's video URL and its small image URL.
        assertEquals("http://v/b.mp4.s.png", preview.getStringExtra("photourl"));
    }

    @Test
    public void catalogueArrivingAfterLayoutShowsInGrid() throws Exception {
        CaMainActivity main = (CaMainActivity) Screens.launch();
        GridView grid = (GridView) main.findViewById(R.id.camain_grid);
        // Without cache or fetch, only the header row is present: the header plus its filler cell
        // in two columns.
        assertEquals(2, grid.getCount());
        // Message 3333 with raw catalogue JSON stands in for what the fetch thread posts.
        main.handler.sendMessage(Message.obtain(main.handler, 3333, Screens.catalogue("http://v/a.mp4", "http://v/b.mp4")));
        Screens.idle(100);
        // The two new catalogue entries are added after the two header cells.
        assertEquals(2 + 2, grid.getCount());
        assertEquals("http://v/a.mp4.s.png", Screens.glideModel(item(grid, 0).findViewById(R.id.changitem_img)));
    }

    @Test
    public void emptyFailedOrInvalidPayloadLeavesTheList() throws Exception {
        Screens.cacheCatalogue("http://v/a.mp4", "http://v/b.mp4", "http://v/c.mp4");
        CaMainActivity main = (CaMainActivity) Screens.launch();
        // The payloads are null, empty, an array where an object is expected, an object without
        // data, and a data entry without conf. Each must keep the three cached items.
        for (String payload : new String[]{null, "", "[\"not an object\"]", "{}", "{\"data\":[{}]}"}) {
            main.handler.sendMessage(Message.obtain(main.handler, 3333, payload));
            Screens.idle(0);
            assertEquals(3, main.items.size());
        }
    }

    /** The fetch thread ends in HttpDesUtils.httpGet, which reports the hidden URL's failure. */
    private static boolean launchFetches() throws Exception {
        PrintStream err = System.err;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            Screens.launch();
            // Polls for at most 400 × 10 ms, running main-thread work between checks. The finally
            // block restores stderr even if launch fails.
            Screens.await(() -> out.toString().contains("MalformedURLException"));
        } finally {
            System.setErr(err);
        }
        return out.toString().contains("MalformedURLException");
    }

    @Test
    public void catalogueIsFetchedOnlyOnAnOnlineFirstLaunchOrWithoutCache() throws Exception {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline.
        shadowOf(network).setActiveNetworkInfo(null);
        assertFalse(launchFetches());
        // Even an offline first launch clears changpull_isFirst.
        assertFalse(PrefsUtils.getPrefBoolean(RuntimeEnvironment.getApplication(), "changpull_isFirst", true));
        // The second launch still fetches, because no catalogue was cached.
        assertTrue(launchFetches());

        Screens.cacheCatalogue("http://v/a.mp4");
        // With a cached catalogue and the first launch already done, no fetch happens.
        assertFalse(launchFetches());
    }

    @Test
    public void tabsOpenPickerAndMyVideosAndReturnShowsNewCaller() throws Exception {
        Screens.cacheCatalogue("http://v/a.mp4");
        Activity main = Screens.launch();
        // The tabs are tapped in the order down, then select. Each opens the "my videos" screen
        // for result 3337.
        for (int tab : new int[]{R.id.main_down_lin, R.id.main_select_lin}) {
            main.findViewById(tab).performClick();
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(3337, started.requestCode);
            assertEquals(CaDownActivity.class.getName(), started.intent.getComponent().getClassName());
        }
        // Picks position 3, the fourth picture: chnagname4 with number 001-555-555-0104. It then
        // returns, so the main screen refreshes.
        Screens.pick(main, main.findViewById(R.id.main_vatar_lin), 3);
        Screens.idle(100);

        assertEquals("001-555-555-0104", Screens.text(main, R.id.changhand_calltext1));
        assertEquals(R.drawable.chnagname4, Screens.picture(main, R.id.changhand_callcir1));
        GridView grid = (GridView) main.findViewById(R.id.camain_grid);
        assertEquals("001-555-555-0104", Screens.text(item(grid, 0), R.id.changitem_text));
        // The grid item reads the same preferences, so it shows the new caller too.
        assertEquals(R.drawable.chnagname4, Screens.picture(item(grid, 0), R.id.changitem_cir));
    }
}
