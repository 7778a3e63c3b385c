package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.graphics.Point;
import android.util.Size;

/**
 * A provider that records how far the reader scrolled the current screen.
 */
public interface AnalyticsScrollDepthTracking {
    void didScroll(Activity activity, Point contentOffset, Size visualViewport);
}
