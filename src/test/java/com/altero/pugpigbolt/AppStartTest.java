/*
 * Starts the launcher tab activity in a fresh simulated process, prints the tab names, selected
 * tab and toolbar title, checks them, and saves a PNG of the whole window. Native graphics mode
 * and a fixed 411×891 dp xxhdpi screen make the drawing real pixels at a known size. setUp calls
 * TestApp.newProcess before each start, which resets static state that an earlier test in the same
 * JVM could leave behind, such as a finished Play services check or a loaded player.
 */
package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): App and the launcher activity as the system starts them. Prints what is on
 * screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        TestApp.newProcess();
    }

    @Test
    public void appStartsOnTheFirstTab() throws Exception {
        // TestApp.start takes the activity through setup while offline and drains the main looper,
        // so the screen is settled before it is read.
        TabContainerActivity activity = TestApp.start(TabContainerActivity.class, null).get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        Menu tabs = navigation.getMenu();
        StringBuilder names = new StringBuilder();
        // Titles are joined with ", " and no leading separator, so four items give "News, Saved,
        // About, Settings".
        for (int i = 0; i < tabs.size(); i++) names.append(i == 0 ? "" : ", ").append(tabs.getItem(i).getTitle());
        System.out.println("Tabs: " + names);
        System.out.println("Selected tab: " + tabs.findItem(navigation.getSelectedItemId()).getTitle());
        System.out.println("Toolbar title: " + activity.getSupportActionBar().getTitle());

        assertEquals("News, Saved, About, Settings", names.toString());
        // The selected item's menu id is expected to be 0, the id this test relies on for the
        // first tab.
        assertEquals(0, navigation.getSelectedItemId());
        assertTrue(App.isReady());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and drawing the view into a Canvas over
        // it renders the whole window off screen.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        // The relative path resolves against the working directory; FileOutputStream throws if the
        // target directory does not exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
