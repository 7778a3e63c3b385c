/*
 * Turns the JSON asset shipped with the app into plain objects that describe its tabs, analytics
 * providers and subscription settings. readAsset opens and parses the asset, and load maps the
 * parsed tree onto these classes with Gson, matching JSON keys to field names; BoltTheme reads the
 * same tree for its own part. Each call reads and parses the asset again, so callers should keep
 * the result.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration, read from the shipped asset CONFIG_ASSET (its "theme" member is the BoltTheme).
 */
public class BoltConfig {
    public static final String CONFIG_ASSET = "bolt_config.json";

    /**
     * Constant names are the exact strings expected in a tab's JSON "type" member.
     */
    public enum TabType { timeline, saved_timeline, webview, settings, storefront }

    public static class CustomTab {
        public String name;
        /** Null for a type this app does not know. */
        public TabType type;
        public boolean toolbarHidden;
        /**
         * Initialised here so a tab with no icons in the JSON keeps an empty list.
         */
        public ArrayList<ToolbarIcon> toolbarIcons = new ArrayList<>();

        public static class ToolbarIcon {
            public enum Type { url }

            public Type type;
            public String link;
        }
    }

    /** What every analytics provider's configuration has. */
    public static class AnalyticsConfig {
        /**
         * Defaults to true, so a provider block without an "enabled" key is turned on.
         */
        public boolean enabled = true;
    }

    public static class AtlasConfig extends AnalyticsConfig {
        public String liveDomain;
        public boolean useStagingEndpoint;
    }

    public static class AppsFlyerConfig extends AnalyticsConfig {
        public String appsFlyerDevKey;
        public boolean ROI360;
        public boolean sandboxPurchases;
    }

    /**
     * Keys missing from the JSON leave these fields at their defaults: empty lists, null objects
     * and false.
     */
    public List<CustomTab> tabs = new ArrayList<>();
    public AtlasConfig atlas;
    public AppsFlyerConfig appsFlyer;
    public String subscriptionUrl;
    public List<String> subscriptionSkus = new ArrayList<>();
    public boolean isPreviewBuild;

    /**
     * Package-private so BoltTheme can reuse it; an unreadable asset becomes
     * IllegalStateException, and a top-level value that is not an object also throws at
     * getAsJsonObject.
     */
    static JsonObject readAsset(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_ASSET), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + CONFIG_ASSET, e);
        }
    }

    public static BoltConfig load(Context context) {
        return new Gson().fromJson(readAsset(context), BoltConfig.class);
    }
}
