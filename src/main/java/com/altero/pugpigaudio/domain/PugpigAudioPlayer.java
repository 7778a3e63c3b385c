/*
 * Holds the audio player's process-wide static setup: an application context supplier,
 * preferences, an application id and four replaceable callback objects (analytics, UI events,
 * logging and service notifications). `setUp` must run before anything that reads the context or
 * preferences, because `getContext()`, `getApplicationName()` and `getPreferences()` depend on
 * fields only it assigns. Each callback slot starts with a built-in default, so callers can use a
 * getter before a setter has run, and any setter swaps the object out for every later caller. The
 * defaults do nothing or return null, except the UI listener's floater view, which builds a round
 * labelled view.
 */
package com.altero.pugpigaudio.domain;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.analytics.AudioEventLogListener;
import com.altero.pugpigaudio.analytics.AudioPlayerAnalytics;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.service.ServiceNotificationDelegate;
import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.ui.actions.AudioActions;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;
import com.altero.pugpigaudio.ui.actions.AudioActionsPopupWindow;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;
import com.altero.pugpigaudio.ui.adapter.AudioViewHolder;
import com.altero.pugpigaudio.ui.adapter.HistoryHeaderViewHolder;
import com.altero.pugpigaudio.ui.adapter.QueueHeaderViewHolder;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;
import com.altero.pugpigaudio.util.AudioPreferences;
import com.altero.pugpigaudio.util.ResourceUtil;
import com.altero.pugpigaudio.util.RunnableWith;

public class PugpigAudioPlayer {

    public interface ContextDelegate {
        Context getContext();
    }

    /**
     * Only `setUp` assigns this, so `getContext()` and `getApplicationName()` fail with a
     * NullPointerException if called first.
     */
    private static ContextDelegate applicationContextDelegate;
    private static AudioPreferences audioPreferences;
    public static String applicationId = "";

    public static void setUp(ContextDelegate context, String applicationId, ServiceNotificationDelegate delegate) {
        PugpigAudioPlayer.applicationContextDelegate = context;
        PugpigAudioPlayer.applicationId = applicationId;
        PugpigAudioPlayer.serviceNotificationDelegate = delegate;
        // The context delegate is stored in the statement above this one, because `getContext()`
        // reads it while the preferences are being built; swapping the two would dereference a
        // null delegate.
        PugpigAudioPlayer.audioPreferences = new AudioPreferences(getContext());

        AudioPlayerCache.initialise();
        AudioDownloadManager.initialise();
    }

    public static Context getContext() {
        return applicationContextDelegate.getContext();
    }

    public static String getApplicationName() {
        Context context = applicationContextDelegate.getContext();
        if (context == null) return null;

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A `labelRes` of 0 means the label is not a string resource, so the raw
        // `nonLocalizedLabel` is used. Otherwise the resource is resolved, which gives the label
        // in the current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static void populateViewWithMiniPlayer(@IdRes int viewId, FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        MiniAudioPlayerFragment miniAudioPlayerFragment = new MiniAudioPlayerFragment();
        // `replace` removes whatever fragments sit in that container, so calling this twice leaves
        // a single mini player.
        fragmentTransaction.replace(viewId, miniAudioPlayerFragment);
        // Unlike `commit()`, this does not throw if the activity's state is already saved, but the
        // change may then be lost when that state is restored. The transaction runs later on the
        // main thread, not before this method returns.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public static AudioPreferences getPreferences() {
        return audioPreferences;
    }

    // Analytics

    private static AudioPlayerAnalytics analyticsManager = new AudioPlayerAnalytics() {
        @Override
        public void trackAudioPlayerAppear(Activity activity) {}

        @Override
        public void trackAudioStartedPlaying(AudioItem audio, long playbackPosition, long duration) {}

        @Override
        public void trackAudioPlay(AudioItem audio, long playbackPosition, long duration) {}

        @Override
        public void trackAudioPause(AudioItem audio, long playbackPosition, long duration) {}

        @Override
        public void trackAudioSkipPrevious(AudioItem audio, long playbackPosition, long duration) {}

        @Override
        public void trackAudioSkipNext(AudioItem audio, long playbackPosition, long duration) {}

        @Override
        public void trackAudioTrackComplete(AudioItem audio, long duration) {}

        @Override
        public void trackAudioOfflineToggle(boolean isOn) {}

        @Override
        public void trackAudioAddToQueue(AudioItem audio) {}

        @Override
        public void trackAudioClear() {}
    };

    /**
     * Returns either the silent default or the most recent object passed to `setAnalyticsManager`;
     * callers such as the bottom sheet call it without a null check.
     */
    public static AudioPlayerAnalytics getAnalyticsManager() {
        return analyticsManager;
    }

    public static void setAnalyticsManager(AudioPlayerAnalytics analyticsManager) {
        PugpigAudioPlayer.analyticsManager = analyticsManager;
    }

    // UI Events Listener

    private static UIEventListener uiEventListener = new UIEventListener() {
        @Override
        public void onAudioPlayerCreated(AudioPlayerFragment audioPlayerFragment) {}

        @Override
        public void onHistoryAudioCreated(AudioViewHolder audioViewHolder) {}

        @Override
        public void onQueuedAudioCreated(AudioViewHolder audioViewHolder) {}

        @Override
        public void onHistoryHeaderCreated(HistoryHeaderViewHolder headerViewHolder) {}

        @Override
        public void onQueueHeaderCreated(QueueHeaderViewHolder headerViewHolder) {}

        @Override
        public void onEmptyQueueCreated(AudioItemAdapter.EmptyQueueHolder emptyQueueHolder) {}

        @Override
        public void onMiniAudioPlayerCreated(MiniAudioPlayerFragment miniAudioPlayerFragment) {}

        @Override
        public void onOpenAudioPlayer(Context context) {}

        @Override
        public Drawable getFallbackAudioViewHolderImage() { return null; }

        @Override
        public Drawable getFallbackNowPlayingImage() { return null; }

        @Override
        public Drawable getFallbackNowPlayingMiniImage() { return null; }

        // Calls back at once, on the calling thread, with a null bitmap, so a caller always gets
        // an answer and must handle a missing image.
        @Override
        public void retrieveBitmapFromUri(String url, Size size, RunnableWith<Bitmap> callback) { callback.run(null); }

        @Override
        public void onActionsPopupCreated(AudioActionsPopupWindow audioActionsPopupWindow) {}

        @Override
        public void onActionsBottomSheetCreated(AudioActionsBottomSheet audioActionsBottomSheet) {}

        @Override
        public void onArticleActionsPopupCreated(AudioActions articleActions) {}

        @Override
        public void handleUrl(Context activity, String url) {}

        @Override
        public void onPlaybackRateUpdated(MaterialButton button, float rate) {}

        @Override
        public AudioPlayerFragment.AlertDialogText getTrackSelectedAlertDialogText() { return null; }

        @Override
        public AudioPlayerFragment.AlertDialogText getClearAllAlertDialogText() { return null; }

        @Override
        public PendingIntent getAudioNotificationPendingIntent() { return null; }

        @Override
        public String getQueuedHeaderSubtitle(int numberItems, String duration) {
            return null;
        }

        // A plain round control with a word on it.
        @Override
        public View getAudioFloater(Activity activity) {
            TextView floater = new TextView(activity);
            floater.setText(ResourceUtil.getStringId("audio_floater"));
            floater.setTextColor(Color.WHITE);
            floater.setGravity(Gravity.CENTER);
            // Converts 64 density-independent pixels to physical pixels, e.g. a density of 2.75
            // gives round(176.0) = 176 px. The same value is used for both minimum sizes.
            int size = Math.round(64 * activity.getResources().getDisplayMetrics().density);
            floater.setMinWidth(size);
            floater.setMinHeight(size);
            GradientDrawable background = new GradientDrawable();
            // With equal minimum width and height the oval draws as a circle; text wider than the
            // minimum stretches it into an ellipse.
            background.setShape(GradientDrawable.OVAL);
            background.setColor(0xFF0D47A1);
            floater.setBackground(background);
            return floater;
        }
    };

    public static UIEventListener getUIEventListener() {
        return uiEventListener;
    }

    public static void setUIEventListener(UIEventListener uiEventListener) {
        PugpigAudioPlayer.uiEventListener = uiEventListener;
    }

    // Log Listener

    private static AudioEventLogListener logListener = new AudioEventLogListener() {
        @Override
        public void logD(String message) {}

        @Override
        public void logE(String message) {}
    };

    /**
     * Returns the default, which discards every message, until `setLogListener` supplies another.
     */
    public static AudioEventLogListener getLogListener() {
        return logListener;
    }

    public static void setLogListener(AudioEventLogListener logListener) {
        PugpigAudioPlayer.logListener = logListener;
    }

    // Service Notifications

    private static ServiceNotificationDelegate serviceNotificationDelegate = new ServiceNotificationDelegate() {
        // The default, which the app keeps: empty channel names and a zero icon id.
        @Override
        public String getAudioPlayerChannelName() { return ""; }

        @Override
        public String getDownloaderChannelName() { return ""; }

        @Override
        public int getSmallIcon() { return 0; }

        @Override
        public Bitmap getFallbackImage() { return null; }
    };

    /**
     * Returns the default declared above until `setUp` runs; after that, it returns whatever
     * delegate `setUp` received.
     */
    public static ServiceNotificationDelegate getServiceNotificationDelegate() {
        return serviceNotificationDelegate;
    }
}
