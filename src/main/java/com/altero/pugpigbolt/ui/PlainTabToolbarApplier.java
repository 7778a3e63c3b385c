/*
 * Applies a tab's toolbar without restyling it: it shows or hides the action bar, then installs
 * the tab's icons, so the previous tab's title and colours remain.
 */
package com.altero.pugpigbolt.ui;

import com.altero.pugpigbolt.domain.BoltConfig;

class PlainTabToolbarApplier implements Runnable {
	final TabContainerActivity activity;
	final BoltConfig.CustomTab tab;

	PlainTabToolbarApplier(TabContainerActivity activity, BoltConfig.CustomTab tab) {
		this.activity = activity;
		this.tab = tab;
	}

	@Override
	public void run() {
		TabContainerActivity.setToolbarHidden(activity, tab.toolbarHidden);
		TabContainerActivity.setMenuItems(activity, tab.toolbarIcons);
	}
}
