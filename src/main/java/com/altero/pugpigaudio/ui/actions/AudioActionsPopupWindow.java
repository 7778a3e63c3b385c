/*
 * Shows a popup of four buttons that act on one fixed list of audio items. Play now, play next and
 * add to queue each pass the list to AudioPlayerService.addTracks, differing only in its two
 * boolean flags. Each then calls its own overridable hook and dismisses the popup. The fourth
 * button asks the UI event listener to open the audio player. All three hooks default to
 * onAudioAdded, which sends one add-to-queue analytics event per item, and the getters expose the
 * buttons through AudioActions.
 */
package com.altero.pugpigaudio.ui.actions;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigaudio.util.ResourceUtil;

import java.util.ArrayList;

public class AudioActionsPopupWindow extends PopupWindow implements AudioActions {
    private final MaterialButton playNowButton;
    private final MaterialButton playNextButton;
    private final MaterialButton addToQueueButton;
    private final MaterialButton goToQueueButton;
    protected final ArrayList<AudioItem> audioItems;

    public AudioActionsPopupWindow(Activity activity, ArrayList<AudioItem> audioItems) {
        super(activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId("view_audio_actions_popup"),
                null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View contentView = getContentView();
        // Measuring with UNSPECIFIED in both directions gives the content view its natural size
        // before the popup is shown, so its measured width and height can be read when placing it.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The caller's list is kept by reference, so later changes to it are seen by every button
        // and by onAudioAdded.
        this.audioItems = audioItems;

        playNowButton = contentView.findViewById(ResourceUtil.getId("play_now"));
        playNowButton.setOnClickListener(view -> {
            // Items are queued before the hook runs, so an override of onPlayNow sees them already
            // handed to the service.
            AudioPlayerService.addTracks(activity, audioItems, true, true);
            onPlayNow();
            dismiss();
        });

        playNextButton = contentView.findViewById(ResourceUtil.getId("play_next"));
        playNextButton.setOnClickListener(view -> {
            AudioPlayerService.addTracks(activity, audioItems, true, false);
            onPlayNext();
            dismiss();
        });

        addToQueueButton = contentView.findViewById(ResourceUtil.getId("add_to_queue"));
        addToQueueButton.setOnClickListener(view -> {
            AudioPlayerService.addTracks(activity, audioItems, false, false);
            onAddToQueue();
            dismiss();
        });

        goToQueueButton = contentView.findViewById(ResourceUtil.getId("go_to_queue"));
        goToQueueButton.setOnClickListener(view -> {
            PugpigAudioPlayer.getUIEventListener().onOpenAudioPlayer(activity);
            dismiss();
        });

        // Together with focusable true in the constructor, this makes a touch outside the popup
        // dismiss it.
        setOutsideTouchable(true);
        setElevation(10);
        // The listener is told only after every button is found and wired, so it can restyle or
        // hide them through the getters.
        PugpigAudioPlayer.getUIEventListener().onActionsPopupCreated(this);
    }

    // Each button's hook runs once its items are queued; all three send the add-to-queue events.
    protected void onPlayNow() {
        onAudioAdded();
    }

    protected void onPlayNext() {
        onAudioAdded();
    }

    protected void onAddToQueue() {
        onAudioAdded();
    }

    /**
     * With an empty list, no analytics event is sent.
     */
    public void onAudioAdded() {
        for(AudioItem item : audioItems) {
            PugpigAudioPlayer.getAnalyticsManager().trackAudioAddToQueue(item);
        }
    }

    /**
     * Returns the same view as getContentView, the inflated and measured layout.
     */
    public View getView() {
        return super.getContentView();
    }

    @Override
    public MaterialButton getPlayNowButton() {
        return playNowButton;
    }

    @Override
    public MaterialButton getPlayNextButton() {
        return playNextButton;
    }

    @Override
    public MaterialButton getAddToQueueButton() {
        return addToQueueButton;
    }

    @Override
    public MaterialButton getGoToQueueButton() {
        return goToQueueButton;
    }
}
