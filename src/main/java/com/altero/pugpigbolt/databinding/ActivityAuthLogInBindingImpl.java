/*
 * Applies a BoltTheme to the sign-in screen: text colours, the cancel button font, button
 * backgrounds, the logo and the root's background colour. setTheme stores the theme, sets a dirty
 * bit and asks for a rebind. executeBindings then takes and clears the dirty bits and pushes every
 * theme value onto the views. The dirty field is shared between setters and the binding pass, so
 * every access to it is synchronized on this object.
 */
package com.altero.pugpigbolt.databinding;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public class ActivityAuthLogInBindingImpl extends ActivityAuthLogInBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the views found by id alone to their slots (9 to 11) in the bindings array; slot 0 is
     * the root.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.auth_progress, 11);
        sViewsWithIds.put(R.id.auth_fields, 10);
        sViewsWithIds.put(R.id.auth_container, 9);
    }

    private final ScrollView mboundView0;

    /**
     * Starts with every bit set, so the binding reports pending work before the first pass; bit
     * 0x1 marks a theme change and 0x2 a full invalidation.
     */
    private long mDirtyFlags = -1L;

    public ActivityAuthLogInBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Twelve slots: the root in 0, the tagged views in 1 to 8 and the three id-only views in 9
        // to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityAuthLogInBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[8]
            , (LinearLayout) bindings[9]
            , (LinearLayout) bindings[10]
            , (Button) bindings[5]
            , (TextView) bindings[6]
            , (ImageView) bindings[1]
            , (TextView) bindings[3]
            , (Button) bindings[7]
            , (ProgressBar) bindings[11]
            , (Button) bindings[4]
            , (TextView) bindings[2]
            );
        // Resets the tags the layout used to mark these views, now that they are mapped.
        this.authCancel.setTag(null);
        this.authForgottenpassword.setTag(null);
        this.authHelpheading.setTag(null);
        this.authLogo.setTag(null);
        this.authMessage.setTag(null);
        this.authNeedhelp.setTag(null);
        this.authSignin.setTag(null);
        this.authTitle.setTag(null);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // Ties this binding to the root; the invalidateAll that follows requests the first pass
        // only after every field is assigned.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the invalidation bit, which executeBindings treats like a theme change
                // because both fall in mask 0x3.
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
        // Only the theme variable is known; any other id is ignored and returns false.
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
        synchronized(this) {
            // Setting the bit under the lock means a change made during a running pass survives
            // that pass's clear and causes another pass.
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding's theme property are told before the rebind is scheduled.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and resets in one locked step, so each pass works on a stable snapshot and later
        // changes start a fresh one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int signInNeedHelpButtonTextColourGetSign_in_need_help_button_text_colour = 0;
        int signInBackgroundColourGetSign_in_background_colour = 0;
        BoltTheme theme = mTheme;
        int signInServerMessageLabelTextColourGetSign_in_server_message_label_text_colour = 0;
        int signInNeedHelpHeadingTextColourGetSign_in_need_help_heading_text_colour = 0;
        Drawable signInLogoGetSign_in_logo = null;
        int signInSignInButtonTextColourGetSign_in_sign_in_button_text_colour = 0;
        int signInForgottenPasswordButtonTextColourGetSign_in_forgotten_password_button_text_colour = 0;
        Drawable signInCancelButtonBackgroundColourGetSign_in_cancel_button_background_colour = null;
        int signInPromptLabelTextColourGetSign_in_prompt_label_text_colour = 0;
        Drawable signInSignInButtonBackgroundColourGetSign_in_sign_in_button_background_colour = null;
        int signInCancelButtonTextColourGetSign_in_cancel_button_text_colour = 0;
        Typeface signInCancelButtonFontSign_in_cancel_button_font = null;

        // Either bit causes a full read of the theme; with a null theme every colour stays 0 and
        // the typeface and drawables stay null.
        if ((dirtyFlags & 0x3L) != 0) {



                if (theme != null) {
                    // read theme.getSign_in_need_help_button_text_colour()
                    signInNeedHelpButtonTextColourGetSign_in_need_help_button_text_colour = theme.getSign_in_need_help_button_text_colour();
                    // read theme.getSign_in_background_colour()
                    signInBackgroundColourGetSign_in_background_colour = theme.getSign_in_background_colour();
                    // read theme.getSign_in_server_message_label_text_colour()
                    signInServerMessageLabelTextColourGetSign_in_server_message_label_text_colour = theme.getSign_in_server_message_label_text_colour();
                    // read theme.getSign_in_need_help_heading_text_colour()
                    signInNeedHelpHeadingTextColourGetSign_in_need_help_heading_text_colour = theme.getSign_in_need_help_heading_text_colour();
                    // read theme.getSign_in_logo()
                    signInLogoGetSign_in_logo = theme.getSign_in_logo();
                    // read theme.getSign_in_sign_in_button_text_colour()
                    signInSignInButtonTextColourGetSign_in_sign_in_button_text_colour = theme.getSign_in_sign_in_button_text_colour();
                    // read theme.getSign_in_forgotten_password_button_text_colour()
                    signInForgottenPasswordButtonTextColourGetSign_in_forgotten_password_button_text_colour = theme.getSign_in_forgotten_password_button_text_colour();
                    // read theme.getSign_in_cancel_button_background_colour()
                    signInCancelButtonBackgroundColourGetSign_in_cancel_button_background_colour = theme.getSign_in_cancel_button_background_colour();
                    // read theme.getSign_in_prompt_label_text_colour()
                    signInPromptLabelTextColourGetSign_in_prompt_label_text_colour = theme.getSign_in_prompt_label_text_colour();
                    // read theme.getSign_in_sign_in_button_background_colour()
                    signInSignInButtonBackgroundColourGetSign_in_sign_in_button_background_colour = theme.getSign_in_sign_in_button_background_colour();
                    // read theme.getSign_in_cancel_button_text_colour()
                    signInCancelButtonTextColourGetSign_in_cancel_button_text_colour = theme.getSign_in_cancel_button_text_colour();
                    // read theme.sign_in_cancel_button_font()
                    signInCancelButtonFontSign_in_cancel_button_font = theme.sign_in_cancel_button_font();
                }
        }
        // All views are updated together under the same mask, so with a null theme the text
        // colours become 0, which is fully transparent, the cancel button gets the default
        // typeface, and the logo and both button backgrounds are cleared.
        if ((dirtyFlags & 0x3L) != 0) {

            this.authCancel.setTypeface(signInCancelButtonFontSign_in_cancel_button_font);
            this.authCancel.setTextColor(signInCancelButtonTextColourGetSign_in_cancel_button_text_colour);
            ViewBindingAdapter.setBackground(this.authCancel, signInCancelButtonBackgroundColourGetSign_in_cancel_button_background_colour);
            this.authForgottenpassword.setTextColor(signInForgottenPasswordButtonTextColourGetSign_in_forgotten_password_button_text_colour);
            this.authHelpheading.setTextColor(signInNeedHelpHeadingTextColourGetSign_in_need_help_heading_text_colour);
            ImageViewBindingAdapter.setImageDrawable(this.authLogo, signInLogoGetSign_in_logo);
            this.authMessage.setTextColor(signInServerMessageLabelTextColourGetSign_in_server_message_label_text_colour);
            this.authNeedhelp.setTextColor(signInNeedHelpButtonTextColourGetSign_in_need_help_button_text_colour);
            ViewBindingAdapter.setBackground(this.authSignin, signInSignInButtonBackgroundColourGetSign_in_sign_in_button_background_colour);
            this.authSignin.setTextColor(signInSignInButtonTextColourGetSign_in_sign_in_button_text_colour);
            this.authTitle.setTextColor(signInPromptLabelTextColourGetSign_in_prompt_label_text_colour);
            // The background colour is an int, so it is wrapped in a colour drawable before being
            // set on the root scroll view.
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(signInBackgroundColourGetSign_in_background_colour));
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
