/*
 * Single-method hook registered through LifecycleCallbacks.setInViewCallback to run saveInView.
 */
package com.pelvalia.atlastracking.lifecycle

interface SaveInViewCallback {
    fun saveInView()
}
