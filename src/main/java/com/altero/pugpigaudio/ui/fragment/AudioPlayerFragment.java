package com.altero.pugpigaudio.ui.fragment;

/**
 * The full audio player screen, handed to the UI hooks when created.
 */
public class AudioPlayerFragment {
    /** Words of a confirmation dialog the host app may supply. */
    public static class AlertDialogText {
    }
}
