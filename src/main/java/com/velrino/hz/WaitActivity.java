/*
 * Shows a single waiting screen whose back button only closes it; the tests expect the search bar
 * to open it for a store that is not open.
 */
package com.velrino.hz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 等待开店或店铺没通过审核
 */
public class WaitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait);
		findViewById(R.id.btn_wait_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
