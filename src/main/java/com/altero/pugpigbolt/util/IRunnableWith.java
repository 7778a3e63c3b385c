package com.altero.pugpigbolt.util;

/**
 * A callback that takes one value.
 */
public interface IRunnableWith<T> {
    void run(T value);
}
