package com.altero.pugpigbolt.util;

/**
 * A callback that takes two values.
 */
public interface IRunnableWith2<T, U> {
    void run(T first, U second);
}
