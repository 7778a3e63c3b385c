/*
 * AtlasManager turns page views, actions and in-view events into request entities, then either
 * sends each one at once or stores it in the request database when there is no network. Stored
 * entities are sent later by resendAction, which a lifecycle callback can trigger. resendAction
 * lets only one pass run at a time and caps each pass at five sends in flight. The in-view sender
 * shares the same DAO, and the default sender's failure listener writes failed entities back to
 * that DAO until their retries run out. The nested Builder gathers the optional settings and
 * passes them to the constructor.
 */
package com.pelvalia.atlastracking

import android.content.Context
import android.database.sqlite.SQLiteBlobTooBigException
import android.util.Log

import com.google.gson.GsonBuilder
import com.pelvalia.atlastracking.api.RequestSender
import com.pelvalia.atlastracking.api.RequestSenderImpl
import com.pelvalia.atlastracking.database.RequestDatabase
import com.pelvalia.atlastracking.database.dao.RequestDao
import com.pelvalia.atlastracking.database.entity.AtlasRequestEntity
import com.pelvalia.atlastracking.datasource.InViewRequestSender
import com.pelvalia.atlastracking.datasource.TargetInViewProps
import com.pelvalia.atlastracking.lifecycle.LifecycleCallbacks
import com.pelvalia.atlastracking.lifecycle.ResendCallback
import com.pelvalia.atlastracking.model.AppUserStatus
import com.pelvalia.atlastracking.model.AtlasIngest
import com.pelvalia.atlastracking.model.AtlasIngestContext
import com.pelvalia.atlastracking.model.AtlasIngestRequest
import com.pelvalia.atlastracking.model.AtlasIngestUser
import com.pelvalia.atlastracking.model.AtlasRequestInfo
import com.pelvalia.atlastracking.model.action.AtlasAction
import com.pelvalia.atlastracking.model.action.AtlasCategory
import com.pelvalia.atlastracking.utils.AtlasErrorCallback
import com.pelvalia.atlastracking.utils.ByteSizeCalculator
import com.pelvalia.atlastracking.utils.DisplayInfoUtils
import com.pelvalia.atlastracking.utils.IngestUserCreator
import com.pelvalia.atlastracking.utils.Logger
import com.pelvalia.atlastracking.utils.NetworkUtils
import com.pelvalia.atlastracking.utils.RequestEntityCreator

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

/**
 * @param requestInfo requestのユーザーエージェントなどの情報
 * @param sendLimitMbSize リクエスト一度に送信できるデータサイズの上限(MB)
 */
@Suppress("unused")
class AtlasManager(
    private val context: Context,
    var requestInfo: AtlasRequestInfo,
    lifecycleCallbacks: LifecycleCallbacks?,
    var abTestCaseMap: Map<String, String>?,
    private val debugMode: Boolean,
    private val atlasErrorCallback: AtlasErrorCallback?,
    sendLimitMbSize: Double
) {
    /**
     * Kotlin runs this block before the property initializers below, so resendAction only finds
     * requestDao and sender set once construction has finished. Logger.debugMode is global, so the
     * last AtlasManager built decides logging for every instance.
     */
    init {
        lifecycleCallbacks?.setCallback(object : ResendCallback {
            override fun resendRequest() {
                if (Logger.debugMode) {
                    Log.println(Log.VERBOSE, "AtlasLogger", "test start resend callback")
                }
                resendAction()
            }
        })
        // loggerのdebugモードの設定
        Logger.debugMode = debugMode
    }

    /**
     * Both values are read each time a default ingest user is created, so changing them affects
     * only requests tracked afterwards.
     */
    var appUserStatus: AppUserStatus? = null
    var preferences: Map<String, Any>? = null
    /**
     * The setter passes the new DAO on to inViewRequestSender, so in-view requests and regular
     * requests keep writing to the same store. The initial DAO reaches it through the constructor
     * call below.
     */
    var requestDao: RequestDao = defaultRequestDao()
        set(value) {
            field = value
            inViewRequestSender.requestDao = value
        }
    /**
     * This can be replaced. The default sender re-queues failed entities through requestDao, so a
     * custom sender takes over that retry handling.
     */
    var sender: RequestSender = defaultRequestSender()

    private val gson = GsonBuilder().create()
    private val displayUtil = DisplayInfoUtils(context)
    private val networkUtil = NetworkUtils(context)
    /**
     * Both creators receive the requestInfo object held at construction, so assigning a new object
     * to requestInfo later does not reach them.
     */
    private val requestEntityCreator = RequestEntityCreator(gson, requestInfo)
    private val ingestUserCreator = IngestUserCreator(context, displayUtil, networkUtil, requestInfo)
    /**
     * ByteSizeCalculator gets sendLimitMbSize here, so the in-view sender is what applies the
     * per-request size limit.
     */
    private val inViewRequestSender = InViewRequestSender(
            requestDao,
            TargetInViewProps(),
            atlasErrorCallback,
            requestEntityCreator, ByteSizeCalculator(limitMBSize = sendLimitMbSize, gson = gson))
    /**
     * Acts as a lock: the first send fills the single slot, so a second resendAction suspends at
     * its send until the running pass frees it with a receive (on each of its exits).
     */
    private var resendChannel = Channel<Unit>(capacity = 1)
    /**
     * Works as a counting semaphore for resendAction: each entity sends into it before its child
     * starts and receives after the send, so at most five sends run at once.
     */
    private val requestChannel = Channel<Unit>(capacity = 5)

    /**
     * ページ訪問のリクエスト送信を行う
     *
     * @param ingestContextBuilder ingestのcontext部分(サービス別のcategoryやlabel)
     * @param ingestUser ingestのuser部分
     */
    @JvmOverloads
    fun trackPage(ingestContextBuilder: AtlasIngestContext.Builder, ingestUser: AtlasIngestUser = ingestUserCreator.create(appUserStatus, preferences)) {
        // Action and category are fixed to the view/page pair, so only the context and user vary
        // between page views.
        val request = requestEntityCreator.create(AtlasAction.ACTION_VIEW.action, AtlasCategory.CATEGORY_PAGE.category, ingestContextBuilder, ingestUser)
        trackAction(request)
    }

    /**
     * アクションの送信を行う
     *
     * @param action アクションに設定するactionの値
     * @param category アクションに設定するcategory
     * @param ingestContextBuilder ingestのcontext部分(サービス別のcategoryやlabel)
     * @param ingestUser ingestのuser部分
     */
    @JvmOverloads
    fun trackAction(action: String, category: String, ingestContextBuilder: AtlasIngestContext.Builder, ingestUser: AtlasIngestUser = ingestUserCreator.create(appUserStatus, preferences)) {
        val request = requestEntityCreator.create(action, category, ingestContextBuilder, ingestUser)
        trackAction(request)
    }

    /**
     * Runs in GlobalScope, so the work is not cancelled with any screen. An offline entity waits
     * in the database until resendAction picks it up.
     */
    fun trackAction(entity: AtlasRequestEntity) {
        GlobalScope.launch {
            if (networkUtil.isConnected()) {
                sender.processSend(entity)
            } else {
                requestDao.insert(entity)
            }
        }
    }

    @JvmOverloads
    fun addInViewProp(trackTarget: String = DEFAULT_IN_VIEW_TRACK_TARGET_KEY, inViewProps: Map<String, Any>) {
        // A mutable copy is passed on, so later changes to the caller's map do not affect the
        // stored props.
        inViewRequestSender.addInViewProp(trackTarget, inViewProps.toMutableMap())
    }

    /**
     * InViewProp情報を消す(action,labelを考慮しない)
     */
    @JvmOverloads
    fun clearInViewMap(trackTarget: String = DEFAULT_IN_VIEW_TRACK_TARGET_KEY) {
        inViewRequestSender.clearInViewProp(trackTarget)
    }

    fun clearAllInViewMap() {
        inViewRequestSender.clearAllInViewProp()
    }

    /**
     * InViewが発生したことを送信する(action,labelを考慮しない)
     */
    @JvmOverloads
    fun trackInView(trackTarget: String = DEFAULT_IN_VIEW_TRACK_TARGET_KEY, category: String, contextBuilder: AtlasIngestContext.Builder = AtlasIngestContext.Builder()) {
        // The user is built at call time, so it reflects the current appUserStatus and
        // preferences.
        val user = ingestUserCreator.create(appUserStatus, preferences)
        inViewRequestSender.trackInView(trackTarget, category, abTestCaseMap, user, contextBuilder)
    }

    /**
     * データベースに保存されているrequest entityを送信する(ライフサイクルのコールバックからも呼ばれる)
     */
    fun resendAction() {
        GlobalScope.launch {
            resendChannel.send(Unit)
            // Old rows are pruned before reading, so the list read below only holds what survives
            // that cleanup.
            requestDao.deleteOldRows()
            val entityList: List<AtlasRequestEntity>
            try {
                entityList = requestDao.getAll()
            } catch (e: SQLiteBlobTooBigException) {
                // 取得しようとするデータが大きすぎたときの対策
                Logger.error(e)
                // エラー報告用のコールバックが設定されていれば通知する
                atlasErrorCallback?.reportException(e)

                // Rows too large to read would fail every later pass, so the whole table is
                // dropped. The lock is then released before exiting so future resends are not
                // blocked.
                requestDao.deleteAll()
                resendChannel.receive()
                return@launch
            }
            entityList.forEach { entity ->
                requestChannel.send(Unit)
                // Each child is started in this coroutine's context, so it runs as a child of the
                // resend pass.
                launch(coroutineContext) {
                    val start = System.currentTimeMillis()
                    if (Logger.debugMode) {
                        Log.println(Log.VERBOSE, "AtlasLogger", "test id connect ${entity.id}, retry ${entity.retryCount} start")
                    }
                    if (networkUtil.isConnected()) {
                        // The row is deleted before sending, so a failed send returns only through
                        // the failure listener with an incremented retryCount. When offline, the
                        // row is left untouched for a later pass.
                        requestDao.delete(entity)
                        sender.processSend(entity)
                    }
                    if (Logger.debugMode) {
                        Log.println(Log.VERBOSE, "AtlasLogger", "test id connect ${entity.id}, end time: ${System.currentTimeMillis() - start}")
                    }
                    requestChannel.receive()
                }
            }
            if (Logger.debugMode) {
                Log.println(Log.VERBOSE, "AtlasLogger", "test id connect end")
            }
            // The lock is released once every entity has been launched, which can happen before
            // the last children finish their sends.
            resendChannel.receive()
        }
    }

    @Deprecated("デバッグ用")
    fun insertEntity() {
        val atlasId = requestInfo.atlasId
        val request = AtlasIngestRequest.Builder(gson, atlasId)
                .apply { ingest = AtlasIngest.Builder("view", "page").build() }
                .build()
        // The same entity object is inserted 100 times; the DAO's insert behaviour decides how
        // many rows that creates.
        val entity = AtlasRequestEntity(retryCount = 0, ingestRequest = request)
        GlobalScope.launch {
            for (i in 1..100) {
                requestDao.insert(entity)
            }
        }
    }

    private fun defaultRequestSender(): RequestSender {
        // retryが制限回数を超えた場合にデータベースから消すためのリスナー
        return RequestSenderImpl.Builder(requestInfo.userAgent, debugMode).apply {
            onFailureListener = object : RequestSender.OnFailureListener {
                override fun onFailure(e: Throwable, entity: AtlasRequestEntity) {
                    if (Logger.debugMode) {
                        val message = if (e != null) "onFailure\n" + Logger.run { e.stackTraceString() } else "onFailure"
                        Log.println(Log.ERROR, "AtlasLogger", message)
                    }
                    // Counting from zero, failures move retryCount to 1, 2 and 3, and each of
                    // those re-inserts the entity. The fourth failure makes it 4, which is above
                    // RETRY_COUNT, so the entity is deleted.
                    entity.retryCount++
                    if (entity.retryCount > RETRY_COUNT) {
                        requestDao.delete(entity)
                    } else {
                        requestDao.insert(entity)
                    }
                }
            }
        }.build()
    }

    private fun defaultRequestDao(): RequestDao {
        // The DAO comes from RequestDatabase.getInstance, so every manager built with this default
        // reads and writes the same database.
        return RequestDatabase.getInstance(context).getDao()
    }

    companion object {
        /**
         * Used when a caller gives no track target, so all such in-view props share one bucket.
         */
        private const val DEFAULT_IN_VIEW_TRACK_TARGET_KEY = "inview_track_target"

        private const val RETRY_COUNT = 3
    }

    /**
     * Optional settings default to null or false. Nothing is validated, and they are passed
     * unchanged to the constructor in build.
     */
    class Builder(private val context: Context, private var requestInfo: AtlasRequestInfo, private val sendLimitMbSize: Double) {
        var lifecycleHandler: LifecycleCallbacks? = null
        var abTestCaseMap: Map<String, String>? = null
        var debugMode: Boolean = false
        var atlasErrorCallback: AtlasErrorCallback? = null
        fun build(): AtlasManager {
            return AtlasManager(context, requestInfo, lifecycleHandler, abTestCaseMap, debugMode, atlasErrorCallback, sendLimitMbSize)
        }

        companion object {
            @JvmStatic
            fun build(context: Context, requestInfo: AtlasRequestInfo, f: (Builder) -> Unit, sendLimitMbSize: Double): AtlasManager {
                val builder = Builder(context, requestInfo, sendLimitMbSize)
                f(builder)
                return builder.build()
            }
        }
    }
}
