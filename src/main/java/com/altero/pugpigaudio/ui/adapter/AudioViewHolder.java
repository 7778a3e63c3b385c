package com.altero.pugpigaudio.ui.adapter;

/**
 * A row of the audio player's lists, handed to the UI hooks when created.
 */
public class AudioViewHolder {
}
