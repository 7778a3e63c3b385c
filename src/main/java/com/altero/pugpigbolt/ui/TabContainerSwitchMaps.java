/*
 * Fills two tables, indexed by enum ordinal, that turn a toolbar icon type or a tab type into a
 * small case number; any constant not set here reads 0.
 */
package com.altero.pugpigbolt.ui;

import com.altero.pugpigbolt.domain.BoltConfig;

// Lookup tables mapping toolbar icon and tab types to switch cases
class TabContainerSwitchMaps {
	static final int[] toolbarIconType = new int[BoltConfig.CustomTab.ToolbarIcon.Type.values().length];
	static final int[] tabType;

	static {
		try {
			// If the enum at run time lacks this constant, the NoSuchFieldError is swallowed and
			// the entry stays 0.
			toolbarIconType[BoltConfig.CustomTab.ToolbarIcon.Type.url.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		// Sized by the TabType constant count, so every ordinal has a slot; storefront, for
		// example, reads 5.
		tabType = new int[BoltConfig.TabType.values().length];
		try {
			tabType[BoltConfig.TabType.timeline.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			tabType[BoltConfig.TabType.saved_timeline.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			tabType[BoltConfig.TabType.webview.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			tabType[BoltConfig.TabType.settings.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			tabType[BoltConfig.TabType.storefront.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
	}
}
