/*
 * Drives the avatar picker from the main screen's tab. The test checks its list of ten pictures
 * laid out in two columns, the third item's number and drawable, and that tapping the item saves
 * both into the preferences the grids read and shows a "success" toast. It ends by checking that
 * the close view finishes the picker.
 */
package com.dorrario.colorflash.changertheme.flactvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.Screens;
import com.dorrario.colorflash.changertheme.chutils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @Test
    public void listsTenPicturesInTwoColumnsSavesTheTappedOneAndBackFinishes() throws Exception {
        Activity main = Screens.launch();
        Activity picker = Screens.tap(main, main.findViewById(R.id.main_vatar_lin));
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.avatar_recycle);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Adapter position 2 is the third picture. Its holder exists because setup has already
        // laid out the list.
        View third = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("001-555-555-0103", Screens.text(third, R.id.avatar_item_text));
        assertEquals(R.drawable.chnagname3, Screens.picture(third, R.id.avatar_item_img));

        third.performClick();
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        // These are the keys that VideoAdapter and the main screen's header read back.
        assertEquals(R.drawable.chnagname3, PrefsUtils.getPrefInt(picker, "changpull_nameurl"));
        assertEquals("001-555-555-0103", PrefsUtils.getPrefString(picker, "changpull_phone", null));

        picker.findViewById(R.id.avatar_fin).performClick();
        assertTrue(picker.isFinishing());
    }
}
