// Stand-in for the maker's com.jalralor.netservice library (not available): a board on the network.
package com.jalralor.netservice.udp.megafirmware.device;

import com.jalralor.core.property.ValueProperty;
import com.jalralor.netservice.udp.addresses.MACAddress;

public class Device {

	private static final Device BROADCAST = new Device(new MACAddress("FF:FF:FF:FF:FF:FF"), "");
	private final MACAddress mac;
	private final String model;
	private final ValueProperty<Boolean> connect = new ValueProperty<>(false);

	public Device(MACAddress mac, String model) {
		this.mac = mac;
		this.model = model;
	}

	/** Every board answers requests sent to this device. */
	public static Device getBroadcast() {
		return BROADCAST;
	}

	public MACAddress getMac() {
		return mac;
	}

	public ValueProperty<Boolean> connectValueProperty() {
		return connect;
	}

	@Override
	public String toString() {
		return model.isEmpty() ? mac.toString() : mac + " " + model;
	}
}
