// Stand-in for the maker's com.jalralor.core library (not available).
package com.jalralor.core.util.exceptions;

import com.jalralor.logger.RLogger;

public final class EX {

	@FunctionalInterface
	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	private EX() {
	}

	/** Runs code that may throw and logs what it throws. */
	public static void exception(ThrowingRunnable code) {
		try {
			code.run();
		} catch (Exception e) {
			RLogger.printStackTrace(e);
		}
	}
}
