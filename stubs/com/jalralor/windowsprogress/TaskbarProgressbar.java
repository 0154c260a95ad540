// Stand-in for the maker's com.jalralor.windowsprogress library (not available): the Windows
// taskbar progress, which has nothing to draw on here.
package com.jalralor.windowsprogress;

import javafx.stage.Stage;

public final class TaskbarProgressbar {

	private TaskbarProgressbar() {
	}

	public static void showIndeterminateProgress(Stage stage) {
	}

	public static void showCustomProgress(Stage stage, double progress, Type type) {
	}
}
