/*
 * Bottom-sheet form of the article actions menu over a list of audio items. Once the base class
 * has built the sheet's view, the sheet hands itself to the player's UI event listener. Each of
 * its three action hooks reports every item to the analytics manager as added to the queue.
 */
package com.altero.pugpigaudio.ui.actions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;

import java.util.ArrayList;

/**
 * Implementation of AudioActionsBottomSheet for the Article Actions popup.
 *
 *    --------------------
 *    | Play Now         |
 *    | Play Next        |
 *    | Add To Queue     |
 *    --------------------
 */
public class ArticleActionsBottomSheet extends AudioActionsBottomSheet {

    /**********************************************************
     * Constructors
     **********************************************************/

    /**
     * Used by the framework to restore the sheet; the items come back from its arguments.
     */
    public ArticleActionsBottomSheet()
    {
        super();
    }

    /**
     * Hands the chosen items to the base class; onAudioAdded later walks the inherited audioItems
     * list.
     */
    public ArticleActionsBottomSheet(ArrayList<AudioItem> audioItems)
    {
        super(audioItems);
    }


    /**********************************************************
     * Lifecycle
     **********************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base view is built before the listener is told, so the listener gets a sheet whose
        // content already exists.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        PugpigAudioPlayer.getUIEventListener().onArticleActionsPopupCreated(this);

        return view;
    }


    /**********************************************************
     * Events
     **********************************************************/

    @Override
    protected void onPlayNow()
    {
        // Play Now, Play Next and Add To Queue all log the same add-to-queue event.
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
     * Makes one tracking call per item, in list order, so an empty list logs nothing and a
     * repeated item is logged each time.
     */
    public void onAudioAdded()
    {
        for(AudioItem audioItem : audioItems) {
            PugpigAudioPlayer.getAnalyticsManager().trackAudioAddToQueue(audioItem);
        }
    }
}
