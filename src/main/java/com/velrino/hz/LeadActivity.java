/*
 * Decides at launch whether to show a swipeable guide: when the stored isFrist flag is already
 * true it starts WelcomeActivity and finishes at once. Otherwise it fills a pager with three
 * drawable pages and stores the flag as true, so the guide appears on one launch only. The pager's
 * adapter reads the shared imgId list. The skip text leaves for VerificationActivity.
 */
package com.velrino.hz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.hz.DBUtils.SPUtils;
import com.hz.velrino.VerificationActivity;

import java.util.ArrayList;

/**
 * 引导页面
 */


public class LeadActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Shared with BannerAdapter: each page's BlankFragment gets the whole list plus its own
	 * position, and getCount is the list size.
	 */
	private ArrayList<Integer> imgId=new ArrayList<Integer>();
	private boolean isFrist;
	private PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lead);

		isFrist=(Boolean) SPUtils.get(this, "isFrist",false);
		if(isFrist) {
			Intent intent=new  Intent(this,WelcomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			ViewPager viewPager=(ViewPager) findViewById(R.id.pager);

			FragmentManager fm=getSupportFragmentManager();

			adapter = new BannerAdapter(fm);
			viewPager.setAdapter(adapter);
			initData();

			// The flag is written as soon as the pager is built, so leaving the guide without
			// tapping skip still sends the next launch to WelcomeActivity.
			SPUtils.put(this, "isFrist", true);

			TextView tvSkip=(TextView) findViewById(R.id.tv_skip);
			tvSkip.setOnClickListener(this);

		}

	}

	private void initData() {
		imgId.add(R.drawable.pageone);
		imgId.add(R.drawable.pagetwo);
		imgId.add(R.drawable.pagethree);
		// The adapter was attached while the list was empty, and ViewPager needs a notify when the
		// item count changes from 0 to 3.
		adapter.notifyDataSetChanged();
	}

	class BannerAdapter extends FragmentStatePagerAdapter {

		public BannerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BlankFragment fg=new BlankFragment(imgId, position);
			return fg;
		}
		@Override
		public int getCount() {
			return imgId.size();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.tv_skip) {
			Intent intent=new Intent(this,VerificationActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
