/*
 * Activity lifecycle callbacks that also accept resend and in-view-save callbacks.
 */
package com.pelvalia.atlastracking.lifecycle

import android.app.Application

interface LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    fun setCallback(callback: ResendCallback)
    fun setInViewCallback(callback: SaveInViewCallback)
}
