/*
 * Sends stored Atlas requests through an AtlasApi and reports each outcome to a success or failure
 * listener, which it passes to the RequestSender base class. sendRequest hands the entity's
 * ingestRequest to sendRequestAwait and, from its callbacks, forwards that same entity to
 * whichever listener the base class's references still return. Builder creates a default AtlasApi
 * from the user agent and debug flag, plus listeners that log only when Logger.debugMode is set.
 * Callers may replace any of these fields before build() reads them.
 */
package com.pelvalia.atlastracking.api

import android.util.Log
import com.pelvalia.atlastracking.database.entity.AtlasRequestEntity
import com.pelvalia.atlastracking.utils.Logger
import com.pelvalia.atlastracking.utils.sendRequestAwait

/**
 * リクエスト送信クラス
 * 引数で指定のAtlasApiでquery送信を行う
 *
 * @param atlasApi AtlasApi
 * @param onSuccessListener OnSuccessListener
 * @param onFailureListener OnFailureListener
 */
class RequestSenderImpl(
    private val atlasApi: AtlasApi,
    private val onSuccessListener: RequestSender.OnSuccessListener?,
    private val onFailureListener: RequestSender.OnFailureListener?,
) : RequestSender(onSuccessListener, onFailureListener) {

    /**
     * Suspends in sendRequestAwait; if a listener reference returns null, that outcome goes
     * unreported.
     */
    override suspend fun sendRequest(entity: AtlasRequestEntity) {
        atlasApi.sendRequestAwait(
            request = entity.ingestRequest,
            success = {
                successListenerWeakRef.get()?.onSuccess(entity)
            },
            failure = { throwable ->
                failureListenerWeakRef.get()?.onFailure(throwable, entity)
            }
        )
    }

    class Builder(
        userAgent: String,
        debugMode: Boolean = false
    ) {
        /**
         * Builder's debugMode only reaches AtlasClient.create; logging in the default listeners
         * follows Logger.debugMode instead.
         */
        var atlasApi: AtlasApi = AtlasApiImpl(AtlasClient.create(userAgent, debugMode))
        var onSuccessListener: RequestSender.OnSuccessListener = object : RequestSender.OnSuccessListener {
            override fun onSuccess(entity: AtlasRequestEntity) {
                if (Logger.debugMode) {
                    Log.println(Log.VERBOSE, "AtlasLogger", "onSuccess: $entity")
                }
            }
        }

        var onFailureListener: RequestSender.OnFailureListener =  object : RequestSender.OnFailureListener {
            override fun onFailure(throwable: Throwable, entity: AtlasRequestEntity) {
                if (Logger.debugMode) {
                    Log.println(
                        Log.ERROR,
                        "AtlasLogger",
                        throwable?.let { "onFailure\n${Logger.run { it.stackTraceString() }}" } ?: "onFailure"
                    )
                }
            }
        }

        fun build(): RequestSenderImpl =
            RequestSenderImpl(
                atlasApi = atlasApi,
                onSuccessListener = onSuccessListener,
                onFailureListener = onFailureListener
            )

        companion object {
            // Runs f on a fresh Builder with debugMode false, so any overrides set inside f are in
            // place before build() reads the fields.
            @JvmStatic
            fun build(userAgent: String, f: Builder.() -> Unit): RequestSenderImpl =
                Builder(userAgent).apply(f).build()
        }
    }
}
