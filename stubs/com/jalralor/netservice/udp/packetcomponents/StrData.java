// Stand-in for the maker's com.jalralor.netservice library (not available): strings for a board's slots, in order.
package com.jalralor.netservice.udp.packetcomponents;

import java.util.List;

public class StrData {

	private final List<StrDataItem> items;

	public StrData(StrDataItem... items) {
		this.items = List.of(items);
	}

	/** The string of the i-th item (not of slot i). */
	public String getString(int i) {
		return items.get(i).getValue();
	}

	public List<StrDataItem> getItems() {
		return items;
	}
}
