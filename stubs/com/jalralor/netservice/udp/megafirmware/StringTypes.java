// Stand-in for the maker's com.jalralor.netservice library (not available): kinds of strings a board keeps.
package com.jalralor.netservice.udp.megafirmware;

public enum StringTypes {
	EESTR
}
