// Stand-in for the maker's com.jalralor.netservice library (not available): a MAC address, compared by value.
package com.jalralor.netservice.udp.addresses;

import java.util.Locale;
import java.util.regex.Pattern;

public final class MACAddress implements Cloneable {

	private static final Pattern FORM = Pattern.compile("\\p{XDigit}{2}(:\\p{XDigit}{2}){5}");
	private final String text;

	public MACAddress(String mac) {
		if (mac == null || !FORM.matcher(mac).matches()) {
			throw new IllegalArgumentException("Not a MAC address: " + mac);
		}
		text = mac.toUpperCase(Locale.ROOT);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MACAddress && ((MACAddress) o).text.equals(text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public MACAddress clone() throws CloneNotSupportedException {
		return (MACAddress) super.clone();
	}
}
