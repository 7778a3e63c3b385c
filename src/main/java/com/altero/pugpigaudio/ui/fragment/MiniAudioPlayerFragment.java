/*
 * Builds a small player from a layout and view ids that are looked up by name in the host app. It
 * keeps that player in step with AudioPlayerService through refresh. Refresh runs when the view is
 * created, after each tap, and when the service reports that a track has started.
 */
package com.altero.pugpigaudio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigaudio.util.ResourceUtil;

/**
 * A one-line player: the current track's title and a play/pause button.
 */
public class MiniAudioPlayerFragment extends Fragment {
    private TextView titleView;
    private MaterialButton playPauseButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId("view_mini_audio_player"), container, false);
        titleView = view.findViewById(ResourceUtil.getId("mini_title"));
        playPauseButton = view.findViewById(ResourceUtil.getId("mini_play_pause"));
        playPauseButton.setOnClickListener(button -> {
            AudioPlayerService.togglePlayPause(requireContext());
            // After a pause or resume, isPlaying already shows the new state here. After a fresh
            // start it is still false, so the label stays on play until the service's listener
            // calls refresh again.
            refresh();
        });
        // A track starts playing only once it is prepared, after the tap.
        AudioPlayerService.setPlaybackListener(this::refresh);
        refresh();
        PugpigAudioPlayer.getUIEventListener().onMiniAudioPlayerCreated(this);
        return view;
    }

    /** Shows the current track and whether it plays. */
    public void refresh() {
        AudioItem item = AudioPlayerService.getCurrentItem();
        titleView.setText(item != null ? item.getTitle() : "");
        playPauseButton.setText(ResourceUtil.getStringId(AudioPlayerService.isPlaying() ? "audio_pause" : "audio_play"));
    }
}
