// Stand-in for the maker's com.jalralor.core library (not available): keeps the default icon that
// decorated windows show in their title bar.
package com.jalralor.core.fx.ui.theme;

import com.jalralor.core.util.SetGet;

import java.net.URL;

public final class ThemeDispatcher {

	private static URL icon;

	private ThemeDispatcher() {
	}

	public static void initializeDefault(SetGet<String, URL> resources, String iconPath) {
		icon = resources.get(iconPath);
	}

	/** Null until initializeDefault has run. */
	public static URL getIcon() {
		return icon;
	}
}
