// Stand-in for Alibaba MAN analytics' MANAnalytics: keeps what it is given, sends nothing.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {
	public Application application;
	public Context context;
	public boolean autoPageTrack = true;
	public String appVersion;

	public void init(Application application, Context context) {
		this.application = application;
		this.context = context;
	}

	public void turnOffAutoPageTrack() {
		autoPageTrack = false;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
