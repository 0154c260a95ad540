// Stand-in for the maker's com.jalralor.windowsprogress library (not available).
package com.jalralor.windowsprogress;

public enum Type {
	NORMAL
}
