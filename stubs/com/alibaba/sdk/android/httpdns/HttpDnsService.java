// Stand-in for Alibaba HTTPDNS's HttpDnsService: resolves through the system resolver.
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.ArrayList;

public class HttpDnsService {
	public void setPreResolveHosts(ArrayList<String> hosts) {
	}

	/** The system resolver's address for host, or null when it cannot be resolved. */
	public String getIpByHostAsync(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
