/*
 * Hosts a bottom navigation bar built from the configured tabs and restyles the shared toolbar for
 * the selected tab. Setup waits until the app reports ready, then builds the menu, whose item ids
 * are indices into menuTabs, and reopens the tab name saved in UserDefaults.settings. Selecting a
 * tab picks a toolbar applier by tab type, which shows or hides the bar, may set the title and
 * colours, and stores the tab's icons for refreshToolbarItems. The selected tab's name is saved on
 * pause, on instance-state save and after each selection.
 */
package com.altero.pugpigbolt.ui;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.ActivityTabcontainerBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabContainerActivity extends BaseActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemReselectedListener, ActionBarHelper.AppearanceUpdater {

    public static final String TAB_GROUP = "TAB_GROUP";
    public static final String DYNAMIC_TIMELINE_ID = "TIMELINE_DYNAMIC_ID";
    public static final String FILTER_GROUP = "FILTER_GROUP";
    public static final String WEB_ENCODED_QUERY = "WEB_ENCODED_QUERY";
    public static final String RETAIN_CONTENT_CAROUSEL_STATE = "RETAIN_CONTENT_CAROUSEL_STATE";

    public static final String STATE_DYNAMIC_TIMELINE = "TIMELINE_DYNAMIC";

    public static final String STATE_SELECTED_FEED_ID = "TCSA_SELECTED_FEED_ID";
    public static final String STATE_SELECTED_STORY_ID = "TCSA_SELECTED_STORY_ID";

    /**
     * The selected tab's name is kept under this key in UserDefaults.settings, and saving,
     * restoring and setSelectedTabName all use it.
     */
    public static final String STATE_SELECTED_TAB_NAME = "TCSA_SELECTED_TAB_NAME";

    /**
     * Set in onCreate and onPostResume and cleared in onSaveInstanceState, so it is false from the
     * state save until the activity resumes.
     */
    private boolean canPerformLosslessCommit;

    private boolean isHomeButtonVisible = false;
    /**
     * Holds the icons of the last applied tab, so onCreateOptionsMenu can build them even if it
     * runs after the tab was selected.
     */
    private ArrayList<BoltConfig.CustomTab.ToolbarIcon> toolbarIcons;

    private Menu menu;

    private AppBroadcastReceiver localBroadcastReceiver;

    private ActivityTabcontainerBinding binding;

    /**
     * Colour for link-item titles; it starts as on_primary and changes only through
     * updateToolbarAppearance, so a plain tab keeps the previous tab's colour.
     */
    private int toolbarTintColour;
    private String logoUpdateId;
    /**
     * Known tabs in configuration order; each bottom-bar item's id is its index here.
     */
    private List<BoltConfig.CustomTab> menuTabs = new ArrayList<>();

    // Accessors used by the listener classes of this activity
    static void setHomeButtonVisible(TabContainerActivity activity, boolean visible) {
        activity.isHomeButtonVisible = visible;
    }


    static void setMenuItems(TabContainerActivity activity, ArrayList<BoltConfig.CustomTab.ToolbarIcon> items) {
        activity.setMenuItems(items);
    }


    static void setToolbarHidden(TabContainerActivity activity, boolean hidden) {
        activity.setToolbarHidden(hidden);
    }


    static void setupWhenAppIsReady(TabContainerActivity activity) {
        activity.setupWhenAppIsReady();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTabcontainerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        toolbarTintColour = getColor(R.color.on_primary);
        canPerformLosslessCommit = true;

        // Setup waits for the app to be ready (the security check), unless it already is.
        HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> actions = new HashMap<>();
        actions.put(AppBroadcastReceiver.Action.AppReady, new TabContainerReadyAction(this));
        // The receiver is registered before the readiness check so that a ready signal arriving in
        // between is not missed; if both paths run, configureNavigationBar clears and rebuilds the
        // menu instead of duplicating it.
        localBroadcastReceiver = AppBroadcastReceiver.register(this, actions);
        if (App.isReady()) setupWhenAppIsReady();
    }


    @Override
    public void applyDynamicActionBar(String title, String logoUrl) {
        getSupportActionBar().setTitle(title);
        // Only the latest request's logo is shown; an earlier one that arrives late is dropped.
        logoUpdateId = logoUrl;
        if (TextUtils.isEmpty(logoUrl)) {
            setActionBarLogo(null);
            return;
        }
        // The result is posted to the UI thread before the action bar is touched; a null bitmap
        // becomes a null drawable, which clears the logo if this request is still the latest.
        App.getDownloader().asyncBitmapResponse(logoUrl, bitmap -> runOnUiThread(() ->
                onLogoDownloaded(logoUrl, bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null)));
    }


    @Override
    public void updateToolbarAppearance(String title, Typeface titleFont, int titleColour, int navigationColour) {
        // Stored first so that refreshToolbarItems below colours the link titles with the new
        // tint.
        toolbarTintColour = titleColour;
        getSupportActionBar().setTitle(title);
        binding.toolbar.setTitleTextColor(titleColour);
        binding.toolbar.setBackgroundColor(navigationColour);
        if (binding.toolbar.getNavigationIcon() != null) binding.toolbar.getNavigationIcon().setTint(titleColour);
        // The font goes to every TextView child of the toolbar, which includes its title; a null
        // font leaves the current one.
        if (titleFont != null) {
            for (int i = 0; i < binding.toolbar.getChildCount(); i++) {
                if (binding.toolbar.getChildAt(i) instanceof android.widget.TextView) {
                    ((android.widget.TextView) binding.toolbar.getChildAt(i)).setTypeface(titleFont);
                }
            }
        }
        refreshToolbarItems();
    }


    private void setActionBarLogo(Drawable logoDrawable) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(logoDrawable);
        actionBar.setDisplayUseLogoEnabled(logoDrawable != null);
        // Home stays displayed without a logo when the up button is visible, so clearing the logo
        // in a sub-container keeps the up arrow.
        actionBar.setDisplayShowHomeEnabled(logoDrawable != null || isHomeButtonVisible);
    }


    void onLogoDownloaded(String logoUrl, BitmapDrawable bitmap) {
        // Example: requests for A and then B leave logoUpdateId at B; if A's bitmap arrives last,
        // A does not equal B and it is ignored.
        if (logoUrl.equals(logoUpdateId)) setActionBarLogo(bitmap);
    }


    private void setupWhenAppIsReady() {
        configureNavigationBar();
        // Opened as a sub-container of another screen: show the up button.
        if (getIntent().hasExtra(TAB_GROUP)) runOnUiThread(new TabContainerUpButtonAction(this));
        restorePersistentState();
    }


    /*
        Saves tab in persistent storage
     */
    private void savePersistentStateState() {
        // With no tabs there is nothing to save; otherwise the selected item id is used directly
        // as a menuTabs index.
        if (menuTabs.isEmpty()) return;
        UserDefaults.settings.edit().putString(STATE_SELECTED_TAB_NAME, menuTabs.get(binding.navigation.getSelectedItemId()).name).apply();
    }


    private void setToolbarHidden(boolean hidden) {
        if (hidden) getSupportActionBar().hide();
        else getSupportActionBar().show();
    }


    private void restorePersistentState() {
        if (menuTabs.isEmpty()) return;
        // A null or unmatched saved name yields null, so the first tab opens instead; returning
        // early on no tabs keeps getItem(0) off an empty menu.
        MenuItem item = findTabByName(UserDefaults.settings.getString(STATE_SELECTED_TAB_NAME, null));
        if (item == null) item = binding.navigation.getMenu().getItem(0);
        item.setChecked(true);
        // Run directly so the restored tab gets its toolbar styling, icons and analytics event as
        // a tap would.
        selectNavigationItem(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        canPerformLosslessCommit = false;
        savePersistentStateState();
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return selectNavigationItem(item);
    }


    @Override
    public void onNavigationItemReselected(MenuItem item) {
        // The tab is already showing: it stays selected and its toolbar stays as it is.
        App.getLog().d("Tab reselected: %s", menuTabs.get(item.getItemId()).name);
    }


    static boolean isKnownTab(BoltConfig.CustomTab item) {
        // A tab whose type this app does not know is left out.
        return item.type != null;
    }


    private void refreshToolbarItems() {
        if (menu == null) return;
        // Cleared first so that a tab with no icons, or a null list, removes the previous tab's
        // items.
        menu.clear();
        if (toolbarIcons == null) return;
        for (BoltConfig.CustomTab.ToolbarIcon icon : toolbarIcons) {
            if (icon.type == null) continue;
            // The switch map turns the icon type's ordinal into a case number; only case 1 adds an
            // item, so every other type adds nothing.
            switch (TabContainerSwitchMaps.toolbarIconType[icon.type.ordinal()]) {
                case 1:
                    SpannableString title = new SpannableString(getString(R.string.toolbar_icon_url));
                    title.setSpan(new ForegroundColorSpan(toolbarTintColour), 0, title.length(), 0);
                    MenuItem menuItem = menu.add(title);
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setOnMenuItemClickListener(new ToolbarIconLinkListener(this, Uri.parse(icon.link)));
                    break;
            }
        }
    }


    private void setMenuItems(ArrayList<BoltConfig.CustomTab.ToolbarIcon> items) {
        toolbarIcons = items;
        refreshToolbarItems();
    }


    private MenuItem findTabByName(String tabName) {
        for (int i = 0; i < menuTabs.size(); i++) {
            // Tabs with the same name resolve to the first; item id i matches index i, so
            // findItem(i) returns that tab's item.
            if (menuTabs.get(i).name.equals(tabName)) return binding.navigation.getMenu().findItem(i);
        }
        return null;
    }


    private boolean selectNavigationItem(MenuItem item) {
        BoltConfig.CustomTab tab = menuTabs.get(item.getItemId());
        Runnable applyToolbar;
        // The switch map turns the tab type's ordinal into a case: 2, 3 and 4 get the saved, web
        // and settings styling, and anything else only toggles the bar and sets icons.
        switch (TabContainerSwitchMaps.tabType[tab.type.ordinal()]) {
            case 2:
                applyToolbar = new SavedTabToolbarApplier(this, tab);
                break;
            case 3:
                applyToolbar = new WebTabToolbarApplier(this, tab);
                break;
            case 4:
                applyToolbar = new SettingsTabToolbarApplier(this, tab);
                break;
            default:
                applyToolbar = new PlainTabToolbarApplier(this, tab);
                break;
        }
        applyToolbar.run();
        trackTabTapped(tab);
        // Posted to the bar's queue so that the save reads the selected item id after this
        // selection has taken effect, not the previous tab's.
        binding.navigation.post(this::onSelectionSettled);
        return true;
    }


    void trackTabTapped(BoltConfig.CustomTab item) {
        App.getAnalytics().trackTabTapped(item.name);
    }


    void onSelectionSettled() {
        // Saved once the selection has settled.
        savePersistentStateState();
    }


    private void configureNavigationBar() {
        // Rebuilt from scratch each time, leaving out tabs whose type is unknown.
        menuTabs = new ArrayList<>();
        for (BoltConfig.CustomTab tab : App.getConfig().tabs) {
            if (isKnownTab(tab)) menuTabs.add(tab);
        }
        Menu navigationMenu = binding.navigation.getMenu();
        navigationMenu.clear();
        for (int i = 0; i < menuTabs.size(); i++) {
            // The id and order are both the index i, which selectNavigationItem and findTabByName
            // depend on; every item gets the same icon.
            navigationMenu.add(Menu.NONE, i, i, menuTabs.get(i).name).setIcon(R.drawable.ic_tab);
        }
        binding.navigation.setOnNavigationItemSelectedListener(this);
        binding.navigation.setOnNavigationItemReselectedListener(this);
    }


    public static void setSelectedTabName(String name) {
        // Lets other code choose which tab restorePersistentState opens the next time setup runs.
        UserDefaults.settings.edit().putString(STATE_SELECTED_TAB_NAME, name).apply();
    }


    @Override
    protected void onDestroy() {
        localBroadcastReceiver.unregister(this);
        super.onDestroy();
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        savePersistentStateState();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        refreshToolbarItems();
        return true;
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        canPerformLosslessCommit = true;
    }

}
