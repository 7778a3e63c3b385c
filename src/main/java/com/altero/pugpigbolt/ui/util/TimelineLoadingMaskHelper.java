/*
 * Shows a mask that blocks touches over part of the timeline and animates it by growing and
 * shrinking the gradient radius of its children's backgrounds. startAnimating shows the mask at
 * once and builds the looping animator in a posted runnable. stopAnimating fades the mask out and
 * then discards the animator, so the next start builds a fresh one. pause and resume may be called
 * before the animator exists. After destroy the view reference is null, so no other method should
 * be called.
 */
package com.altero.pugpigbolt.ui.util;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.altero.pugpigbolt.App;

/**
 * Wrapper class to show loading mask over a topmost zone in timeline fragment.
 */
public class TimelineLoadingMaskHelper {
    private View loadingIndicator;
    private ValueAnimator loadingMaskAnimator;
    /**
     * Remembers a pause requested while no animator exists, so a later-built animator starts
     * paused.
     */
    private boolean isPaused = false;

    public TimelineLoadingMaskHelper(View loadingIndicator, int backgroundColor) {
        this.loadingIndicator = loadingIndicator;
        loadingIndicator.setBackgroundColor(backgroundColor);

        //Consume touches so the views underneath the mask can't be interacted with
        loadingIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void startAnimating() {
        // Ends a fade-out begun by stopAnimating(), so it cannot hide the mask shown below.
        loadingIndicator.animate().cancel();
        //Show the mask straight away; the animator itself is started once the view has been laid out
        loadingIndicator.setAlpha(1);
        loadingIndicator.setVisibility(View.VISIBLE);

        //Start the gradient animation
        loadingIndicator.post(new Runnable() {
            @Override
            public void run() {
                // destroy may run between the post and this callback; it clears the view, so no
                // animator is built.
                if (loadingIndicator == null)
                    return;

                // A second start while an animator exists keeps the current one instead of
                // stacking another.
                if (loadingMaskAnimator != null)
                    return;

                // Radius runs from 1 to the screen height and back. On a 1920-pixel screen it
                // grows from 1 to 1920 over 2000 ms, then shrinks over the next 2000 ms, repeating
                // without end.
                loadingMaskAnimator = ValueAnimator.ofFloat(1f, App.getDevice().getScreenHeight());
                loadingMaskAnimator.setDuration(2000);
                loadingMaskAnimator.setRepeatMode(ValueAnimator.REVERSE);
                loadingMaskAnimator.setRepeatCount(ValueAnimator.INFINITE);
                loadingMaskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (loadingIndicator == null)
                            return;

                        // The mask must be a ViewGroup whose first child is a ViewGroup, or these
                        // casts throw; only children with a GradientDrawable background are
                        // changed.
                        ViewGroup rootContainer = (ViewGroup)((ViewGroup)loadingIndicator).getChildAt(0);
                        for (int i = 0; i < rootContainer.getChildCount(); i++) {
                            Drawable backgroundDrawable = rootContainer.getChildAt(i).getBackground();
                            if (backgroundDrawable instanceof GradientDrawable) {
                                ((GradientDrawable)backgroundDrawable).setGradientRadius((float)animation.getAnimatedValue());
                            }
                        }
                    }
                });
                loadingMaskAnimator.start();
                // Applies a pause that came in before this runnable ran.
                if (isPaused)
                    pause();
            }
        });
    }

    public void stopAnimating() {
        if (loadingIndicator.getVisibility() == View.GONE)
            return;

        loadingIndicator.animate()
                .alpha(0f)
                .setListener(new AnimatorListener() {
                    @Override
                    public void onAnimationFinish() {
                        // Dropping the animator lets the next startAnimating build a new one; a
                        // kept, paused animator would hit the null check in the runnable and stay
                        // paused.
                        if (loadingMaskAnimator != null) {
                            loadingMaskAnimator.pause();
                            loadingMaskAnimator.removeAllUpdateListeners();
                            loadingMaskAnimator = null;
                        }
                        if (loadingIndicator != null)
                            loadingIndicator.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    public void resume() {
        isPaused = false;
        if (loadingMaskAnimator != null)
            loadingMaskAnimator.resume();
    }

    public void pause() {
        isPaused = true;
        if (loadingMaskAnimator != null)
            loadingMaskAnimator.pause();
    }

    /**
     * Unlike stopAnimating this hides nothing; it stops the animator and drops the view so pending
     * callbacks return early.
     */
    public void destroy() {
        if (loadingMaskAnimator != null) {
            loadingMaskAnimator.removeAllUpdateListeners();
            loadingMaskAnimator.cancel();
            loadingMaskAnimator = null;
        }
        loadingIndicator = null;
    }
}
