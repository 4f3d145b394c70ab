/*
 * Shows one page type's orders in a pull-to-refresh list, loaded page by page from an encrypted
 * paging endpoint. initData and pull-down refresh both reset pager to 0 and replace mData.
 * Load-more increments pager, appends the results, and steps pager back on failure. Each request
 * sends pageType, page size, page index and token as JSON encrypted by AESOperator, and each reply
 * is decrypted and parsed into OderItem. Opening an order starts the detail screen for a result,
 * and result code 1 or a "com.hz.oderupdata" broadcast reloads from the first page.
 */
package com.hz.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.SPUtils;
import com.hz.ModelOderItem.Datum;
import com.hz.ModelOderItem.DetailJSON;
import com.hz.ModelOderItem.OderItem;
import com.hz.ModelOderItem.Sku;
import com.hz.pulltorefresh.PullToRefreshLayout;
import com.hz.utils.AESOperator;
import com.hz.view.ProgressDialogUtils;
import com.hz.velrino.OderDetailActivity;
import com.xinbo.utils.GsonUtils;
import com.xinbo.utils.UILUtils;
import com.velrino.hz.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class OderFragment extends Fragment {

	/**
	 * Read from the arguments and only forwarded to the detail screen when an order is opened.
	 */
	private int tabPosition;
	private PullToRefreshLayout ptrl;
	private TextView tv_foot;
	private View footView;
	private ProgressBar pgFoot;
	private ListView oderListview;
	private OderAdapter oderAdapter;
	private LayoutInflater inflater;
	private int returnType = 1;
	/**
	 * A fixed page size sent as "size" in every request.
	 */
	private int size = 10;
	/**
	 * Zero-based index of the page last requested. initData and pull-down refresh reset it to 0,
	 * and each pull-up increments it before its request.
	 */
	private int pager = 0;
	private RelativeLayout failLy;
	private Button reLoad;
	private ImageView nullImg;
	private MyReceiver myReceiver;
	private String token;
	/**
	 * Shared by the three loaders and the adapter. It is cleared only in the success callbacks of
	 * initData and pullRefreshData, and loadMore appends to it.
	 */
	ArrayList<Datum> mData = new ArrayList<Datum>();
	/**
	 * Read from the arguments and sent as "pageType" in every request, so each instance shows one
	 * kind of order.
	 */
	private int pageType;

	/**
	 * Needed when the system recreates the fragment; its arguments then bring back tabPosition and
	 * pageType.
	 */
	public OderFragment() {
	}

	/**
	 * The values are stored as arguments rather than set directly on the fields, so they come back
	 * after recreation and onCreateView reads them from there.
	 */
	public OderFragment(int position, int type) {
		Bundle args = new Bundle();
		args.putInt("tabPosition", position);
		args.putInt("pageType", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must be set, as the two-argument constructor does, because getArguments()
		// returns null otherwise.
		tabPosition = getArguments().getInt("tabPosition");
		pageType = getArguments().getInt("pageType");
		// An empty string is sent as the token when none has been saved.
		token = (String) SPUtils.get(getContext(), "token", "");
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_oder, container, false);

		initId(view);
		initData();
		//接受广播
		myReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hz.oderupdata");
		intentFilter.addAction("remove");
		// Registered in onCreateView and unregistered in onDestroyView; only "com.hz.oderupdata"
		// triggers a reload, while "remove" is received and ignored.
		getContext().registerReceiver(myReceiver, intentFilter);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration made in onCreateView, so each new view registers its own
		// receiver without the previous one staying registered.
		getContext().unregisterReceiver(myReceiver);
		super.onDestroyView();

	}

	/**
	 * Fetches the first page again and replaces the whole list; on failure it shows the fail layout
	 * and arms the reload button to repeat this request.
	 */
	private void initData() {
		// Resetting to 0 means the next pull-up asks for page 1.
		pager = 0;

		JSONObject job = new JSONObject();
		job.put("pageType", pageType);
		job.put("size", size);
		job.put("page", pager);
		job.put("token", token);

		String json = job.toJSONString();
		String encrypt = AESOperator.getInstance().encrypt(json);
		// Connection timeout of 5000 ms. The other two loaders use the same URL, body shape and
		// timeout.
		OkHttpUtils.postString().url("https://api.merchant.example/api/order/merchant/findPage").content(encrypt).build().connTimeOut(5000)
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						// Cleared before the add, so the first page replaces the earlier rows
						// instead of extending them.
						mData.clear();
						String decrypt = AESOperator.getInstance().decrypt(response);
						OderItem oderItem = GsonUtils.parseJSON(decrypt, OderItem.class);
						List<Datum> data = oderItem.getData();
						mData.addAll(data);
						oderAdapter.notifyDataSetChanged();
						// The placeholder image appears only when the list ended up empty, and the
						// fail layout is hidden after any successful reply.
						if (mData.size() == 0) {
							nullImg.setVisibility(View.VISIBLE);
						}else{
							nullImg.setVisibility(View.GONE);
						}
						failLy.setVisibility(View.GONE);
						ProgressDialogUtils.cancelProgressDialog();
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						failLy.setVisibility(View.VISIBLE);
						// The listener is set again on each failure. It shows a progress dialog,
						// which both initData callbacks dismiss, and then repeats this request.
						reLoad.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ProgressDialogUtils.setProgressDialog(getContext());
								initData();
							}
						});
						ProgressDialogUtils.cancelProgressDialog();

					}
				});
	}

	private void initId(View view) {
		failLy = (RelativeLayout) view.findViewById(R.id.layout_fail);
		reLoad = (Button) view.findViewById(R.id.btn_reload);
		nullImg = (ImageView) view.findViewById(R.id.img_null);
		//listview
		ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		oderListview = (ListView) view.findViewById(R.id.content_view);
		// 下拉刷新和上拉加载
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

				// Pager is reset before the request so the reply replaces the list from the first
				// page.
				pager = 0;
				pullRefreshData(pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Incremented before the request. After a refresh at page 0, the first pull-up
				// asks for page 1. If that fails, onError steps pager back to 0, so the next
				// pull-up asks for page 1 again.
				pager++;
				loadMore(pullToRefreshLayout);

			}
		});
		oderAdapter = new OderAdapter();
		oderListview.setAdapter(oderAdapter);
		oderListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Datum datum = mData.get(position);
				int oderId = datum.getId();
				Intent oderIntent = new Intent(getContext(), OderDetailActivity.class);
				oderIntent.putExtra("tabPosition", tabPosition);
				oderIntent.putExtra("odType", 1);
				oderIntent.putExtra("oderId", oderId);
				startActivityForResult(oderIntent, 1);
			}
		});
	}

	private void loadMore(final PullToRefreshLayout pullToRefreshLayout) {

		JSONObject job = new JSONObject();
		job.put("pageType", pageType);
		job.put("size", size);
		job.put("page", pager);
		job.put("token", token);
		String json = job.toJSONString();
		String encrypt = AESOperator.getInstance().encrypt(json);
		OkHttpUtils.postString().url("https://api.merchant.example/api/order/merchant/findPage").content(encrypt).build().connTimeOut(5000)
				.execute(new StringCallback(){
					@Override
					public void onResponse(String response, int id) {

						String decrypt = AESOperator.getInstance().decrypt(response);
						OderItem oderItem = GsonUtils.parseJSON(decrypt, OderItem.class);
						List<Datum> data = oderItem.getData();
						// Appended after the existing rows without clearing, so earlier pages stay
						// in place.
						mData.addAll(data);
						oderAdapter.notifyDataSetChanged();
						// This callback passes 0 and onError passes 1, the same pairing
						// pullRefreshData uses with refreshFinish.
						pullToRefreshLayout.loadmoreFinish(0);
						// Checked after the append, so the placeholder appears only if the earlier
						// pages and this one all returned no rows.
						if (mData.size() == 0) {
							nullImg.setVisibility(View.VISIBLE);
						}else{
							nullImg.setVisibility(View.GONE);
						}
						failLy.setVisibility(View.GONE);
						ProgressDialogUtils.cancelProgressDialog();

					}
					@Override
					public void onError(Call call, Exception e, int id) {
						failLy.setVisibility(View.VISIBLE);
						ProgressDialogUtils.cancelProgressDialog();
						// The failed page is asked for again by the next pull-up.
						pager--;
						pullToRefreshLayout.loadmoreFinish(1);
					}
				});
	}

	private void pullRefreshData(final PullToRefreshLayout pullToRefreshLayout) {

		JSONObject job = new JSONObject();
		job.put("pageType", pageType);
		job.put("size", size);
		job.put("page", pager);
		job.put("token", token);
		String json = job.toJSONString();
		String encrypt = AESOperator.getInstance().encrypt(json);
		OkHttpUtils.postString().url("https://api.merchant.example/api/order/merchant/findPage").content(encrypt).build().connTimeOut(5000)
				.execute(new StringCallback(){
					@Override
					public void onResponse(String response, int id) {
						mData.clear();
						String decrypt = AESOperator.getInstance().decrypt(response);
						OderItem oderItem = GsonUtils.parseJSON(decrypt, OderItem.class);
						List<Datum> data = oderItem.getData();
						mData.addAll(data);
						oderAdapter.notifyDataSetChanged();
						pullToRefreshLayout.refreshFinish(0);
						if (mData.size() == 0) {
							nullImg.setVisibility(View.VISIBLE);
						}else{
							nullImg.setVisibility(View.GONE);
						}
						failLy.setVisibility(View.GONE);
						ProgressDialogUtils.cancelProgressDialog();
					}
					@Override
					public void onError(Call call, Exception e, int id) {
						failLy.setVisibility(View.VISIBLE);
						ProgressDialogUtils.cancelProgressDialog();
						// The old rows stay on a failed refresh, because mData is cleared only in
						// onResponse.
						pullToRefreshLayout.refreshFinish(1);
					}
				});
	}



		@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 reloads the list, whatever the request code. Other results leave it
		// as it is.
		if (resultCode == 1) {
			initData();
		}
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "com.hz.oderupdata":
					initData();
					break;
				default:
					break;
			}

		}
	}


	/**
	 * getItem returns null and getItemId returns 0, so the click handler reads mData by position
	 * instead.
	 */
	class OderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mData.size();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_oderlist, null);
				//获取对象
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
				holder.oderCode = (TextView) convertView.findViewById(R.id.tv_odercode);
				holder.cost = (TextView) convertView.findViewById(R.id.tv_cost);
				holder.createTime = (TextView) convertView.findViewById(R.id.tv_createTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Datum datum = mData.get(position);
			DetailJSON detailJSON = datum.getDetailJSON();
			List<Sku> skus = detailJSON.getSkus();
			// One SKU shows just its name. Several SKUs show the first SKU's name followed by the
			// order's total quantity, so two SKUs with a sum quantity of 3 show the name then
			// "等3件商品". With no SKUs the text is not set for this row.
			if(skus.size()>0){
				Sku sku = skus.get(0);
				String name = sku.getName();
				if(skus.size()==1){
					holder.oderCode.setText(name);
				}else{
					holder.oderCode.setText(name+"等"+datum.getSumQuantity()+"件商品");
				}
			}
			holder.userName.setText(datum.getUserInfo().getName());
			// The fee is truncated to an int, divided by 100 and printed with two decimals. For
			// example, 12345 shows as ￥123.45 and 5 shows as ￥0.05.
			double v = datum.getMerSumFee().intValue()/100.0;
			DecimalFormat decimalFormat=new DecimalFormat("##0.00");
			String format = decimalFormat.format(v);
			holder.cost.setText("￥"+format);
			String createTime = datum.getCreateTime();
			// Drops the last three characters, so "12:30:45" becomes "12:30".
			String subString = createTime.substring(0,createTime.length()-3);
			holder.createTime.setText(subString);
			// The avatar is loaded with rounded corners of radius 10.
			UILUtils.displayImageWithRounder(datum.getUserInfo().getAvatarUrl(),holder.avatar,10);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView avatar;
		TextView userName;
		TextView oderCode;
		TextView cost;
		TextView createTime;
	}
}
