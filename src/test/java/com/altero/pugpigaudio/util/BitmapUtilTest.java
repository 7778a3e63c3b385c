/*
 * Checks two image helpers under Robolectric: encoding a bitmap to a string and back, and fetching
 * bitmaps for a cache or an ImageView. The second test replaces the player's UI listener with a
 * dynamic proxy that records each requested URL and parks its callback in a map, so the test
 * decides when each image arrives and which bitmap it carries. Each step then runs in a fixed
 * order (request, answer the parked callback, assert), so cache fills and late answers can be seen
 * one at a time.
 */
package com.altero.pugpigaudio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.LruCache;
import android.util.Size;
import android.widget.ImageView;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.ui.UIEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {
    @Test
    public void bitmapRoundTripsThroughBase64() {
        // A 4×3 bitmap filled red; only its size is checked after decoding.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Bitmap back = BitmapUtil.getBitmapFromString(BitmapUtil.getStringFromBitmap(bitmap));
        assertEquals(4, back.getWidth());
        assertEquals(3, back.getHeight());
        // Null input in either direction, and an empty string, give null rather than an exception.
        assertNull(BitmapUtil.getStringFromBitmap(null));
        assertNull(BitmapUtil.getBitmapFromString(null));
        assertNull(BitmapUtil.getBitmapFromString(""));
    }

    /** The image hook answers later, when the test says so, with the bitmap it is given per URL. */
    private final Map<String, RunnableWith<Bitmap>> pending = new HashMap<>();
    /**
     * Every URL the hook was asked for, in call order and with repeats, so a cache hit shows up as
     * a missing entry.
     */
    private final List<String> asked = new ArrayList<>();

    /**
     * The current listener is captured first so that every method other than retrieveBitmapFromUri
     * is forwarded to it unchanged.
     */
    private void hookImages() {
        UIEventListener ui = PugpigAudioPlayer.getUIEventListener();
        PugpigAudioPlayer.setUIEventListener((UIEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {UIEventListener.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("retrieveBitmapFromUri")) return method.invoke(ui, args);
                    asked.add((String) args[0]);
                    // Argument 0 is the URL and argument 2 is the callback; the proxy returns null
                    // at once and answers later through the parked callback.
                    @SuppressWarnings("unchecked") RunnableWith<Bitmap> callback = (RunnableWith<Bitmap>) args[2];
                    pending.put((String) args[0], callback);
                    return null;
                }));
    }

    @Test
    public void bitmapsComeFromTheCacheElseTheHook() {
        hookImages();
        LruCache<String, Bitmap> cache = new LruCache<>(10);
        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        List<Bitmap> results = new ArrayList<>();

        // The first request misses the empty cache and reaches the hook; answering it with null
        // stores nothing, so the cache still holds no "a".
        BitmapUtils.retrieveBitmap("a", new Size(2, 2), cache, results::add);
        pending.remove("a").run(null);
        assertNull(cache.get("a"));
        // Because null was not cached, this second request reaches the hook again; answering with
        // the image stores it under "a".
        BitmapUtils.retrieveBitmap("a", new Size(2, 2), cache, results::add);
        pending.remove("a").run(image);
        assertSame(image, cache.get("a"));
        // The third request is served from the cache: the hook saw "a" only twice, results holds
        // three entries, and the last one is the image.
        BitmapUtils.retrieveBitmap("a", new Size(2, 2), cache, results::add);
        assertEquals(List.of("a", "a"), asked);
        assertEquals(3, results.size());
        assertSame(image, results.get(2));

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The view is given a 10×10 size before images are applied to it.
        view.layout(0, 0, 10, 10);
        List<Boolean> applied = new ArrayList<>();
        // Two requests target the same view; "late" is answered after "b" was requested, so its
        // bitmap is not shown, and the callback list ends up holding a single true from "b".
        BitmapUtils.applyBitmapToImageView("late", view, null, applied::add);
        BitmapUtils.applyBitmapToImageView("b", view, null, applied::add);
        pending.remove("late").run(image);
        assertNull(view.getDrawable());
        pending.remove("b").run(image);
        assertEquals(List.of(true), applied);
        assertNotNull(view.getDrawable());
    }
}
