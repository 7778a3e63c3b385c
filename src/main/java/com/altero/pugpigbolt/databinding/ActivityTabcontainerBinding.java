/*
 * Wraps the inflated tab container layout and holds its toolbar, content frame and bottom
 * navigation, so callers reach them without looking them up again. The only way to build one is
 * inflate, which creates the view tree and resolves the three views once in the constructor;
 * getRoot hands the tree to the activity to show.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.altero.pugpigbolt.R;

/**
 * The views of layout/activity_tabcontainer.
 */
public class ActivityTabcontainerBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final FrameLayout content;
    public final BottomNavigationView navigation;

    /**
     * Each field is null if the layout has no view with that id.
     */
    private ActivityTabcontainerBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.content = rootView.findViewById(R.id.content);
        this.navigation = rootView.findViewById(R.id.navigation);
    }

    public static ActivityTabcontainerBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the tree is not attached anywhere; the cast needs the layout's
        // root to be a LinearLayout, else it throws ClassCastException.
        return new ActivityTabcontainerBinding((LinearLayout) inflater.inflate(R.layout.activity_tabcontainer, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
