/*
 * Turns screen changes, scroll reports and UI events into page views and actions sent through an
 * AtlasManager. setScreen keeps a three-entry screen history in previousScreens, newest first.
 * That history supplies referrers and the timing of article reads. didScroll records the first and
 * latest scroll offsets and the content size, and setScreen turns them into a "read" action when
 * the user leaves an article. sendEvent maps named events to swipe or button-tap actions. Both
 * entry points first send a default user status through setUserInfo if none has been sent yet.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Size;
import android.webkit.WebView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.pelvalia.atlastracking.AtlasManager;
import com.pelvalia.atlastracking.model.AppUserStatus;
import com.pelvalia.atlastracking.model.AtlasId;
import com.pelvalia.atlastracking.model.AtlasIngestContext;
import com.pelvalia.atlastracking.model.AtlasRequestInfo;
import com.pelvalia.atlastracking.utils.WebViewVersion;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsAtlas extends AnalyticsProvider implements AnalyticsScrollDepthTracking, AnalyticsUserInfo {

  /**
   * One history entry: the screen name, the caller's dimension map stored as given, and the time
   * the entry was created, which is when the screen became current.
   */
  private static class Screen {

    public String name;
    public Map<String, String> dimensions;
    public Date date;

    Screen(String _name, Map<String, String> _dimensions, Date _date) {

      name = _name;
      dimensions = _dimensions;
      date = _date;
    }
  }

  /**
   * Dimension keys for the article fields that feed content ids, categories and the tracking_data
   * flags.
   */
  private static final String contentId = "http://schema.pugpig.com/custom_analytics/article_id#16";
  private static final String topic = "http://schema.pugpig.com/custom_analytics/topic#17";
  private static final String region = "http://schema.pugpig.com/custom_analytics/region#18";
  private static final String publishedDate = "http://schema.pugpig.com/custom_analytics/published_date#19";
  private static final String categoryL2 = "http://schema.pugpig.com/custom_analytics/category_l2#20";

  private final String liveDomain;
  private final AtlasManager atlasManager;
  /**
   * Goes out as the edition in the request info and as edition and category L1 on each tracked
   * page and action.
   */
  private final String edition = "NAR";

  /**
   * Set by setUserInfo; while false, setScreen and sendEvent call setUserInfo(null, null) first,
   * so a status is sent before any tracking.
   */
  private boolean hasSetUserStatus = false;
  /**
   * Seeded with empty-named placeholders so all three slots are non-null and the name comparisons
   * in setScreen never meet null; index 0 is the current screen, 1 the one before, 2 the one
   * before that.
   */
  private final Screen[] previousScreens = new Screen[] {
    new Screen("", new HashMap<String, String>(), new Date()),
    new Screen("", new HashMap<String, String>(), new Date()),
    new Screen("", new HashMap<String, String>(), new Date()),
  };

  /**
   * Content id of the last article page view, sent as previous_article_id in flags; null until the
   * first article view.
   */
  private String previousArticleId;

  /**
   * Null means no scroll since startup or since the last read event; setScreen fires a read only
   * when this is set, then clears it.
   */
  private Point startOffset = null;
  private Point lastOffset = new Point(0, 0);
  private Size contentSize = new Size(0, 0);

  /**
   * Splitting "/t/home/" on "/" gives ["", "t", "home"]; dropping empties leaves ["t", "home"], so
   * index 1 is the page-type segment.
   */
  private ArrayList<String> filterEmptys(String[] paths) {

    ArrayList<String> rval = new ArrayList<>();
    for (String p : paths) {
      if (!p.isEmpty()) rval.add(p);
    }
    return rval;
  }

  /**
   * Locked only when cost equals Paid ignoring case and a subscriber status is present and is none
   * of the three subscriber values. Example: cost "paid" with status "Anonymous" gives "locked"; a
   * missing cost or missing status gives "opened".
   */
  private static String contentStatus(Map<String, String> dimensions) {

    String cost = Analytics.Dimension.stringValue("pugpigStoryCost", dimensions);
    String status = Analytics.Dimension.stringValue("pugpigSubscriberStatus#4", dimensions);
    boolean isClosed = cost != null && cost.equalsIgnoreCase(Analytics.Cost.Paid.name()) && status != null && !status.equalsIgnoreCase("ExistingSubscriber") && !status.equalsIgnoreCase("GooglePlaySubscriber") && !status.equalsIgnoreCase("AmazonSubscriber");
    return isClosed ? "locked" : "opened";
  }

  /**
   * All article fields go under the single "tracking_data" key; previous_article_id is whatever
   * previousArticleId holds when this is called.
   */
  private Map<String, Map<String, String>> flags(Map<String, String> dimensions) {

    Map<String, Map<String, String>> rval = new HashMap<String, Map<String, String>>();
    Map<String, String> trackingData = new HashMap<>();

    trackingData.put("article_id", Analytics.Dimension.stringValue(contentId, dimensions));
    trackingData.put("title", Analytics.Dimension.stringValue("pugpigPageName#9", dimensions));
    trackingData.put("publish_date", Analytics.Dimension.stringValue(publishedDate, dimensions));
    trackingData.put("author", Analytics.Dimension.stringValue("pugpigAuthor#11", dimensions));
    trackingData.put("section", Analytics.Dimension.stringValue(categoryL2, dimensions));
    trackingData.put("topic", Analytics.Dimension.stringValue(topic, dimensions));
    trackingData.put("region", Analytics.Dimension.stringValue(region, dimensions));
    trackingData.put("previous_article_id", previousArticleId);

    rval.put("tracking_data", trackingData);

    return rval;
  }

  /**
   * Uses the URL dimension only for an article screen that has one; otherwise the screen name is
   * resolved by urlFor, which returns null for the empty-named placeholders.
   */
  private String referrerUrl(Screen screen) {

    String articleUrl = Analytics.Dimension.stringValue("pugpigURL#12", screen.dimensions);
    return screen.name.toLowerCase().contains("articleview") && !TextUtils.isEmpty(articleUrl) ? articleUrl : urlFor(screen.name);
  }

    /**
     * Matches the page type and edition name ignoring case and surrounding spaces, but returns the
     * caller's edition name as the content name. Examples: ("home", "Latest") gives ["page",
     * "Latest"]; ("home", "World") gives ["section", "World"]; ("sections", "ASIA300") gives
     * ["asia300", "ASIA300"]; a null page falls to the default ["story", editionName].
     */
    private String[] pageAndContentNames(String page, String editionName) {

    String pageType = page != null ? page.toLowerCase().trim() : "";
    String contentName = editionName != null ? editionName.toLowerCase().trim() : "";
    String[] rval;

    switch (pageType) {
      case "account":
        rval = new String[] {"other", "Account"};
        break;
      case "topic":
      case "sections":
        String type = contentName.equals("asia300") ? "asia300" : "section";
         rval = new String[] {type, editionName};
         break;
      case "location":
        rval = new String[] {"section", editionName};
        break;
      case "search":
        rval = new String[] {"search", "Search"};
        break;

       case "home":
         String homeType = contentName.equals("top stories") ? "home" : contentName.equals("latest") ? "page" : "section";
         String name = contentName.equals("top stories") ? "Home" : contentName.equals("latest") ? "Latest" : editionName;
         rval = new String[] {homeType, name};
        break;

       default: rval = new String[] {"story", editionName};
    }

    return rval;
  }

  /**
   * Needs App.getContext() to be available. Builds the request info from the hashed device id, the
   * user agent, the app version, the edition and the WebView version, then builds the manager,
   * with debug mode following the staging flag.
   */
  public AnalyticsAtlas(BoltConfig.AtlasConfig config) {

    super(config);

    liveDomain = config.liveDomain;

    Context context = App.getContext();

    // Get webview version from webview package
    PackageInfo packageInfo = WebView.getCurrentWebViewPackage();
    // If no WebView package is reported, an empty version string is sent.
    String webViewVersion = (packageInfo != null) ? packageInfo.versionName : "";

    // Only the SHA-1 hex of ANDROID_ID goes into the AtlasId; a null id becomes an empty string.
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    AtlasRequestInfo requestInfo = new AtlasRequestInfo.Builder(
      new AtlasId(hashInputSHA1(androidId)), WebViewHelper.getUserAgent(), AnalyticsDispatcher.getAppVersion(context), edition, "NAR-App", new WebViewVersion(webViewVersion)
    ).build();

    AtlasManager.Builder builder = new AtlasManager.Builder(context, requestInfo, 0.25);
    builder.setDebugMode(config.useStagingEndpoint);

    atlasManager = builder.build();
  }

  /**
   * Shifts entries toward the end, starting from the back so that no entry is overwritten before
   * it is copied, and drops the last one. Example: [A, B, C] plus D gives [D, A, B].
   */
  private static void pushScreen(Screen[] screens, Screen screen) {
    for (int i = screens.length - 2; i >= 0; i--) {
      screens[i+1] = screens[i];
    }
    screens[0] = screen;
  }

  /**
   * Three phases in order: update the history, send a read for an article just left, then send a
   * page view for the new screen. Each tracked phase uses its own builder.
   */
  @Override
  public void setScreen(Activity activity, String screenName, Map<String, String> dimensions) {

    if (!hasSetUserStatus) setUserInfo(null, null);

    // Screen that was current before this call
    Screen prevScreen = previousScreens[0];
    String prevName = prevScreen.name;
    Map<String, String> previousDimensions = prevScreen.dimensions;

    final String lowercaseName = screenName.toLowerCase();
    // A repeat of the current name, or a paywall or sign-in overlay, is not pushed. In that case
    // currentScreen stays the same object as prevScreen, and the read check below fails.
    boolean shouldUpdate = (!prevName.equalsIgnoreCase(screenName)) && (!lowercaseName.startsWith("/paywall")) && (!lowercaseName.startsWith("/account/signin"));
    if (shouldUpdate) pushScreen(previousScreens, new Screen(screenName, dimensions, new Date()));

    Screen currentScreen = previousScreens[0];

    AtlasIngestContext.Builder builder = new AtlasIngestContext.Builder();
    ArrayList<String> paths = filterEmptys(screenName.split("/"));
    // Example: "/t/home" yields paths ["t", "home"], so the page type is "home"; a single-segment
    // name passes null.
    String[] result = pageAndContentNames(paths.size() > 1 ? paths.get(1) : null, Analytics.Dimension.stringValue("pugpigEditionName#5", dimensions));
    String pageName = result[0];
    String contentName = result[1];

    // A read event fires only when leaving an article view for a different screen after at least
    // one scroll. The data comes from the article being left, held in prevScreen.
    // A paywall or sign-in screen over the article is not pushed, so it does not end the read.
    if (currentScreen != prevScreen && prevName.toLowerCase().contains("articleview") && startOffset != null) {

      builder.setEvents("read");
      builder.setEdition(edition);
      builder.setUrl(previousDimensions.get("pugpigURL#12"));
      builder.setPageName("story");
      builder.setContentName(previousDimensions.get("pugpigPageName#9"));
      builder.setContentId(previousDimensions.get(contentId));
      builder.setContentStatus(contentStatus(previousDimensions));

      // Negative offsets count as 0. Duration is in whole seconds: a 65,400 ms gap gives 65. Depth
      // is a percentage of content height: y 1500 of height 3000 gives 50.0.
      int distanceY = Math.max(0, lastOffset.y);
      AtlasIngestContext.ArticleRead articleRead = new AtlasIngestContext.ArticleRead(Math.floor((currentScreen.date.getTime() - prevScreen.date.getTime()) / 1000.0d)
        , contentSize.getHeight()
        , contentSize.getHeight()
        , startOffset.y
        , (float)distanceY / contentSize.getHeight() * 100.0f
        , distanceY
      );

      builder.setArticleRead(articleRead);
      builder.setFlags(flags(previousDimensions));

      atlasManager.trackAction("read", "story", builder);
      startOffset = null;
      // The page view below starts from a fresh builder.
      builder = new AtlasIngestContext.Builder();
    }

    // An article page view is sent on every call with an article screen name, including repeats
    // that were not pushed.
    if (lowercaseName.contains("articleview")) {

      builder.setEdition(edition);
      builder.setUrl(Analytics.Dimension.stringValue("pugpigURL#12", dimensions));
      builder.setPageName("story");
      builder.setContentName(Analytics.Dimension.stringValue("pugpigPageName#9", dimensions));
      builder.setContentId(Analytics.Dimension.stringValue(contentId, dimensions));
      builder.setContentStatus(contentStatus(dimensions));
      builder.setCategoryL1(edition);
      builder.setCategoryL2(Analytics.Dimension.stringValue(categoryL2, dimensions));
      builder.setCategoryL3(Analytics.Dimension.stringValue(topic, dimensions));
      builder.setReferrer(referrerUrl(prevScreen));
      builder.setFlags(flags(dimensions));
      atlasManager.trackPage(builder);
      // Updated only after flags(dimensions) above, so that page view carries the earlier
      // article's id.
      previousArticleId = Analytics.Dimension.stringValue(contentId, dimensions);
    } else if (lowercaseName.startsWith("/t/")) {

      // Deeper search or account paths such as "/t/search/x" are not tracked. The two-segment
      // "/t/search" and "/t/account" are tracked and also get the content name as category L2.
      if (paths.size() >= 3) {
        if (lowercaseName.startsWith("/t/search") || lowercaseName.startsWith("/t/account")) return;
      }

      builder.setEdition(edition);
      builder.setPageName(pageName);
      builder.setContentName(contentName);
      builder.setCategoryL1(edition);

      if (lowercaseName.startsWith("/t/search") || lowercaseName.startsWith("/t/account")) builder.setCategoryL2(contentName);

      builder.setUrl(urlFor(screenName));
      builder.setReferrer(referrerUrl(prevScreen));
      atlasManager.trackPage(builder);
    }
  }


  /**
   * Referrers come from previousScreens[1], the screen before the current one, except for the
   * timeline picker, which uses index 2. Event names not listed in the switch send nothing.
   */
  @Override
  public void sendEvent(String eventName, String url, String urlClass, Map<String, String> dimensions) {

    if (!hasSetUserStatus) setUserInfo(null, null);

    AtlasIngestContext.Builder builder = new AtlasIngestContext.Builder();
    AtlasIngestContext.ContextAction action = new AtlasIngestContext.ContextAction();

    Screen referrerScreen = previousScreens[1];

    String lEventName = eventName;

    ArrayList<String> paths = filterEmptys(url.split("/"));

    switch (lEventName) {
      case "BoltSwipeForward":
      case "BoltSwipeBackward":

        // This check is case-sensitive, unlike the lowercased checks in setScreen.
        if (!url.contains("ArticleView")) return;

        builder.setEvents("show_article");
        builder.setEdition(edition);
        builder.setPageName("article");
        builder.setContentName(Analytics.Dimension.stringValue("pugpigPageName#9", dimensions));

        String articleId = Analytics.Dimension.stringValue(contentId, dimensions);
        builder.setContentId(articleId);
        builder.setContentStatus(contentStatus(dimensions));
        action.setContentName(Analytics.Dimension.stringValue("pugpigPageName#9", dimensions));
        action.setContentId(articleId);
        builder.setContextAction(action);

        atlasManager.trackAction("swipe", "page", builder);
        break;

      case "BoltLoginSelected": sendButtonEvent("Sign in", dimensions, referrerScreen); break;

      case "BoltSave": sendButtonEvent("save", dimensions, referrerScreen); break;

      case "BoltShareOpened": sendButtonEvent("share", dimensions, referrerScreen); break;

      case "BoltSettingsSelected": {

        // The event name becomes the page-name dimension. Nothing is sent unless the URL starts
        // with /t/account, has at least two segments, and has non-empty values both under the
        // urlClass key and for that name.
        lEventName = Analytics.Dimension.stringValue("pugpigPageName#9", dimensions);

        if (!(url.toLowerCase().startsWith("/t/account") )) break;
        if (paths.size() < 2) break;
        if (TextUtils.isEmpty(dimensions.get(urlClass)) || TextUtils.isEmpty(lEventName)) break;

        builder.setEvents(lEventName);
        builder.setEdition(edition);
        builder.setPageName("other");
        builder.setContentName("Account");
        builder.setCategoryL1(edition);
        action.setLocation("account>" + lEventName);
        builder.setContextAction(action);
        builder.setUrl(urlFor(url));
        builder.setReferrer(referrerUrl(referrerScreen));
        atlasManager.trackAction("tap", "button", builder);
        break;
      }

      case "BoltTimelinePickerTapped": {

        lEventName = Analytics.Dimension.stringValue("pugpigEditionName#5", dimensions);

        // Sends nothing unless there are at least two path segments and both the urlClass
        // dimension and the edition name are non-empty; the edition name is used as the event and
        // in the location "timeline>name".
        if ((!(paths.size() >= 2) || (TextUtils.isEmpty(dimensions.get(urlClass)) || TextUtils.isEmpty(lEventName)))) break;

        String[] result = pageAndContentNames(paths.get(1), Analytics.Dimension.stringValue("pugpigEditionName#5", dimensions));
        String pageName = result[0];
        String contentName = result[1];

        builder.setEvents(lEventName);
        builder.setUrl(urlFor(url));
        builder.setPageName(pageName);
        builder.setContentName(contentName);
        builder.setEdition(edition);
        action.setLocation("timeline>" + lEventName);
        builder.setContextAction(action);
        builder.setReferrer(referrerUrl(previousScreens[2]));
        atlasManager.trackAction("tap", "button", builder);
        break;
      }

      case "BoltTabTapped": {

        if (paths.size() < 2) break;

        // The mapped page name is used as the event, the page name and the location, e.g.
        // "bottom_menu>section".
        String[] result = pageAndContentNames(paths.get(1), Analytics.Dimension.stringValue("pugpigEditionName#5", dimensions));
        String name = result[0];
        if (name == null) break;
        String contentName = result[1];

        builder.setEvents(name);
        builder.setUrl(urlFor(url));
        builder.setPageName(name);
        builder.setContentName(contentName);
        builder.setEdition(edition);
        action.setLocation("bottom_menu>" + name);
        builder.setContextAction(action);
        builder.setReferrer(referrerUrl(referrerScreen));
        atlasManager.trackAction("tap", "button", builder);
        break;
      }
    }
  }

  /**
   * Sends an article-level tap action whose location is "article>" plus the event, e.g.
   * "article>save", with the article fields and flags taken from the given dimensions.
   */
  private void sendButtonEvent(String event, Map<String, String> dimensions, Screen screen) {

      AtlasIngestContext.Builder builder = new AtlasIngestContext.Builder();
      builder.setEvents(event);
      builder.setEdition(edition);
      builder.setUrl(Analytics.Dimension.stringValue("pugpigURL#12", dimensions));
      builder.setPageName("story");
      builder.setContentName(Analytics.Dimension.stringValue("pugpigPageName#9", dimensions));
      builder.setContentId(Analytics.Dimension.stringValue(contentId, dimensions));
      builder.setContentStatus(contentStatus(dimensions));
      builder.setCategoryL1(edition);
      builder.setCategoryL2(Analytics.Dimension.stringValue(categoryL2, dimensions));
      builder.setCategoryL3(Analytics.Dimension.stringValue(topic, dimensions));

      AtlasIngestContext.ContextAction action = new AtlasIngestContext.ContextAction();
      action.setLocation("article>" + event);
      builder.setContextAction(action);
      builder.setReferrer(referrerUrl(screen));
      builder.setFlags(flags(dimensions));

      atlasManager.trackAction("tap", "button", builder);
  }

  @Override
  public void didScroll(Activity activity, Point offset, Size size) {

    // Only the first offset after a reset is kept as the start; the last offset and the size are
    // overwritten on each call.
    if (startOffset == null) startOffset = offset;
    lastOffset = offset;
    contentSize = size;
  }

  @Override
  public void setEnabled(boolean isEnabled) {}

  /**
   * Each byte is zero-padded to two lowercase hex digits, so 0x0A becomes "0a" and a 20-byte
   * digest gives 40 characters. Null input, or a missing algorithm, yields an empty string.
   */
  private static String hashInputSHA1(String input) {

    StringBuilder builder = new StringBuilder();
    if (input != null) {
      try {
        byte[] hashed = MessageDigest.getInstance("SHA1").digest(input.getBytes());
        for (byte b : hashed) {
          String hex = Integer.toHexString(0xFF & b);
          if (hex.length() == 1) hex = "0" + hex;
          builder.append(hex);
        }

      } catch (NoSuchAlgorithmException e) {}
    }

    return builder.toString();
  }

  private String urlFor(String path) {

    if (TextUtils.isEmpty(path)) {
        return null;
      }

    try {
        return new URL("https://" + liveDomain + path).toString();
    } catch(Exception e) { return null; }
  }

  @Override
  public void setUserInfo(Map<String, String> userDimensions, Map<String, List<String>> userAttributes) {

    Map<String, String> customDimensions = new HashMap<>();
    Map<String, String> contractInfo = new HashMap<>();
    // Used when there are no user dimensions, or when the status dimension is empty.
    String userStatus = "A1";

    if (userDimensions != null) {

      String uid = AnalyticsUserInfo.UserDimension.userID(userDimensions);
      // The user id is sent only when non-empty, under the "nar" custom dimension; the contract id
      // likewise goes into the contract info only when present.
      if (!TextUtils.isEmpty(uid)) customDimensions.put("nar", uid);
      userStatus = AnalyticsUserInfo.UserDimension.stringValue("http://schema.pugpig.com/user/user_status", userDimensions);
      if (TextUtils.isEmpty(userStatus)) userStatus = "A1";

      String contractId = AnalyticsUserInfo.UserDimension.stringValue("http://schema.pugpig.com/user/contract_id", userDimensions);
      if (!TextUtils.isEmpty(contractId)) contractInfo.put("contract_id", contractId);
    }

    AppUserStatus data = new AppUserStatus("", userStatus, "", false, new ArrayList<>(), "", customDimensions, contractInfo, null);
    atlasManager.setAppUserStatus(data);

    // After the first call, whether explicit or the lazy default from setScreen or sendEvent,
    // later tracking no longer triggers the default.
    hasSetUserStatus = true;
  }
}
