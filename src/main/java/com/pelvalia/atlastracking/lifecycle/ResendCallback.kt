/*
 * Single-method hook, set through LifecycleCallbacks.setCallback, for resending a request.
 */
package com.pelvalia.atlastracking.lifecycle

interface ResendCallback {
    fun resendRequest()
}
