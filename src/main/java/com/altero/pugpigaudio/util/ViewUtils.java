/*
 * Builds a plain-text send intent whose subject is the track title and whose text is the title, a
 * space and the page link, then shows it in a chooser titled with the track title.
 */
package com.altero.pugpigaudio.util;

import android.content.Context;
import android.content.Intent;

import com.altero.pugpigaudio.domain.AudioItem;

public class ViewUtils {
    /** Offers the item's title and link to the apps that share text. */
    public static void shareAudio(Context context, AudioItem audioItem) {
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, audioItem.getTitle())
                .putExtra(Intent.EXTRA_TEXT, audioItem.getTitle() + " " + audioItem.getUserDefineUrl());
        context.startActivity(Intent.createChooser(share, audioItem.getTitle()));
    }
}
