/*
 * Sets up the toolbar for web tabs: it shows or hides the action bar, then applies the custom-web
 * theme with a title looked up by a name built from the tab's name.
 */
package com.altero.pugpigbolt.ui;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.util.StringUtils;

class WebTabToolbarApplier implements Runnable {
	final TabContainerActivity activity;
	final BoltConfig.CustomTab tab;

	WebTabToolbarApplier(TabContainerActivity activity, BoltConfig.CustomTab tab) {
		this.activity = activity;
		this.tab = tab;
	}

	@Override
	public void run() {
		TabContainerActivity.setToolbarHidden(activity, tab.toolbarHidden);
		// Example: a tab named news looks up the string named screen_title_news.
		activity.updateToolbarAppearance(StringUtils.getNamedLocalisableString(String.format("screen_title_%s",
				tab.name)), App.getTheme().getCustom_web_toolbar_titleFont(),
				App.getTheme().getCustom_web_toolbar_tintColour(),
				App.getTheme().getCustom_web_toolbar_backgroundColour());
		TabContainerActivity.setMenuItems(activity, tab.toolbarIcons);
	}
}
