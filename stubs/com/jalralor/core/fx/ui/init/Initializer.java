// Plain stand-in for the maker's com.jalralor.core library (not available); no job needs it.
package com.jalralor.core.fx.ui.init;

public final class Initializer {

	private Initializer() {
	}

	public static void declareUnsupported() {
	}
}
