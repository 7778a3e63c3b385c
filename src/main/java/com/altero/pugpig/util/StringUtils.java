/*
 * Converts between strings and bytes in a charset given by name; Charset.forName throws on an
 * unknown name.
 */
package com.altero.pugpig.util;

import java.nio.charset.Charset;

public class StringUtils {
    public static byte[] stringDataUsingEncoding(String string, String encoding) {
        return string.getBytes(Charset.forName(encoding));
    }

    public static String stringWithData(byte[] data, String encoding) {
        return new String(data, Charset.forName(encoding));
    }
}
