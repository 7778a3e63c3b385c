/*
 * Loads bitmaps through an optional LruCache keyed by url, falling back on the UI event listener's
 * retrieveBitmapFromUri. It binds the results to ImageViews, using each view's tag as a guard
 * against repeated and stale loads.
 */
package com.altero.pugpigaudio.util;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.Size;
import android.widget.ImageView;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;

public class BitmapUtils {
    public static void retrieveBitmap(String url, Size size, LruCache<String, Bitmap> cache, RunnableWith<Bitmap> with) {
        // A null cache turns off both the lookup here and the store below.
        Bitmap bitmap = cache != null ? cache.get(url) : null;

        if (bitmap != null) {
            with.run(bitmap);
        }
        else {
            PugpigAudioPlayer.getUIEventListener().retrieveBitmapFromUri(url, size, retrieved -> {
                // Failed loads (null) are not cached, so a later call for the same url fetches
                // again.
                if (cache != null && retrieved != null) {
                    cache.put(url, retrieved);
                }

                with.run(retrieved);
            });
        }
    }

    public static void applyBitmapToImageView(String url, ImageView view, LruCache<String, Bitmap> cache, RunnableWith<Boolean> with) {
        // A matching tag means this url is already loading or shown in this view, so the call
        // returns without running the callback.
        if (url.equals(view.getTag())) return;

        view.setTag(url);
        Runnable runnable = () -> retrieveBitmap(url, new Size(view.getWidth(), view.getHeight()), cache, bitmap -> {
            // If the view was re-tagged with another url during the fetch, this result is dropped
            // and the callback is not run.
            if (url.equals(view.getTag())) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    // Untagged, so the next call for this url tries again.
                    view.setTag(null);
                }

                if (with != null) {
                    with.run(bitmap != null);
                }
            }
        });

        // Before layout, getWidth and getHeight are 0, so the runnable is posted and reads the
        // size later instead of passing a 0 by 0 Size.
        if (!view.isLaidOut()) {
            view.post(runnable);
        }
        else {
            runnable.run();
        }
    }
}
