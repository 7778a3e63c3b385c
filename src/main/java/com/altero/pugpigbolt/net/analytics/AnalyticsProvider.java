/*
 * Base for an analytics service: the dispatcher calls setScreen and sendEvent on every provider,
 * while setUserInfo does nothing unless a subclass overrides it.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

import com.altero.pugpigbolt.domain.BoltConfig;

import java.util.List;
import java.util.Map;

/**
 * One analytics service that the dispatcher forwards screens, events and user info to.
 */
public abstract class AnalyticsProvider {
    /**
     * Same as passing enabled as true.
     */
    public AnalyticsProvider(BoltConfig.AnalyticsConfig config) {
        this(config, true);
    }

    public AnalyticsProvider(BoltConfig.AnalyticsConfig config, boolean enabled) {
    }

    public abstract void setScreen(Activity activity, String path, Map<String, String> dimensions);

    public abstract void sendEvent(String event, String path, String eventPathKey, Map<String, String> dimensions);

    public void setUserInfo(Map<String, String> dimensions, Map<String, List<String>> userValues) {
    }

    public abstract void setEnabled(boolean enabled);
}
