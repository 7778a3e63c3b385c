/*
 * Sets up the toolbar for the saved-items tab: it shows or hides the action bar, applies the saved
 * screen's localised title and themed font, tint and background, then installs the tab's icons.
 */
package com.altero.pugpigbolt.ui;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.util.StringUtils;

class SavedTabToolbarApplier implements Runnable {
	final TabContainerActivity activity;
	final BoltConfig.CustomTab tab;

	SavedTabToolbarApplier(TabContainerActivity activity, BoltConfig.CustomTab tab) {
		this.activity = activity;
		this.tab = tab;
	}

	@Override
	public void run() {
		TabContainerActivity.setToolbarHidden(activity, tab.toolbarHidden);
		// The restyling comes before setMenuItems, so the icons are rebuilt with the new tint.
		activity.updateToolbarAppearance(StringUtils.getLocalisableString(R.string.screen_title_saved),
				App.getTheme().getSaved_toolbar_titleFont(), App.getTheme().getSaved_toolbar_tintColour(),
				App.getTheme().getSaved_toolbar_backgroundColour());
		TabContainerActivity.setMenuItems(activity, tab.toolbarIcons);
	}
}
