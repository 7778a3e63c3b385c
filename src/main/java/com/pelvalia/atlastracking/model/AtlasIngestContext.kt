/*
 * Models the context payload of an ingest event as a Gson-mapped data class, with nested data
 * classes for the action, funnel, read, search and link blocks. The JSON keys come from each
 * @SerializedName, so some keys differ from the Kotlin names, such as contextAction as "action"
 * and articleRead as "read". Callers fill a mutable Builder, and its build passes every field in
 * the order of the constructor's parameters. The companion functions create a fresh Builder and
 * run a configuration lambda on it. They then return either that builder or the finished context.
 */
package com.pelvalia.atlastracking.model

import com.google.gson.annotations.SerializedName

/**
 * A class that contains all the data required for the context.
 */
data class AtlasIngestContext(

  // App info.
  @SerializedName("product_family")
  val productFamily: String,
  @SerializedName("product")
  val product: String,
  @SerializedName("app_version")
  val appVersion: String,

  // Edition info.
  @SerializedName("edition")
  val edition: String?,
  @SerializedName("content_name")
  val contentName: String?,
  @SerializedName("content_id")
  val contentId: String?,
  @SerializedName("content_status")
  val contentStatus: String?,

  // Layout info.
  @SerializedName("page_num")
  val pageNum: String?,
  @SerializedName("category_l1")
  val categoryL1: String?,
  @SerializedName("category_l2")
  val categoryL2: String?,
  @SerializedName("category_l3")
  val categoryL3: String?,
  @SerializedName("custom_object")
  val customObject: Map<String, Any>?,

  // App state info.
  @SerializedName("visibility")
  val visibility: String?,
  @SerializedName("events")
  val events: String?,

  // Action info.
  @SerializedName("action")
  val contextAction: ContextAction?,

  // Page info.
  @SerializedName("url")
  val url: String?,
  @SerializedName("page_name")
  val pageName: String?,
  @SerializedName("page_title")
  val pageTitle: String?,
  @SerializedName("flags")
  val flags: Map<String, Any>?,
  @SerializedName("referrer")
  val referrer: String?,
  @SerializedName("tracking_code")
  val trackingCode: String?,

  // Funnel info.
  @SerializedName("funnel")
  val funnel: AppFunnel?,

  // Read info.
  @SerializedName("read")
  val articleRead: ArticleRead?,

  // Search info.
  @SerializedName("search")
  val search: AtlasIngestSearch?,

  // LinkDestination.
  @SerializedName("link")
  val link: AtlasIngestLink?,

  // Media.
  @SerializedName("media")
  val media: Map<String, Any>?,

  // Content service info.
  @SerializedName("contents_service")
  val contentsService: String?,
  @SerializedName("contents_service_family")
  val contentsServiceFamily: String?

) {

  // Every property here is a nullable var with a null default, so an action can be created empty
  // and filled one field at a time. The other nested classes have no defaults and need every
  // argument.
  data class ContextAction(
    @SerializedName("location")
    var location: String? = null,
    @SerializedName("content_id")
    var contentId: String? = null,
    @SerializedName("content_name")
    var contentName: String? = null,
    @SerializedName("custom_vars")
    var customVars: Map<String, Any>? = null,
    @SerializedName("elapsed_since_prev_action")
    var elapsedSincePrevAction: Int? = null,
    @SerializedName("elapsed_since_page_load")
    var elapsedSincePageLoad: Double? = null,
    @SerializedName("destination")
    var destination: String? = null
  )

  // App Funnel.
  data class AppFunnel(
    @SerializedName("funnel_name")
    var funnelName: String?,
    @SerializedName("funnel_steps")
    var funnelSteps: Int?,
    @SerializedName("step_name")
    var stepName: String?,
    @SerializedName("step_number")
    var stepNumber: Int?
  )


  // ArticleRead.
  data class ArticleRead(
    @SerializedName("elapsed_since_page_load")
    var elapsedSincePageLoad: Double,
    @SerializedName("element_height")
    var elementHeight: Double,
    @SerializedName("page_height")
    var pageHeight: Double,
    @SerializedName("viewed_from")
    var viewedFrom: Double,
    @SerializedName("viewed_percent")
    var viewedPercent: Double,
    @SerializedName("viewed_until")
    var viewedUntil: Double
  )

  // Search.
  data class AtlasIngestSearch(
    @SerializedName("term")
    var term: String?,
    @SerializedName("results_count")
    var resultsCount: Int?
  )

  // AtlasIngestLink
  data class AtlasIngestLink(
      @SerializedName("destination")
      var destination: String?
  )


  // Builder for easier creation of AtlasIngestContext.
  // Either call build(patch func) to get the context directly, or newBuilder(patch func)
  // to get the configured builder and call build method later.
  //
  // Fields that are not set keep their defaults: empty strings for the app info,
  // "1" for the page number and null for everything else.
  class Builder {
    // Fields.
    var productFamily = ""
    var product = ""
    var appVersion = ""

    var edition: String? = null
    var contentName: String? = null
    var contentId: String? = null
    var contentStatus: String? = null

    // The type is nullable, so a caller can assign null to drop the default "1" from the built
    // context.
    var pageNum: String? = "1"
    var categoryL1: String? = null
    var categoryL2: String? = null
    var categoryL3: String? = null
    // build hands this same map object to the constructor, so entries added to it after build also
    // show in that context.
    var customObject: MutableMap<String, Any>? = null

    var visibility: String? = null
    var events: String? = null

    // Serialized under the key "action", not "contextAction".
    var contextAction: ContextAction? = null

    var url: String? = null
    var pageName: String? = null
    var pageTitle: String? = null
    var flags: Map<String, Any>? = null
    var referrer: String? = null
    var trackingCode: String? = null

    var funnel: AppFunnel? = null

    // When set, all six Double values of ArticleRead are required, because that class has no
    // defaults or nullable fields.
    var articleRead: ArticleRead? = null

    var search: AtlasIngestSearch? = null

    var link: AtlasIngestLink? = null

    var media: Map<String, Any>? = null

    var contentsService: String? = null
    var contentsServiceFamily: String? = null

    // Setters.

    fun setContentStatus(isOpenedArticle: Boolean): Builder {
      // true gives "opened" and false gives "locked". The field stays a public var, so any other
      // string can still be assigned to it directly.
      this.contentStatus = if (isOpenedArticle) "opened" else "locked"
      return this
    }

    fun setVisibility(state: AtlasVisibility): Builder {
      // The when has no else and covers all four AtlasVisibility constants, so adding a constant
      // will not compile until it gets a branch here. Each constant maps to its own name in
      // lowercase, for example BACKGROUND becomes "background".
      this.visibility = when(state) {
        AtlasVisibility.VISIBLE -> "visible"
        AtlasVisibility.BACKGROUND -> "background"
        AtlasVisibility.INACTIVE -> "inactive"
        AtlasVisibility.UNKNOWN -> "unknown"
      }

      // Returning this lets the setters chain, as in
      // Builder().setContentStatus(true).setVisibility(AtlasVisibility.VISIBLE).build().
      return this
    }

    // Build.
    fun build(): AtlasIngestContext = AtlasIngestContext(
        productFamily,
        product,
        appVersion,
        edition,
        contentName,
        contentId,
        contentStatus,
        pageNum,
        categoryL1,
        categoryL2,
        categoryL3,
        customObject,
        visibility,
        events,
        contextAction,
        url,
        pageName,
        pageTitle,
        flags,
        referrer,
        trackingCode,
        funnel,
        articleRead,
        search,
        link,
        media,
        contentsService,
        contentsServiceFamily
    )

    // @JvmStatic lets Java callers write Builder.newBuilder(...) or Builder.build(...) without
    // going through Companion.
    companion object {

      /**
       * Create a new builder(type-safe way).
       */
      @JvmStatic
      fun newBuilder(f: Builder.() -> Unit): Builder {
        // apply runs the lambda with the new builder as its receiver and then returns that
        // builder, so the caller can change more fields before calling build.
        return Builder().apply { f() }
      }

      /**
       * Create a new context from a configured builder(type-safe way).
       */
      @JvmStatic
      fun build(f: Builder.() -> Unit): AtlasIngestContext {
        // Each call starts from a new Builder with the default values, so no state carries over
        // between calls.
        return Builder().apply { f() }.build()
      }
    }

    // Only setVisibility reads these constants. They turn into the strings stored in the
    // visibility field.
    enum class AtlasVisibility {
      VISIBLE,
      BACKGROUND,
      INACTIVE,
      UNKNOWN
    }

  }

}
