// Stand-in for the maker's com.jalralor.netservice library (not available): hands out the UDP clients.
package com.jalralor.netservice.services.udp;

import com.jalralor.core.services.Services;

public class UDPCService {

	public <T> T getClient(Class<T> type) {
		return Services.get(type);
	}
}
