/*
 * Tests TimelineLoadingMaskHelper against a hand-built mask: a FrameLayout, hidden at first, that
 * holds a container with one view drawn by a radial GradientDrawable. The helper gets the mask and
 * white. The tests call startAnimating, pause, resume, stopAnimating and destroy in set orders,
 * move main-looper time forward with advance(), and read the helper's private loadingMaskAnimator
 * by reflection to check whether the animator exists, is paused or is still started.
 */
package com.altero.pugpigbolt.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimelineLoadingMaskHelperTest {
    private FrameLayout mask;
    private GradientDrawable gradient;
    private TimelineLoadingMaskHelper helper;

    @Before
    public void setUp() {
        // Robolectric starts with animations off (scale 0), which ends a repeating animator at once.
        ValueAnimator.setDurationScale(1f);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mask = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        View shimmer = new View(activity);
        gradient = new GradientDrawable();
        gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradient.setColors(new int[] {Color.LTGRAY, Color.WHITE});
        shimmer.setBackground(gradient);
        container.addView(shimmer);
        mask.addView(container);
        // The mask starts GONE so the first test can show that startAnimating is what makes it
        // visible.
        mask.setVisibility(View.GONE);
        activity.setContentView(mask);
        helper = new TimelineLoadingMaskHelper(mask, Color.WHITE);
    }

    private void advance(long ms) {
        // Runs the main looper's tasks and animation frames for the given span of fake time, so
        // delays and fades finish without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ValueAnimator animator() throws Exception {
        // The field is looked up by name, so renaming loadingMaskAnimator in the helper breaks
        // these tests.
        Field field = TimelineLoadingMaskHelper.class.getDeclaredField("loadingMaskAnimator");
        field.setAccessible(true);
        return (ValueAnimator) field.get(helper);
    }

    @Test
    public void maskShowsAnimatesAndFadesAway() throws Exception {
        helper.startAnimating();
        assertEquals(View.VISIBLE, mask.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A consumed ACTION_DOWN shows that the visible mask takes touches instead of passing them
        // to views behind it.
        assertTrue(mask.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        advance(100);
        assertNotNull(animator());

        helper.stopAnimating();
        // A full second of looper time lets the fade-out end, after which the mask is GONE and the
        // helper has dropped its animator.
        advance(1000);
        assertEquals(View.GONE, mask.getVisibility());
        assertNull(animator());
    }

    @Test
    public void pauseBeforeTheAnimatorStartsKeepsItPausedUntilResume() throws Exception {
        helper.startAnimating();
        // pause() comes before any looper time passes, so the animator that appears during
        // advance(100) must already be paused.
        helper.pause();
        advance(100);
        assertTrue(animator().isPaused());
        helper.resume();
        assertFalse(animator().isPaused());

        // The animator is kept in a local because destroy() clears the field, and the test still
        // needs to check that the animator itself stopped.
        ValueAnimator running = animator();
        helper.destroy();
        assertNull(animator());
        assertFalse(running.isStarted());
    }
}
