/*
 * Maps the inflated custom settings layout onto its views and paints BoltTheme colours onto the
 * buttons and toolbar. mapBindings fills a 12-slot array. Slot 0 is the root LinearLayout, 1 is
 * the toolbar and 2–6 are the five themed buttons. Slots 7–11 are id-only views found through
 * sViewsWithIds. Pending work is kept as bits in mDirtyFlags: 0x1 means the theme changed and 0x2
 * means invalidate everything. setTheme and invalidateAll set bits and request a rebind.
 * executeBindings takes and clears the bits under the lock, reads four colours from the theme, and
 * applies them.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ActivityCustomSettingsBindingImpl extends ActivityCustomSettingsBinding {

    /**
     * No included layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to array slots 7–11 for views that carry ids but have no binding
        // expressions; mapBindings uses it to place them.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.admin_code_input, 7);
        sViewsWithIds.put(R.id.configuration_mode, 8);
        sViewsWithIds.put(R.id.push_identifier_button, 9);
        sViewsWithIds.put(R.id.log_level, 10);
        sViewsWithIds.put(R.id.mini_audio_player, 11);
    }
    /**
     * Root view taken from slot 0 so its tag can be cleared like the other bound views.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityCustomSettingsBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the array size needed for slots 0 through 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityCustomSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast depends on the slot layout: for example bindings[6] is the ad debug button and
        // bindings[1] is the toolbar.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (android.widget.EditText) bindings[7]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[8]
            , (com.google.android.material.button.MaterialButton) bindings[2]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (com.google.android.material.textfield.TextInputLayout) bindings[10]
            , (android.widget.FrameLayout) bindings[11]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            );
        // Clears the tags of the slot 0–6 views now that mapBindings has located them.
        this.adDebugModeButton.setTag(null);
        this.clearCache.setTag(null);
        this.forceBackgroundDownload.setTag(null);
        this.forceCrash.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.testNotification.setTag(null);
        this.toolbar.setTag(null);
        // Ties the root view to this binding so that a later bind or lookup on that view finds
        // this instance.
        setRootTag(root);
        // Sets flag 0x2 so the first executeBindings applies colours even before any theme is set;
        // with a null theme every colour is 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR: 0x2 alone is enough because it passes the same
                // 0x3 mask as the theme bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.theme is accepted; any other id leaves state untouched and returns false. A
        // non-BoltTheme value for BR.theme fails the cast.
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
        // The field is written before the lock is taken. The flag is set inside the lock so a
        // concurrent executeBindings sees it.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of BR.theme, then schedules executeBindings.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear together: a setTheme that arrives during this pass sets fresh bits
        // for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The defaults of 0 stay in place when the theme is null.
        int theThemesign_in_sign_in_button_text_colour = 0;
        int theThemesettings_toolbar_tintColour = 0;
        int theThemesign_in_sign_in_button_background_colour = 0;
        com.altero.pugpigbolt.domain.BoltTheme theTheme = mTheme;
        int theThemesettings_toolbar_backgroundColour = 0;

        // 0x3 is theme (0x1) or invalidate-all (0x2). After construction the flags are 0x2, and
        // 0x2 & 0x3 = 0x2, so the colours are read.
        if ((dirtyFlags & 0x3L) != 0) {



                if (theTheme != null) {
                    // read theme.sign_in_sign_in_button_text_colour
                    theThemesign_in_sign_in_button_text_colour = theTheme.getSign_in_sign_in_button_text_colour();
                    // read theme.settings_toolbar_tintColour
                    theThemesettings_toolbar_tintColour = theTheme.getSettings_toolbar_tintColour();
                    // read theme.sign_in_sign_in_button_background_colour
                    theThemesign_in_sign_in_button_background_colour = theTheme.getSign_in_sign_in_button_background_colour();
                    // read theme.settings_toolbar_backgroundColour
                    theThemesettings_toolbar_backgroundColour = theTheme.getSettings_toolbar_backgroundColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Background tint lists are set only on SDK 21 and above. Below that, only text
            // colours and the toolbar change.
            if (getBuildSdkInt() >= 21) {
                // The single background colour is wrapped in a ColorStateList, so every button
                // state gets the same tint.
                this.adDebugModeButton.setBackgroundTintList(Converters.convertColorToColorStateList(theThemesign_in_sign_in_button_background_colour));
                this.clearCache.setBackgroundTintList(Converters.convertColorToColorStateList(theThemesign_in_sign_in_button_background_colour));
                this.forceBackgroundDownload.setBackgroundTintList(Converters.convertColorToColorStateList(theThemesign_in_sign_in_button_background_colour));
                this.forceCrash.setBackgroundTintList(Converters.convertColorToColorStateList(theThemesign_in_sign_in_button_background_colour));
                this.testNotification.setBackgroundTintList(Converters.convertColorToColorStateList(theThemesign_in_sign_in_button_background_colour));
            }
            this.adDebugModeButton.setTextColor(theThemesign_in_sign_in_button_text_colour);
            this.clearCache.setTextColor(theThemesign_in_sign_in_button_text_colour);
            this.forceBackgroundDownload.setTextColor(theThemesign_in_sign_in_button_text_colour);
            this.forceCrash.setTextColor(theThemesign_in_sign_in_button_text_colour);
            this.testNotification.setTextColor(theThemesign_in_sign_in_button_text_colour);
            // The toolbar background comes from a drawable made from the colour, and its title
            // uses the tint colour.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(theThemesettings_toolbar_backgroundColour));
            this.toolbar.setTitleTextColor(theThemesettings_toolbar_tintColour);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
