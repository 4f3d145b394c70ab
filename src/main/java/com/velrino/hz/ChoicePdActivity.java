/*
 * Shows a category list beside a product fragment and a popup shopping cart whose rows come from
 * the local database through DBUtils. On start it posts an AES-encrypted token request for
 * categories and fills the left list. On the first successful load it sends itself a
 * "setItemChecked" broadcast, which selects the first category and loads its DepotFragment. The
 * cart keeps comPdArray and the running total sum, in hundredths, in step with the database. Add
 * and reduce buttons change one quantity and move sum by one unit fee, while "remove" and
 * "comboadd" broadcasts rebuild both from scratch. The receiver is registered only between onStart
 * and onStop.
 */
package com.velrino.hz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.category.model.Category;
import com.commodity.model.Datum;
import com.hz.DBUtils.DBUtils;
import com.hz.DBUtils.SPUtils;
import com.hz.utils.AESOperator;
import com.hz.utils.CustomDialog;
import com.hz.view.ProgressDialogUtils;
import com.hz.velrino.DepotFragment;
import com.hz.velrino.VerificationActivity;
import com.xinbo.utils.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Hosts the category list, the fragment container and the cart popup, and handles clicks for the
 * back, cart, reload and popup buttons.
 */
public class ChoicePdActivity extends FragmentActivity implements View.OnClickListener {
	private ListView mListView;
	private DepotAdapter mDepotAdapter;
	private View pop_shoping;
	private PopupWindow pop;
	private TextView mTvOrderFee;
	private TextView tvCount;
	private ShoppingCartAdapter mCartAdapter;
	private MyReceiver myReceiver;
	/**
	 * Cart rows as last read from DBUtils.Query; after each database change the list is reloaded
	 * instead of edited in place.
	 */
	private ArrayList<ComProduct> comPdArray = new ArrayList<ComProduct>();
	/**
	 * These three maps are keyed by cart adapter position and hold the row views last bound for
	 * that position; each rebind overwrites the entries.
	 */
	private HashMap<Integer, View> addMap = new HashMap<Integer, View>();
	private HashMap<Integer, View> reductMap = new HashMap<Integer, View>();
	private HashMap<Integer, View> countMap = new HashMap<Integer, View>();
	/**
	 * Set to true before each DepotFragment is built and passed into it.
	 */
	private boolean isChoice;
	/**
	 * Position of the category row drawn with its line marker visible; it starts at 0, so the
	 * first row is marked before any click.
	 */
	private int selectPosition;
	private RelativeLayout failLy, nullLy;
	private LinearLayout classifyLy;
	/**
	 * Becomes true once the "setItemChecked" broadcast is handled, so later category reloads keep
	 * the current selection instead of jumping back to the first category.
	 */
	private boolean isChecked = false;
	/**
	 * Display value of sum divided by 100.
	 */
	private double fee;
	private ArrayList<Datum> combo;

	private ImageView mImageCart;

	/**
	 * Categories shown in the left list, refilled on every successful load.
	 */
	private ArrayList<com.category.model.Datum> mDataDepot = new ArrayList<com.category.model.Datum>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_pd);
		overridePendingTransition(0, 0);
		initUI();
		// At this point mDataDepot is still empty, so this only sets isChoice; the real default
		// selection happens after the categories arrive.
		setDefaultSelected();
		setShoppingCart();
		// The cart is restored from the database, so the count and total reflect items added
		// earlier.
		List<ComProduct> query = DBUtils.Query();
		comPdArray.addAll(query);
		tvCount.setText(comPdArray.size() + "");
		// sum is still 0 here, so the total is computed from the restored rows alone.
		showTotal();

	}

	/**
	 * Replaces the field with a fresh query result and returns that same list.
	 */
	public ArrayList<ComProduct> getData() {
		comPdArray = (ArrayList<ComProduct>) DBUtils.Query();
		return comPdArray;

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Categories are fetched again each time the activity becomes visible, including after
		// returning from another screen.
		getDepotData();
		IntentFilter filter = new IntentFilter();
		filter.addAction("setItemChecked");
		filter.addAction("comboadd");
		filter.addAction("remove");

		// Registered here and unregistered in onStop, so broadcasts are handled only while the
		// activity is visible.
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(myReceiver);
	}

	/**
	 * 设置默认第一个条目被选中
	 */
	private void setDefaultSelected() {
		this.isChoice = true;
		// Guards get(0) against an empty category list.
		if (mDataDepot.size() > 0) {
			mListView.setItemChecked(0, true);

			// The fragment receives the first category's id, position 0, the flag and the cart
			// image view.
			DepotFragment fragment = new DepotFragment(mDataDepot.get(0).getId(), 0, this.isChoice, mImageCart);
			setFragment(fragment);
		}
	}

	private void getDepotData() {
		// The progress dialog opened here is cancelled in every response branch and in onError.
		ProgressDialogUtils.setProgressDialog(ChoicePdActivity.this);
		// The token comes from shared preferences, with "token" as the fallback value.
		String mToken = (String) SPUtils.get(this, "token", "token");
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("token", mToken);
		String jsonString = jsonObject.toJSONString();
		// The request body is the JSON {"token": ...} encrypted whole; the response is decrypted
		// with the same AESOperator before parsing.
		String encrypt = AESOperator.getInstance().encrypt(jsonString);
		OkHttpUtils.postString().url("https://api.shop-backend.example/api/product/category/findAll").content(encrypt).build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						String decrypt = AESOperator.getInstance().decrypt(response);
						Category category = GsonUtils.parseJSON(decrypt, Category.class);
						// Code 1000 removes the saved token, opens VerificationActivity and
						// finishes this screen.
						if (category.getCode() == 1000) {
							Toast.makeText(ChoicePdActivity.this, category.getMsg(), Toast.LENGTH_SHORT).show();
							SPUtils.remove(ChoicePdActivity.this, "token");
							ProgressDialogUtils.cancelProgressDialog();
							Intent intent = new Intent(ChoicePdActivity.this, VerificationActivity.class);
							startActivity(intent);
							finish();
						} else if (category.getCode() != 0) {
							// Any other failure shows its message and the fail layout, as a network
							// error does.
							Toast.makeText(ChoicePdActivity.this, category.getMsg(), Toast.LENGTH_SHORT).show();
							failLy.setVisibility(View.VISIBLE);
							ProgressDialogUtils.cancelProgressDialog();
						} else {
							// Code 0 is the success path.
							List<com.category.model.Datum> data = category.getData();
							mDataDepot.clear();
							for (com.category.model.Datum datum : data) {
								// categories with id -2 are dropped from the list
								if (datum.getId() != -2) {
									mDataDepot.add(datum);
								}
							}
							mDepotAdapter.notifyDataSetChanged();
							ProgressDialogUtils.cancelProgressDialog();
							// An empty category list swaps the classify layout for the empty-state
							// layout.
							if (mDataDepot.size() == 0) {
								classifyLy.setVisibility(View.GONE);
								nullLy.setVisibility(View.VISIBLE);
							} else {
								classifyLy.setVisibility(View.VISIBLE);
								nullLy.setVisibility(View.GONE);
							}

							// Only the first successful load triggers the default selection; the
							// broadcast goes through MyReceiver, which sets isChecked.
							if (!isChecked) {
								Intent intent = new Intent();
								intent.setAction("setItemChecked");
								sendBroadcast(intent);
							}
							failLy.setVisibility(View.GONE);
							ProgressDialogUtils.cancelProgressDialog();
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						// A network failure shows the fail layout, whose reload button calls
						// getDepotData again.
						failLy.setVisibility(View.VISIBLE);
						ProgressDialogUtils.cancelProgressDialog();
					}
				});

	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		tvCount = (TextView) findViewById(R.id.tv_count);
		mImageCart = (ImageView) findViewById(R.id.image_shop_detail_cart);
		mImageCart.setOnClickListener(this);
		failLy = (RelativeLayout) findViewById(R.id.layout_fail);
		Button reLoad = (Button) findViewById(R.id.btn_reload);
		reLoad.setOnClickListener(this);
		nullLy = (RelativeLayout) findViewById(R.id.layout_null);
		classifyLy = (LinearLayout) findViewById(R.id.layout_classify);
		myReceiver = new MyReceiver();
		findViewById(R.id.image_depot_back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView_depot);
		mDepotAdapter = new DepotAdapter();
		mListView.setAdapter(mDepotAdapter);
		// A category click moves the line marker by redrawing the list and swaps in a fragment for
		// that category.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isChoice = true;
				selectPosition = position;
				mDepotAdapter.notifyDataSetChanged();
				int categoryId = mDataDepot.get(position).getId();
				DepotFragment fragment = new DepotFragment(categoryId, position, isChoice, mImageCart);
				setFragment(fragment);
			}
		});
		setShoppingCart();
	}

	/**
	 * 设置Fragment
	 */
	private void setFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace keeps only one category fragment in the container.
		ft.replace(R.id.FrameLayout_depot, fragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.image_depot_back:
			// The back button and the pay button both send "updataList" before finishing.
			intent.setAction("updataList");
			sendBroadcast(intent);
			finish();
			break;
		case R.id.image_shop_detail_cart:
			if (comPdArray.size() > 0) {// 商品不为空 弹出购物车列表popupwindow
				pop.showAtLocation(pop_shoping, Gravity.BOTTOM, 0, 0);
			} else {// 商品为空
				Toast.makeText(ChoicePdActivity.this, "商品为空，请先加入商品！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_shopping_cartdismiss:// 关闭购物车list
			pop.dismiss();
			break;
		case R.id.tv_popup_shopping_cart_del:// 删除全部商品
			// Asks for confirmation first; nothing is deleted until the positive button is
			// pressed.
			setDeleteDepot();

			break;
		case R.id.btn_popup_shopping_cart_pay:// 支付
			pop.dismiss();
			intent.setAction("updataList");
			sendBroadcast(intent);
			finish();
			break;
		case R.id.layout_popup_shopping_cart_dis:
			pop.dismiss();
			break;
		case R.id.btn_reload:
			getDepotData();
			break;
		default:
			break;
		}
	}

	protected void setDeleteDepot() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_layout, null);
		CustomDialog.Builder builder = new CustomDialog.Builder(ChoicePdActivity.this);
		builder.setTitle("温馨提醒 ：");
		builder.setMessage("确定要删除全部商品吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the database and sends "DeleteAll" to other receivers. sum is reset so
				// showTotal recomputes over the now empty list, showing "￥0.00" and a count of 0.
				DBUtils.reMoveAll();
				Intent intent = new Intent();
				intent.setAction("DeleteAll");
				sendBroadcast(intent);
				comPdArray.clear();
				sum = 0;
				mCartAdapter.notifyDataSetChanged();
				dialog.dismiss();
				pop.dismiss();
				showTotal();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create(layout).show();
	}

	// Depot适配器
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
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item_tv, null);
				viewHolder.tvLine = (TextView) convertView.findViewById(R.id.tv_line);
				viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_depot_listview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only the row equal to selectPosition shows its line; every other row hides it, since
			// recycled views may carry a visible line.
			if (selectPosition == position) {
				viewHolder.tvLine.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvLine.setVisibility(View.GONE);
			}
			// Guards get(position) while the list is empty.
			if (mDataDepot.size() > 0) {
				com.category.model.Datum depot = mDataDepot.get(position);
				viewHolder.mTextView.setText(depot.getName());
			}
			return convertView;
		}
	}

	/**
	 * 初始化购物车
	 **/
	private void setShoppingCart() {
		pop_shoping = getLayoutInflater().inflate(R.layout.layout_popup_shopping_cart, null);
		pop_shoping.findViewById(R.id.tv_popup_shopping_cart_del).setOnClickListener(this);
		pop_shoping.findViewById(R.id.btn_shopping_cartdismiss).setOnClickListener(this);
		pop_shoping.findViewById(R.id.layout_popup_shopping_cart_dis).setOnClickListener(this);
		pop_shoping.findViewById(R.id.btn_popup_shopping_cart_pay).setOnClickListener(this);
		mTvOrderFee = (TextView) pop_shoping.findViewById(R.id.tv_popup_shopping_cart_fee);
		ListView mPopupListView = (ListView) pop_shoping.findViewById(R.id.listView_popup_shopping_cart);
		mCartAdapter = new ShoppingCartAdapter();
		mPopupListView.setAdapter(mCartAdapter);
		// 弹出购物车window
		pop = new PopupWindow(pop_shoping, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		pop.setAnimationStyle(R.style.popuwindow_from_bottom);
	}

	private void showTotal() {
		// 商品总价
		for (int i = 0; i < comPdArray.size(); i++) {
			ComProduct comProduct = comPdArray.get(i);
			sum = sum + comProduct.getFee() * comProduct.getQuantity();
		}
		fee = (double) sum / 100;
		DecimalFormat pdf = new DecimalFormat("##0.00");
		String pdtotal = pdf.format(fee);
		mTvOrderFee.setText("￥" + pdtotal);
		tvCount.setText(comPdArray.size() + "");
	}

	private int count = 1;
	/**
	 * Running cart total in hundredths, shared by showTotal, the cart buttons, the delete dialog
	 * and the receiver.
	 */
	private int sum = 0;

	/** 购物车Adapter **/
	class ShoppingCartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comPdArray.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ShopHolder shopHolder;
			View view;
			if (convertView == null) {
				shopHolder = new ShopHolder();
				view = getLayoutInflater().inflate(R.layout.list_item_popup_shopping_cart, null);

				shopHolder.mTvName = (TextView) view.findViewById(R.id.tv_listitem_popup_shopping_cart_name);
				shopHolder.mTvFee = (TextView) view.findViewById(R.id.tv_listitem_popup_shopping_cart_fee);
				shopHolder.mTvCount = (TextView) view.findViewById(R.id.tv_listitem_popup_shopping_cart_num);
				shopHolder.mImageAdd = (ImageView) view.findViewById(R.id.image_listitem_popup_shopping_cart_add);
				shopHolder.mImageJian = (ImageView) view.findViewById(R.id.image_listitem_popup_shopping_cart_reduce);
				view.setTag(shopHolder);
			} else {
				view = convertView;
				shopHolder = (ShopHolder) view.getTag();
			}
			final ComProduct comProduct = comPdArray.get(position);

			// The maps remember this row's views, and the click listeners below are attached
			// through them.
			addMap.put(position, shopHolder.mImageAdd);
			reductMap.put(position, shopHolder.mImageJian);
			countMap.put(position, shopHolder.mTvCount);

			shopHolder.mTvCount.setText(comProduct.getQuantity() + "");
			shopHolder.mTvName.setText(comProduct.getName());
			// Unit fee is stored in hundredths and shown with two decimals.
			double pdfee = (double) comProduct.getFee() / 100;
			DecimalFormat pdf = new DecimalFormat("##0.00");
			String format = pdf.format(pdfee);
			shopHolder.mTvFee.setText("￥" + format);
			addMap.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Writes quantity plus one to the database, reloads the cart and raises sum by
					// one unit fee. For example, 820 plus a fee of 120 gives 940, shown as
					// "￥9.40".
					comPdArray.clear();
					int quantity = comProduct.getQuantity();
					quantity++;
					DBUtils.upDataInfo(comProduct.getProductId(), quantity);
					comPdArray.addAll(getData());

					sum = sum + comProduct.getFee();

					fee = (double) sum / 100;
					DecimalFormat pdf = new DecimalFormat("##0.00");
					String pdtotal = pdf.format(fee);
					mTvOrderFee.setText("￥" + pdtotal);
					tvCount.setText(comPdArray.size() + "");
					mCartAdapter.notifyDataSetChanged();

				}
			});
			reductMap.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					comPdArray.clear();
					int quantity = comProduct.getQuantity();
					// When the quantity drops from 1 to 0, the product is removed and "Delete" is
					// broadcast with its productId. sum then falls by one unit fee, and the popup
					// closes once the cart is empty.
					if (--quantity == 0) {
						DBUtils.reMove(comProduct.getProductId());
						Intent intent = new Intent();
						intent.putExtra("productId", comProduct.getProductId());
						intent.setAction("Delete");
						sendBroadcast(intent);
						comPdArray.addAll(getData());
						sum = sum - comProduct.getFee();
						fee = (double) sum / 100;
						DecimalFormat pdf = new DecimalFormat("##0.00");
						String pdtotal = pdf.format(fee);
						mTvOrderFee.setText("￥" + pdtotal);
						tvCount.setText(comPdArray.size() + "");
						if (comPdArray.size() == 0) {
							pop.dismiss();
						}
						mCartAdapter.notifyDataSetChanged();
					}
					// Otherwise the lower quantity is saved, and sum falls by the fee of the
					// reloaded row at the same position.
					if (quantity > 0) {
						comPdArray.clear();
						DBUtils.upDataInfo(comProduct.getProductId(), quantity);
						comPdArray.addAll(getData());
						ComProduct comProduct2 = comPdArray.get(position);
						sum = sum - comProduct2.getFee();
						fee = (double) sum / 100;
						DecimalFormat pdf = new DecimalFormat("##0.00");
						String pdtotal = pdf.format(fee);
						mTvOrderFee.setText("￥" + pdtotal);
						tvCount.setText(comPdArray.size() + "");
						mCartAdapter.notifyDataSetChanged();
					}
				}
			});
			return view;
		}

	}

	/**
	 * Holds the views of one cart row so a recycled view skips the findViewById lookups.
	 */
	class ShopHolder {
		TextView mTvName;
		TextView mTvFee;
		TextView mTvCount;
		ImageView mImageAdd;
		ImageView mImageJian;
	}

	/**
	 * Holds the name and line-marker views of one category row.
	 */
	class ViewHolder {
		private TextView mTextView;
		private TextView tvLine;
	}

	/**
	 * Handles the broadcasts registered in onStart: cart changes from elsewhere and the default
	 * category selection.
	 */
	public class MyReceiver extends BroadcastReceiver {


		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "remove":
				comPdArray.clear();
				sum = 0;
				// A missing productId extra falls back to 0. After removal the cart is reloaded
				// and sum is recomputed from zero rather than adjusted.
				int productId = intent.getIntExtra("productId", 0);
				DBUtils.reMove(productId);
				List<ComProduct> query = DBUtils.Query();
				comPdArray.addAll(query);
				for (int i = 0; i < comPdArray.size(); i++) {
					ComProduct comProduct = comPdArray.get(i);
					sum = sum + comProduct.getFee() * comProduct.getQuantity();
				}
				fee = (double) sum / 100;
				DecimalFormat df = new DecimalFormat("##0.00");
				String total = df.format(fee);
				mTvOrderFee.setText("￥" + total);
				tvCount.setText(comPdArray.size() + "");
				mCartAdapter.notifyDataSetChanged();
				break;

			case "comboadd":

				// Rebuilds the cart and total from the database after items were added elsewhere;
				// nothing is removed here.
				comPdArray.clear();
				sum = 0;
				List<ComProduct> queryAll = DBUtils.Query();
				comPdArray.addAll(queryAll);
				for (int i = 0; i < comPdArray.size(); i++) {
					ComProduct comProduct = comPdArray.get(i);
					sum = sum + comProduct.getFee() * comProduct.getQuantity();
				}
				fee = (double) sum / 100;
				DecimalFormat pdf = new DecimalFormat("##0.00");
				String pdtotal = pdf.format(fee);
				mTvOrderFee.setText("￥" + pdtotal);
				tvCount.setText(comPdArray.size() + "");
				mCartAdapter.notifyDataSetChanged();
				break;

			case "setItemChecked":
				// Sent once by getDepotData; setting isChecked here stops later loads from sending
				// it again.
				isChecked = true;
				setDefaultSelected();
				break;
			default:
				break;
			}
		}
	}
}
