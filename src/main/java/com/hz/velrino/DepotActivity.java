/*
 * Shows the product categories fetched from the server in a list and, for the selected one, a
 * DepotFragment in the frame. Each onStart posts the encrypted token; code 1000 removes the stored
 * token and opens VerificationActivity, another non-zero code shows the fail layout, and 0 fills
 * the list. After the first successful load the activity broadcasts "setItemChecked" to itself,
 * and its own receiver then checks row 0 and shows the first category's fragment. Taps on rows
 * replace that fragment and move the highlight line through selectPosition.
 */
package com.hz.velrino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.category.model.Category;
import com.category.model.Datum;
import com.hz.DBUtils.SPUtils;
import com.hz.utils.AESOperator;
import com.hz.view.ProgressDialogUtils;
import com.xinbo.utils.GsonUtils;
import com.velrino.hz.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class DepotActivity extends FragmentActivity implements View.OnClickListener {

	private ListView mListView;
	/**
	 * Filled only by getDepotData; the adapter and the click listener index it by position.
	 */
	private ArrayList<Datum> mDataDepot = new ArrayList<Datum>();
	private DepotAdapter mDepotAdapter;
	/**
	 * Row whose highlight line is shown; it starts at 0, so the first row is highlighted before
	 * any tap.
	 */
	private int selectPosition;
	private RelativeLayout failLy;

	private MyReceiver myReceiver;

	private boolean isChoice;
	private RelativeLayout nullLy;
	private LinearLayout classifyLy;
	/**
	 * Set once by the receiver and never reset, so the default selection runs after the first
	 * successful load only, not on later reloads from onStart.
	 */
	private boolean isChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depot);
		overridePendingTransition(0, 0);
		initUI();
		// The list is still empty here, so nothing is selected yet; the default selection comes
		// from the broadcast after loading.
		setDefaultSelected();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Reloads on every start, including the return from EditDepotActivity.
		getDepotData();

		IntentFilter filter = new IntentFilter();
		filter.addAction("setItemChecked");

		// Registered here and unregistered in onStop, so the broadcast reaches MyReceiver only
		// while the activity is started.
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(myReceiver);
	}

	private void setDefaultSelected() {
		isChoice = false;
		if (mDataDepot.size() > 0) {
			mListView.setItemChecked(0, true);
			// 默认显示第一个分类的商品
			DepotFragment mDepotFragment = new DepotFragment(mDataDepot.get(0).getId(), 0, isChoice, null);
			setFragment(mDepotFragment);
		}
	}

	private void getDepotData() {
		ProgressDialogUtils.setProgressDialog(this);

		String mToken = (String) SPUtils.get(DepotActivity.this, "token", "token");

		// The body is the JSON with the token, encrypted as one string; the response is decrypted
		// before parsing.
		JSONObject jsonStringEntity = new JSONObject();
		jsonStringEntity.put("token", mToken);
		String jsonString = jsonStringEntity.toJSONString();
		String encrypt = AESOperator.getInstance().encrypt(jsonString);

		OkHttpUtils
				.postString()
				.url("https://api.merchant.example/api/product/category/findAll")
				.content(encrypt)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						String decrypt = AESOperator.getInstance().decrypt(response);

						Category mCategory = GsonUtils.parseJSON(decrypt, Category.class);

						// Code 1000 removes the stored token, opens VerificationActivity and
						// finishes this screen.
						if (mCategory.getCode() == 1000) {
							Toast.makeText(DepotActivity.this, mCategory.getMsg(), Toast.LENGTH_SHORT).show();

							SPUtils.remove(DepotActivity.this, "token");
							ProgressDialogUtils.cancelProgressDialog();

							Intent intent = new Intent(DepotActivity.this, VerificationActivity.class);
							startActivity(intent);
							finish();
						} else if (mCategory.getCode() != 0) {
							// Any other failure shows its message and the fail layout, as a network
							// error does.
							Toast.makeText(DepotActivity.this, mCategory.getMsg(), Toast.LENGTH_SHORT).show();
							failLy.setVisibility(View.VISIBLE);
							ProgressDialogUtils.cancelProgressDialog();
						} else {
							// 将集合添加到界面展示的集合
							List<Datum> data = mCategory.getData();
							mDataDepot.clear();
							mDataDepot.addAll(data);
							// 通知适配器更新数据
							mDepotAdapter.notifyDataSetChanged();
							// 取消加载框
							ProgressDialogUtils.cancelProgressDialog();

							// An empty category list hides the list layout and shows the empty
							// layout instead.
							if (mDataDepot.size() == 0) {
								classifyLy.setVisibility(View.GONE);
								nullLy.setVisibility(View.VISIBLE);
							} else {
								classifyLy.setVisibility(View.VISIBLE);
								nullLy.setVisibility(View.GONE);

							}

							// Only while isChecked is false does a load trigger the default
							// selection, and then through the broadcast rather than a direct call.
							if (!isChecked) {
								Intent intent = new Intent();
								intent.setAction("setItemChecked");
								sendBroadcast(intent);
							}

							// 正常加载并显示分类后将错误加载布局清除
							failLy.setVisibility(View.GONE);
							// 取消加载框
							ProgressDialogUtils.cancelProgressDialog();
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						// 将错误加载布局显示
						failLy.setVisibility(View.VISIBLE);
						// 取消加载框
						ProgressDialogUtils.cancelProgressDialog();
					}
				});
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		failLy = (RelativeLayout) findViewById(R.id.layout_fail);
		Button reLoad = (Button) findViewById(R.id.btn_reload);
		reLoad.setOnClickListener(this);
		nullLy = (RelativeLayout) findViewById(R.id.layout_null);
		classifyLy = (LinearLayout) findViewById(R.id.layout_classify);

		myReceiver = new MyReceiver();

		findViewById(R.id.image_depot_editdepot).setOnClickListener(this);
		findViewById(R.id.image_depot_back).setOnClickListener(this);
		// 实例化
		mListView = (ListView) findViewById(R.id.listView_depot);
		mDepotAdapter = new DepotAdapter();
		mListView.setAdapter(mDepotAdapter);
		// Moves the highlight first, then replaces the fragment with one for the tapped category.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isChoice = false;
				selectPosition = position;
				mDepotAdapter.notifyDataSetChanged();
				int categoryId = mDataDepot.get(position).getId();
				DepotFragment mDepotFragment = new DepotFragment(categoryId, position, isChoice, null);
				setFragment(mDepotFragment);
			}
		});
	}

	/**
	 * 切换Fragment
	 */
	private void setFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace removes the fragment already in the frame, so one category's fragment is shown
		// at a time.
		ft.replace(R.id.FrameLayout_depot, fragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_depot_editdepot:
				Intent mIntent = new Intent(this, EditDepotActivity.class);
				startActivity(mIntent);
				break;
			case R.id.image_depot_back:
				finish();
				break;
			// 重试加载
			case R.id.btn_reload:
				getDepotData();
				break;
		}
	}

	/**
	 * getItem and getItemId return null and 0; rows are bound from mDataDepot by position.
	 */
	class DepotAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataDepot.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			View mView;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				mView = getLayoutInflater().inflate(R.layout.list_item_tv, null);
				mViewHolder.tvLine = (TextView) mView.findViewById(R.id.tv_line);
				mViewHolder.mTextView = (TextView) mView.findViewById(R.id.tv_depot_listview);
				mView.setTag(mViewHolder);
			} else {
				mView = convertView;
				mViewHolder = (ViewHolder) mView.getTag();
			}

			// Each bind resets the line's visibility, so a recycled row never keeps a stale
			// highlight.
			if (selectPosition == position) {
				mViewHolder.tvLine.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.tvLine.setVisibility(View.GONE);
			}

			if (mDataDepot.size() > 0) {
				Datum category = mDataDepot.get(position);
				mViewHolder.mTextView.setText(category.getName());
			}
			return mView;
		}
	}

	class ViewHolder {
		private TextView mTextView;
		private TextView tvLine;
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			switch (action) {
				case "setItemChecked":
					// Set before setDefaultSelected so later loads do not send the broadcast
					// again.
					isChecked = true;
					setDefaultSelected();
					break;

				default:
					break;
			}

		}
	}

}
