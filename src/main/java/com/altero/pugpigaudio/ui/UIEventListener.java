/*
 * Hands the look and navigation of the player's screens to the host app. Each on...Created hook
 * receives a newly built fragment, row, header or popup so the host can style it. The getters
 * supply fallback images, dialog text, the notification intent and header wording. handleUrl and
 * onOpenAudioPlayer pass navigation back to the app. The library reaches the implementation
 * through PugpigAudioPlayer.getUIEventListener(), as MiniAudioPlayerFragment does.
 */
package com.altero.pugpigaudio.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.ui.actions.AudioActions;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;
import com.altero.pugpigaudio.ui.actions.AudioActionsPopupWindow;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;
import com.altero.pugpigaudio.ui.adapter.AudioViewHolder;
import com.altero.pugpigaudio.ui.adapter.HistoryHeaderViewHolder;
import com.altero.pugpigaudio.ui.adapter.QueueHeaderViewHolder;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;
import com.altero.pugpigaudio.util.RunnableWith;

/**
 * The host app's hooks into the player's screens: it styles them, supplies images and text, and
 * handles navigation.
 */
public interface UIEventListener {
    void onAudioPlayerCreated(AudioPlayerFragment audioPlayerFragment);
    void onHistoryAudioCreated(AudioViewHolder audioViewHolder);
    void onQueuedAudioCreated(AudioViewHolder audioViewHolder);
    void onHistoryHeaderCreated(HistoryHeaderViewHolder headerViewHolder);
    void onQueueHeaderCreated(QueueHeaderViewHolder headerViewHolder);
    void onEmptyQueueCreated(AudioItemAdapter.EmptyQueueHolder emptyQueueHolder);
    /**
     * Called at the end of onCreateView, after the fragment's views and click listener are set up
     * and its first refresh has run.
     */
    void onMiniAudioPlayerCreated(MiniAudioPlayerFragment miniAudioPlayerFragment);
    void onOpenAudioPlayer(Context context);
    Drawable getFallbackAudioViewHolderImage();
    Drawable getFallbackNowPlayingImage();
    Drawable getFallbackNowPlayingMiniImage();
    /**
     * The image comes back through the callback rather than a return value, so the host can load
     * it asynchronously.
     */
    void retrieveBitmapFromUri(String url, Size size, RunnableWith<Bitmap> callback);
    void onActionsPopupCreated(AudioActionsPopupWindow audioActionsPopupWindow);
    void onActionsBottomSheetCreated(AudioActionsBottomSheet audioActionsBottomSheet);
    void onArticleActionsPopupCreated(AudioActions articleActions);
    void handleUrl(Context activity, String url);
    /**
     * Gives the host the button that changed the rate, so it can show the new value there.
     */
    void onPlaybackRateUpdated(MaterialButton button, float rate);
    AudioPlayerFragment.AlertDialogText getTrackSelectedAlertDialogText();
    AudioPlayerFragment.AlertDialogText getClearAllAlertDialogText();
    PendingIntent getAudioNotificationPendingIntent();
    /**
     * The duration arrives already formatted as text, so the host only arranges the words around
     * it and the count.
     */
    String getQueuedHeaderSubtitle(int numberItems, String duration);
    /** The floating control added to each activity while audio is queued. */
    View getAudioFloater(Activity activity);
}
