// Stand-in for the maker's com.jalralor.core library (not available).
package com.jalralor.core.fx.ui;

import java.io.File;

public final class OS {

	private OS() {
	}

	/** The folder for a program's settings: ~/.jalralor/<program>. */
	public static String getJalralorHome(String program) {
		return new File(new File(System.getProperty("user.home"), ".jalralor"), program).getPath();
	}
}
