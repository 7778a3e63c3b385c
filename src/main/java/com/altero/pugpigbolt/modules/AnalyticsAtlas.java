/*
 * Sends the app's screen views, button taps, swipes and article-read measurements to an
 * AtlasManager from the tracking library, and implements the scroll-depth callbacks to collect the
 * read data. The constructor sets up the manager with a hashed device id, app and WebView details.
 * setScreen keeps a three-entry screen history, newest first, that supplies referrers and read
 * durations. When a new screen is pushed over an article, setScreen sends a read event built from
 * the offsets didScroll gathered, then a page view for article or "/t/" paths. sendEvent turns
 * named app events into tap or swipe actions, and both entry points set a default user status
 * before their first send.
 */
package com.altero.pugpigbolt.modules;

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
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider;
import com.altero.pugpigbolt.net.analytics.AnalyticsScrollDepthTracking;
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

public class AnalyticsAtlas extends AnalyticsProvider implements AnalyticsScrollDepthTracking {

    private final String liveDomain;

    /**
     * Sent as the edition on every builder and also used as category L1.
     */
    private final String edition = "NAR";
    private final AtlasManager atlasManager;
    /**
     * Becomes true after the first setUserInfo call; sendEvent and setScreen check it so Atlas has
     * a user status before any action or page is tracked.
     */
    private boolean hasSetUserStatus = false;
    /**
     * Content id of the last article page view, sent as previous_article_id in the flags. It is
     * updated only after that page view has been tracked, so each article view carries the id of
     * the article viewed before it.
     */
    private String previousArticleId;

    // Key for custom dimensions or flags used in Atlas
    private static final String contentId = "http://schema.pugpig.com/custom_analytics/article_id#16";
    private static final String topic = "http://schema.pugpig.com/custom_analytics/topic#17";
    private static final String region = "http://schema.pugpig.com/custom_analytics/region#18";
    private static final String publishedDate = "http://schema.pugpig.com/custom_analytics/published_date#19";
    private static final String categoryL2 = "http://schema.pugpig.com/custom_analytics/category_l2#20";



    // Most recent screens first; used for referrers and read durations
    private final Screen[] previousScreens = new Screen[]{ new Screen("", new HashMap<>(), new Date()), new Screen("", new HashMap<>(), new Date()), new Screen("", new HashMap<>(), new Date()) };

    // Scroll position of the current article, used to send read events
    private Point startOffset = null;
    private Point lastOffset = new Point(0, 0);
    /**
     * Holds the visual viewport size from didScroll, whose height is the denominator of the read
     * completion rate.
     */
    private Size contentSize = new Size(0, 0);



    /**
     * Reads the Android id, user agent, app version and WebView version, and builds the single
     * AtlasManager used by every later call.
     */
    public AnalyticsAtlas(BoltConfig.AtlasConfig atlasConfig, boolean enabled) {
        super(atlasConfig, enabled);
        // Used to build liveDomain + path

        liveDomain = atlasConfig.liveDomain;

        // Set up Atlas

        Context context = App.getContext();
        // The device id is never sent raw: it is SHA-1 hashed into the AtlasId below.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceType = "NAR-App";
        // Passed to the AtlasManager builder along with the context and request info.
        double threshold = 0.25;
        PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
        // Falls back to an empty version string when no WebView package is reported.
        String webViewVersion = webViewPackage != null ? webViewPackage.versionName : "";

        AtlasRequestInfo atlasRequestInfo = new AtlasRequestInfo.Builder(new AtlasId(hashInputSHA1(androidId)), WebViewHelper.getUserAgent(), AnalyticsDispatcher.getAppVersion(context), edition, deviceType, new WebViewVersion(webViewVersion)).build();
        AtlasManager.Builder atlasManagerBuilder = new AtlasManager.Builder(context, atlasRequestInfo, threshold);
        // A staging configuration turns on the manager's debug mode.
        atlasManagerBuilder.setDebugMode(atlasConfig.useStagingEndpoint);
        atlasManager = atlasManagerBuilder.build();


    }

    /**
     * Builds an AppUserStatus from the user dimensions and hands it to Atlas. sendEvent and
     * setScreen call it with nulls, which sends the defaults: status "A1" and empty segment and
     * contract maps.
     */
    @Override
    public void setUserInfo(Map<String, String> args, Map<String, List<String>> contextData) {
        String userStatus = "A1";
        HashMap<String, String> segment = new HashMap<>();
        HashMap<String, String> contractIds = new HashMap<>();

        // With null args every lookup below is skipped, so only the defaults are sent.
        if (args != null) {
            String userId = Analytics.UserDimension.userID(args);

            if (!TextUtils.isEmpty(userId)) {
                segment.put("nar", userId);
            }

            // A non-empty user_status dimension replaces the "A1" default; empty or missing values
            // keep it.
            String userSubscriptionStatus = Analytics.UserDimension.stringValue("http://schema.pugpig.com/user/user_status", args);

            if (!TextUtils.isEmpty(userSubscriptionStatus)) {
                userStatus = userSubscriptionStatus;
            }

            String contractId = Analytics.UserDimension.stringValue("http://schema.pugpig.com/user/contract_id", args);

            if (!TextUtils.isEmpty(contractId)) {
                contractIds.put("contract_id", contractId);
            }
        }

        // Only the status, the segment map (user id under "nar") and the contract map (under
        // "contract_id") vary; every other field is a fixed empty or false value.
        AppUserStatus appUserStatus = new AppUserStatus(
                "",
                userStatus,
                "",
                false,
                new ArrayList<>(),
                "",
                segment,
                contractIds,
                null
        );
        atlasManager.setAppUserStatus(appUserStatus);
        hasSetUserStatus = true;
    }

    /**
     * The body is empty, so calls after construction change nothing in this class.
     */
    @Override
    public void setEnabled(boolean enabled) { }

    /**
     * Sends a "tap"/"button" action for an article-level button such as share, save or sign in.
     * The article fields come from the event's dimensions, and the referrer comes from the screen
     * the caller passes in.
     */
    private void sendButtonEvent(String inEvent, Map<String, String> atlasDims, Screen screen) {
        final String url = Analytics.Dimension.stringValue("pugpigURL", atlasDims);
        final String contentName = Analytics.Dimension.stringValue("pugpigPageName", atlasDims);
        final String contentId = Analytics.Dimension.stringValue(AnalyticsAtlas.contentId, atlasDims);
        final String contentStatus = contentStatus(atlasDims);
        final String categoryL2 = Analytics.Dimension.stringValue(AnalyticsAtlas.categoryL2, atlasDims);
        final String topic = Analytics.Dimension.stringValue(AnalyticsAtlas.topic, atlasDims);


        AtlasIngestContext.Builder builder = new AtlasIngestContext.Builder();
        builder.setEvents(inEvent);
        builder.setEdition(edition);
        builder.setUrl(url);
        builder.setPageName("story");
        builder.setContentName(contentName);
        builder.setContentId(contentId);
        builder.setContentStatus(contentStatus);
        builder.setCategoryL1(edition);
        builder.setCategoryL2(categoryL2);
        builder.setCategoryL3(topic);
        AtlasIngestContext.ContextAction contextAction = new AtlasIngestContext.ContextAction();
        // For example, inEvent "share" gives the location "article>share".
        contextAction.setLocation("article>" + inEvent);
        builder.setContextAction(contextAction);
        builder.setReferrer(referrerUrl(screen));
        builder.setFlags(flags(atlasDims));

        atlasManager.trackAction(
                "tap",
                "button",
                builder
        );
    }

    /**
     * Maps a named app event to an Atlas action. Unknown names send nothing, and several cases
     * return early when the path lacks the parts they need. path must be non-null because it is
     * split before the switch.
     */
    @Override
    public void sendEvent(String event, String path, String eventPathKey, Map<String, String> atlasDims) {

        // If the user status hasn't been set yet, set the default one
        if (!hasSetUserStatus) {
            setUserInfo(null, null);
        }
        // Index 1 is the screen before the newest one in setScreen's history, and it is the
        // referrer for most taps here; the timeline case uses index 2.
        Screen currentScreen = previousScreens[1];
        // For example, "/t/home" splits to "", "t", "home", and the empty part is dropped, leaving
        // [t, home].
        ArrayList<String> pathParts = filterEmptys(path.split("/"));
        AtlasIngestContext.Builder builder = new AtlasIngestContext.Builder();
        AtlasIngestContext.ContextAction contextAction = new AtlasIngestContext.ContextAction();
        switch (event) {
            case "BoltTimelinePickerTapped": {
                String currentEdition = Analytics.Dimension.stringValue("pugpigEditionName", atlasDims);

                // A tap is tracked only when there are at least two path parts and both the
                // event-path dimension and the edition name are non-empty. Otherwise nothing is
                // sent.
                if (pathParts.size() >= 2 && !TextUtils.isEmpty(atlasDims.get(eventPathKey)) && !TextUtils.isEmpty(currentEdition)) {
                    String[] names = pageAndContentNames(pathParts.get(1), Analytics.Dimension.stringValue("pugpigEditionName", atlasDims));
                    String pageName = names[0];
                    String contentName = names[1];
                    final String url = urlFor(path);
                    builder.setEvents(currentEdition);
                    builder.setUrl(url);
                    builder.setPageName(pageName);
                    builder.setContentName(contentName);
                    builder.setEdition(edition);
                    contextAction.setLocation("timeline>" + currentEdition);
                    builder.setContextAction(contextAction);
                    builder.setReferrer(referrerUrl(previousScreens[2]));
                    atlasManager.trackAction(
                            "tap",
                            "button",
                            builder
                    );

                }
                break;
            }

            case "BoltTabTapped": {
                // Do tab tapped things, eg /home
                if (pathParts.size() < 2) {
                    return;
                }
                // The page and content names come from pageAndContentNames. With edition "Top
                // Stories", "home" gives page "home" and content "Home".
                String[] names = pageAndContentNames(pathParts.get(1), Analytics.Dimension.stringValue("pugpigEditionName", atlasDims));
                String pageName = names[0];
                if (pageName == null) return;
                String contentName = names[1];
                final String url = urlFor(path);
                builder.setEvents(pageName);
                builder.setUrl(url);
                builder.setPageName(pageName);
                builder.setContentName(contentName);
                builder.setEdition(edition);
                contextAction.setLocation("bottom_menu>" + pageName);
                builder.setContextAction(contextAction);
                builder.setReferrer(referrerUrl(currentScreen));
                atlasManager.trackAction(
                        "tap",
                        "button",
                        builder
                );
                break;
            }
            case "BoltSettingsSelected": {
                String currentScreenName = Analytics.Dimension.stringValue("pugpigPageName", atlasDims);

                // The prefix is matched in lower case, so "/T/Account/Profile" qualifies. The page
                // is fixed as "other"/"Account", with the screen name as the event.
                if (path.toLowerCase().startsWith("/t/account") && pathParts.size() >= 2 && !TextUtils.isEmpty(atlasDims.get(eventPathKey)) && !TextUtils.isEmpty(currentScreenName)) {
                    final String pageName = "other";
                    final String contentName = "Account";

                    builder.setEvents(currentScreenName);
                    builder.setEdition(edition);
                    builder.setPageName(pageName);
                    builder.setContentName(contentName);
                    builder.setCategoryL1(edition);
                    contextAction.setLocation("account>" + currentScreenName);
                    builder.setContextAction(contextAction);
                    builder.setUrl(urlFor(path));
                    builder.setReferrer(referrerUrl(currentScreen));
                    atlasManager.trackAction(
                            "tap",
                            "button",
                            builder
                    );
                }
                break;
            }
            // Share, save and sign in all go through sendButtonEvent with the index-1 screen as
            // referrer.
            case "BoltShareOpened":
                sendButtonEvent("share", atlasDims, currentScreen);
                break;
            case "BoltSave":
                sendButtonEvent("save", atlasDims, currentScreen);
                break;
            case "BoltSwipeForward": // intentional fall through
            case "BoltSwipeBackward": {
                // Do interaction things, eg article traversal done in swipe
                if (!path.contains("ArticleView") ) {
                    return;
                }
                // This match on "ArticleView" is case-sensitive, unlike the lowercased checks in
                // setScreen. The swipe action carries content fields but no URL or referrer.
                String contentId = Analytics.Dimension.stringValue(AnalyticsAtlas.contentId, atlasDims);

                builder.setEvents("show_article");
                builder.setEdition(edition);
                builder.setPageName("article");
                builder.setContentName(Analytics.Dimension.stringValue("pugpigPageName", atlasDims));
                builder.setContentId(contentId);
                builder.setContentStatus(contentStatus(atlasDims));
                contextAction.setContentName(Analytics.Dimension.stringValue("pugpigPageName", atlasDims));
                contextAction.setContentId(contentId);
                builder.setContextAction(contextAction);
                // Swipes are tracked as "swipe"/"page" with the event "show_article", whichever
                // way the swipe went.
                atlasManager.trackAction(
                        "swipe",
                        "page",
                        builder
                );
                break;
            }
            case "BoltLoginSelected":
                sendButtonEvent("Sign in", atlasDims, currentScreen);
                break;
            default:
                // Do nothing for unknown events
                break;
        }


    }

    /**
     * Collects scroll data for the current article's read event.
     */
    @Override
    public void didScroll(Activity context, Point contentOffset, Size visualViewport) {
        // Only the first offset after a reset is kept as the start. setScreen clears it after
        // sending a read, so each article starts fresh.
        if (startOffset == null) {
            startOffset = contentOffset;
        }
        lastOffset = contentOffset;
        contentSize = visualViewport;
    }

    /**
     * Records a screen view. It may push the screen into the history, then sends a read event if
     * an article was left, then a page view if the path is an article or a "/t/" tab.
     */
    @Override
    public void setScreen(Activity context, String path, Map<String, String> atlasDims) {
        // If the user status hasn't been set yet, set the default one
        if (!hasSetUserStatus) {
            setUserInfo(null, null);
        }

        // Update some tracking over the screen
        Screen prevScreen = previousScreens[0];
        String prevName = prevScreen.name;
        Map<String, String> previousAtlasDims = prevScreen.dimensions;
        String lowercasePath = path.toLowerCase();

        // Only set a new screen if the name is unique
        if (!prevName.equalsIgnoreCase(path) && !lowercasePath.startsWith("/paywall") && !lowercasePath.startsWith("/account/signin")) {
            // A path whose name matches the newest entry ignoring case, or that starts with
            // /paywall or /account/signin, is not pushed. In that case prevScreen stays at index 0
            // and no read is sent.
            pushScreen(previousScreens, new Screen(path, atlasDims, new Date()));
        }

        // This is the same object as prevScreen exactly when nothing was pushed above.
        Screen currentScreen = previousScreens[0];

        AtlasIngestContext.Builder builder = new AtlasIngestContext.Builder();

        final ArrayList<String> pathParts = filterEmptys(path.split("/"));

        // Used at the end to allow for custom behaviour for single articles
        final String[] names = pageAndContentNames(pathParts.size() > 1 ? pathParts.get(1) : null, Analytics.Dimension.stringValue("pugpigEditionName", atlasDims));
        // A path with fewer than two parts passes null, which falls to the default case: page
        // "story", content set to the edition name.
        final String pageName = names[0];
        final String contentName = names[1];

        // Check if it is a single article and fire the closing context to end the article read event

        // Only a screen that was pushed above ends the read; a paywall or sign-in over the article
        // does not.
        if (currentScreen != prevScreen && prevName.toLowerCase().contains("articleview") && startOffset != null) {

            // The offsets are plain scroll values from didScroll, passed through unchanged as
            // start and end depth.
            final int startDepthCM = startOffset.y;
            int endDepthCM = Math.max(0, lastOffset.y);
            // For example, an end depth of 600 over a height of 2000 gives 30.0. With a height of
            // 0, float division gives Infinity, or NaN when the end depth is also 0.
            final float articleCompletionRate = ((float)endDepthCM / (float)contentSize.getHeight()) * 100f;

            // Read duration in whole seconds
            double duration = Math.floor((currentScreen.date.getTime() - prevScreen.date.getTime()) / 1_000.0);

            // The read describes the article being left, so its URL, name, id, status and flags
            // come from that screen's stored dimensions. For example, a screen dated 95,400 ms
            // after the previous one gives a duration of floor(95.4) = 95 seconds.
            String readUrl = previousAtlasDims.get("pugpigURL");
            String readContentName = previousAtlasDims.get("pugpigPageName");
            String readContentId = previousAtlasDims.get(AnalyticsAtlas.contentId);
            String readContentStatus = contentStatus(previousAtlasDims);

            builder.setEvents("read");
            builder.setEdition(edition);
            builder.setUrl(readUrl);
            builder.setPageName("story");
            builder.setContentName(readContentName);
            builder.setContentId(readContentId);
            builder.setContentStatus(readContentStatus);
            // Height is sent twice, as both the page and content height.
            builder.setArticleRead(new AtlasIngestContext.ArticleRead(
                    duration,
                    contentSize.getHeight(),
                    contentSize.getHeight(),
                    startDepthCM,
                    articleCompletionRate,
                    endDepthCM
            ));
            // previous_article_id in these flags is still the value set by the last article page
            // view.
            builder.setFlags(flags(previousAtlasDims));

            atlasManager.trackAction(
                    "read",
                    "story",
                    builder
            );

            // Clear out startOffset so the read event isn't combined by accident
            startOffset = null;
            // The page view below starts from a fresh builder.
            builder = new AtlasIngestContext.Builder();
        }

        // Matching ignores case here. The page view fields come from the new screen's dimensions,
        // and the referrer comes from the screen it replaced.
        if (lowercasePath.contains("articleview")) {
            String articleUrl = Analytics.Dimension.stringValue("pugpigURL", atlasDims);
            // If there is single article set the configs to story.
            final String articlePageName = "story";
            final String articleContentName = Analytics.Dimension.stringValue("pugpigPageName", atlasDims);
            final String articleContentId = Analytics.Dimension.stringValue(AnalyticsAtlas.contentId, atlasDims);
            final String articleContentStatus = contentStatus(atlasDims);
            final String categoryL2 = Analytics.Dimension.stringValue(AnalyticsAtlas.categoryL2, atlasDims);
            final String topic = Analytics.Dimension.stringValue(AnalyticsAtlas.topic, atlasDims);

            builder.setEdition(edition);
            builder.setUrl(articleUrl);
            builder.setPageName(articlePageName);
            builder.setContentName(articleContentName);
            builder.setContentId(articleContentId);
            builder.setContentStatus(articleContentStatus);
            builder.setCategoryL1(edition);
            builder.setCategoryL2(categoryL2);
            builder.setCategoryL3(topic);
            // When nothing was pushed, prevScreen is the same screen as this one, so the referrer
            // points to itself.
            builder.setReferrer(referrerUrl(prevScreen));
            builder.setFlags(flags(atlasDims));
            atlasManager.trackPage(
                    builder
            );
            // Set after trackPage, so the flags above still carried the earlier article's id.
            previousArticleId = Analytics.Dimension.stringValue(contentId, atlasDims);

        } else if (lowercasePath.startsWith("/t/")) {

            // Skip nested search and account pages
            if (pathParts.size() >= 3 && (lowercasePath.startsWith("/t/search") || lowercasePath.startsWith("/t/account"))) {
                // Deeper search and account pages are not tracked. For example,
                // "/t/search/results" has three parts and is skipped, while "/t/search" is
                // tracked.
                return;
            }

            // Tab pages use the built URL rather than a pugpigURL dimension.
            final String tabUrl = urlFor(path);

			builder.setEdition(edition);
			builder.setPageName(pageName);
			builder.setContentName(contentName);
			builder.setCategoryL1(edition);

            // Only the top-level search and account tabs get category L2, which is their content
            // name ("Search" or "Account").
            if (lowercasePath.startsWith("/t/search") || lowercasePath.startsWith("/t/account")) {
                builder.setCategoryL2(contentName);
            }

			builder.setUrl(tabUrl);
			builder.setReferrer(referrerUrl(prevScreen));
			atlasManager.trackPage(
					builder
			);

        }


    }

    /**
     * One history entry: the screen path as name, the dimensions it was opened with, and when it
     * was recorded. The date is used for read durations.
     */
    private static class Screen{
        public String name;
        public Map<String, String> dimensions;
        public Date date;
        Screen(String name, Map<String, String> dimensions, Date date) {
            this.name = name;
            this.dimensions = dimensions;
            this.date = date;
        }
    }

    /**
     * Packs article metadata under a single "tracking_data" key. Values missing from the
     * dimensions go in as whatever stringValue returns for them.
     */
    private Map<String, Map<String, String>> flags(Map<String, String> atlasDims) {
        Map<String, Map<String, String>> flags = new HashMap<>();
        Map<String, String> data = new HashMap<>();

        data.put("article_id", Analytics.Dimension.stringValue(contentId, atlasDims));
        data.put("title", Analytics.Dimension.stringValue("pugpigPageName", atlasDims));
        data.put("publish_date", Analytics.Dimension.stringValue(publishedDate, atlasDims));
        data.put("author", Analytics.Dimension.stringValue("pugpigAuthor", atlasDims));
        data.put("section", Analytics.Dimension.stringValue(categoryL2, atlasDims));
        data.put("topic", Analytics.Dimension.stringValue(topic, atlasDims));
        data.put("region", Analytics.Dimension.stringValue(region, atlasDims));
        // This comes from the field, not the dimensions, so it reflects the last article page view
        // whichever map is passed in.
        data.put("previous_article_id", previousArticleId);

        flags.put("tracking_data", data);

        return flags;
    }

    /**
     * An article screen refers with its own pugpigURL when that is non-empty. Any other screen, or
     * an article without a URL, refers with liveDomain plus its path. The initial history entries
     * have empty names, so they give a null referrer.
     */
    private String referrerUrl(Screen prevScreen) {
        // Custom referrer logic
        String referrerUrl = Analytics.Dimension.stringValue("pugpigURL", prevScreen.dimensions);

        if (prevScreen.name.toLowerCase().contains("articleview") && !TextUtils.isEmpty(referrerUrl)) {
            return referrerUrl;
        }

        return urlFor(prevScreen.name);
    }

    /**
     * The result is "locked" only for content marked Paid, ignoring case, with a known user status
     * that is none of the three subscriber values. Anything else, including a null status or cost,
     * is "opened".
     */
    private static String contentStatus(Map<String, String> atlasDims) {
        String contentCost = Analytics.Dimension.stringValue("pugpigStoryCost", atlasDims);
        String userStatus = Analytics.Dimension.stringValue("pugpigSubscriberStatus", atlasDims);


        // If it is PAID and user is not a subscriber then locked, else opened.
        String contentStatus = "opened";

        if (contentCost != null
                && contentCost.equalsIgnoreCase(Analytics.Cost.Paid.name())
                && userStatus != null
                && !userStatus.equalsIgnoreCase("ExistingSubscriber")
                && !userStatus.equalsIgnoreCase("GooglePlaySubscriber")
                && !userStatus.equalsIgnoreCase("AmazonSubscriber")
        ) {
            contentStatus = "locked";
        }

        return contentStatus;
    }

    /**
     * Matching ignores case and surrounding spaces. Mapped cases return editionName as given, not
     * lowercased, and it is null when editionName is null. pageName is always assigned by the switch.
     * For example, ("home", "Latest") gives {"page", "Latest"}.
     */
    private String[] pageAndContentNames(String page, String editionName) {
        String currentScreenName = "";
        String contentName = "";
        // contentName first holds the lowercased edition only for the comparisons below. Each case
        // then overwrites it.
        if(page != null) currentScreenName = page.toLowerCase().trim();
        if(editionName != null) contentName = editionName.toLowerCase().trim();

        final String pageName;

        // An empty string from a null page matches no case and falls to the default.
        switch (currentScreenName) {
            case "sections":
                pageName = contentName.equals("asia300") ? "asia300" : "section";
                contentName = editionName;
                break;
            case "home":
                // For example, edition "Top Stories" gives {"home", "Home"}, "Latest" gives
                // {"page", "Latest"}, and anything else gives "section" with the edition as given.
                pageName = contentName.equals("top stories") ? "home" : contentName.equals("latest") ? "page" : "section";
                contentName = contentName.equals("top stories") ? "Home" : contentName.equals("latest") ? "Latest" : editionName;
                break;
            case "topic":
                pageName = contentName.equals("asia300") ? "asia300" : "section";
                contentName = editionName;
                break;
            case "search":
                pageName = "search";
                contentName = "Search";
                break;
            case "location":
                pageName = "section";
                contentName = editionName;
                break;
            case "account":
                pageName = "other";
                contentName = "Account";
                break;
            default:
                pageName = "story";
                contentName = editionName;
                break;
        }

        return new String[]{pageName, contentName};
    }

    /**
     * Drops the empty strings that split leaves for leading, trailing or doubled slashes. Order is
     * kept.
     */
    private ArrayList<String> filterEmptys(String[] pathParts) {
        ArrayList<String> res = new ArrayList<>();
        for (String str : pathParts) {
            if(!str.isEmpty()) res.add(str);
        }
        return res;
    }

    private String urlFor(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        try {
            URL url = new URL("https://" + this.liveDomain + path);
            return url.toString();
        }
        catch (Exception e) {
            // A path that cannot form a valid URL gives null, as an empty one does.
            return null;
        }
    }

    /**
     * Returns the SHA-1 of the input's bytes, in the platform default charset, as 40 lowercase hex
     * digits. It returns "" for null input or when the algorithm is unavailable.
     */
    private static String hashInputSHA1(String rawInput) {
        String result = "";
        MessageDigest md;

        try {
            if (rawInput != null){
                md = MessageDigest.getInstance("SHA1");
                byte[] digest = md.digest(rawInput.getBytes());

                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digest) {
                    // Masking with 0xff turns negative bytes into 0 to 255 before converting to
                    // hex.
                    String toAppend = Integer.toHexString(digestByte & 0xff);
                    // Pads single digits so every byte gives exactly two characters. For example,
                    // 0x0a gives "0a", not "a".
                    if (toAppend.length() == 1) toAppend = "0" + toAppend;
                    sb.append(toAppend);
                }

                result = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            result = "";
        }
        return result;
    }

    /**
     * Shifts every entry one place toward the end and drops the last. For example, [A, B, C] with
     * N becomes [N, A, B]. Iterating from the end keeps each entry from being overwritten before
     * it moves.
     */
    private static void pushScreen(Screen[] screens, Screen newScreen) {
        for (int i = screens.length - 2; i >= 0; i--) {
            screens[i + 1] = screens[i];
        }
        screens[0] = newScreen;

    }
}
