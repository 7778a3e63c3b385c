package com.altero.pugpigaudio.service;

import android.graphics.Bitmap;

/**
 * What the player's notifications show, supplied by the host app.
 */
public interface ServiceNotificationDelegate {
    String getAudioPlayerChannelName();
    String getDownloaderChannelName();
    int getSmallIcon();
    Bitmap getFallbackImage();
}
