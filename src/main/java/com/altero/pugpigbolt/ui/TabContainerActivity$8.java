package com.altero.pugpigbolt.ui;

import com.altero.pugpigbolt.domain.BoltConfig;

// Lookup tables mapping toolbar icon and tab types to switch cases
class TabContainerActivity$8 {
	/**
	 * Each array is indexed by an enum ordinal and holds a case number starting at 1; an entry
	 * left at 0 matches no case.
	 */
	static final int[] $SwitchMap$com$altero$pugpigbolt$domain$BoltConfig$CustomTab$ToolbarIcon$Type = new int[BoltConfig.CustomTab.ToolbarIcon.Type.values().length];
	static final int[] $SwitchMap$com$altero$pugpigbolt$domain$BoltConfig$TabType;

	static {
		try {
			// If the enum constant no longer exists, the error is caught and the entry stays 0, so
			// the class still loads.
			$SwitchMap$com$altero$pugpigbolt$domain$BoltConfig$CustomTab$ToolbarIcon$Type[BoltConfig.CustomTab.ToolbarIcon.Type.url.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		// Sized from the current number of tab types, so any ordinal of that enum is a valid
		// index.
		$SwitchMap$com$altero$pugpigbolt$domain$BoltConfig$TabType = new int[BoltConfig.TabType.values().length];
		try {
			$SwitchMap$com$altero$pugpigbolt$domain$BoltConfig$TabType[BoltConfig.TabType.timeline.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$altero$pugpigbolt$domain$BoltConfig$TabType[BoltConfig.TabType.saved_timeline.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			// For example, the webview ordinal maps to case 3.
			$SwitchMap$com$altero$pugpigbolt$domain$BoltConfig$TabType[BoltConfig.TabType.webview.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$altero$pugpigbolt$domain$BoltConfig$TabType[BoltConfig.TabType.settings.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$altero$pugpigbolt$domain$BoltConfig$TabType[BoltConfig.TabType.storefront.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
	}
}
