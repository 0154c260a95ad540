// Stand-in for the maker's com.jalralor.core library (not available): holds the controller of a loaded
// view.
package com.jalralor.core.fx.ui.shower;

public class Shower {

	private final Object controller;

	public Shower(Object controller) {
		this.controller = controller;
	}

	@SuppressWarnings("unchecked")
	public <T> T getController() {
		return (T) controller;
	}
}
