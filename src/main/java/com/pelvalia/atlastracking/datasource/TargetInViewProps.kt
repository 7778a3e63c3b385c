/*
 * Keeps an ordered list of in-view property maps for each track target and stamps each map with a
 * time string when it is added. clear empties a target's list but leaves its map entry in place.
 */
package com.pelvalia.atlastracking.datasource

import java.util.concurrent.ConcurrentHashMap

class TargetInViewProps {

    private val targetInViewProps: ConcurrentHashMap<String, MutableList<MutableMap<String, Any>>> =
        ConcurrentHashMap()

    fun add(trackTarget: String, inViewProps: MutableMap<String, Any>, currentTime: String) {
        if (targetInViewProps[trackTarget] == null) {
            targetInViewProps[trackTarget] = mutableListOf()
        }
        val inViewMap = targetInViewProps[trackTarget]
        inViewMap?.let {
            // The caller's map is changed in place, with a "timestamp" entry written into it
            // before it is stored.
            inViewProps[TIMESTAMP_KEY] = currentTime
            it.add(inViewProps)
        }
    }

    fun get(trackTarget: String): List<MutableMap<String, Any>> {
        return if (targetInViewProps[trackTarget] != null) {
            // Returns the stored list itself rather than a copy, so later add or clear calls
            // change what the caller holds.
            targetInViewProps[trackTarget] as List<MutableMap<String, Any>>
        } else {
            mutableListOf()
        }
    }

    fun clear(trackTarget: String) {
        targetInViewProps[trackTarget]?.clear()
    }

    fun clearAll() {
        targetInViewProps.forEach { (_, value) -> value.clear() }
    }

    companion object {
        private const val TIMESTAMP_KEY = "timestamp"
    }

}
