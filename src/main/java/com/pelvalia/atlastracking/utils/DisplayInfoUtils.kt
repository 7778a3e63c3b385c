package com.pelvalia.atlastracking.utils

import android.content.Context
import android.graphics.Point

/**
 * Screen size of the device in pixels.
 */
class DisplayInfoUtils(private val context: Context) {
    fun getDisplaySize(): Point = context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }
}
