/*
 * Wires the app together once per process: Application.onCreate calls setUp, which assigns the
 * settings store, builds each part, connects the audio player, and registers broadcast and
 * activity listeners. Parts built later take earlier ones, so the order matters. State lives in
 * static fields that the getters expose; they hold null, and ready false, until setUp has run.
 * ready turns true on the first SecurityChecked broadcast. A foreground broadcast goes out each
 * time the count of started activities rises from zero.
 */
package com.altero.pugpigbolt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigaudio.domain.AudioFloaterManager;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.Device;
import com.altero.pugpigbolt.android.Share;
import com.altero.pugpigbolt.app.BuildConfig;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.io.Log;
import com.altero.pugpigbolt.net.Downloader;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;
import com.altero.pugpigbolt.net.auth.Auth;
import com.altero.pugpigbolt.net.security.Security;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.io.File;
import java.util.HashMap;

/**
 * The app's parts, built when the process starts (App.Application, the manifest's application) and
 * reached through the static getters. The app is ready once the Play services security check has
 * ended (AppBroadcastReceiver.Action.AppReady).
 */
public class App {
    private static final String ADMIN_MODE_CODE = "AdminModeCode";
    /**
     * 512 * 1024 = 524288, passed to the Log constructor.
     */
    private static final int MAX_LOG_LENGTH = 512 * 1024;

    private static Application instance;
    private static Log log;
    private static BoltConfig config;
    private static BoltTheme theme;
    private static Device device;
    private static Security security;
    private static Share share;
    private static Downloader downloader;
    private static AnalyticsDispatcher analytics;
    private static Auth auth;
    private static boolean ready;

    /**
     * The application: a static getTheme() cannot sit on a Context, so App holds the parts beside it.
     */
    public static class Application extends android.app.Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // Application.onCreate runs before any activity is created, so the static parts exist
            // by the time screens read them.
            setUp(this);
        }
    }

    /**
     * Counts activities between onStart and onStop; a rise from 0 to 1 marks the app coming to the
     * foreground.
     */
    private static int startedActivities;

    private static void setUp(Application app) {
        instance = app;
        startedActivities = 0;
        ready = false;
        // Must come before anything that constructs a UserDefaults, because its editor is taken
        // from this field when an instance is created.
        UserDefaults.settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        config = BoltConfig.load(app);
        theme = BoltTheme.load(app);
        device = new Device(app);
        share = new Share(app);
        security = new Security(app);
        log = new Log(app, "bolt", MAX_LOG_LENGTH, BuildConfig.DEBUG);
        // Takes the Security built above, so that line must run first.
        downloader = new Downloader(new File(app.getCacheDir(), "downloader"), WebViewHelper.getUserAgent(), security);
        analytics = new AnalyticsDispatcher(config);
        auth = new Auth(config);
        // The audio player gets a lambda that returns the application, so it reads instance each
        // time it needs a context.
        PugpigAudioPlayer.setUp(() -> instance, getAppId(), PugpigAudioPlayer.getServiceNotificationDelegate());
        app.registerActivityLifecycleCallbacks(new AudioFloaterManager());

        HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> actions = new HashMap<>();
        actions.put(AppBroadcastReceiver.Action.SecurityChecked, args -> {
            // The guard sends AppReady only for the first SecurityChecked broadcast; later ones in
            // the same process change nothing.
            if (!ready) {
                // Set before the broadcast goes out, so receivers of AppReady already see
                // isReady() return true.
                ready = true;
                log.i("App ready");
                AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(app), AppBroadcastReceiver.Action.AppReady, null);
            }
        });
        AppBroadcastReceiver.register(app, actions);

        app.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) {
                // The post-increment compares the old count, so only the activity that takes it
                // from 0 to 1 sends the broadcast: 0 to 1 sends, 1 to 2 does not.
                if (startedActivities++ == 0) {
                    AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(app), AppBroadcastReceiver.Action.ApplicationForegrounded, null);
                }
            }
            // Only decrements; no broadcast is sent when the count falls back to 0.
            @Override public void onActivityStopped(Activity activity) { startedActivities--; }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static Context getContext() { return instance; }
    public static Log getLog() { return log; }
    public static BoltConfig getConfig() { return config; }
    public static BoltTheme getTheme() { return theme; }
    public static Device getDevice() { return device; }
    public static Security getSecurity() { return security; }
    public static Share getShare() { return share; }
    public static Downloader getDownloader() { return downloader; }
    public static AnalyticsDispatcher getAnalytics() { return analytics; }
    public static Auth getAuth() { return auth; }

    /** True once the security check has ended and the AppReady broadcast went out. */
    public static boolean isReady() { return ready; }

    public static String getAppId() { return BuildConfig.APPLICATION_ID; }

    /**
     * Reads the stored preference directly, so it gives null until something stores the code.
     */
    public static String getAdminModeCode() { return UserDefaults.settings.getString(ADMIN_MODE_CODE, null); }

    public static String getBoltTimelineOrStorefrontVersion() { return BoltBundle.activeBundle.version; }

    /**
     * Opens a link with whatever handles it.
     */
    public static void handleDeepLink(Context context, Uri uri, boolean fromExternalSource) {
        log.i("Opening link %s", uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A context that is not an activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK here.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            log.w("No app opens %s", uri);
        }
    }

    public static void trackNonFatalException(Exception e) {
        android.util.Log.e("PugpigBolt", "Non-fatal exception", e);
        // log is assigned partway through setUp, so before that point only the Android log line
        // above is written.
        if (log != null) log.w("Non-fatal exception: %s", e.getMessage());
    }
}
