// Stand-in for the maker's com.jalralor.windowsprogress library (not available): the Windows
// taskbar, which these machines lack; show runs what it is given, blinking has nothing to draw on.
package com.jalralor.windowsprogress;

import javafx.stage.Stage;

public final class TaskbarShower {

	private TaskbarShower() {
	}

	public static void show(Runnable action) {
		action.run();
	}

	public static void showStandardBlinking(Stage stage, boolean success) {
	}
}
