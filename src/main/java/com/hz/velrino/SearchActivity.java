/*
 * Lets a merchant look up orders by consume code. While the code is typed, a request fires once
 * the caret reaches position 4, sending the code and stored token as AES-encrypted JSON. The
 * decrypted reply either ends the session or replaces the order list shown through MyAdapter. Code
 * 1000 ends the session by removing the token and opening the verification screen; otherwise the
 * list, no-result and failure layouts are toggled. Tapping a row opens OderDetailActivity for that
 * order's id, and the reload button repeats the last search with the saved text and caret.
 */
package com.hz.velrino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.SPUtils;
import com.hz.ModelSearchOd.Datum;
import com.hz.ModelSearchOd.SearchOder;
import com.hz.ModelSearchOd.UserInfo;
import com.hz.utils.AESOperator;
import com.hz.view.ProgressDialogUtils;
import com.xinbo.utils.GsonUtils;
import com.xinbo.utils.UILUtils;
import com.velrino.hz.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class SearchActivity extends Activity implements View.OnClickListener {

	private EditText editOder;
	/**
	 * Last text and caret end seen by the watcher, kept so the reload button can repeat the
	 * search. Before any typing they are null and 0, so reload sends nothing.
	 */
	private Editable str;
	private String consumeCode;
	private int selectionEnd;
	private String token;
	private MyAdapter myAdapter;
	private ListView mLv;
	/**
	 * Orders from the latest non-empty reply, shared by the adapter and the item click handler,
	 * which both index it by list position.
	 */
	private ArrayList<Datum> mData=new ArrayList<Datum>();
	private RelativeLayout failLy;
	private RelativeLayout oderNoFind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Zero enter and exit animations make the screen appear with no transition; onClick does
		// the same when leaving.
		overridePendingTransition(0, 0);//没有动画效果
		
		token = (String) SPUtils.get(SearchActivity.this, "token", "String");
		initId();
	}

	private void initId() {

		failLy = (RelativeLayout) findViewById(R.id.layout_fail);
		Button reLoad = (Button) findViewById(R.id.btn_reload);
		reLoad.setOnClickListener(this);
		
		oderNoFind = (RelativeLayout) findViewById(R.id.layout_oder_nofind);
		editOder = (EditText) findViewById(R.id.edit_oder);
		
		editOder.setFocusableInTouchMode(true);
		editOder.requestFocus();
		// The keyboard is requested after a 500 ms delay, once the field has focus. The task runs
		// on the Timer's own thread.
		Timer t = new Timer();  
		t.schedule(new TimerTask()  
		{  
		 @Override  
		 public void run()   
		 {  
		  InputMethodManager inputManager = (InputMethodManager) editOder.getContext()  
		                                        .getSystemService(Context.INPUT_METHOD_SERVICE);  
		  inputManager.showSoftInput(editOder, 0);  
		 }  
		},500);
		
		editOder.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit calls searchData, but it only sends when the caret end is 4. Typing
				// 1234 left to right sends "1234"; a fifth digit leaves the caret at 5 and sends
				// nothing.
				str = s;
				selectionEnd = editOder.getSelectionEnd();
				searchData(s, selectionEnd);
			}
		});
		mLv = (ListView) findViewById(R.id.lv_oderlist);
		myAdapter = new MyAdapter();
		mLv.setAdapter(myAdapter);
		ImageView back = (ImageView) findViewById(R.id.img_back);
		back.setOnClickListener(this);

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's order comes straight from mData by position, since the adapter's
				// getItem returns null.
				Intent intent = new Intent(SearchActivity.this,
						OderDetailActivity.class);
				intent.putExtra("oderId", mData.get(position).getId());
				intent.putExtra("Type", 1);
				intent.putExtra("odType", 1);
				startActivity(intent);

			}
		});

	}

	/**
	 * start is the caret end, not the text length, and the whole current text is sent whatever its
	 * length.
	 */
	private void searchData(CharSequence s, int start) {
		if (start == 4) {
			String Code = s.toString();
			// The progress dialog opened here is closed on every response path: before leaving on
			// code 1000, after updating the list, and on error.
			ProgressDialogUtils.setProgressDialog(this);
			JSONObject object = new JSONObject();
			object.put("consumeCode", Code);
			object.put("token", token);
			String jsonString = object.toJSONString();
			String encrypt = AESOperator.getInstance().encrypt(jsonString);
			OkHttpUtils.postString().url("https://api.merchant-site.example/api/order/merchant/findByConsumeCode")
					.content(encrypt).build().execute(new StringCallback() {

				@Override
				public void onResponse(String response, int id) {
					String decrypt = AESOperator.getInstance().decrypt(response);
					SearchOder searchOder = GsonUtils.parseJSON(decrypt, SearchOder.class);
					// Code 1000 is treated as an ended session. The saved token is removed and the
					// user is sent to VerificationActivity, closing this screen.
					if(searchOder.getCode().intValue() == 1000){
						Toast.makeText(SearchActivity.this, searchOder.getMsg(), Toast.LENGTH_SHORT).show();
						SPUtils.remove(SearchActivity.this, "token");
						ProgressDialogUtils.cancelProgressDialog();
						Intent intent = new Intent(SearchActivity.this,VerificationActivity.class);
						startActivity(intent);
						finish();
					}else {
						List<Datum> data = searchOder.getData();
						// A missing or empty data list keeps the previous results in mData and on
						// screen.
						if (data != null && data.size() != 0) {
							
							mData.clear();//添加前先清空list，不然数据会重复
							consumeCode = data.get(0).getConsumeCode();
							mData.addAll(data);
							myAdapter.notifyDataSetChanged();
						}
						// The no-result layout and toast depend on the message text matching
						// exactly, not on the data list being empty.
						if (searchOder.getMsg().equals("没有找到结果")) {
							oderNoFind.setVisibility(View.VISIBLE);
							mLv.setVisibility(View.GONE);
							Toast.makeText(SearchActivity.this, searchOder.getMsg(), Toast.LENGTH_SHORT).show();
						} else {
							oderNoFind.setVisibility(View.GONE);
							mLv.setVisibility(View.VISIBLE);
						}
						failLy.setVisibility(View.GONE);
						ProgressDialogUtils.cancelProgressDialog();
					}
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					// On a network failure the failure layout replaces the list; its reload button
					// calls searchData again.
					failLy.setVisibility(View.VISIBLE);
					mLv.setVisibility(View.GONE);
					ProgressDialogUtils.cancelProgressDialog();

				}

			});

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btn_reload:
			searchData(str, selectionEnd);
			break;

		default:
			break;
		}

	}

	/**
	 * Rows are drawn from mData by position. getItem and getItemId are not relied on and return
	 * null and 0.
	 */
	class MyAdapter extends BaseAdapter {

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
			View view;
			// New rows inflate the layout and store their child views in a ViewHolder tag;
			// recycled rows reuse that tag instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.list_item_news, null);
				holder.badge = (TextView) view.findViewById(R.id.tv_badge);
				holder.odertime = (TextView) view.findViewById(R.id.tv_odertime);
				holder.title = (TextView) view.findViewById(R.id.tv_list_item_news_name);
				holder.details = (TextView) view.findViewById(R.id.tv_list_item_news_details);
				holder.avator = (ImageView) view.findViewById(R.id.avatar);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// The badge is hidden on every row in this screen.
			holder.badge.setVisibility(View.INVISIBLE);
			if (mData.size() != 0) {
				Datum datum = mData.get(position);
				String Time = datum.getCreateTime();
				// Drops the last three characters of the creation time, so "12:30:45" becomes
				// "12:30".
				String createTime = Time.substring(0, Time.length() - 3);
				UserInfo userInfo = datum.getUserInfo();
				
				String statusNameMerchant = datum.getStatusNameMerchant();
				holder.title.setText(userInfo.getName());
				holder.details.setText(statusNameMerchant);
				holder.odertime.setText(createTime);
				String avatarUrl = userInfo.getAvatarUrl();
				// An empty avatar URL skips loading. Otherwise a fixed suffix is appended to the
				// URL and the image is shown with a corner radius of 10.
				if (avatarUrl.length()>0) {
					UILUtils.displayImageWithRounder(avatarUrl + "@100h_100w_0e",
							holder.avator, 10);
				}
				
			}

			return view;
		}
	}

	/**
	 * Caches a row's child views so getView looks them up once per inflated row.
	 */
	class ViewHolder {
		ImageView avator;
		TextView title;
		TextView details;
		TextView badge;
		TextView odertime;
	}
}
