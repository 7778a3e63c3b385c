package com.altero.pugpigbolt.ui;

import FuckLeechers0.RBMods;
import FuckLeechers0.hidden.Hidden0;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.ActivityTabcontainerBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the bottom navigation tabs, handles both first selection and reselection of a tab, and
 * lets tabs change the toolbar title, font and colours.
 */
public class TabContainerActivity extends BaseActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemReselectedListener, ActionBarHelper.AppearanceUpdater {

    public static final String TAB_GROUP = "TAB_GROUP";
    /**
     * The stored string differs from the constant's name, so any key written earlier only matches
     * while this value stays the same.
     */
    public static final String DYNAMIC_TIMELINE_ID = "TIMELINE_DYNAMIC_ID";
    public static final String FILTER_GROUP = "FILTER_GROUP";
    public static final String WEB_ENCODED_QUERY = "WEB_ENCODED_QUERY";
    public static final String RETAIN_CONTENT_CAROUSEL_STATE = "RETAIN_CONTENT_CAROUSEL_STATE";

    public static final String STATE_DYNAMIC_TIMELINE = "TIMELINE_DYNAMIC";

    public static final String STATE_SELECTED_FEED_ID = "TCSA_SELECTED_FEED_ID";
    public static final String STATE_SELECTED_STORY_ID = "TCSA_SELECTED_STORY_ID";

    public static final String STATE_SELECTED_TAB_NAME = "TCSA_SELECTED_TAB_NAME";

    private boolean canPerformLosslessCommit;

    /**
     * Starts false and is set true only alongside enabling the up button in the action bar.
     */
    private boolean isHomeButtonVisible = false;
    private ArrayList<BoltConfig.CustomTab.ToolbarIcon> toolbarIcons;

    private Menu menu;

    private AppBroadcastReceiver localBroadcastReceiver;

    private ActivityTabcontainerBinding binding;

    private int toolbarTintColour;
    private String logoUpdateId;
    /**
     * Starts as an empty list rather than null, so it can be read before any tabs are configured.
     */
    private List<BoltConfig.CustomTab> menuTabs = new ArrayList<>();

    // Binds the native implementations of this class's methods
    static {
        RBMods.registerNativesForClass(0, TabContainerActivity.class);
        Hidden0.special_clinit_0_310(TabContainerActivity.class);
    }


    // Accessors used by the listener classes of this activity
    static native void _$$Nest$fputisHomeButtonVisible(TabContainerActivity activity, boolean visible);


    /**
     * These static accessors let the separate listener classes reach private members of this
     * activity.
     */
    static native void _$$Nest$msetMenuItems(TabContainerActivity activity, ArrayList items);


    static native void _$$Nest$msetToolbarHidden(TabContainerActivity activity, boolean hidden);


    static native void _$$Nest$msetupWhenAppIsReady(TabContainerActivity activity);


    @Override
    protected native void onCreate(Bundle savedInstanceState);


    @Override
    public native void applyDynamicActionBar(String title, String logoUrl);


    @Override
    public native void updateToolbarAppearance(String title, Typeface titleFont, int titleColour, int navigationColour);


    private native void setActionBarLogo(Drawable logoDrawable);


    native void _lambda$applyDynamicActionBar$0$com_altero_pugpigbolt_ui_TabContainerActivity(String logoUrl, BitmapDrawable bitmap);


    private native void setupWhenAppIsReady();


    /*
        Saves tab in persistent storage
     */
    private native void savePersistentStateState();


    private native void setToolbarHidden(boolean hidden);


    private native void restorePersistentState();


    @Override
    protected native void onSaveInstanceState(Bundle outState);


    @Override
    public native boolean onNavigationItemSelected(MenuItem item);


    @Override
    public native void onNavigationItemReselected(MenuItem item);


    static native boolean _lambda$configureNavigationBar$1(BoltConfig.CustomTab item);


    private native void refreshToolbarItems();


    private native void setMenuItems(ArrayList<BoltConfig.CustomTab.ToolbarIcon> items);


    private native MenuItem findTabByName(String tabName);


    private native boolean selectNavigationItem(MenuItem item);


    native void _lambda$selectNavigationItem$3$com_altero_pugpigbolt_ui_TabContainerActivity(BoltConfig.CustomTab item);


    native void _lambda$selectNavigationItem$2$com_altero_pugpigbolt_ui_TabContainerActivity();


    private native void configureNavigationBar();


    /**
     * Static, so it can be called without an activity instance.
     */
    public static native void setSelectedTabName(String name);


    @Override
    protected native void onDestroy();


    @Override
    public native boolean onSupportNavigateUp();


    @Override
    protected native void onPause();


    @Override
    public native boolean onCreateOptionsMenu(Menu menu);


    @Override
    protected native void onPostResume();

}
