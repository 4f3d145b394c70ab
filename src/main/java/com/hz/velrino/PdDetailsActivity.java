/*
 * Creates, edits or deletes one product through a shared post helper, which adds the token,
 * encrypts, sends to the given path and routes the decrypted reply by code and by how the path
 * ends. In create mode (position 1) it first fetches all categories to resolve categoryId from the
 * pos extra; in edit mode it loads the product to fill the form. Save and delete close the screen
 * on code 0, and delete also sends a pdDelete broadcast.
 */
package com.hz.velrino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.category.model.Category;
import com.commodity.model.Commodity;
import com.commodity.model.Datum;
import com.hz.DBUtils.SPUtils;
import com.hz.base.AliCloudPushApplication;
import com.hz.utils.AESOperator;
import com.hz.view.ProgressDialogUtils;
import com.velrino.hz.R;
import com.xinbo.utils.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;

import okhttp3.Call;

/**
 * 商品详情：position 1 在第 pos 个分类新建商品，2 编辑商品 productId；价格以元显示，以分提交
 */
public class PdDetailsActivity extends Activity implements View.OnClickListener {
	private EditText editName, editPrice;
	/**
	 * categoryId is set only by the findAll reply; position defaults to 1, create mode, when the
	 * extra is missing.
	 */
	private int position, productId, categoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pd_details);
		editName = (EditText) findViewById(R.id.edit_pd_name);
		editPrice = (EditText) findViewById(R.id.edit_pd_price);
		findViewById(R.id.image_pd_back).setOnClickListener(this);
		findViewById(R.id.btn_pd_save).setOnClickListener(this);
		View delete = findViewById(R.id.btn_pd_delete);
		delete.setOnClickListener(this);
		position = getIntent().getIntExtra("position", 1);
		productId = getIntent().getIntExtra("productId", 0);
		JSONObject jo = new JSONObject();
		if (position == 1) {
			// Delete is hidden in create mode, since there is no saved product to remove.
			delete.setVisibility(View.GONE);
			// pos 是分类在 findAll 列表中的下标
			post("/api/product/category/findAll", jo);
		} else {
			jo.put("id", productId);
			post("/api/product/findById", jo);
		}
	}

	@Override
	public void onClick(View v) {
		// A fresh object per click; post adds the token to it before encrypting.
		JSONObject jo = new JSONObject();
		switch (v.getId()) {
			case R.id.image_pd_back:
				finish();
				break;
			case R.id.btn_pd_save:
				String name = editName.getText().toString().trim();
				String price = editPrice.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					editName.setError("不能为空");
				} else if (TextUtils.isEmpty(price)) {
					editPrice.setError("不能为空");
				} else {
					jo.put("name", name);
					// Yuan become fen: 19.9 times 100 in double arithmetic can land just under
					// 1990, and rounding gives 1990 instead of truncating to 1989.
					jo.put("fee", (int) Math.round(Double.parseDouble(price) * 100));
					if (position == 1) {
						jo.put("categoryId", categoryId);
						post("/api/product/add", jo);
					} else {
						jo.put("id", productId);
						post("/api/product/update", jo);
					}
				}
				break;
			case R.id.btn_pd_delete:
				jo.put("id", productId);
				post("/api/product/del", jo);
				break;
		}
	}

	private void post(final String path, JSONObject jo) {
		ProgressDialogUtils.setProgressDialog(this);
		jo.put("token", SPUtils.get(this, "token", ""));
		String encrypt = AESOperator.getInstance().encrypt(jo.toJSONString());
		// The path is appended to one fixed base address for all five calls.
		OkHttpUtils.postString().url("https://api.merchant-service.example" + path).content(encrypt).build().execute(new StringCallback() {
			@Override
			public void onResponse(String response, int id) {
				ProgressDialogUtils.cancelProgressDialog();
				String decrypt = AESOperator.getInstance().decrypt(response);
				JSONObject result = JSONObject.parseObject(decrypt);
				int code = result.getIntValue("code");
				// Code 1000 goes to TextToken and other nonzero codes toast the message; only code
				// 0 reaches the path-specific branches.
				if (code == 1000) {
					AliCloudPushApplication.TextToken(PdDetailsActivity.this, code, result.getString("msg"));
				} else if (code != 0) {
					Toast.makeText(PdDetailsActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
				} else if (path.endsWith("findAll")) {
					Category category = GsonUtils.parseJSON(decrypt, Category.class);
					// pos indexes the category list and defaults to 0, the first category.
					categoryId = category.getData().get(getIntent().getIntExtra("pos", 0)).getId();
				} else if (path.endsWith("findById")) {
					Datum datum = GsonUtils.parseJSON(decrypt, Commodity.class).getData().get(0);
					editName.setText(datum.getName());
					// Fee is stored in fen: 1990 shows as 19.90 and 5 as 0.05.
					editPrice.setText(new DecimalFormat("##0.00").format(datum.getFee() / 100.0));
				} else {
					// Add, update and del replies all reach this branch and close the screen.
					if (path.endsWith("del")) {
						sendBroadcast(new Intent("pdDelete"));
					}
					finish();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				ProgressDialogUtils.cancelProgressDialog();
				Toast.makeText(PdDetailsActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
