/*
 * Lists the tracking action types, each with the string reported for it.
 */
package com.pelvalia.atlastracking.model.action

enum class AtlasAction(val action: String) {
    ACTION_VIEW("view"),
    ACTION_TAP("tap"),
    ACTION_INVIEW("inview");
}
