package com.altero.pugpig.util;

import java.net.MalformedURLException;
import java.net.URL;

public class URLUtils {
    /** The string resolved against the base URL, or null when that gives no URL. */
    public static URL URLWithString(String string, URL base) {
        try {
            return new URL(base, string);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
