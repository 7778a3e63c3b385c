/*
 * Fans out the app's screen views, events, user info and scroll positions to the analytics
 * providers chosen once from the config. The constructor fills a fixed list, Atlas first then
 * AppsFlyer, each only when its config block exists and is enabled; every later call walks that
 * list in order, so with no provider configured the screen and event calls only log. Helpers build
 * the paths and event names for tab and toolbar-icon taps.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.Size;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.modules.AnalyticsAppsFlyer;
import com.altero.pugpigbolt.modules.AnalyticsAtlas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the app's screens and events to each analytics provider that the config sets up and enables.
 */
public class AnalyticsDispatcher {
    /**
     * Only filled in the constructor, so a later change to the config has no effect here.
     */
    private final List<AnalyticsProvider> providers = new ArrayList<>();

    public AnalyticsDispatcher(BoltConfig config) {
        if (config.atlas != null && config.atlas.enabled) providers.add(new AnalyticsAtlas(config.atlas, true));
        if (config.appsFlyer != null && config.appsFlyer.enabled) providers.add(new AnalyticsAppsFlyer(config.appsFlyer, true));
    }

    /**
     * Version name from the package manager; falls back to an empty string if the package cannot
     * be found.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void setScreen(Activity activity, String path, Map<String, String> dimensions) {
        App.getLog().d("Analytics screen: %s", path);
        for (AnalyticsProvider provider : providers) provider.setScreen(activity, path, dimensions);
    }

    public void sendEvent(String event, String path, String eventPathKey, Map<String, String> dimensions) {
        App.getLog().d("Analytics event: %s %s", event, path);
        for (AnalyticsProvider provider : providers) provider.sendEvent(event, path, eventPathKey, dimensions);
    }

    public void setUserInfo(Map<String, String> dimensions, Map<String, List<String>> userValues) {
        for (AnalyticsProvider provider : providers) provider.setUserInfo(dimensions, userValues);
    }

    /**
     * Only providers that also implement the scroll-depth interface get the scroll; the others are
     * skipped.
     */
    public void didScroll(Activity activity, Point contentOffset, Size visualViewport) {
        for (AnalyticsProvider provider : providers) {
            if (provider instanceof AnalyticsScrollDepthTracking) {
                ((AnalyticsScrollDepthTracking) provider).didScroll(activity, contentOffset, visualViewport);
            }
        }
    }

    /** A bottom navigation tab shown: the screen /t/name, then the BoltTabTapped event. */
    public void trackTabTapped(String tabName) {
        // A tab named "news" gives the path "/t/news" for both the screen and the event.
        String path = "/t/" + tabName;
        // No activity is passed, and each call gets its own empty map, so providers never share
        // one.
        setScreen(null, path, new HashMap<>());
        sendEvent("BoltTabTapped", path, null, new HashMap<>());
    }

    /**
     * The tapped link's text serves as the event's path.
     */
    public void trackToolbarIconTapped(String url) {
        sendEvent("BoltToolbarIconTapped", url, null, new HashMap<>());
    }
}
