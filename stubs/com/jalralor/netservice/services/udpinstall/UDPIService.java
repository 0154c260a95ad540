// Stand-in for the maker's com.jalralor.netservice library (not available): writes a board's section in acknowledged chunks.
package com.jalralor.netservice.services.udpinstall;

import com.jalralor.core.property.ValueProperty;
import com.jalralor.netservice.udp.megafirmware.device.Device;
import com.jalralor.netservice.udp.utils.Udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.List;
import java.util.function.DoubleConsumer;

public class UDPIService {

	public final ValueProperty<Integer> socketTimeout = new ValueProperty<>(500);
	public final ValueProperty<Long> waitFirst = new ValueProperty<>(500L);
	public final ValueProperty<Long> waitSecond = new ValueProperty<>(25L);
	public final ValueProperty<String> MODEL_VERSION = new ValueProperty<>();

	public void flashDevice(Device device, InstallingSign sign, byte[] data, DoubleConsumer progress)
			throws Exception {
		flashDevice(device, sign, data, progress, false);
	}

	/**
	 * EEPROM takes no data: the board writes its EE strings there. restart is accepted for the
	 * callers; the stand-in boards have nothing to restart, so it is not sent.
	 */
	public void flashDevice(Device device, InstallingSign sign, byte[] data, DoubleConsumer progress,
			boolean restart) throws Exception {
		int max = Arrays.stream(sign.getSectionSizes()).max().getAsInt();
		if (data != null && max != -1 && data.length > max) {
			throw new IOException("Файл больше раздела (" + max + " байт)");
		}
		byte[] bytes = data == null ? new byte[0] : data;
		progress.accept(0);
		int offset = 0;
		do {
			int len = Math.min(Udp.CHUNK, bytes.length - offset);
			List<DatagramPacket> a = Udp.ask(
					"FLASH " + device.getMac() + " " + sign + " " + offset + " " + bytes.length,
					Arrays.copyOfRange(bytes, offset, offset + len), "ACK " + sign + " " + offset + " ", false);
			if (a.isEmpty()) {
				throw new IOException("Устройство не отвечает");
			}
			if (offset == 0) {
				String[] w = Udp.header(a.get(0)).split(" ");
				MODEL_VERSION.set(w[w.length - 1]);
			}
			offset += len;
			progress.accept(bytes.length == 0 ? 1 : (double) offset / bytes.length);
			if (offset < bytes.length) {
				Thread.sleep(offset == len ? waitFirst.get() : waitSecond.get());
			}
		} while (offset < bytes.length);
	}
}
