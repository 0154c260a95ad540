// Stand-in for the maker's com.jalralor.netservice library (not available): one string for one slot of a board.
package com.jalralor.netservice.udp.packetcomponents;

public class StrDataItem {

	private final String value;
	private final int index;

	public StrDataItem(String value, int index) {
		this.value = value;
		this.index = index;
	}

	public String getValue() {
		return value;
	}

	public int getIndex() {
		return index;
	}
}
