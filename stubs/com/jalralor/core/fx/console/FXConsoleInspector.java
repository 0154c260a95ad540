// Plain stand-in for the maker's com.jalralor.core library (not available); no job needs it.
package com.jalralor.core.fx.console;

import javafx.scene.Scene;

public class FXConsoleInspector {

	public void fastAnalyzeArgs(String[] args) {
	}

	public void bindMainScene(Scene scene) {
	}
}
