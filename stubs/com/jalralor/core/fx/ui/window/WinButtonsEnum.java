// Stand-in for the maker's com.jalralor.core library (not available).
package com.jalralor.core.fx.ui.window;

public enum WinButtonsEnum {
	SETTINGS, MIN
}
