// Stand-in for the maker's com.jalralor.core library (not available): keeps one running instance
// by holding a TCP port on loopback; later starts send it their data.
package com.jalralor.core.util;

import com.jalralor.logger.RLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class UniqueProgram {

	private final List<Consumer<byte[]>> listeners = new CopyOnWriteArrayList<>();

	/** True when this process took the port; it then hears what later starts send. */
	public boolean open(int port) {
		ServerSocket server;
		try {
			server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			return false;
		}
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
					byte[] data = in.readAllBytes();
					for (Consumer<byte[]> listener : listeners) {
						listener.accept(data);
					}
				} catch (IOException e) {
					RLogger.printStackTrace(e);
				}
			}
		}, "unique-program");
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	public void addListenerPort(Consumer<byte[]> listener) {
		listeners.add(listener);
	}

	public static void sendDataInOpenedService(int port, byte[] data) {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
				OutputStream out = socket.getOutputStream()) {
			out.write(data);
		} catch (IOException e) {
			RLogger.printStackTrace(e);
		}
	}
}
