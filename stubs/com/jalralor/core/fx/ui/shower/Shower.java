// Stand-in for the maker's com.jalralor.core library (not available): holds a loaded view and its
// controller.
package com.jalralor.core.fx.ui.shower;

import javafx.scene.Parent;

public class Shower {

	private final Parent view;
	private final Object controller;

	public Shower(Parent view, Object controller) {
		this.view = view;
		this.controller = controller;
	}

	public Parent getView() {
		return view;
	}

	@SuppressWarnings("unchecked")
	public <T> T getController() {
		return (T) controller;
	}
}
