/*
 * Writes one EESTR string item to a device and prints the reply. The target is the first known
 * device whose MAC differs from the broadcast device's, or the broadcast device if none does.
 */
package com.jalralor.ethernetflasher.app.test;

import com.jalralor.core.services.Services;
import com.jalralor.netservice.services.udp.UDPCService;
import com.jalralor.netservice.services.udp.megafirmwares.u653.U653Client;
import com.jalralor.netservice.udp.megafirmware.StringTypes;
import com.jalralor.netservice.udp.megafirmware.device.Device;
import com.jalralor.netservice.udp.packetcomponents.StrData;
import com.jalralor.netservice.udp.packetcomponents.StrDataItem;

public class EE10 {

	public static void main(String[] args) throws Exception {
		U653Client s = Services.get(UDPCService.class).getClient(U653Client.class);
		Device[] devices = s.others.getDevices();
		Device d = Device.getBroadcast();
		for (Device device : devices) {
			// Devices sharing the broadcast MAC are skipped. If every device does, or the list is
			// empty, `d` stays the broadcast device.
			if (!d.getMac().equals(device.getMac())) {
				d = device;
				break;
			}
		}
		// The reply arrives in the callback: it prints "Ex" on an exception, otherwise the first
		// returned string.
		s.strings.setStrings(d, new StrData(new StrDataItem("255", 9)), StringTypes.EESTR, ans -> {
			if (ans.isException()) {
				System.out.println("Ex");
			} else {
				System.out.println("str:" + ans.getStrings().getString(0));
			}
		});
	}

}
