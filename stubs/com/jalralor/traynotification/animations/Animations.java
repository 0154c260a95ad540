// Replacement for the maker's com.jalralor.traynotification library (not available).
package com.jalralor.traynotification.animations;

public enum Animations {
	POPUP
}
