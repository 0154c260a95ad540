// Stand-in for the maker's com.jalralor.netservice library (not available): hears the boards' announcements.
package com.jalralor.netservice.services.udplistener;

import com.jalralor.core.property.ValueProperty;
import com.jalralor.core.services.Services;
import com.jalralor.netservice.udp.addresses.MACAddress;
import com.jalralor.netservice.udp.megafirmware.device.Device;
import com.jalralor.netservice.udp.utils.ExternalDevices;
import com.jalralor.netservice.udp.utils.Udp;

import java.io.IOException;
import java.net.*;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UDPLService {

	private static final long LOST_AFTER = 3000;
	private volatile ValueProperty<Device> device = new ValueProperty<>();
	private volatile boolean process;
	private boolean started;
	private final Map<MACAddress, Long> heard = new ConcurrentHashMap<>();

	public void setDevice(ValueProperty<Device> device) {
		this.device = device;
	}

	public synchronized void setProcess(boolean process) {
		// A pause (e.g. while flashing) does not count as silence.
		if (process) {
			heard.replaceAll((mac, time) -> System.currentTimeMillis());
		}
		this.process = process;
		if (process && !started) {
			started = true;
			Thread t = new Thread(this::listen, "board-listener");
			t.setDaemon(true);
			t.start();
		}
	}

	private void listen() {
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(Udp.host(), Udp.listenerPort()))) {
			s.setSoTimeout(500);
			while (true) {
				DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
				try {
					s.receive(p);
				} catch (SocketTimeoutException e) {
					p = null;
				}
				if (process) {
					try {
						if (p != null) {
							hear(Udp.header(p).split(" "));
						}
					} catch (RuntimeException e) {
						e.printStackTrace(); // a bad announcement or a failing ability must not stop listening
					}
					checkLost();
				}
			}
		} catch (IOException e) {
			e.printStackTrace(); // e.g. the port is taken
		}
	}

	private void hear(String[] w) {
		if (w.length < 3 || !w[0].equals("HELLO")) {
			return;
		}
		MACAddress mac = new MACAddress(w[1]);
		heard.put(mac, System.currentTimeMillis());
		Device d = device.get();
		if (d != null && d.getMac().equals(mac) && !Boolean.TRUE.equals(d.connectValueProperty().get())) {
			d.connectValueProperty().set(true);
		}
		Services.get(ExternalDevices.class).offer(new Device(mac, w[2]));
	}

	private void checkLost() {
		Device d = device.get();
		if (d == null || !Boolean.TRUE.equals(d.connectValueProperty().get())) {
			return;
		}
		Long time = heard.get(d.getMac());
		if (time == null || System.currentTimeMillis() - time > LOST_AFTER) {
			d.connectValueProperty().set(false);
		}
	}
}
