package com.altero.pugpigbolt.ui;

/**
 * Shows the up button in the action bar.
 */
class TabContainerActivity$2 implements Runnable {
	final TabContainerActivity activity;

	TabContainerActivity$2(TabContainerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The flag is set first so the activity's state matches the button enabled below.
		TabContainerActivity._$$Nest$fputisHomeButtonVisible(activity, true);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setHomeButtonEnabled(true);
	}
}
