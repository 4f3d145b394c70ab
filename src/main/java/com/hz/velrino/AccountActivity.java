/*
 * Shows the wallet balance: a total and the two per-channel amounts aliMoney and wechatMoney. The
 * token saved through SPUtils is wrapped in a JSON object, AES-encrypted and posted. The decrypted
 * reply is parsed into Money, and the first Datum's amounts are shown as two-decimal strings
 * prefixed with ￥. The same request runs on first load, on the reload button, and on both
 * pull-down and pull-up of the PullToRefreshLayout. A reply code of 1000 drops the stored token
 * and moves to VerificationActivity, while a failure swaps the list for the retry layout. The two
 * rows below the list header open the wallet history or the payment page.
 */
package com.hz.velrino;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.SPUtils;
import com.hz.ModelMoney.Datum;
import com.hz.ModelMoney.Money;
import com.hz.pulltorefresh.PullToRefreshLayout;
import com.hz.utils.AESOperator;
import com.hz.view.ProgressDialogUtils;
import com.xinbo.utils.GsonUtils;
import com.velrino.hz.PaymentActivity;
import com.velrino.hz.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.List;

import okhttp3.Call;

/**
 * 账户余额
 */
public class AccountActivity extends Activity implements View.OnClickListener {

	/**
	 * Wraps the ListView, and its visibility is set opposite to failLy whenever a request shows
	 * amounts or fails.
	 */
	private PullToRefreshLayout ptrl;
	/**
	 * Row titles, where index i pairs with the icon mImageTu[i]. The length of this array sets the
	 * adapter's row count.
	 */
	private String[] mTitle = {"钱包流水记录", "结算方式"};
	private int[] mImageTu = {R.drawable.jilu, R.drawable.fshi};
	private TextView money, aliMoney, wechatMoney;
	private String token;
	/**
	 * Retry layout, shown when a request fails or when the first load returns no data.
	 */
	private RelativeLayout failLy;
	/**
	 * Phone number from the launching Intent, passed on to PaymentActivity in its "tel" extra.
	 */
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		// Zero animation resources turn off the transition into this activity.
		overridePendingTransition(0,0);
		token = (String) SPUtils.get(this, "token", "String");
		tel=getIntent().getStringExtra("tel");
		// initUI must run first, because the request callbacks in initData write to ptrl, failLy
		// and the three amount TextViews, which are only looked up in initUI.
		initUI();
		initData();
	}

	private void initData() {
		// Shows a modal loading dialog. Every branch of both callbacks below dismisses it again.
		ProgressDialogUtils.setProgressDialog(this);
		//1.封装请求参数
		JSONObject object = new JSONObject();
		// The request body carries only the token.
		object.put("token", token);
		//2.参数转换成string
		String string = object.toJSONString();
		//3.参数加密，请求服务器
		String encrypt = AESOperator.getInstance().encrypt(string);
		//4.开始请求
		OkHttpUtils
				.postString()
				.url("https://api.merchant.example/api/store/moneyInfo")
				.content(encrypt)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						//5.拿到服务器返回的数据解密
						String decrypt = AESOperator.getInstance().decrypt(response);
						//6.解析数据
						Money mMoney = GsonUtils.parseJSON(decrypt, Money.class);
						// A reply code of 1000 removes the stored token and opens
						// VerificationActivity. This activity then finishes, so it is not returned
						// to with the old token.
						if (mMoney.getCode() == 1000) {
							//清除token，重新验证
							Toast.makeText(AccountActivity.this, mMoney.getMsg(), Toast.LENGTH_SHORT).show();
							SPUtils.remove(AccountActivity.this, "token");
							ProgressDialogUtils.cancelProgressDialog();
							Intent intent = new Intent(AccountActivity.this, VerificationActivity.class);
							startActivity(intent);
							finish();
						} else {
							List<Datum> data = mMoney.getData();
							// Only the first Datum is read. A null or empty list falls through to
							// the retry layout.
							if (data != null && data.size() > 0) {
								// Amounts are divided by 100.0, so 12345 becomes 123.45 and is
								// shown as "￥123.45".
								double totle = data.get(0).getMoney() / 100.0;
								double ali = data.get(0).getAliMoney() / 100.0;
								double wx = data.get(0).getWechatMoney() / 100.0;
								// The pattern keeps at least one integer digit and exactly two
								// decimals, with no grouping: 5 becomes 0.05 and shows as "0.05",
								// and 100000 shows as "1000.00".
								DecimalFormat df = new DecimalFormat("##0.00");
								String tMoney = df.format(totle);
								String aMoney = df.format(ali);
								String wxMoney = df.format(wx);
								money.setText("￥" + tMoney);
								aliMoney.setText("￥" + aMoney);
								wechatMoney.setText("￥" + wxMoney);
								// Both views are set on success, so a retry after an earlier
								// failure hides the fail layout again.
								ptrl.setVisibility(View.VISIBLE);
								failLy.setVisibility(View.GONE);
								ProgressDialogUtils.cancelProgressDialog();
							} else {
								// No balances: the retry layout, as for a failed request.
								failLy.setVisibility(View.VISIBLE);
								ptrl.setVisibility(View.GONE);
								ProgressDialogUtils.cancelProgressDialog();
							}
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						//加载数据显示失败，点击重新请求
						failLy.setVisibility(View.VISIBLE);
						ptrl.setVisibility(View.GONE);
						ProgressDialogUtils.cancelProgressDialog();
					}
				});
	}

	private void initUI() {
		failLy = (RelativeLayout) findViewById(R.id.layout_fail);
		Button reLoad = (Button) findViewById(R.id.btn_reload);
		reLoad.setOnClickListener(this);
		findViewById(R.id.image_account_back).setOnClickListener(this);

		//初始化自定义刷新listView
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		// The header takes list position 0, which shifts the adapter rows to positions 1 and 2 in
		// onItemClick.
		View head = getLayoutInflater().inflate(R.layout.item_listview_head, null, false);
		ListView mListView = ((ListView) findViewById(R.id.content_view));
		mListView.addHeaderView(head);
		// A pull down or pull up sends the same request as initData. The handlers differ only in
		// which finish method they call, and in not showing the loading dialog first.
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				//1.封装请求参数
				JSONObject object = new JSONObject();
				object.put("token", token);
				//2.参数转换成string
				String string = object.toJSONString();
				//3.参数加密，请求服务器
				String encrypt = AESOperator.getInstance().encrypt(string);
				//4.开始请求
				OkHttpUtils
						.postString()
						.url("https://api.merchant.example/api/store/moneyInfo")
						.content(encrypt)
						.build()
						.execute(new StringCallback() {
							@Override
							public void onResponse(String response, int id) {
								//5.拿到服务器返回的数据解密
								String decrypt = AESOperator.getInstance().decrypt(response);
								//6.解析数据
								Money mMoney = GsonUtils.parseJSON(decrypt, Money.class);
								if (mMoney.getCode() == 1000) {
									//清除token，重新验证
									Toast.makeText(AccountActivity.this, mMoney.getMsg(), Toast.LENGTH_SHORT).show();
									SPUtils.remove(AccountActivity.this, "token");
									Intent intent = new Intent(AccountActivity.this, VerificationActivity.class);
									startActivity(intent);
									finish();
								} else {
									List<Datum> data = mMoney.getData();
									if (data != null && data.size() > 0) {
										double totle = data.get(0).getMoney() / 100.0;
										double ali = data.get(0).getAliMoney() / 100.0;
										double wx = data.get(0).getWechatMoney() / 100.0;
										DecimalFormat df = new DecimalFormat("##0.00");
										String tMoney = df.format(totle);
										String aMoney = df.format(ali);
										String wxMoney = df.format(wx);
										money.setText("￥" + tMoney);
										aliMoney.setText("￥" + aMoney);
										wechatMoney.setText("￥" + wxMoney);
										// refreshFinish gets 0 after amounts were shown, and 1
										// when the reply had no data or the request failed.
										pullToRefreshLayout.refreshFinish(0);
										failLy.setVisibility(View.GONE);
										ptrl.setVisibility(View.VISIBLE);
										// ProgressDialogUtils still holds the dialog from the last
										// initData call, so this dismisses that one. A pull shows
										// none of its own.
										ProgressDialogUtils.cancelProgressDialog();
									} else {
										// Empty data keeps the amounts already on screen and
										// leaves the visibility of both views unchanged.
										pullToRefreshLayout.refreshFinish(1);
									}
								}
							}

							@Override
							public void onError(Call call, Exception e, int id) {
								//加载数据显示失败，显示错误布局，点击重新请求
								failLy.setVisibility(View.VISIBLE);
								ptrl.setVisibility(View.GONE);
								ProgressDialogUtils.cancelProgressDialog();
								pullToRefreshLayout.refreshFinish(1);
							}
						});

			}

			// This is the same request as onRefresh. The balance is a single record, so a pull up
			// re-reads it and replaces the three amounts instead of adding rows.
			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// 加载更多操作
				//1.封装请求参数
				JSONObject object = new JSONObject();
				object.put("token", token);
				//2.参数转换成string
				String string = object.toJSONString();
				//3.参数加密，请求服务器
				String encrypt = AESOperator.getInstance().encrypt(string);
				//4.开始请求
				OkHttpUtils
						.postString()
						.url("https://api.merchant.example/api/store/moneyInfo")
						.content(encrypt)
						.build()
						.execute(new StringCallback() {
							@Override
							public void onResponse(String response, int id) {
								//5.拿到服务器返回的数据解密
								String decrypt = AESOperator.getInstance().decrypt(response);
								//6.解析数据
								Money mMoney = GsonUtils.parseJSON(decrypt, Money.class);
								if (mMoney.getCode() == 1000) {
									//清除token，重新验证
									Toast.makeText(AccountActivity.this, mMoney.getMsg(), Toast.LENGTH_SHORT).show();
									SPUtils.remove(AccountActivity.this, "token");
									Intent intent = new Intent(AccountActivity.this, VerificationActivity.class);
									startActivity(intent);
									finish();
								} else {
									List<Datum> data = mMoney.getData();
									if (data != null && data.size() > 0) {
										double totle = data.get(0).getMoney() / 100.0;
										double ali = data.get(0).getAliMoney() / 100.0;
										double wx = data.get(0).getWechatMoney() / 100.0;
										DecimalFormat df = new DecimalFormat("##0.00");
										String tMoney = df.format(totle);
										String aMoney = df.format(ali);
										String wxMoney = df.format(wx);
										money.setText("￥" + tMoney);
										aliMoney.setText("￥" + aMoney);
										wechatMoney.setText("￥" + wxMoney);
										// loadmoreFinish follows the same 0/1 pattern as
										// refreshFinish in onRefresh.
										pullToRefreshLayout.loadmoreFinish(0);
										failLy.setVisibility(View.GONE);
										ptrl.setVisibility(View.VISIBLE);
										ProgressDialogUtils.cancelProgressDialog();
									} else {
										pullToRefreshLayout.loadmoreFinish(1);
									}
								}
							}

							@Override
							public void onError(Call call, Exception e, int id) {
								//加载数据显示失败，点击重新请求
								failLy.setVisibility(View.VISIBLE);
								ptrl.setVisibility(View.GONE);
								pullToRefreshLayout.loadmoreFinish(1);
							}
						});
			}
		});

		money = ((TextView) findViewById(R.id.tv_money));
		aliMoney = ((TextView) findViewById(R.id.tv_aliMoney));
		wechatMoney = ((TextView) findViewById(R.id.tv_wechatMoney));

		// MyAdapter builds its two rows from mTitle and mImageTu.
		MyAdapter myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Positions count the header as 0, so 1 is the first row and 2 the second. A tap
				// on the header matches no case and does nothing.
				switch (position) {
					case 1:
						intent.setClass(AccountActivity.this, WalletDetailActivity.class);
						startActivity(intent);
						break;
					case 2:
						// PaymentActivity gets a page address in the "url" extra and the phone
						// number in the "tel" extra.
						Intent payIntent = new Intent(AccountActivity.this, PaymentActivity.class);
						payIntent.putExtra("url", "https://m.merchant-site.example/merchant/bind");
						payIntent.putExtra("tel",tel);
						startActivity(payIntent);
						break;

				}
			}
		});
	}

	/**
	 * Handles the back arrow and the reload button, both registered in initUI.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_account_back:
				finish();
				break;
			// A retry from the fail layout repeats the whole first load, loading dialog included.
			case R.id.btn_reload:
				initData();
				break;
		}
	}

	/**
	 * The row count comes from mTitle. Click handling works from the position alone, not from
	 * getItem or getItemId.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTitle.length;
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
			// Each row is built from its position alone: the title from mTitle and the icon from
			// mImageTu at the same index.
			View view = getLayoutInflater().inflate(R.layout.item_list_account, null);
			ImageView mImageView = ((ImageView) view.findViewById(R.id.image_layout_tu));
			TextView mTextView = ((TextView) view.findViewById(R.id.tv_itemlist_account_title));
			mTextView.setText(mTitle[position]);
			Drawable drawable = getResources().getDrawable(mImageTu[position]);
			mImageView.setImageDrawable(drawable);
			return view;
		}
	}
}
