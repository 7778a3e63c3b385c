/*
 * Handles a tap on a toolbar link item: it passes the URI to the app's deep-link handling, records
 * the tap in analytics and consumes the click.
 */
package com.altero.pugpigbolt.ui;

import android.net.Uri;
import android.view.MenuItem;

import com.altero.pugpigbolt.App;

class ToolbarIconLinkListener implements MenuItem.OnMenuItemClickListener {
	final Uri uri;
	final TabContainerActivity activity;

	ToolbarIconLinkListener(TabContainerActivity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		App.handleDeepLink(activity, uri, false);
		App.getAnalytics().trackToolbarIconTapped(uri.toString());
		return true;
	}
}
