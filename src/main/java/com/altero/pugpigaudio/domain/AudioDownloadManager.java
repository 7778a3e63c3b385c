package com.altero.pugpigaudio.domain;

import java.io.File;

/**
 * Keeps audio downloaded for offline listening in the app's files.
 */
public class AudioDownloadManager {
    private static File downloadsDir;

    public static void initialise() {
        downloadsDir = new File(PugpigAudioPlayer.getContext().getFilesDir(), "audio");
        if (!downloadsDir.isDirectory() && !downloadsDir.mkdirs()) {
            PugpigAudioPlayer.getLogListener().logE("Cannot create " + downloadsDir);
        }
    }
}
