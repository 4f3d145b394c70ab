// Stand-in for Alibaba MAN analytics' MANService.
package com.alibaba.sdk.android.man;

public class MANService {
	private final MANAnalytics analytics = new MANAnalytics();

	public MANAnalytics getMANAnalytics() {
		return analytics;
	}
}
