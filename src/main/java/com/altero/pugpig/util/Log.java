package com.altero.pugpig.util;

import com.altero.pugpigbolt.App;

/**
 * The library's log lines, written to the app's log.
 */
public class Log {
    public static void log(String format, Object... args) {
        App.getLog().d(format, args);
    }
}
