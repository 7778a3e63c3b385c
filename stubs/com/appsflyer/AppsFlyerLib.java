/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), which is not served here. It sends
 * nothing: it records each event with its values, and logs them.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** One logged event. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the dev key, listener and context, which the AppsFlyer SDK sets itself up with;
     * setDebugLog and start below do nothing.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void setDebugLog(boolean debugLog) {
    }

    public void start(Context context) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, new HashMap<>(eventValues)));
        Log.i("AppsFlyer", eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i("AppsFlyer", "uninstall token " + token);
    }

    public List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
