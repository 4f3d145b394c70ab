/*
 * Shows the merchant's store card and a settings list, and handles logout. The token read in
 * onCreate is AES-encrypted into each request body. onStart refetches the store details each time
 * the screen becomes visible, fills the name, phone, address and logo, and keeps the store status
 * that decides where a tap on the store card leads. The three list rows open feedback, open an
 * about page in PayMethodActivity or show a version toast. Logout asks for confirmation and posts
 * the push device id with the token. It then clears the token and opens VerificationActivity.
 */
package com.velrino.hz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.StoreInfo.model.Datum;
import com.StoreInfo.model.StoreInfo;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.hz.DBUtils.SPUtils;
import com.hz.base.AliCloudPushApplication;
import com.hz.pickerPhoto.FeedbackActivity;
import com.hz.utils.AESOperator;
import com.hz.utils.CustomDialog;
import com.hz.view.ProgressDialogUtils;
import com.hz.velrino.PayMethodActivity;
import com.hz.velrino.ShopSetActivity;
import com.hz.velrino.VerificationActivity;
import com.xinbo.utils.GsonUtils;
import com.xinbo.utils.UILUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * An image-resize query for 200 by 200 pixels, appended directly to the logo URL before
	 * display.
	 */
	private String reSize="?x-oss-process=image/resize,h_200,w_200";
	private ImageView imgLogo;
	private TextView address;
	private TextView phone;
	private TextView shopName;
	private String mToken;
	/**
	 * Stays null until a detail reply with at least one Datum arrives; onClick treats null as no
	 * data and splits the other values at 20.
	 */
	private Integer status;
	private CloudPushService pushService;
	private String versionName;
	String[] src ={"问题反馈","关于防被宰","版本更新"};
	private setAdapter setAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Both arguments are 0, so this activity opens with no transition animation.
		overridePendingTransition(0, 0);

		// When no token is stored, the literal text token is used and is still sent in the
		// requests.
		mToken=(String) SPUtils.get(this, "token", "token");
		pushService = PushServiceFactory.getCloudPushService();

		PackageManager manager=this.getPackageManager();
		// If the package lookup fails, versionName stays null and the version row reads 当前版本：null
		// through string concatenation.
		try {
			PackageInfo packageInfo = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		initId();
	}

	@Override
	protected void onStart() {
		// Runs on every start, not just in onCreate, so coming back from ShopSetActivity or
		// WaitActivity reloads the store details.
		getStoreDetail();	// 获取商店详细信息
		super.onStart();
	}

	//商店详情
	private void getStoreDetail() {
		// The body is the JSON object holding the token, serialised and then encrypted with the
		// shared AESOperator; the reply is decrypted the same way before parsing.
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("token", mToken);
		String json = jsonObject.toJSONString();
		String encryption = AESOperator.getInstance().encrypt(json);
		String url= "https://api.merchant.example/api/store/det";
		OkHttpUtils
		.postString()
		.url(url)
		.content(encryption)
		.build()
		.execute(new StringCallback() {

			@Override
			public void onResponse(String response, int id) {
				String decryption = AESOperator.getInstance().decrypt(response);
				// If parsing gives null, nothing on the screen changes and no toast is shown.
				StoreInfo storeInfo = GsonUtils.parseJSON(decryption, StoreInfo.class);
				if(storeInfo!=null){
					// Each parsed reply's code and message go to TextToken before the data is
					// checked.
					AliCloudPushApplication.TextToken(SettingActivity.this,storeInfo.getCode(), storeInfo.getMsg());
					List<Datum> data = storeInfo.getData();
					// Only the first Datum is used; an answer without one changes nothing.
					if(data != null && data.size()>0){
						Datum datum = data.get(0);
						status = datum.getStatus();
						String name = datum.getName();
						String add = datum.getAddress();
						String num = datum.getPhone();
						String logoUrl = datum.getLogoUrl();
						phone.setText("电话："+num);
						address.setText("地址："+add);
						shopName.setText(name);
						// A missing logo URL shows the bundled user drawable; otherwise the
						// resized image is loaded with a corner value of 10.
						if(logoUrl!=null){
							UILUtils.displayImageWithRounder(logoUrl+reSize, imgLogo, 10);
						}else{
							imgLogo.setImageResource(R.drawable.user);
						}
					}
				}

			}
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e("onError", "错误:");
				Toast.makeText(SettingActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initId() {
		ImageView imgBack=(ImageView) findViewById(R.id.img_set_back);
		imgLogo=(ImageView) findViewById(R.id.img_shop_logo);
		RelativeLayout shopLy=(RelativeLayout) findViewById(R.id.layout_shop);
		address=(TextView) findViewById(R.id.tv_shop_address);
		phone=(TextView) findViewById(R.id.tv_shop_phone);
		shopName=(TextView) findViewById(R.id.tv_shopName);
		Button btnExit=(Button) findViewById(R.id.btn_exit);
		ListView setLv=(ListView) findViewById(R.id.listview_setting);
		setAdapter=new setAdapter();
		// Row positions follow src: 0 opens FeedbackActivity, 1 opens the about page and 2 shows a
		// fixed up-to-date toast.
		setLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					Intent intent1=new Intent(SettingActivity.this,FeedbackActivity.class);
					startActivity(intent1);
					break;
				case 1:
					//关于
					Intent	 intent=new Intent(SettingActivity.this, PayMethodActivity.class);
					// The about page reuses PayMethodActivity, which takes the page address from
					// the url extra, the same extra PaymentActivity sends.
					intent.putExtra("url","http://m.merchant-site.example/about");
					startActivity(intent);
					break;

				case 2:
					Toast.makeText(SettingActivity.this, "已经是最新版本了哦~", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}

			}
		});
		setLv.setAdapter(setAdapter);
		shopLy.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_set_back:
			finish();
			break;
		case R.id.layout_shop:
			// status is set only after a successful detail reply, so tapping before that, or after
			// a failed request, shows the network toast. With data, status 10 opens WaitActivity
			// and status 20 opens ShopSetActivity.
			if(status!=null){
				//等待开店或店铺没通过审核
				if(status<20){
					Intent intentWait=new Intent(SettingActivity.this,WaitActivity.class);
					startActivity(intentWait);
				}else{
					//开店成功
					Intent intent=new Intent(SettingActivity.this,ShopSetActivity.class);
					startActivity(intent);
				}
			}else{
				Toast.makeText(SettingActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_exit:
			LayoutInflater inflater = this.getLayoutInflater();
			// The dialog layout is inflated here only so its title view can be hidden before
			// CustomDialog.Builder.create receives it.
			View view = inflater.inflate(R.layout.dialog_layout, null);
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			TextView tvTitle=(TextView) view.findViewById(R.id.title);
			tvTitle.setVisibility(View.GONE);
			builder.setMessage("确定要退出登录吗？");

			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// loginOut shows a progress dialog, and its own request callbacks cancel it.
					loginOut();
					dialog.dismiss();
				}
			});

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create(view).show();
			break;

		default:
			break;
		}

	}

	//退出登陆操作
	private void loginOut() {
		//获取等待对话框
		ProgressDialogUtils.setProgressDialog(SettingActivity.this);
		//先解绑deviceId
		if(pushService!=null){
			//获取deviceId
			final String deviceId = pushService.getDeviceId();
			// The device id goes under the key code together with the token, encrypted like the
			// detail request, with a 5000 ms connect timeout.
			JSONObject jo=new JSONObject();
			jo.put("code", deviceId);
			jo.put("token", mToken);
			String json = jo.toJSONString();
			String encryption = AESOperator.getInstance().encrypt(json);
			String url2="https://api.merchant.example/api/merchant/logout";
			OkHttpUtils
			.postString()
			.url(url2)
			.content(encryption)
			.build()
			.connTimeOut(5000)
			.execute(new StringCallback() {

				@Override
				public void onResponse(String response, int id) {
					String decryption2 = AESOperator.getInstance().decrypt(response);
					// Any reply counts as a completed logout: the token is removed,
					// VerificationActivity is started, popAll is called and this activity finishes
					// before the progress dialog is cancelled.
					SPUtils.remove(SettingActivity.this, "token");
					Intent loginIntent = new Intent(SettingActivity.this,VerificationActivity.class);
			        startActivity(loginIntent);
					AliCloudPushApplication.popAll();
					finish();
					ProgressDialogUtils.cancelProgressDialog();
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					// On failure the stored token is kept and the user stays on this screen after
					// the toast.
					ProgressDialogUtils.cancelProgressDialog();
					Toast.makeText(SettingActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}


	/**
	 * Rows come from src. Only position 2 shows the version name, and other rows clear that text
	 * because a recycled row may still hold it.
	 */
	class setAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return src.length;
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
			View v;
			if (convertView==null) {
				holder=new ViewHolder();
				v=getLayoutInflater().inflate(R.layout.item_settting, null);
				holder.setName=(TextView) v.findViewById(R.id.tv_setting);
				holder.versionName=(TextView) v.findViewById(R.id.tv_version);
				v.setTag(holder);
			}else{
				v=convertView;
				holder= (ViewHolder) v.getTag();

			}

			holder.setName.setText(src[position]);

			if (position==2) {
				holder.versionName.setText("当前版本："+versionName);
			}else {
				holder.versionName.setText("");
			}

			return v;
		}
	}

	/**
	 * Kept in each row's tag so a recycled row needs no further view lookups.
	 */
	class ViewHolder{
		TextView setName;
		TextView versionName;
	}
}
