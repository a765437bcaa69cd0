package com.dorrario.colorflash.changertheme;

import android.app.Activity;
import android.widget.GridView;
import android.widget.WrapperListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host (Robolectric): `mvn -B -q test -Dtest=Launch`. Launches the
 * launcher activity, lets the splash's 1.5 s pass and prints the screen that is then showing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Activity screen = Screens.launch();
        System.out.println("Showing: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + Screens.texts(screen.getWindow().getDecorView()));
        GridView grid = (GridView) screen.findViewById(R.id.camain_grid);
        System.out.println("Grid items: " + ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount());
    }
}
