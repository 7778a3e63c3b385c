package com.altero.pugpigbolt.net.analytics;

import java.util.List;
import java.util.Map;

/**
 * A provider that takes the user's dimensions (user id, status, contract).
 */
public interface AnalyticsUserInfo {
    class UserDimension extends Analytics.UserDimension {
    }

    void setUserInfo(Map<String, String> userDimensions, Map<String, List<String>> userAttributes);
}
