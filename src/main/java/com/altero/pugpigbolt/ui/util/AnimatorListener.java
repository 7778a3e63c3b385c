package com.altero.pugpigbolt.ui.util;

import android.animation.Animator;

/**
 * An animator listener with one callback for the end of an animation, whether it ended or was cancelled.
 */
public abstract class AnimatorListener implements Animator.AnimatorListener {
    private boolean finished = false;

    public abstract void onAnimationFinish();

    @Override
    public void onAnimationStart(Animator animation) {
        finished = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        finish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        finish();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    private void finish() {
        if (!finished) {
            finished = true;
            onAnimationFinish();
        }
    }
}
