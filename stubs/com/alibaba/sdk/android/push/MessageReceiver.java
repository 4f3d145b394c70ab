// Stand-in for the Alibaba push SDK's MessageReceiver. A push is a broadcast on one of the actions
// the receiver is registered for (e.g. "org.agoo.android.intent.action.RECEIVE") carrying string extras:
// EXTRA_TYPE ("message", "notification" or "opened"), EXTRA_TITLE, EXTRA_SUMMARY (notification),
// EXTRA_CONTENT (message); every other string extra goes into the extra map (e.g. "userId", "data").
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MessageReceiver extends BroadcastReceiver {
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_SUMMARY = "summary";
	public static final String EXTRA_CONTENT = "content";

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra(EXTRA_TYPE);
		String title = intent.getStringExtra(EXTRA_TITLE);
		String summary = intent.getStringExtra(EXTRA_SUMMARY);
		Map<String, String> extraMap = new HashMap<String, String>();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				if (!key.equals(EXTRA_TYPE) && !key.equals(EXTRA_TITLE) && !key.equals(EXTRA_SUMMARY)
						&& !key.equals(EXTRA_CONTENT) && extras.get(key) instanceof String) {
					extraMap.put(key, extras.getString(key));
				}
			}
		}
		if ("message".equals(type)) {
			onMessage(context, new CPushMessage(title, intent.getStringExtra(EXTRA_CONTENT)));
		} else if ("notification".equals(type)) {
			onNotification(context, title, summary, extraMap);
		} else if ("opened".equals(type)) {
			onNotificationOpened(context, title, summary, new JSONObject(extraMap).toString());
		}
	}

	protected void onMessage(Context context, CPushMessage message) {
	}

	protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
	}

	protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
	}
}
