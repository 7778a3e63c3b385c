/*
 * Robolectric tests of the draggable "Audio" floater the app adds to each activity's window while
 * audio is queued. Each test starts from a new process; the floater is found as a TextView reading
 * "Audio" among the window root's children. Touches are sent straight to the floater, and settle()
 * advances the main looper by half a second so moves and snaps finish before positions are read.
 */
package com.altero.pugpigaudio.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.pugpigaudio.RecordedHooks;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigbolt.TestApp;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioFloaterManagerTest {
    @Before
    public void setUp() throws Exception {
        TestApp.newProcess();
    }

    /** The floater the app's AudioFloaterManager added to the activity's window, if any. */
    private static View floater(TabContainerActivity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        for (int i = 0; i < root.getChildCount(); i++) {
            // Only direct children of the root are searched, so a floater nested deeper would not
            // be found.
            if (root.getChildAt(i) instanceof TextView && "Audio".contentEquals(((TextView) root.getChildAt(i)).getText())) return root.getChildAt(i);
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now, with no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void settle() {
        // Advances the looper's clock as well as running due tasks, so delayed work and animations
        // within 500 ms complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void queuedAudioPutsAFloaterOnEachActivity() {
        TabContainerActivity silent = TestApp.start(TabContainerActivity.class, null).get();
        // With an empty queue the app adds no floater.
        assertNull(floater(silent));

        AudioPlayerCache.addToQueue(List.of(new AudioItem("Track", "", 60, null, "https://audio.example/t.mp3")), false);
        ActivityController<TabContainerActivity> firstController = TestApp.start(TabContainerActivity.class, null);
        TabContainerActivity first = firstController.get();
        settle();
        View floater = floater(first);
        View root = first.getWindow().getDecorView().getRootView();
        assertEquals(View.VISIBLE, floater.getVisibility());
        // It starts against the right edge, x = root width − floater width within 1 px, and in the
        // lower half.
        assertEquals(root.getWidth() - floater.getWidth(), floater.getX(), 1);
        assertTrue(floater.getY() > root.getHeight() / 2f);

        // Dragged towards the top left, it snaps to the left side below the top padding.
        touch(floater, MotionEvent.ACTION_DOWN, floater.getX() + 5, floater.getY() + 5);
        touch(floater, MotionEvent.ACTION_MOVE, 100, 50);
        touch(floater, MotionEvent.ACTION_UP, 100, 50);
        settle();
        // Dropped at x 100 it snaps to the left edge, x 0.
        assertEquals(0, floater.getX(), 1);
        assertTrue(floater.getY() > 0 && floater.getY() < root.getHeight() / 2f);
        float snappedY = floater.getY();

        // Installed after the drag, so only the tap below is recorded.
        RecordedHooks hooks = new RecordedHooks();
        touch(floater, MotionEvent.ACTION_DOWN, 10, snappedY + 10);
        // A 2 px move between down and up counts as a tap, not a drag, and opens the player once.
        touch(floater, MotionEvent.ACTION_UP, 12, snappedY + 10);
        assertEquals(1, hooks.count("onOpenAudioPlayer"));

        // The next activity's floater starts where the last one was.
        firstController.pause();
        TabContainerActivity second = TestApp.start(TabContainerActivity.class, null).get();
        settle();
        assertEquals(0, floater(second).getX(), 1);
    }

    @Test
    public void floaterVisibilityCanBeSetPerActivity() throws Exception {
        AudioPlayerCache.addToQueue(List.of(new AudioItem("Track", "", 60, null, "https://audio.example/t.mp3")), false);
        TabContainerActivity activity = TestApp.start(TabContainerActivity.class, null).get();
        settle();
        AudioFloaterManager manager = new AudioFloaterManager();
        manager.onActivityStarted(activity);
        manager.setFloaterVisibilityForActivity(activity, false);
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        View floater = root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.INVISIBLE, floater.getVisibility());
        manager.setFloaterVisibilityForActivity(activity, true);
        assertEquals(View.VISIBLE, floater.getVisibility());
    }
}
