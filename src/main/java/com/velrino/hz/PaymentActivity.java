/*
 * Lists three account rows from parallel title and icon arrays and routes a tap on each row to its
 * own screen or action. The phone number and url arrive as intent extras in onCreate and are
 * forwarded unchanged: url goes to PayMethodActivity from the first row and tel to AddCardActivity
 * from the third. The second row calls MyWXUtil.loginWeixin with this activity and
 * AliCloudPushApplication.sApi. The back image only finishes the activity.
 */
package com.velrino.hz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hz.base.AliCloudPushApplication;
import com.hz.velrino.PayMethodActivity;
import com.velrino.hz.wxapi.MyWXUtil;

public class PaymentActivity extends Activity implements View.OnClickListener {

	/**
	 * titles and imgId are parallel arrays, so index i in one must match index i in the other.
	 * The row count comes from titles, so imgId must be at least as long.
	 */
	private String[] titles={"我的支付宝","我的微信","银行卡"};
	private int[] imgId={R.drawable.zhifub,R.drawable.weixin,R.drawable.card};
	private String APP_ID="YOUR_WX_APP_ID";

	/**
	 * Both are read once in onCreate and stay null if the starting intent lacks that extra; they
	 * are passed on as they are.
	 */
	private String tel;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		tel=getIntent().getStringExtra("tel");
		url=getIntent().getStringExtra("url");
		initId();
	}


	private void initId() {

		ImageView imgBack=(ImageView) findViewById(R.id.img_pay_back);
		imgBack.setOnClickListener(this);


		ListView listMethod= (ListView) findViewById(R.id.list_method);
		// The list and its click listener are both set here. The listener relies only on position,
		// which matches titles order because getCount comes from titles.
		MethodAdapter methodAdapter=new MethodAdapter();
		listMethod.setAdapter(methodAdapter);
		listMethod.setOnItemClickListener(listener);

	}

	AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent;
			// Positions follow the titles order. Position 0 opens the settlement page.
			// Position 1 starts WeChat login through the shared sApi instance. Position 2 opens
			// AddCardActivity.
			switch (position) {

			case 0:
				intent=new Intent(PaymentActivity.this,PayMethodActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				break;

			case 1:

				MyWXUtil.loginWeixin(PaymentActivity.this,AliCloudPushApplication.sApi);

				break;

			case 2:
				intent=new Intent(PaymentActivity.this,AddCardActivity.class);
				intent.putExtra("tel", tel);
				startActivity(intent);
				break;

			default:
				break;
			}

		}
	};

	class MethodAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values because nothing reads them; the click
			// listener uses only the position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			View v;
			// A new row is inflated and its three views are looked up once, then kept in the tag;
			// a recycled row takes the holder back from its tag.
			if(convertView==null) {
				holder=new ViewHolder();
				v=getLayoutInflater().inflate(R.layout.item_list_account, null);
				holder.title=(TextView) v.findViewById(R.id.tv_itemlist_account_title);
				holder.ver=(TextView) v.findViewById(R.id.tv_ver);
				holder.img=(ImageView) v.findViewById(R.id.image_layout_tu);
				v.setTag(holder);

			} else {
				v=convertView;
				holder=(ViewHolder) v.getTag();
			}
			// The label is made visible and its text is set on every bind, because a recycled row
			// may have been shown for any other position.
			holder.ver.setVisibility(View.VISIBLE);
			// Position 2 shows 未填写 and positions 0 and 1 show 未认证. These texts are fixed here and
			// do not depend on any data.
			if(position==2){
				holder.ver.setText("未填写");
			}else{
				holder.ver.setText("未认证");
			}
			holder.title.setText(titles[position]);
			holder.img.setImageResource(imgId[position]);
			return v;
		}
	}
	class ViewHolder {
		TextView title;
		TextView ver;
		ImageView img;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_pay_back:
			finish();
			break;

		default:
			break;
		}

	}

}
