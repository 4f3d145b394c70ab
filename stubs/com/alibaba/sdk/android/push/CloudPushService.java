// Stand-in for the Alibaba push SDK's CloudPushService: no push server, pushes arrive as broadcasts (see MessageReceiver).
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
	private final Context context;

	public CloudPushService(Context context) {
		this.context = context;
	}

	public void register(Context context, CommonCallback callback) {
		callback.onSuccess("success");
	}

	/** One id per install, kept in the preferences file "push" under "deviceId". */
	public String getDeviceId() {
		SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
		String id = sp.getString("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("deviceId", id).commit();
		}
		return id;
	}

	public void setNotificationSoundFilePath(String path) {
	}
}
