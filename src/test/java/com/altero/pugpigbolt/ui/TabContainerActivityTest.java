/*
 * Robolectric tests that run TabContainerActivity through TestApp and check how choosing a bottom
 * navigation item sets up the support action bar and the MaterialToolbar: title, background
 * colour, text and item tint, visibility, menu icons, up navigation and a logo fetched from a URL.
 * Every test begins with TestApp.newProcess() and a fresh start, then drives the activity through
 * select(), which sets the selected item and lets TestApp run pending work before anything is
 * asserted. Analytics are checked through the event list that AppsFlyerLib.getInstance() keeps.
 * The tab constants serve both as navigation item ids and as indexes into App.getConfig().tabs, so
 * the test config's tab order must match them.
 */
package com.altero.pugpigbolt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ActionMenuView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.TestApp;
import com.altero.pugpigbolt.domain.BoltConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class TabContainerActivityTest {
    /**
     * These values are passed to setSelectedItemId, compared with getSelectedItemId and used as
     * indexes into App.getConfig().tabs, so item id and list position must agree for each tab.
     */
    private static final int NEWS = 0, SAVED = 1, ABOUT = 2, SETTINGS = 3;

    private ActivityController<TabContainerActivity> controller;
    private TabContainerActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.newProcess();
        start(null);
    }

    /**
     * Both fields are replaced together, and every helper below reads the activity field, so after
     * a second start the assertions look at the new activity, not the old one.
     */
    private void start(Intent intent) {
        controller = TestApp.start(TabContainerActivity.class, intent);
        activity = controller.get();
    }

    private BottomNavigationView navigation() {
        return activity.findViewById(R.id.navigation);
    }

    private MaterialToolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    /**
     * Returns the first TextView child of the toolbar, which the tests treat as the title view;
     * with no such child it returns null and the colour assertion fails with a
     * NullPointerException.
     */
    private TextView titleView() {
        for (int i = 0; i < toolbar().getChildCount(); i++) {
            if (toolbar().getChildAt(i) instanceof TextView) return (TextView) toolbar().getChildAt(i);
        }
        return null;
    }

    /**
     * Without the idle, work that the selection posts would not have run yet, and the toolbar
     * checks would see the previous tab's state.
     */
    private void select(int tab) {
        navigation().setSelectedItemId(tab);
        TestApp.idle();
    }

    @Test
    public void eachTabAppliesItsToolbar() {
        select(SETTINGS);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        // The cast expects the toolbar background to be a plain ColorDrawable; any other drawable
        // fails here with a ClassCastException.
        assertEquals(Color.parseColor("#424242"), ((ColorDrawable) toolbar().getBackground()).getColor());
        assertEquals(Color.WHITE, titleView().getCurrentTextColor());
        assertTrue(activity.getSupportActionBar().isShowing());
        // The tap reaches analytics as the tab's screen and a BoltTabTapped event.
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getEvents();
        // The screen event must come second to last and the BoltTabTapped event last, so the order
        // in which the tap records them matters here.
        assertEquals("/t/Settings", events.get(events.size() - 2).values.get("af_content_id"));
        assertEquals("BoltTabTapped", events.get(events.size() - 1).name);

        select(SAVED);
        assertEquals("Saved", activity.getSupportActionBar().getTitle());
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) toolbar().getBackground()).getColor());

        // A timeline tab keeps the title and colours it found.
        select(NEWS);
        // This passes only because SAVED was the tab selected just before; the NEWS tab leaves the
        // toolbar exactly as that selection set it.
        assertEquals("Saved", activity.getSupportActionBar().getTitle());
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) toolbar().getBackground()).getColor());

        // The webview tab's title comes from screen_title_<name>; it hides the toolbar.
        select(ABOUT);
        assertEquals("About us", activity.getSupportActionBar().getTitle());
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void urlToolbarIconOpensItsLink() {
        Menu menu = toolbar().getMenu();
        assertEquals(1, menu.size());
        MenuItem open = menu.getItem(0);
        assertEquals("Open", open.getTitle().toString());
        // performIdentifierAction returns true only when the item's action was handled, here by
        // starting a view intent for the tab's link.
        assertTrue(menu.performIdentifierAction(open.getItemId(), 0));
        // The Robolectric shadow of the application returns the intent that the app asked to
        // start, without starting any real activity.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/help", opened.getDataString());
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getEvents();
        assertEquals("BoltToolbarIconTapped", events.get(events.size() - 1).name);

        // Tabs without icons leave the toolbar empty.
        select(SETTINGS);
        assertEquals(0, toolbar().getMenu().size());
    }

    /** The colour the toolbar's first item view draws its word in. */
    private int itemColour() {
        for (int i = 0; i < toolbar().getChildCount(); i++) {
            if (toolbar().getChildAt(i) instanceof ActionMenuView) {
                // Expects the first child of the ActionMenuView to be a TextView whose text is a
                // Spanned carrying at least one ForegroundColorSpan; otherwise this throws a cast
                // or index error instead of the AssertionError below.
                Spanned word = (Spanned) ((TextView) ((ActionMenuView) toolbar().getChildAt(i)).getChildAt(0)).getText();
                return word.getSpans(0, word.length(), ForegroundColorSpan.class)[0].getForegroundColor();
            }
        }
        throw new AssertionError("no toolbar items");
    }

    @Test
    public void toolbarItemsAreDrawnInTheToolbarTint() {
        // The activity starts on NEWS, which has a URL icon, so the first item view exists and is
        // drawn in white.
        assertEquals(Color.WHITE, itemColour());
        // The webview tab, with a light toolbar and dark tint, given the link icon and shown.
        BoltConfig.CustomTab about = App.getConfig().tabs.get(ABOUT);
        // The shared config is edited before select(ABOUT) because the tab's toolbar settings are
        // read when the tab is selected.
        about.toolbarHidden = false;
        about.toolbarIcons = App.getConfig().tabs.get(NEWS).toolbarIcons;
        select(ABOUT);
        assertEquals(Color.parseColor("#212121"), itemColour());
    }

    @Test
    public void reselectingKeepsTheTabAndItsToolbar() {
        select(SETTINGS);
        activity.getSupportActionBar().setTitle("Changed");
        // Selecting the tab that is already selected must not rebuild the toolbar, so the hand-set
        // title "Changed" survives.
        select(SETTINGS);
        assertEquals(SETTINGS, navigation().getSelectedItemId());
        assertEquals("Changed", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void selectedTabSurvivesRecreationAndANewStart() {
        select(SETTINGS);
        controller.recreate();
        TestApp.idle();
        // recreate() swaps in a new activity instance, so the field is refreshed before the
        // selection and title are read.
        activity = controller.get();
        assertEquals(SETTINGS, navigation().getSelectedItemId());
        assertEquals("Settings", activity.getSupportActionBar().getTitle());

        controller.pause().stop().destroy();
        // The saved tab is chosen by its name, "Saved", and the new start maps it back to index
        // SAVED (1).
        TabContainerActivity.setSelectedTabName("Saved");
        start(null);
        assertEquals(SAVED, navigation().getSelectedItemId());
        assertEquals("Saved", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void subContainerShowsUpAndUpCloses() {
        // A start without TAB_GROUP is a top container, so the up arrow is off.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        start(new Intent(RuntimeEnvironment.getApplication(), TabContainerActivity.class).putExtra(TabContainerActivity.TAB_GROUP, "group"));
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Returning true and finishing shows that up in a sub container closes it rather than
        // navigating elsewhere.
        assertTrue(activity.onSupportNavigateUp());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dynamicActionBarShowsTheServedLogo() throws Exception {
        // An 8×4 PNG served by the mock server; only its width is checked after loading.
        Bitmap logo = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));
            assertNull(toolbar().getLogo());
            activity.applyDynamicActionBar("Edition", server.url("/logo.png").toString());
            // The logo is fetched asynchronously, so the looper is run until the toolbar has one.
            TestApp.idleUntil(() -> toolbar().getLogo() != null);
            assertNotNull(toolbar().getLogo());
            // Converts the drawable's pixel width back to dp; for example, at 320 dpi the logo is
            // 16 px wide and 16 × 160 / 320 = 8, matching the 8-pixel bitmap.
            assertEquals(8, toolbar().getLogo().getIntrinsicWidth() * 160 / RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().densityDpi);
            assertEquals("Edition", activity.getSupportActionBar().getTitle());
        }
    }
}
