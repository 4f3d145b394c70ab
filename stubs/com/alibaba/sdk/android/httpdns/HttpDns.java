// Stand-in for Alibaba HTTPDNS: the service answers from the system resolver.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public class HttpDns {
	public static HttpDnsService getService(Context context, String accountId) {
		return new HttpDnsService();
	}
}
