// Stand-in for the old WeChat SDK's IWXAPI: WeChat sign-in is not rebuilt; a request is handed to the
// WeChat app (package com.tencent.mm) by an Intent with action ACTION_SEND_AUTH.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class IWXAPI {
	public static final String WX_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND_AUTH = "com.tencent.mm.action.SEND_AUTH";

	private final Context context;
	private String appId;

	IWXAPI(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Starts the WeChat app with extras "appId", "scope" and "state". */
	public boolean sendReq(SendAuth.Req req) {
		context.startActivity(new Intent(ACTION_SEND_AUTH).setPackage(WX_PACKAGE)
				.putExtra("appId", appId).putExtra("scope", req.scope).putExtra("state", req.state)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}
}
