/*
 * Shows the up arrow for a container opened from another screen, and records this so that clearing
 * the logo keeps the arrow.
 */
package com.altero.pugpigbolt.ui;

class TabContainerUpButtonAction implements Runnable {
	final TabContainerActivity activity;

	TabContainerUpButtonAction(TabContainerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		TabContainerActivity.setHomeButtonVisible(activity, true);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setHomeButtonEnabled(true);
	}
}
