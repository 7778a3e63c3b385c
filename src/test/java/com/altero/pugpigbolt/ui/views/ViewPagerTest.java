/*
 * Tests the app's ViewPager subclass on a three-page adapter of blank views. A SwipeListener
 * records each user swipe as "left" or "right" with its previous and current page, and a
 * page-selected listener records every selected index. swipe() feeds the pager a synthetic drag,
 * so the tests can tell page changes made by touch from those made in code and check that a pager
 * with scrolling turned off ignores drags.
 */
package com.altero.pugpigbolt.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.altero.pugpigbolt.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerTest {
    private ViewPager pager;
    /**
     * Swipe reports in the form "left 0>1", in the order the listener heard them.
     */
    private final List<String> swipes = new ArrayList<>();
    /**
     * Every page index the selected listener received, including changes made in code.
     */
    private final List<Integer> selected = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            // Three pages make setCurrentItem(2) the last page, from which a right swipe would
            // normally go back.
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }
            @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setSwipeListener(new ViewPager.SwipeListener() {
            @Override public void onPageSwipeLeft(int prev, int current) { swipes.add("left " + prev + ">" + current); }
            @Override public void onPageSwipeRight(int prev, int current) { swipes.add("right " + prev + ">" + current); }
        });
        pager.setPageSelectedListener(selected::add);
        // A fixed 1000×1000 size gives the pager a real layout, so drags spanning 100 to 800 px
        // are far enough to change page.
        activity.setContentView(pager, new ViewGroup.LayoutParams(1000, 1000));
        TestApp.idle();
    }

    /**
     * Sends DOWN at fromX, four MOVEs spaced evenly 10 ms apart, then UP at 50 ms, all at y = 500;
     * for example, swipe(800, 100) moves through x = 625, 450, 275 and 100.
     */
    private void swipe(float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 500, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, 500, 0));
        // Lets the settling scroll and any listener calls finish before the page is read.
        TestApp.idle();
    }

    @Test
    public void swipesReportTheirDirection() {
        // Dragging from right to left moves to the next page and is reported as "left 0>1"; the
        // reverse drag gives "right 1>0".
        swipe(800, 100);
        assertEquals(1, pager.getCurrentItem());
        swipe(100, 800);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(List.of("left 0>1", "right 1>0"), swipes);
        assertEquals(List.of(1, 0), selected);
    }

    @Test
    public void pageChangeInCodeIsNoSwipeAndLockedScrollingStays() {
        // A change made in code reaches the selected listener but not the swipe listener.
        pager.setCurrentItem(2);
        assertEquals(List.of(2), selected);
        assertEquals(List.of(), swipes);

        // With scrolling off, the drag neither moves off page 2 nor records a swipe.
        pager.setScrollingEnabled(false);
        swipe(100, 800);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of(), swipes);
    }
}
