package com.altero.pugpig.util;

import java.util.HashMap;

/**
 * Named values, as parsed from a server answer or stored in UserDefaults.
 */
public class Dictionary {
    public final HashMap<String, Object> map;

    public Dictionary() {
        this(new HashMap<>());
    }

    public Dictionary(HashMap<String, Object> map) {
        this.map = map;
    }
}
