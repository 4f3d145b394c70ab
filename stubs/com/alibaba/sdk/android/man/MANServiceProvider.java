// Stand-in for Alibaba MAN analytics' MANServiceProvider (no analytics are sent).
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
	private static final MANService service = new MANService();

	public static MANService getService() {
		return service;
	}
}
