// Stand-in for the maker's com.jalralor.netservice library (not available): the UDP protocol shared with standin.BoardStandIn.
package com.jalralor.netservice.udp.utils;

import com.jalralor.core.services.Services;
import com.jalralor.netservice.services.udpinstall.UDPIService;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/** One datagram per message: a header line of words, then an optional binary payload. */
public final class Udp {

	public static final int CHUNK = 1024;

	private Udp() {
	}

	public static int port() {
		return Integer.getInteger("board.port", 6530);
	}

	public static int listenerPort() {
		return Integer.getInteger("board.listenerPort", 6531);
	}

	public static InetAddress host() throws IOException {
		return InetAddress.getByName(System.getProperty("board.host", "127.0.0.1"));
	}

	public static DatagramPacket packet(String header, byte[] payload, SocketAddress to) {
		byte[] h = (header + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] b = Arrays.copyOf(h, h.length + (payload == null ? 0 : payload.length));
		if (payload != null) {
			System.arraycopy(payload, 0, b, h.length, payload.length);
		}
		return new DatagramPacket(b, b.length, to);
	}

	private static int newline(DatagramPacket p) {
		int i = 0;
		while (i < p.getLength() && p.getData()[p.getOffset() + i] != '\n') {
			i++;
		}
		return i;
	}

	public static String header(DatagramPacket p) {
		return new String(p.getData(), p.getOffset(), newline(p), StandardCharsets.UTF_8);
	}

	public static byte[] payload(DatagramPacket p) {
		int from = Math.min(newline(p) + 1, p.getLength());
		return Arrays.copyOfRange(p.getData(), p.getOffset() + from, p.getOffset() + p.getLength());
	}

	/**
	 * Sends a request to the boards and returns the answers whose header starts with expect. With
	 * all, it listens once for the whole socketTimeout; otherwise it returns the first answer,
	 * asking up to three times.
	 */
	public static List<DatagramPacket> ask(String header, byte[] payload, String expect, boolean all)
			throws IOException {
		int timeout = Services.get(UDPIService.class).socketTimeout.get();
		InetAddress host = host();
		List<DatagramPacket> answers = new ArrayList<>();
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(host, 0))) {
			for (int t = 0; t < (all ? 1 : 3) && answers.isEmpty(); t++) {
				s.send(packet(header, payload, new InetSocketAddress(host, port())));
				long end = System.currentTimeMillis() + timeout;
				for (long left = timeout; left > 0; left = end - System.currentTimeMillis()) {
					s.setSoTimeout((int) left);
					DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
					try {
						s.receive(p);
					} catch (SocketTimeoutException e) {
						break;
					}
					if (header(p).startsWith(expect)) {
						answers.add(p);
						if (!all) {
							break;
						}
					}
				}
			}
		}
		return answers;
	}
}
