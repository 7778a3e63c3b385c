/*
 * Binds the link-subscription layout and paints its root FrameLayout and toolbar with colours from
 * a BoltTheme. The mDirtyFlags field records pending work under a lock on this object. setTheme
 * sets bit 0x1 and invalidateAll sets bit 0x2. executeBindings takes and clears the flags, then
 * reapplies all three colours when either bit is set.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivityLinkSubscriptionBindingImpl extends ActivityLinkSubscriptionBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each entry maps a view id to its slot in the bindings array. Slots 0 (root) and 1
        // (toolbar) are not listed here, yet the constructor still reads them from the array.
        sViewsWithIds.put(R.id.webview_parent, 2);
        sViewsWithIds.put(R.id.webview, 3);
        sViewsWithIds.put(R.id.video_background, 4);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivityLinkSubscriptionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the size of the bindings array, slots 0 to 4, matching the highest index 4 used
        // below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityLinkSubscriptionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.FrameLayout) bindings[4]
            , (com.altero.pugpigbolt.ui.webview.BoltWebView) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            );
        // Setting every bit here is immediately replaced by invalidateAll, which leaves only 0x2.
        this.mDirtyFlags = -1L;
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clearing these tags stops the root and toolbar from keeping the tags the layout used to
        // find them during mapping.
        this.mboundView0.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops a pending 0x1, which costs nothing because 0x2 alone
                // already makes executeBindings reapply every colour.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.theme is accepted. Any other id leaves the binding unchanged and returns false.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        // The theme is written outside the lock, while the flag that tells executeBindings to read
        // it is set inside.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flags are copied and cleared in one locked step, so a setTheme arriving during
            // this pass sets 0x1 again and causes another pass.
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        int settingsToolbarTintColourTheme = 0;
        int settingsBackgrColourtTheme = 0;
        int settingsToolbarBackgrColourTheme = 0;

        // Mask 0x3 covers both a theme change and a full invalidate.
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null theme all three colours stay 0, which is fully transparent. The
            // backgrounds and the title text then become transparent rather than keeping their
            // earlier colours.
            if (theme != null) {
                // read theme.settings_toolbar_tintColour
                settingsToolbarTintColourTheme = theme.getSettings_toolbar_tintColour();
                // read theme.settings_backgroundColour
                settingsBackgrColourtTheme = theme.getSettings_backgroundColour();
                // read theme.settings_toolbar_backgroundColour
                settingsToolbarBackgrColourTheme = theme.getSettings_toolbar_backgroundColour();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(settingsBackgrColourtTheme));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(settingsToolbarBackgrColourTheme));
            this.toolbar.setTitleTextColor(settingsToolbarTintColourTheme);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
