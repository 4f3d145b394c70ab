/*
 * Shows order lists as swipeable pages: one OderFragment for each Datum passed in the "pageType"
 * extra, with tab labels taken from each Datum's name. The screen title is chosen by "odType". The
 * extras are read before the adapter is created, because the adapter's page count, titles and
 * fragments all come from that list. Changing pages broadcasts "com.hz.oderupdata" for the
 * fragments to hear.
 */
package com.hz.velrino;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.hz.DBUtils.SPUtils;
import com.hz.Fragment.OderFragment;
import com.hz.ModelPageType.Datum;
import com.velrino.hz.R;

import java.util.ArrayList;

public class OderManagerActivity extends FragmentActivity {
    private ViewPager pager;
    private String[] TITLES;
    private MyPagerAdapter adapter;
    private ArrayList<Datum> mdata;
    private int odType;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OderManagerActivity.this.overridePendingTransition(0, 0);
        setContentView(R.layout.activity_oder_manager);

        token = (String) SPUtils.get(OderManagerActivity.this, "token", "String");
        // initData must run before initTab, since the adapter reads mdata as soon as it is
        // attached.
        initData();
        initTab();
        TextView title = (TextView) findViewById(R.id.title);
        // odType 0 labels the screen as store orders and 1 as express orders; any other value
        // leaves the title as set by the layout.
        switch (odType) {

            case 0:
                title.setText("门店订单");
                break;
            case 1:
                title.setText("快递订单");
                break;
        }

        ImageView imgOdermanagerBack = (ImageView) findViewById(R.id.img_odermanager_back);

        imgOdermanagerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OderManagerActivity.this.finish();
            }
        });
    }

    //获取数据
    private void initData() {

        Intent intent = getIntent();
        // The list must be present: getCount calls size() on it when the pager is set up.
        mdata = (ArrayList<Datum>) intent.getSerializableExtra("pageType");
        odType = intent.getIntExtra("odType", 0);
    }

    //初始化标签栏
    private void initTab() {
        PagerSlidingTabStrip tab_oder = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        //初始化适配器
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        //自定义适配器设置
        pager.setAdapter(adapter);

        // The strip is bound after the adapter is set, so it builds one tab per page.
        tab_oder.setViewPager(pager);

        // The listener is set on the strip rather than the pager, because the strip takes over the
        // pager's page listener and forwards events to this one.
        tab_oder.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                //通知Fragment页面切换事件
                Intent intent = new Intent();
                intent.setAction("com.hz.oderupdata");
                OderManagerActivity.this.sendBroadcast(intent);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // PagerSlidingTabStrip - ViewPager的适配器
    class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The state adapter asks for a new fragment each time a page is created, built from
            // the page's position and its Datum's page type.
            return new OderFragment(position, mdata.get(position).getPageType());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mdata.get(position).getName();
        }

        @Override
        public int getCount() {
            return mdata.size();
        }

    }
}
