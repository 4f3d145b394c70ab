/*
 * Reads the installed versionName from the PackageManager and shows it, then after a delay starts
 * VerificationActivity with that value in the "versionName" extra and finishes itself.
 */
package com.velrino.hz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.hz.velrino.VerificationActivity;

/**
 * 启动页：显示应用名和版本号，1.5秒后进入登录页
 */
public class WelcomeActivity extends Activity {

	private String versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView tvVersion=(TextView) findViewById(R.id.tv_welcome_version);
		tvVersion.setText("当前版本："+versionName);

		// The Handler is created on the main thread, so the Runnable runs there after 1500 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent=new Intent(WelcomeActivity.this,VerificationActivity.class);
				intent.putExtra("versionName", versionName);
				startActivity(intent);
				// Finishing removes the splash screen, so pressing back on the login screen does
				// not return here.
				finish();
			}
		}, 1500);
	}
}
