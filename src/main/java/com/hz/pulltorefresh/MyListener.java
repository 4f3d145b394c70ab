/*
 * Finishes each pull-down and pull-up after a 500 ms delay without loading anything: each callback
 * posts an empty message to a new Handler, and its handleMessage reports completion with result 0.
 */
package com.hz.pulltorefresh;

import android.os.Handler;
import android.os.Message;

/**
 * 这里是自定义刷新、加载更多实现类
 *
 */
public class MyListener implements PullToRefreshLayout.OnRefreshListener {

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		//下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				//结束刷新
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载更多操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				//结束加载
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

}
