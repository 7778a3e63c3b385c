package com.altero.pugpigbolt.android;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.URL;

/**
 * Hands the app's own files to other apps through its FileProvider.
 */
public class Share {
    private final Context context;

    public Share(Context context) {
        this.context = context;
    }

    public Uri externalUriForURL(URL url) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(url.getPath()));
    }
}
