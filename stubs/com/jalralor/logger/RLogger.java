// Stand-in for the maker's com.jalralor.logger library (not available): logs to standard error.
package com.jalralor.logger;

public final class RLogger {

	private RLogger() {
	}

	public static void printStackTrace(Throwable throwable) {
		throwable.printStackTrace();
	}
}
