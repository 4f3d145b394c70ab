/*
 * Runs the merchant login screen: on start it reads the saved token and store status, sends the
 * push device id to the server when the push service is available, and jumps straight to
 * MainActivity when both values show a registered merchant. Otherwise the user asks for an SMS
 * code through tvCode and submits phone and code through userRegist. ValidateCallBack then stores
 * the returned token, user id and store status before opening MainActivity or
 * AuthenticationActivity. Every request body is a JSON object encrypted with AESOperator, and
 * every response is decrypted with it before use.
 */
package com.hz.velrino;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.hz.DBUtils.SPUtils;
import com.hz.ModelCode.Datum;
import com.hz.ModelCode.VerCode;
import com.hz.utils.AESOperator;
import com.hz.utils.RegexValidateUtil;
import com.hz.utils.TimeCount;
import com.hz.view.ProgressDialogUtils;
import com.xinbo.utils.GsonUtils;
import com.velrino.hz.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class VerificationActivity extends Activity
{
	private String phone, psw;
	private TextView tvCode;
	private EditText editPhone,editCode;
	private String token;
	/**
	 * The last nine characters are the bracketed agreement title, which initId colours red by
	 * counting back from the end; if the text changes, the title must stay last and nine
	 * characters long or the span offsets must change with it.
	 */
	private String content="温馨提示: 未注册商户的手机号,登录时将自动注册,且代表您已同意《防被宰商户协议》";
	/**
	 * Read from SPUtils on start and rewritten after login; any value above zero counts as a
	 * registered store, while zero or below sends a logged-in user to AuthenticationActivity.
	 */
	private int storeStatus;
	private String versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		// Both storeStatus and token must be loaded before setLogin runs, because its check reads
		// both; getDeviceId also sends this token.
		storeStatus = (Integer) SPUtils.get(this,"storeStatus",0);
		SharedPreferences mySharePreferences = getSharedPreferences(SPUtils.FILE_NAME, Activity.MODE_PRIVATE); 
		// Trimmed so that a whitespace-only token has length 0 and fails setLogin's check.
		token = mySharePreferences.getString("token", "").trim();
		getDeviceId(token);

		Intent intent =getIntent();
		// Read before setLogin so it can be passed on to MainActivity when the login form is
		// skipped.
		versionName = intent.getStringExtra("versionName");
		setLogin();
		// initId leads through initEdit to getCode, which assigns tvCode; onStop depends on that
		// field being set.
		initId();
	}

	/**
	 * Posts the token, deviceType 1 and the push device id as code; when getCloudPushService
	 * returns null nothing is sent, and the answer is only logged.
	 */
	private void getDeviceId(String token){
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		if (pushService !=null){
			String deviceId = pushService.getDeviceId();
			Log.e("deviceId", "deviceId:" +deviceId);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token",token);
			jsonObject.put("deviceType",1);
			jsonObject.put("code",deviceId);
			String param  = jsonObject.toJSONString();
			String encrypt = AESOperator.getInstance().encrypt(param);

			OkHttpUtils.postString().url("https://api.merchant-portal.example/api/merchant/device/update").content(encrypt).build().execute(new StringCallback() {
				@Override
				public void onResponse(String response, int id) {
					String decrypt = AESOperator.getInstance().decrypt(response);
					Log.e("onResponse", "response:" +response);
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					Log.e("onError", "onError:" +e);
				}
			});
		}
	}



	private void setLogin()
	{
		//商家已登录且已注册成功，直接进入主界面
		if (token.length()>0&&storeStatus>0)
		{
			// Needs both a non-empty trimmed token and storeStatus above zero; for example, token
			// "abc" with storeStatus 0 keeps the user on this screen.
			Intent intent =new Intent(VerificationActivity.this,MainActivity.class);
			intent.putExtra("versionName",versionName);
			startActivity(intent);
			finish();
		}

	}

	private void initId()
	{
		TextView tvXieYi = (TextView) findViewById(R.id.tv_xieyi);
		SpannableString sp = new SpannableString(content);  
	    // With start = length-9 and end = length, exactly the trailing title turns red;
	    // SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge uncoloured.
	    sp.setSpan(new ForegroundColorSpan(Color.RED), content.length()-9, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	    tvXieYi.setText(sp);  
	    tvXieYi.setMovementMethod(LinkMovementMethod.getInstance()); 
	    
	    // A tap anywhere on the TextView, not only on the red title, opens the agreement page in
	    // PayMethodActivity through the url extra.
	    tvXieYi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(VerificationActivity.this,PayMethodActivity.class);
				intent.putExtra("url", "http://m.merchant-site.example/pact");
				startActivity(intent);
			}
		});
	    initEdit();
	}
	
	private void getCode()
	{
		phone = editPhone.getText().toString().trim();
		tvCode=(TextView) findViewById(R.id.tv_code);	
		
		tvCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Re-read at tap time without trimming, so the number sent is whatever the field
				// holds at that moment.
				phone = editPhone.getText().toString();
				if (TextUtils.isEmpty(phone))
				{
					editPhone.setError("不能为空");
				}
				else
				{
					// Passes 60000 ms with 1000 ms steps and tvCode to TimeCount and greys the
					// button; an empty field only sets the error and starts nothing.
					new TimeCount(60000, 1000, tvCode).start();
					tvCode.setBackgroundColor(Color.parseColor("#9a9a9a"));
					sendSMS(phone);
				}
			}
		});
	}
	
	private void initEdit()
	{
		editPhone = (EditText)findViewById(R.id.edit_phone);
		editCode = (EditText)findViewById(R.id.edit_verifi);
		// Restores the number last saved by userRegist and places the cursor after it; an empty
		// stored value gives cursor position 0.
		String phone =(String) SPUtils.get(VerificationActivity.this,"phone", "");
		editPhone.setText(phone);
		// 设置光标位置
		editPhone.setSelection(phone.length());
		getCode();
	}
	
	
	//登录注册
	public void userRegist(View v)
	{
		// The phone is saved before any check, so even an empty or rejected entry replaces the
		// number that initEdit restores next time.
		phone = editPhone.getText().toString();
		psw = editCode.getText().toString();
		// 存储手机号
		SPUtils.put(VerificationActivity.this,"phone", phone);
		
		if (TextUtils.isEmpty(phone))
		{
			editPhone.setError("请输入手机号/邮箱");
		}
		else if (TextUtils.isEmpty(psw))
		{
			editCode.setError("请输入验证码");
		}
		else if (!RegexValidateUtil.checkCode(psw))
		{
			// Any code that RegexValidateUtil.checkCode rejects gets the 4-6 digit hint; only a
			// code that passes reaches the network call.
			editCode.setError("请输入4-6位数验证码");
		}
		else
		{
			//显示水球控件
			ProgressDialogUtils.setProgressDialog(this);
			// The dialog opened above is closed only inside ValidateCallBack, on error or after
			// the response has been handled.
			loginBycode(psw,phone);
		}
	}
	
	//验证码登录
	private void loginBycode(String psw, String  phoneNum)
	{
		// Sends code and loginName as encrypted JSON; the answer is handled by ValidateCallBack on
		// this activity.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("code",psw);
		jsonObject.put("loginName",phoneNum);
		String param  = jsonObject.toJSONString();
		String encrypt = AESOperator.getInstance().encrypt(param);
		OkHttpUtils
		.postString()
		.url("https://api.merchant-portal.example/merchant/login")
		.content(encrypt)
		.build()
		.execute(new ValidateCallBack());
	}
	
	 
	/**
	 * A non-empty data list in the answer means the login succeeded, and only its first Datum is
	 * used.
	 */
	class ValidateCallBack extends StringCallback
    { 
        @Override public void onError(Call call, Exception e, int id) 
        { 
        	//取消水球显示
        	ProgressDialogUtils.cancelProgressDialog();
			Toast.makeText(VerificationActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
        } 
        @Override public void onResponse(String response, int id)
        { 
        	String decrypt = AESOperator.getInstance().decrypt(response);
			VerCode verCode = GsonUtils.parseJSON(decrypt, VerCode.class);

        	List<Datum> data = verCode.getData();
        	// An empty data list counts as a refused login: the dialog closes and the server's own
        	// message is shown.
        	if(data.size()>0) {
				// Token, userId and storeStatus are stored before the next screen starts, so a
				// later launch of this activity can pass setLogin's check.
				Datum datum = data.get(0);
				String token = datum.getToken();
				//存储token
            	SPUtils.put(VerificationActivity.this, "token", token);

            	//存储userId
            	Integer userId = datum.getId();
            	SPUtils.put(VerificationActivity.this, "userId", userId);
            	ProgressDialogUtils.cancelProgressDialog();
            	storeStatus = datum.getStoreStatus();
				SPUtils.put(VerificationActivity.this,"storeStatus",storeStatus);
            	if (storeStatus > 0)
				{
					//商家已登录，注册成功
					Intent intent=new Intent(VerificationActivity.this,MainActivity.class);
					// Unlike the jump in setLogin, this start carries no versionName extra.
					startActivity(intent);
				}
				else
				{
					//商家已登录，未注册成功
					Intent intent=new Intent(VerificationActivity.this,AuthenticationActivity.class);
					startActivity(intent);
				}
				// finish runs after either branch, so pressing back does not return to the login
				// form.
				finish();
			}
            	else
            	{
            		ProgressDialogUtils.cancelProgressDialog();
            		Toast.makeText(VerificationActivity.this, verCode.getMsg(), Toast.LENGTH_SHORT).show();
            		
            	}
        } 
    }

	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Restores the label and the red #FF2D4B colour after the #9a9a9a grey set when a code was
		// requested; this happens every time the screen stops.
		tvCode.setText("获取验证码");
		tvCode.setBackgroundColor(Color.parseColor("#FF2D4B"));
	}
	
	
	
	//发送验证码
	private void sendSMS(String phoneNum)
	{
		// The server message is shown whatever it says, whether success or refusal; a network
		// error shows the general network toast instead.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("phone",phoneNum);
		String param  = jsonObject.toJSONString();
		String encrypt = AESOperator.getInstance().encrypt(param);

		OkHttpUtils
		.postString()
		.url("https://api.merchant-portal.example/common/sendSms")
		.content(encrypt)
		.build()
		.execute(new StringCallback()
		{
			@Override
			public void onError(Call call, Exception e, int id)
			{
				Log.e("onResponse", "返回：错误");
				Toast.makeText(VerificationActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response, int id)
			{
				String decrypt = AESOperator.getInstance().decrypt(response);
				Log.e("onResponse", "decrypt:"+decrypt);
				VerCode verCode = GsonUtils.parseJSON(decrypt, VerCode.class);
				Toast.makeText(VerificationActivity.this, verCode.getMsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
