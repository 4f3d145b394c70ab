// Stand-in for the Alibaba push SDK's PushServiceFactory.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
	private static CloudPushService service;

	public static void init(Context context) {
		service = new CloudPushService(context.getApplicationContext());
	}

	/** null before init(Context). */
	public static CloudPushService getCloudPushService() {
		return service;
	}
}
