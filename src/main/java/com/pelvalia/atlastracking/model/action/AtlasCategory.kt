/*
 * Lists the tracked UI element categories, each with the string reported for it.
 */
package com.pelvalia.atlastracking.model.action

enum class AtlasCategory(val category: String) {
    CATEGORY_PAGE("page"),
    CATEGORY_DRAWER_ITEM("drawerItem"),
    CATEGORY_RECOMMEND_LIST_ITEM("recs_listitem"),
    CATEGORY_LIST_ITEM("listitem");
}
