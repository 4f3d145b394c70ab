/*
 * Creates, edits or deletes one combo product on the server. The combo's items live in the local
 * cart table: it is cleared on entry, refilled from findById when editing, changed in
 * ChoicePdActivity, and cleared again after a successful save or delete. Every request goes
 * through post, which adds the stored token, encrypts the JSON body, and on reply decrypts it and
 * branches first on the code, then on the request path. A broadcast receiver re-reads the cart
 * whenever "updataList" arrives, so the list follows changes made in the chooser.
 */
package com.velrino.hz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.commodity.model.Commodity;
import com.commodity.model.Datum;
import com.commodity.model.Item;
import com.hz.DBUtils.DBUtils;
import com.hz.DBUtils.SPUtils;
import com.hz.base.AliCloudPushApplication;
import com.hz.utils.AESOperator;
import com.hz.view.ProgressDialogUtils;
import com.xinbo.utils.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;

import okhttp3.Call;

/**
 * 套餐详情：position 1 新建套餐（分类 categoryId，-2），2 编辑套餐 productId；
 * 套餐的商品放在本地购物车表里，由 ChoicePdActivity 选择，关闭时发 "updataList"
 */
public class ComnboAddPdActivity extends Activity implements View.OnClickListener {
	private EditText editName, editPrice;
	/**
	 * Holds one "name xN" string per cart row and is rebuilt by showCart.
	 */
	private ArrayAdapter<String> mAdapter;
	private int position, productId;

	/**
	 * Ignores the intent's contents and simply re-reads the whole cart table.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCart();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comnbo_add_pd);
		editName = (EditText) findViewById(R.id.edit_comnbo_name);
		editPrice = (EditText) findViewById(R.id.edit_comnbo_price);
		findViewById(R.id.image_comnbo_back).setOnClickListener(this);
		findViewById(R.id.btn_comnbo_choice).setOnClickListener(this);
		findViewById(R.id.btn_comnbo_save).setOnClickListener(this);
		View delete = findViewById(R.id.btn_comnbo_delete);
		delete.setOnClickListener(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.listView_comnbo)).setAdapter(mAdapter);
		// 选择页面在本页面之上关闭，所以在 onCreate/onDestroy 里注册
		registerReceiver(myReceiver, new IntentFilter("updataList"));
		// Defaults to 1, so an intent without "position" opens an empty new combo.
		position = getIntent().getIntExtra("position", 1);
		productId = getIntent().getIntExtra("productId", 0);
		// Empties the cart before anything loads, so items left from an earlier combo cannot end
		// up in this one; in edit mode the findById reply refills it.
		DBUtils.reMoveAll();
		if (position == 1) {
			// A new combo has no server id yet, so there is nothing to delete.
			delete.setVisibility(View.GONE);
		} else {
			JSONObject jo = new JSONObject();
			jo.put("id", productId);
			// The reply is handled in post's findById branch, which fills the name, price and
			// cart.
			post("/api/product/findById", jo);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would leak once the
		// screen is destroyed.
		unregisterReceiver(myReceiver);
	}

	// 列出购物车中的商品：名称 x 数量
	private void showCart() {
		// Clearing first keeps repeated broadcasts from duplicating rows.
		mAdapter.clear();
		for (ComProduct comProduct : DBUtils.Query()) {
			mAdapter.add(comProduct.getName() + " x" + comProduct.getQuantity());
		}
	}

	@Override
	public void onClick(View v) {
		// One request object serves the save and delete branches; post adds the token to it.
		JSONObject jo = new JSONObject();
		switch (v.getId()) {
			case R.id.image_comnbo_back:
				finish();
				break;
			case R.id.btn_comnbo_choice:
				// The chooser works on the same cart table that save reads.
				startActivity(new Intent(this, ChoicePdActivity.class));
				break;
			case R.id.btn_comnbo_save:
				String name = editName.getText().toString().trim();
				String price = editPrice.getText().toString().trim();
				// The name is checked before the price, so only the first empty field gets an
				// error per tap.
				if (TextUtils.isEmpty(name)) {
					editName.setError("不能为空");
				} else if (TextUtils.isEmpty(price)) {
					editPrice.setError("不能为空");
				} else {
					JSONArray items = new JSONArray();
					// The items are taken from the cart at the moment of saving; an empty cart
					// sends an empty array.
					for (ComProduct comProduct : DBUtils.Query()) {
						JSONObject item = new JSONObject();
						item.put("productId", comProduct.getProductId());
						item.put("quantity", comProduct.getQuantity());
						items.add(item);
					}
					jo.put("name", name);
					// The price is typed in yuan and sent in whole fen, with rounding: "75"
					// becomes 7500, and "19.99" gives 1998.9999999999998, which rounds to 1999
					// where a plain cast would give 1998.
					jo.put("fee", (int) Math.round(Double.parseDouble(price) * 100));
					jo.put("items", items);
					if (position == 1) {
						// New combos go to the categoryId extra, or -2 when the caller sent none.
						jo.put("categoryId", getIntent().getIntExtra("categoryId", -2));
						post("/api/product/add", jo);
					} else {
						jo.put("id", productId);
						// Sends the existing id so the server changes that product instead of
						// adding one.
						post("/api/product/update", jo);
					}
				}
				break;
			case R.id.btn_comnbo_delete:
				jo.put("id", productId);
				// Delete sends only the id, plus the token that post adds.
				post("/api/product/del", jo);
				break;
		}
	}

	private void post(final String path, JSONObject jo) {
		// Both callbacks cancel this progress dialog, on success and on failure alike.
		ProgressDialogUtils.setProgressDialog(this);
		// Every request carries the stored token, or "" if none is stored.
		jo.put("token", SPUtils.get(this, "token", ""));
		// The whole JSON body is encrypted, and the reply is decrypted below with the same
		// AESOperator.
		String encrypt = AESOperator.getInstance().encrypt(jo.toJSONString());
		OkHttpUtils.postString().url("https://api.merchant-service.example" + path).content(encrypt).build().execute(new StringCallback() {
			@Override
			public void onResponse(String response, int id) {
				ProgressDialogUtils.cancelProgressDialog();
				String decrypt = AESOperator.getInstance().decrypt(response);
				Commodity commodity = GsonUtils.parseJSON(decrypt, Commodity.class);
				// Code 1000 is handed to AliCloudPushApplication.TextToken instead of being
				// toasted; any other non-zero code shows the server's message.
				if (commodity.getCode() == 1000) {
					AliCloudPushApplication.TextToken(ComnboAddPdActivity.this, commodity.getCode(), commodity.getMsg());
				} else if (commodity.getCode() != 0) {
					Toast.makeText(ComnboAddPdActivity.this, commodity.getMsg(), Toast.LENGTH_SHORT).show();
				} else if (path.endsWith("findById")) {
					// Only the first data entry is used.
					Datum datum = commodity.getData().get(0);
					editName.setText(datum.getName());
					// Converts fen to yuan with two decimals; e.g. 6800 becomes "68.00".
					editPrice.setText(new DecimalFormat("##0.00").format(datum.getFee() / 100.0));
					// 放入购物车（带单价），选择页面显示为已选中
					for (Item item : datum.getItems()) {
						DBUtils.comCllect(new ComProduct(item.getProductId(), item.getName(), item.getFee(), item.getQuantity(), true));
					}
					// Refreshes the list once, after every item has been inserted.
					showCart();
				} else {
					// Clears the cart so the next screen that uses it starts empty.
					DBUtils.reMoveAll();
					if (path.endsWith("del")) {
						// Only a delete sends "pdDelete"; add and update just finish.
						sendBroadcast(new Intent("pdDelete"));
					}
					finish();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				ProgressDialogUtils.cancelProgressDialog();
				Toast.makeText(ComnboAddPdActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
