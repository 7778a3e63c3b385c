/*
 * Popup-window form of the article actions menu, built from an activity and a list of audio items.
 * It announces itself to the player's UI event listener when constructed. Each of its three
 * actions logs every item as added to the queue.
 */
package com.altero.pugpigaudio.ui.actions;

import android.app.Activity;

import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;

import java.util.ArrayList;

/**
 * Implementation of AudioActionsPopupWindow for the Article Actions popup.
 *
 *    --------------------
 *    | Play Now         |
 *    | Play Next        |
 *    | Add To Queue     |
 *    --------------------
 */
public class ArticleActionsWindow extends AudioActionsPopupWindow {

    /**********************************************************
     * Constructors
     **********************************************************/

    public ArticleActionsWindow(Activity activity, ArrayList<AudioItem> audioItems)
    {
        super(activity, audioItems);
        // Runs after super, so the listener receives a fully constructed window.
        PugpigAudioPlayer.getUIEventListener().onArticleActionsPopupCreated(this);
    }


    /**********************************************************
     * Events
     **********************************************************/

    @Override
    protected void onPlayNow()
    {
        onAudioAdded();
    }

    @Override
    protected void onPlayNext()
    {
        onAudioAdded();
    }

    @Override
    protected void onAddToQueue()
    {
        onAudioAdded();
    }


    /**
     * Tracks each item once, in order; an empty list logs nothing.
     */
    public void onAudioAdded()
    {
        for(AudioItem audioItem : audioItems) {
            PugpigAudioPlayer.getAnalyticsManager().trackAudioAddToQueue(audioItem);
        }
    }
}
