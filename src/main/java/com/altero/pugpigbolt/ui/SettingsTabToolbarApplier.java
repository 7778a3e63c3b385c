/*
 * Sets up the toolbar for the settings tab: it shows or hides the action bar, applies the settings
 * screen's localised title and themed font, tint and background, then installs the tab's icons.
 */
package com.altero.pugpigbolt.ui;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.util.StringUtils;

class SettingsTabToolbarApplier implements Runnable {
	final TabContainerActivity activity;
	final BoltConfig.CustomTab tab;

	SettingsTabToolbarApplier(TabContainerActivity activity, BoltConfig.CustomTab tab) {
		this.activity = activity;
		this.tab = tab;
	}

	@Override
	public void run() {
		TabContainerActivity.setToolbarHidden(activity, tab.toolbarHidden);
		// The tint is stored here first, so the link titles that setMenuItems builds afterwards
		// use the settings tint.
		activity.updateToolbarAppearance(StringUtils.getLocalisableString(R.string.screen_title_settings),
				App.getTheme().getSettings_toolbar_titleFont(), App.getTheme().getSettings_toolbar_tintColour(),
				App.getTheme().getSettings_toolbar_backgroundColour());
		TabContainerActivity.setMenuItems(activity, tab.toolbarIcons);
	}
}
