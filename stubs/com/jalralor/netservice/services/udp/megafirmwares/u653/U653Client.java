// Stand-in for the maker's com.jalralor.netservice library (not available): searches boards, writes their strings.
package com.jalralor.netservice.services.udp.megafirmwares.u653;

import com.jalralor.netservice.udp.addresses.MACAddress;
import com.jalralor.netservice.udp.megafirmware.StringTypes;
import com.jalralor.netservice.udp.megafirmware.device.Device;
import com.jalralor.netservice.udp.packetcomponents.StrData;
import com.jalralor.netservice.udp.packetcomponents.StrDataItem;
import com.jalralor.netservice.udp.utils.Udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Consumer;

public class U653Client {

	public final Others others = new Others();
	public final Strings strings = new Strings();

	public static class Others {

		public Device[] getDevices() throws IOException {
			return getListDevice().toArray(new Device[0]);
		}

		/** The boards that answer a search within socketTimeout, each once. */
		public List<Device> getListDevice() throws IOException {
			Map<MACAddress, Device> found = new LinkedHashMap<>();
			for (DatagramPacket p : Udp.ask("SEARCH " + Device.getBroadcast().getMac(), null, "DEVICE ", true)) {
				String[] w = Udp.header(p).split(" ");
				MACAddress mac = new MACAddress(w[1]);
				found.putIfAbsent(mac, new Device(mac, w.length > 2 ? w[2] : ""));
			}
			return new ArrayList<>(found.values());
		}
	}

	public static class Strings {

		/** Stores the strings ("index=value" lines) on the board; answers on the calling thread. */
		public void setStrings(Device device, StrData data, StringTypes type, Consumer<Answer> answer) {
			StringBuilder lines = new StringBuilder();
			for (StrDataItem item : data.getItems()) {
				lines.append(item.getIndex()).append('=').append(item.getValue()).append('\n');
			}
			StrData got = null;
			try {
				List<DatagramPacket> a = Udp.ask("STR " + device.getMac() + " " + type,
						lines.toString().getBytes(StandardCharsets.UTF_8), "STR " + type + " ", false);
				if (!a.isEmpty()) {
					List<StrDataItem> items = new ArrayList<>();
					for (String line : new String(Udp.payload(a.get(0)), StandardCharsets.UTF_8).split("\n")) {
						int eq = line.indexOf('=');
						if (eq > 0) {
							items.add(new StrDataItem(line.substring(eq + 1), Integer.parseInt(line.substring(0, eq))));
						}
					}
					got = new StrData(items.toArray(new StrDataItem[0]));
				}
			} catch (IOException | RuntimeException e) {
				got = null;
			}
			answer.accept(new Answer(got));
		}
	}

	public static class Answer {

		private final StrData strings;

		Answer(StrData strings) {
			this.strings = strings;
		}

		/** True when no board answered in time. */
		public boolean isException() {
			return strings == null;
		}

		public StrData getStrings() {
			return strings;
		}
	}
}
