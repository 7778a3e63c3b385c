package com.altero.pugpigbolt.ui;

import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;

/**
 * Base of the app's activities: each starts with the Play services security check.
 */
public abstract class BaseActivity extends GooglePlayServicesUpdateBaseActivity {
}
