/*
 * Registered as activity lifecycle callbacks, it attaches a floating audio control to the root
 * view of each started or resumed activity while AudioPlayerCache reports audio. It records
 * per-activity state in maps keyed by the activity's hashCode: the floater view, its
 * FloatingTouchHandler and whether the app has hidden it. These entries are dropped when the
 * activity is destroyed. The on-screen position, captured when an activity pauses, is shared
 * across all activities, so the next floater appears where the last one was. Until the first
 * global layout has run, placement is deferred, because view sizes are not yet known.
 */
package com.altero.pugpigaudio.domain;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.ui.control.FloatingTouchHandler;
import com.altero.pugpigaudio.util.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioFloaterManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities of these classes never get a floater. The set is checked only when a floater is
     * created, and the setter replaces it wholesale.
     */
    private HashSet<Class<? extends Activity>> blacklistedActivities = new HashSet<>();
    private HashMap<Integer, View> floaters = new HashMap<>();
    private HashMap<Integer, FloatingTouchHandler> touchHandlers = new HashMap<>();
    private HashSet<Integer> invisibleFloaters = new HashSet<>();
    /**
     * Shared by all activities. It flips to true at the first global layout of any floater. After
     * that, new floaters are placed immediately, and revalidateFloaterPosition takes effect.
     */
    private AtomicBoolean initialLayoutSet = new AtomicBoolean(false);
    /**
     * Holds the last screen x and y of a paused activity's floater, where -1 means no position has
     * been recorded yet and selects the bottom-right default.
     */
    private int[] location = new int[]{-1, -1};

    public AudioFloaterManager() {
        super();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        createFloaterForActivity(activity, false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A floater that already exists is re-placed, for example at the position saved when
        // another activity paused. Otherwise one is created only if audio is present.
        if (floaters.containsKey(activity.hashCode())) {
            updateFloaterStateForActivity(activity, false);
        } else {
            if (AudioPlayerCache.hasAudio()) {
                createFloaterForActivity(activity, false);
            }
        }
    }

    @Override
    public void onActivityPostResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        View floater = floaters.get(activity.hashCode());
        if (floater != null) {
            // getLocationOnScreen writes x and y into the shared array, which the next
            // updateFloaterStateForActivity uses for setX and setY.
            floater.getLocationOnScreen(location);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops every per-activity entry, so the view and its handler are no longer held after the
        // activity is gone.
        floaters.remove(activity.hashCode());
        touchHandlers.remove(activity.hashCode());
        invisibleFloaters.remove(activity.hashCode());
    }

    protected void createFloaterForActivity(final Activity activity, boolean forced) {
        //Create a view for the audio control and add it to the view hierarchy of the current activity
        if(!blacklistedActivities.contains(activity.getClass())) {
            // A floater is built only once per activity. Later calls only change its visibility.
            View floater = floaters.get(activity.hashCode());

            if (floater == null) {
                // Forced skips the audio check, so a floater can be shown before anything is
                // cached.
                if (forced || AudioPlayerCache.hasAudio()) {
                    floater = PugpigAudioPlayer.getUIEventListener().getAudioFloater(activity);
                    floater.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    floater.setOnTouchListener(getTouchHandler(activity));
                    floater.setOnClickListener(v -> PugpigAudioPlayer.getUIEventListener().onOpenAudioPlayer(v.getContext()));
                    ViewGroup floaterViewDirectParent = (ViewGroup) (activity.getWindow().getDecorView().getRootView());
                    floaterViewDirectParent.addView(floater);

                    floaters.put(activity.hashCode(), floater);
                    // Placement and visibility are applied right after insertion, or deferred
                    // until the first layout.
                    updateFloaterStateForActivity(activity, forced);
                }
            } else {
                // Forced shows the floater even when there is no audio or the activity has hidden
                // it.
                floater.setVisibility((forced || isVisible(activity)) ? View.VISIBLE  : View.INVISIBLE);
            }
        }
    }

    public void updateFloaterStateForActivity(Activity activity, boolean forced) {
        View floater = floaters.get(activity.hashCode());

        if (floater != null) {
            // Visibility is decided now and captured by the lambda. It is not re-checked if the
            // lambda runs later from the layout listener.
            final boolean visibleNow = forced || isVisible(activity);

            //Runs once the initial layout has happened, so the view sizes are known
            final Runnable updateFloater = () -> {
                FloatingTouchHandler touchHandler = touchHandlers.get(activity.hashCode());
                //We need to take into account where the previous audio fab was located. If we have positional data
                //use it, otherwise, place in the bottom right
                floater.setX((location[0] == -1) ? activity.getWindow().getDecorView().getRootView().getWidth() - floater.getWidth() : location[0]);
                // With no saved position, the floater sits at the bottom right, above the bottom
                // padding. For example, with a root of 1080x1920, a floater of 150x150 and a
                // bottom padding of 100 (0 + 100 navigation), it lands at x 930 and y 1670.
                floater.setY((location[1] == -1) ? activity.getWindow().getDecorView().getRootView().getHeight() - floater.getHeight() - (touchHandler != null ? touchHandler.getPadding().getBottom() : 0) : location[1]);

                if (visibleNow) {
                    // Queues the revalidation on the view's message queue, so it runs after this
                    // block has set the position and visibility.
                    floater.post(() -> revalidateFloaterPosition(floater));
                    floater.setVisibility(View.VISIBLE);
                } else {
                    floater.setVisibility(View.INVISIBLE);
                }
            };

            // Before the first layout, root and floater widths read as 0, so placement waits for
            // the global layout callback.
            if (!initialLayoutSet.get()) {
                floater.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Each floater that registered before the first layout is placed by its own
                        // listener, which then removes itself.
                        floater.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        initialLayoutSet.set(true);
                        updateFloater.run();
                    }
                });
            } else {
                updateFloater.run();
            }
        }
    }

    public void updateFloaterPaddingActivity(Activity activity, Integer top, Integer bottom){
        if (activity != null){
            // getTouchHandler creates the handler if needed, so padding can be set before the
            // floater exists. The cast holds because getTouchHandler only creates
            // AudioFloatPadding instances. Null arguments keep the previous values.
            FloatingTouchHandler touchHandler = getTouchHandler(activity);
            AudioFloatPadding padding = (AudioFloatPadding)touchHandler.getPadding();
            padding.setTop(top);
            padding.setBottom(bottom);
            // If the activity has no floater, the lookup gives null and the revalidation does
            // nothing.
            revalidateFloaterPosition(floaters.get(activity.hashCode()));
        }
    }


    private void revalidateFloaterPosition(View floater){
        if (initialLayoutSet.get() && floater != null) {

            // A synthetic ACTION_CANCEL at 0,0 is sent through the floater's touch listener, the
            // FloatingTouchHandler, which then sees the current padding. It is skipped before the
            // first layout.
            floater.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0));
        }
    }

    public void setBlacklistedActivities(HashSet<Class<? extends Activity>> blacklistedActivities) {
        this.blacklistedActivities = blacklistedActivities;
    }

    public void setFloaterVisibilityForActivity(Activity activity, boolean visible) {

        if (visible) {
            // The hidden set is keyed by hashCode and may hold activities without a floater. It is
            // applied when one is later created, through isVisible.
            invisibleFloaters.remove(activity.hashCode());
        } else {
            invisibleFloaters.add(activity.hashCode());
        }

        View floater = floaters.get(activity.hashCode());
        if (floater != null) {
            if (isVisible(activity)) {
                floater.setVisibility(View.VISIBLE);
                revalidateFloaterPosition(floater);
            } else {
                floater.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean isVisible(Activity activity) {
        // A floater is visible only while audio is cached and the activity has not hidden it.
        return AudioPlayerCache.hasAudio() && !invisibleFloaters.contains(activity.hashCode());
    }

    private FloatingTouchHandler getTouchHandler(Activity activity) {
        if (!touchHandlers.containsKey(activity.hashCode())) {
            // The padding holds the activity weakly, so the handler kept in touchHandlers does not
            // keep it reachable through the padding.
            FloatingTouchHandler touchHandler = new FloatingTouchHandler(new AudioFloatPadding(new WeakReference<>(activity)));
            touchHandlers.put(activity.hashCode(), touchHandler);
            return touchHandler;
        }
        return touchHandlers.get(activity.hashCode());
    }

    static class AudioFloatPadding implements FloatingTouchHandler.Padding {

        final WeakReference<Activity> activityReference;

        /**
         * Extra offsets set through updateFloaterPaddingActivity. Both start at 0, and null
         * updates are ignored.
         */
        int top = 0;
        int bottom = 0;
        int statusBarHeight;
        int navigationHeight;

        public AudioFloatPadding(final WeakReference<Activity> activity) {
            this.activityReference = activity;
            // System bar heights are read once, when the padding is constructed.
            this.navigationHeight = ResourceUtil.getNavigationBarHeight();
            this.statusBarHeight = ResourceUtil.getStatusBarHeight();
        }

        public void setTop(Integer top) {
            if (top != null) {
                this.top = top;
            }
        }

        public void setBottom(Integer bottom) {
            if (bottom != null) {
                this.bottom = bottom;
            }
        }

        @Override
        public int getTop() {
            // Adds the extra offset, the status bar and the current action bar. For example, 20 +
            // 63 + 147 gives 230.
            return top + statusBarHeight + getActionBarHeight();
        }

        @Override
        public int getBottom() {
            return bottom + navigationHeight;
        }

        /**
         * Prefers the support action bar's height and falls back to the framework action bar. It
         * returns 0 when the activity has been collected or has no action bar.
         */
        private int getActionBarHeight() {
            Activity activity = activityReference.get();
            int actionBarHeight = 0;
            if (activity != null) {
                if (activity instanceof AppCompatActivity) {
                    AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                    ActionBar actionBar = appCompatActivity.getSupportActionBar();
                    if (actionBar != null) {
                        return appCompatActivity.getSupportActionBar() != null ? actionBar.getHeight() : actionBarHeight;
                    }
                }
                if (activity.getActionBar() != null) {
                    actionBarHeight = activity.getActionBar().getHeight();
                }
            }
            return actionBarHeight;
        }

        @Override
        public int getTopWhilstMoving() {
            // While the floater is being dragged, only the system bars limit it. The extra offsets
            // and the action bar are ignored.
            return statusBarHeight;
        }

        @Override
        public int getBottomWhilstMoving() {
            return navigationHeight;
        }

    }
}
