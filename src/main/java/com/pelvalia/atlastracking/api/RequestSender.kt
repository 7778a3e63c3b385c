/*
 * Base for senders that deliver a stored request entity: processSend calls the subclass's
 * sendRequest, and results go to listeners held only weakly.
 */
package com.pelvalia.atlastracking.api

import com.pelvalia.atlastracking.database.entity.AtlasRequestEntity
import com.pelvalia.atlastracking.utils.Logger
import java.lang.ref.WeakReference

abstract class RequestSender(onSuccessListener: OnSuccessListener?, onFailureListener: OnFailureListener?) {
  /**
   * Weak references let the listeners be garbage-collected while a send is pending, so get() may
   * return null and subclasses must check it.
   */
  protected val successListenerWeakRef = WeakReference(onSuccessListener)
  protected val failureListenerWeakRef = WeakReference(onFailureListener)

  // Sends the request and logs any failure instead of propagating it.
  internal suspend fun processSend(entity: AtlasRequestEntity) {
    try {
      sendRequest(entity)
    } catch (e: Exception) {
      Logger.error(e)
    }
  }

  abstract suspend fun sendRequest(entity: AtlasRequestEntity)

  interface OnSuccessListener {
    fun onSuccess(entity: AtlasRequestEntity)
  }

  interface OnFailureListener {
    fun onFailure(e: Throwable, entity: AtlasRequestEntity)
  }

}
