/*
 * Shows a bottom sheet of actions for a list of audio items: play now, play next, add to queue and
 * open the queue, plus a header, a URL button and a share button when there is exactly one item.
 * The list travels in the fragment's arguments, so the framework can rebuild the sheet through the
 * no-argument constructor. `onCreateView` reads the list, looks up each view by resource name, and
 * hands the sheet to the UI event listener before wiring the buttons. Each queue button passes the
 * items to `AudioPlayerService.addTracks`, runs a protected hook that records analytics, then
 * dismisses the sheet; `onStart` opens the sheet fully expanded.
 */
package com.altero.pugpigaudio.ui.actions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigaudio.util.ResourceUtil;
import com.altero.pugpigaudio.util.TimeUtil;
import com.altero.pugpigaudio.util.UriUtil;
import com.altero.pugpigaudio.util.ViewUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioActionsBottomSheet extends BottomSheetDialogFragment implements AudioActions {

    private static final String AUDIO_ITEMS = "audioItems";

    /**
     * Filled in `onCreateView`, so it stays null until the view has been created; `onAudioAdded`
     * depends on this.
     */
    protected ArrayList<AudioItem> audioItems;
    private View rootView;
    private View headerContainer;
    private TextView headerTitle;
    private TextView headerSubtitle;
    private ImageView headerIcon;
    private TextView headerDuration;
    private MaterialButton playNowButton;
    private MaterialButton playNextButton;
    private MaterialButton addToQueueButton;
    private MaterialButton urlButton;
    private MaterialButton shareButton;
    private MaterialButton goToQueueButton;

    /**
     * Used by the framework to restore the sheet; the items come back from its arguments.
     */
    public AudioActionsBottomSheet() {
        super();
    }

    /**
     * The list is put into the arguments bundle rather than a field, so it survives the fragment
     * being re-created through the no-argument constructor.
     */
    public AudioActionsBottomSheet(ArrayList<AudioItem> audioItems) {
        super();
        Bundle arguments = new Bundle();
        arguments.putSerializable(AUDIO_ITEMS, audioItems);
        setArguments(arguments);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reread on every view creation. `requireArguments()` throws IllegalStateException if the
        // sheet was built with the no-argument constructor and never given arguments.
        audioItems = (ArrayList<AudioItem>) requireArguments().getSerializable(AUDIO_ITEMS);
        View view = inflater.inflate(ResourceUtil.getLayoutId("view_audio_actions_bottom_sheet"), container, false);
        // The inflated view is not attached yet (`attachToRoot` is false), so `getRootView()`
        // returns the view itself. `getContentView()` therefore exposes the inflated layout.
        rootView = view.getRootView();

        headerContainer = view.findViewById(ResourceUtil.getId("header_container"));
        headerTitle = view.findViewById(ResourceUtil.getId("header_title"));
        headerSubtitle = view.findViewById(ResourceUtil.getId("header_subtitle"));
        headerIcon = view.findViewById(ResourceUtil.getId("header_icon"));
        headerDuration = view.findViewById(ResourceUtil.getId("header_duration"));

        playNowButton = view.findViewById(ResourceUtil.getId("play_now"));
        playNextButton = view.findViewById(ResourceUtil.getId("play_next"));
        addToQueueButton = view.findViewById(ResourceUtil.getId("add_to_queue"));
        urlButton = view.findViewById(ResourceUtil.getId("user_url"));
        shareButton = view.findViewById(ResourceUtil.getId("share"));
        goToQueueButton = view.findViewById(ResourceUtil.getId("go_to_queue"));

        // Runs after every view is found but before visibility and click listeners are set, so the
        // code below can override what the listener changes on the header, the URL and share
        // buttons, or the click handlers.
        PugpigAudioPlayer.getUIEventListener().onActionsBottomSheetCreated(this);

        // The header appears only for exactly one item; with zero or several items it keeps the
        // layout's own visibility, and the buttons still act on the whole list.
        boolean displayHeader = audioItems.size() == 1;
        if (displayHeader) {
            AudioItem audioItem = audioItems.get(0);
            headerContainer.setVisibility(View.VISIBLE);
            headerTitle.setText(audioItem.getTitle());
            headerSubtitle.setText(audioItem.getSubtitle());
            // The item's duration is passed as seconds to the readable-time formatter.
            headerDuration.setText(TimeUtil.getReadableAbbreviatedTime(audioItem.getDuration(), TimeUnit.SECONDS));

            String userDefineUrl = audioItem.getUserDefineUrl();
            // A null or empty URL leaves both the URL and share buttons at the layout's own
            // visibility; share additionally requires `UriUtil.isShareable`.
            if (!TextUtils.isEmpty(userDefineUrl)) {
                urlButton.setVisibility(View.VISIBLE);
                urlButton.setOnClickListener(btn -> {
                    PugpigAudioPlayer.getUIEventListener().handleUrl(getContext(), userDefineUrl);
                    dismiss();
                });

                if (UriUtil.isShareable(userDefineUrl)) {
                    shareButton.setVisibility(View.VISIBLE);
                    shareButton.setOnClickListener(btn -> {
                        ViewUtils.shareAudio(getContext(), audioItem);
                        dismiss();
                    });
                }
            }
        }

        FragmentActivity activity = getActivity();
        // The activity is read once, when the view is created; if it is null, the three queue
        // buttons get no click listeners at all.
        if (activity != null) {
            playNowButton.setOnClickListener(btn -> {
                // The two flags differ per button: (true, true) here, (true, false) for play next
                // and (false, false) for add to queue. Each handler queues the items first, then
                // runs its hook, then dismisses.
                AudioPlayerService.addTracks(activity, audioItems, true, true);
                onPlayNow();
                dismiss();
            });

            playNextButton.setOnClickListener(btn -> {
                AudioPlayerService.addTracks(activity, audioItems, true, false);
                onPlayNext();
                dismiss();
            });

            addToQueueButton.setOnClickListener(btn -> {
                AudioPlayerService.addTracks(activity, audioItems, false,false);
                onAddToQueue();
                dismiss();
            });
        }

        // Wired whatever the activity check gave, so this button works even when the queue buttons
        // do not.
        goToQueueButton.setOnClickListener(btn -> {
            PugpigAudioPlayer.getUIEventListener().onOpenAudioPlayer(getContext());
            dismiss();
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        ViewGroup view = (ViewGroup) getView();
        if (view != null) {
            View parent = (View) view.getParent();
            // The parent is the dialog's sheet container. `BottomSheetBehavior.from` throws
            // IllegalArgumentException if that view's layout params carry no bottom sheet
            // behavior.
            BottomSheetBehavior<View> behaviour = BottomSheetBehavior.from(parent);
            // Forces the full height instead of the collapsed peek height the sheet would
            // otherwise open at.
            behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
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
     * Sends one add-to-queue event per item, in list order, so a list of three items gives three
     * events. `audioItems` must already be set by `onCreateView`.
     */
    public void onAudioAdded() {
        for (AudioItem audioItem : audioItems) {
            PugpigAudioPlayer.getAnalyticsManager().trackAudioAddToQueue(audioItem);
        }
    }

    /**
     * Null until `onCreateView` has run.
     */
    @Override
    public View getContentView() {
        return rootView;
    }

    public View getHeaderContainer() {
        return headerContainer;
    }

    public TextView getHeaderTitle() {
        return headerTitle;
    }

    public TextView getHeaderSubtitle() {
        return headerSubtitle;
    }

    /**
     * This class never sets an image on the icon; it is only exposed, e.g. for the UI listener to
     * fill.
     */
    public ImageView getHeaderIcon() {
        return headerIcon;
    }

    public TextView getHeaderDuration() {
        return headerDuration;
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

    public MaterialButton getUrlButton() {
        return urlButton;
    }

    @Override
    public MaterialButton getGoToQueueButton() {
        return goToQueueButton;
    }

    public MaterialButton getShareButton() {
        return shareButton;
    }
}
