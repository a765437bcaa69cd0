/*
 * Opens each of the five ad-bearing screens after writing a chosen last-impression time into the
 * "call_banner" preferences, then checks whether a banner AdView was added to the screen's
 * container. The ad service's impression callback is reached through reflection, and the test
 * checks that the callback stamps im_time. A second test checks that returning to the main screen
 * with request code 3337 reloads its banner only once, counted through the static adShowCount.
 */
package com.dorrario.colorflash.changertheme.flactvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.Screens;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Parallel to BANNERS: index i pairs a screen with the id of its banner container.
     */
    private static final Class<?>[] SCREENS = {CaMainActivity.class, CaMainPlayActivity.class,
            CaAvatarActivity.class, CaDownActivity.class, CaDownPlayActivity.class};
    private static final int[] BANNERS = {R.id.main_banner, R.id.mainplay_banner, R.id.avatar_banner,
            R.id.cadown_banner, R.id.downplay_banner};

    private static SharedPreferences banner() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("call_banner", 0);
    }

    private static void impressionAge(long age) {
        // Stores now minus age, so the screen sees an impression that age old. commit() writes
        // synchronously before the screen is created.
        banner().edit().putLong("im_time", System.currentTimeMillis() - age).commit();
    }

    private static Activity open(int screen, long impressionAge) throws Exception {
        impressionAge(impressionAge);
        return Screens.controller(new Intent(RuntimeEnvironment.getApplication(), SCREENS[screen])).get();
    }

    /** The listener the screen gave its banner, which the ad service calls. */
    private static AdListener listener(View adView) throws Exception {
        // Reads the SDK's private listener field by name, so this relies on the AdView's internal
        // layout.
        Field listener = AdView.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return (AdListener) listener.get(adView);
    }

    @Test
    public void bannerLoadsOnlyWhenTheLastImpressionIsOldEnoughAndImpressionsAreLogged() throws Exception {
        for (int i = 0; i < SCREENS.length; i++) {
            // For example, for the main screen, an age of 5000 ms must leave the container empty
            // and an age of 6000 ms must add one AdView. Every other screen needs only 5000 ms.
            long gap = i == 0 ? 6000 : 5000;
            assertEquals(0, ((ViewGroup) open(i, gap - 1000).findViewById(BANNERS[i])).getChildCount());
            ViewGroup loaded = (ViewGroup) open(i, gap).findViewById(BANNERS[i]);
            assertEquals(1, loaded.getChildCount());
            long before = System.currentTimeMillis();
            listener(loaded.getChildAt(0)).onLoggingImpression(null);
            // The callback must write the current time, so the stored value cannot predate the
            // moment just before the call.
            assertTrue(banner().getLong("im_time", 0) >= before);
        }
    }

    @Test
    public void returnWith3337ReloadsMainBannerOnceAfterAnImpression() throws Exception {
        // The count is static and outlives a single screen, so it is reset to start from zero.
        CaMainActivity.adShowCount = 0;
        CaMainActivity main = (CaMainActivity) open(0, 6000);
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.main_banner);
        View first = banner.getChildAt(0);
        main.onActivityResult(3337, Activity.RESULT_CANCELED, null);
        // No impression has been logged yet, so the return keeps the first banner.
        assertSame(first, banner.getChildAt(0));

        listener(first).onLoggingImpression(null);
        impressionAge(6000);
        main.onActivityResult(3337, Activity.RESULT_CANCELED, null);
        View second = banner.getChildAt(0);
        // After an impression and an age of 6000 ms, the return replaces the banner with a new
        // AdView.
        assertNotSame(first, second);
        listener(second).onLoggingImpression(null);
        impressionAge(6000);
        main.onActivityResult(3337, Activity.RESULT_CANCELED, null);
        // A second impression and the same age no longer reload the banner, so the reload happens
        // once.
        assertSame(second, banner.getChildAt(0));
    }
}
