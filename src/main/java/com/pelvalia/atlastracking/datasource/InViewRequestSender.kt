/*
 * Collects in-view property maps for each track target and turns them into one queued ingest
 * request. trackInView places a target's list under the "inviews" key of the context's custom
 * object, builds an entity and passes it to insertRequestDao. That method stores the entity from a
 * coroutine and clears the target's list. A single lock guards every access to the shared props.
 */
package com.pelvalia.atlastracking.datasource

import com.pelvalia.atlastracking.database.dao.RequestDao
import com.pelvalia.atlastracking.database.entity.AtlasRequestEntity
import com.pelvalia.atlastracking.model.AtlasIngestContext
import com.pelvalia.atlastracking.model.AtlasIngestUser
import com.pelvalia.atlastracking.model.action.AtlasAction
import com.pelvalia.atlastracking.utils.AtlasErrorCallback
import com.pelvalia.atlastracking.utils.ByteSizeCalculator
import com.pelvalia.atlastracking.utils.ISO8601WithMilliSecFormatter
import com.pelvalia.atlastracking.utils.Logger
import com.pelvalia.atlastracking.utils.RequestEntityCreator
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class InViewRequestSender(
    var requestDao: RequestDao,
    private val targetInViewProps: TargetInViewProps,
    private val atlasErrorCallback: AtlasErrorCallback?,
    private val entityCreator: RequestEntityCreator,
    private val byteSizeCalculator: ByteSizeCalculator
) {

    /**
     * Serialises access to targetInViewProps across the public methods and the launched insert
     * coroutine.
     */
    private val lock = ReentrantLock()

    fun addInViewProp(trackTarget: String, inViewProps: MutableMap<String, Any>) {
        // The timestamp is taken before locking, so it records the call time rather than the
        // moment the lock was acquired.
        val timestamp = ISO8601WithMilliSecFormatter().nowString()
        lock.withLock {
            targetInViewProps.add(trackTarget, inViewProps, timestamp)
        }
    }

    fun clearInViewProp(trackTarget: String) {
        lock.withLock {
            targetInViewProps.clear(trackTarget)
        }
    }

    fun clearAllInViewProp() {
        lock.withLock {
            targetInViewProps.clearAll()
        }
    }

    fun trackInView(trackTarget: String, category: String, abTestCaseMap: Map<String, String>?,
                    ingestUser: AtlasIngestUser, contextBuilder: AtlasIngestContext.Builder = AtlasIngestContext.Builder()
    ) = lock.withLock {
        val inViewMap = targetInViewProps.get(trackTarget)
        // An empty list means nothing was added since the last clear, so no request is built.
        if (inViewMap.isEmpty()) {
            Logger.debug { "test skip track inView: inViewMap is empty" }
            return@withLock
        }
        val customObject = contextBuilder.customObject ?: linkedMapOf()
        customObject[IN_VIEW_KEY] = inViewMap
        // A/B test entries go in after the in-view list, so an abTestCaseMap key named "inviews"
        // would replace that list.
        abTestCaseMap?.let { customObject.putAll(it) }
        contextBuilder.customObject = customObject
        val request = entityCreator.create(AtlasAction.ACTION_INVIEW.action, category, contextBuilder, ingestUser)
        insertRequestDao(trackTarget, request, GlobalScope)
    }

    fun insertRequestDao(trackTarget: String, entity: AtlasRequestEntity, scope: CoroutineScope) {
        scope.launch {
            lock.withLock {
                // An oversized request is dropped rather than stored, and the error callback, if
                // one is set, gets a log line and an IllegalArgumentException.
                if (byteSizeCalculator.isOverLimitSize(entity.ingestRequest.atlasIngest)) {
                    atlasErrorCallback?.addLog(
                        "The object size is over ${byteSizeCalculator.limitMBSize}"
                    )
                    atlasErrorCallback?.reportException(
                        IllegalArgumentException("指定した送信上限の${byteSizeCalculator.limitMBSize}MBを超えました")
                    )
                } else {
                    requestDao.insert(entity)
                }
                // This runs on both branches, so the target's collected props are discarded
                // whether or not the request was stored.
                targetInViewProps.clear(trackTarget)
            }
        }
    }

    companion object {
        private const val IN_VIEW_KEY = "inviews"
    }


}
