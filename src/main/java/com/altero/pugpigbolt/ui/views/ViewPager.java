/*
 * Extends the AndroidX ViewPager with a switch that blocks paging by touch and by scrolling, and
 * with callbacks for page selection and swipe direction. Touch events record the start and end X
 * of each gesture. When a page is selected, those values decide whether a swipe-left or
 * swipe-right callback fires, and then the stored position is updated.
 */
package com.altero.pugpigbolt.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.altero.pugpigbolt.util.IRunnableWith;

public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public interface SwipeListener {
        void onPageSwipeLeft(int prevPosition, int currentPosition);
        void onPageSwipeRight(int prevPosition, int currentPosition);
    }

    /**
     * Gesture X at ACTION_DOWN and at the last MOVE or UP; both reset to 0 after each selection
     * while a swipe listener is set.
     */
    private float startSwipeX;
    private float endSwipeX;
    /**
     * Last selected page, starting at 0; replaced only after the callbacks so they receive the
     * previous page.
     */
    private int currentPosition;
    private boolean scrollingEnabled = true;
    private SwipeListener swipeListener = null;

    private IRunnableWith<Integer> pageSelectedListener = null;

    public ViewPager(Context context) {
        super(context);
        init();
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pageSelectedListener != null)
                    pageSelectedListener.run(position);

                if (swipeListener != null) {
                    // A positive delta means the finger moved left. Down at 600 and up at 200
                    // gives 400, so moving from page 2 to 3 calls onPageSwipeLeft(2, 3); a jump of
                    // two pages, or a selection with no drag (delta 0), fires neither callback.
                    float deltaX = startSwipeX - endSwipeX;

                    endSwipeX = startSwipeX = 0;

                    if (deltaX > 0 && (currentPosition == position - 1)) {
                        swipeListener.onPageSwipeLeft(currentPosition, position);
                    } else if (deltaX < 0 && (currentPosition == position + 1)) {
                        swipeListener.onPageSwipeRight(currentPosition, position);
                    }
                }

                currentPosition = position;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The swipe is recorded even while scrolling is off, and returning false then leaves the
        // touch unhandled by this view.
        trackSwipe(ev);
        return (scrollingEnabled && super.onTouchEvent(ev));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackSwipe(ev);
        // Not intercepting while disabled leaves gestures to the child views.
        return (scrollingEnabled && super.onInterceptTouchEvent(ev));
    }

    private void trackSwipe(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startSwipeX = ev.getX();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                endSwipeX = ev.getX();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Scrolling is forced on during the resize so any scrollTo the base class makes to realign
        // the current page is not dropped by the override below; the caller's setting is then put
        // back.
        boolean oldState = scrollingEnabled;
        scrollingEnabled = true;
        super.onSizeChanged(w, h, oldw, oldh);
        scrollingEnabled = oldState;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollingEnabled)
            super.scrollTo(x, y);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void setPageSelectedListener(IRunnableWith<Integer> listener) {
        pageSelectedListener = listener;
    }
}
