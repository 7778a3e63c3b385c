package com.altero.pugpigbolt.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Path helpers for the app's files.
 */
public class FileUtils {
    public static String appendPath(String path, String component) {
        return new File(path, component).getPath();
    }

    /**
     * Deletes a file, or a folder with all it holds; true when nothing is left at the path.
     */
    public static boolean removeItemAtPath(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) removeItemAtPath(child);
        }
        return file.delete() || !file.exists();
    }

    public static URL fileURLWithPath(String path) {
        try {
            return new File(path).toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
