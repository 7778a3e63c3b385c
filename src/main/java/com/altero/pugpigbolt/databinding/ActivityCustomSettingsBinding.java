/*
 * Declares the data-binding type for the activity_custom_settings layout. It holds final
 * references to the layout's buttons, admin code field, configuration switch, log level field,
 * audio player container and toolbar, plus a bindable BoltTheme variable. The inflate overloads
 * all end in ViewDataBinding.inflateInternal with this layout, and the bind overloads attach to a
 * view that is already inflated. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(). ActivityCustomSettingsBindingImpl supplies setTheme,
 * which stores the theme and schedules its colours to be applied.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ActivityCustomSettingsBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton adDebugModeButton;

  @NonNull
  public final EditText adminCodeInput;

  @NonNull
  public final MaterialButton clearCache;

  @NonNull
  public final SwitchMaterial configurationMode;

  @NonNull
  public final MaterialButton forceBackgroundDownload;

  @NonNull
  public final MaterialButton forceCrash;

  @NonNull
  public final TextInputLayout logLevel;

  @NonNull
  public final FrameLayout miniAudioPlayer;

  @NonNull
  public final MaterialButton pushIdentifierButton;

  @NonNull
  public final MaterialButton testNotification;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The theme last passed to setTheme, or null before any call; getTheme returns it unchanged.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Views arrive already located by the subclass. _localFieldCount is the number of observable
   * fields the binding tracks, and the implementation passes 0.
   */
  protected ActivityCustomSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton adDebugModeButton, EditText adminCodeInput, MaterialButton clearCache,
      SwitchMaterial configurationMode, MaterialButton forceBackgroundDownload,
      MaterialButton forceCrash, TextInputLayout logLevel, FrameLayout miniAudioPlayer,
      MaterialButton pushIdentifierButton, MaterialButton testNotification,
      MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adDebugModeButton = adDebugModeButton;
    this.adminCodeInput = adminCodeInput;
    this.clearCache = clearCache;
    this.configurationMode = configurationMode;
    this.forceBackgroundDownload = forceBackgroundDownload;
    this.forceCrash = forceCrash;
    this.logLevel = logLevel;
    this.miniAudioPlayer = miniAudioPlayer;
    this.pushIdentifierButton = pushIdentifierButton;
    this.testNotification = testNotification;
    this.toolbar = toolbar;
  }

  /**
   * Implementations must store the theme in mTheme and request a rebind so that the colours are
   * reapplied.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static ActivityCustomSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A null root with attachToRoot false gives a detached view tree; with a root and true, the
    // inflated layout is added to that root.
    return ViewDataBinding.<ActivityCustomSettingsBinding>inflateInternal(inflater, R.layout.activity_custom_settings, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, like the three-argument overload called with
    // (null, false).
    return ViewDataBinding.<ActivityCustomSettingsBinding>inflateInternal(inflater, R.layout.activity_custom_settings, null, false, component);
  }

  public static ActivityCustomSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCustomSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from activity_custom_settings, since bind looks
    // the binding up by that layout id.
    return (ActivityCustomSettingsBinding)bind(component, view, R.layout.activity_custom_settings);
  }
}
