package com.altero.pugpigaudio.ui.actions;

import android.view.View;

import com.google.android.material.button.MaterialButton;

/**
 * The views every audio actions screen has, for the host app to style.
 */
public interface AudioActions {
    View getContentView();
    MaterialButton getPlayNowButton();
    MaterialButton getPlayNextButton();
    MaterialButton getAddToQueueButton();
    MaterialButton getGoToQueueButton();
}
