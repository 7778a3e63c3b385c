/*
 * Runs the activity's deferred setup when the app-ready broadcast arrives, and ignores the
 * broadcast's bundle.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;

import com.altero.pugpigbolt.util.IRunnableWith;

class TabContainerReadyAction implements IRunnableWith<Bundle> {
	final TabContainerActivity activity;

	TabContainerReadyAction(TabContainerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run(Bundle bundle) {
		TabContainerActivity.setupWhenAppIsReady(activity);
	}
}
