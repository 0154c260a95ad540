/*
 * Shared helpers for the app tests: free loopback UDP ports, a BoardStandIn with two boards set up
 * through system properties, one JavaFX platform per JVM, running code on the FX thread, polling
 * waits and the path of a board section. The tests call boards before start, because boards sets
 * user.home and the board ports as system properties.
 */
package com.jalralor.ethernetflasher.app;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalralor.netservice.udp.addresses.MACAddress;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.stage.Stage;
import standin.BoardStandIn;

/** Starts the program as AppStarter does, beside the board stand-in on free loopback ports. */
final class TestFx {

	static final MACAddress FIRST = new MACAddress("00:11:22:33:44:01");
	static final MACAddress SECOND = new MACAddress("00:11:22:33:44:02");

	private TestFx() {
	}

	static int freePort() throws IOException {
		// Binding port 0 lets the system pick a free port, which is released again when the socket
		// closes.
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/** The settings go to home, the boards' sections to home/boards. */
	static BoardStandIn boards(File home) throws IOException {
		System.setProperty("user.home", home.getPath());
		System.setProperty("board.port", String.valueOf(freePort()));
		System.setProperty("board.listenerPort", String.valueOf(freePort()));
		return new BoardStandIn(Map.of(FIRST, "ITE2S-1.6", SECOND, "ITE2S-1.7"), new File(home, "boards"));
	}

	static AppLoader start(String... args) throws Exception {
		try {
			// Platform.startup throws IllegalStateException once the toolkit runs, which happens
			// from the second start in one JVM on. Implicit exit is turned off so that hiding
			// every window does not end the platform.
			Platform.startup(() -> Platform.setImplicitExit(false));
		} catch (IllegalStateException alreadyStarted) {
		}
		return fx(() -> new AppLoader(new Stage(), args));
	}

	/** Runs on the FX thread and waits for the result. */
	static <T> T fx(Callable<T> call) {
		// The task runs on the FX thread while get blocks the caller, and any exception comes back
		// wrapped in IllegalStateException. Calling this from the FX thread itself would wait
		// forever.
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		try {
			return task.get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Checks every 100 ms and fails with timed out after about 20 seconds.
		for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); Thread.sleep(100)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
		}
	}

	static File section(File home, MACAddress mac, String name) {
		// Gives home/boards/<mac without colons>/<name>.bin, matching the folder that boards gives
		// BoardStandIn.
		return new File(new File(new File(home, "boards"), mac.toString().replace(":", "")), name + ".bin");
	}
}
