/*
 * Binds a subscription option card: a root LinearLayout, which also serves as the background view,
 * holding a title, description, button and small print. setVariable accepts only the theme and
 * hands it to setTheme, which stores it in mTheme. The binding pass touches no views and only
 * clears the dirty flags.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public class ViewSubscribeOptionBindingImpl extends ViewSubscribeOptionBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.subscribe_option_title, 1);
        sViewsWithIds.put(R.id.subscribe_option_description, 2);
        sViewsWithIds.put(R.id.subscribe_option_button, 3);
        // The four child views are located by id into slots 1 to 4.
        sViewsWithIds.put(R.id.subscribe_option_smallprint, 4);
    }

    /**
     * All bits are set at start, so a pass is pending before construction finishes.
     */
    private long mDirtyFlags = -1L;

    public ViewSubscribeOptionBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: the root in 0 plus the four id-mapped children.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ViewSubscribeOptionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (Button) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[1]
            );
        // The root is passed to the base as subscribeOptionBackground, so resetting its tag here
        // covers slot 0.
        this.subscribeOptionBackground.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Any id other than the theme is left unapplied and returns false, so the caller can tell.
        if (BR.theme == variableId) {
            setTheme((BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(BoltTheme Theme) {
        this.mTheme = Theme;
    }

    @Override
    protected void executeBindings() {
        // The pass only resets the flags, so hasPendingBindings turns false after the first run.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Does nothing; this layout has no observable fields.
     **/
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
