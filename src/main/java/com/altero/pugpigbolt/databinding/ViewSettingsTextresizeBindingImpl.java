/*
 * Binds the text-size settings row: a title, a smaller icon, a seek bar and a larger icon inside a
 * root LinearLayout. It holds no variables and pushes no values onto its views. A binding pass
 * only clears the dirty flag that invalidateAll sets, after which no further pass is pending.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;

public class ViewSettingsTextresizeBindingImpl extends ViewSettingsTextresizeBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each child view is found by id and stored in the slot given here; the root takes slot 0.
        sViewsWithIds.put(R.id.settings_textresize_title, 1);
        sViewsWithIds.put(R.id.settings_textresize_icon_smaller, 2);
        sViewsWithIds.put(R.id.settings_textresize_selector, 3);
        sViewsWithIds.put(R.id.settings_textresize_icon_larger, 4);
    }

    private final LinearLayout mboundView0;

    /**
     * Every bit is set at start, so the binding reads as pending until the first pass runs.
     */
    private long mDirtyFlags = -1L;

    public ViewSettingsTextresizeBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: the root plus the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ViewSettingsTextresizeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (ImageView) bindings[2]
            , (SeekBar) bindings[3]
            , (TextView) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because no variable is tracked.
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole pass; afterwards hasPendingBindings returns false
            // until invalidateAll runs again.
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
