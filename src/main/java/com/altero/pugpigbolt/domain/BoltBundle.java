package com.altero.pugpigbolt.domain;

import java.util.Locale;

/**
 * The content bundle in use: its locale (sent as Accept-Language) and version.
 */
public class BoltBundle {
    public static BoltBundle activeBundle = new BoltBundle(Locale.getDefault().toLanguageTag(), "bundled");

    public final String localeTag;
    public final String version;

    public BoltBundle(String localeTag, String version) {
        this.localeTag = localeTag;
        this.version = version;
    }
}
