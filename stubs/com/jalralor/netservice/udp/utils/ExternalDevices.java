// Stand-in for the maker's com.jalralor.netservice library (not available): adds heard boards to the device list.
package com.jalralor.netservice.udp.utils;

import com.jalralor.netservice.udp.addresses.MACAddress;
import com.jalralor.netservice.udp.megafirmware.device.Device;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class ExternalDevices {

	private volatile List<Device> devices = List.of();
	private volatile Consumer<Device> ability;
	/** MACs handed to the ability that have not shown up in the list yet. */
	private final Set<MACAddress> pending = ConcurrentHashMap.newKeySet();

	public void setDevices(List<Device> devices) {
		this.devices = devices;
	}

	public void setAbilityAddDevice(Consumer<Device> ability) {
		this.ability = ability;
	}

	/** Hands a board whose MAC is not in the list to the ability, once until it shows up there. */
	public void offer(Device device) {
		MACAddress mac = device.getMac();
		try {
			if (devices.stream().anyMatch(d -> d.getMac().equals(mac))) {
				pending.remove(mac);
				return;
			}
		} catch (RuntimeException e) {
			return; // the list is changing on the FX thread; the next announcement tries again
		}
		Consumer<Device> add = ability;
		if (add != null && pending.add(mac)) {
			add.accept(device);
		}
	}
}
