// Stand-in for the maker's com.jalralor.netservice library (not available): a board's sections (sizes in bytes, -1: no limit).
package com.jalralor.netservice.services.udpinstall;

public enum InstallingSign {
	IMAGE(393216, 458752), CONFIG(65536), FONT(524288), EEPROM(256), FPGA_EXT(-1);

	private final int[] sizes;

	InstallingSign(int... sizes) {
		this.sizes = sizes;
	}

	public int[] getSectionSizes() {
		return sizes.clone();
	}
}
