/*
 * Screen for binding a bank card: the user requests an SMS verification code, then enters that
 * code, the cardholder name, the card number and the bank name. onCreate reads the stored token
 * and the "tel" extra, then shows the phone number. sendSms starts a 60-second countdown on the
 * send button and requests a code. toSure checks the fields and submits them. Both requests put
 * the token in a JSON object, AES-encrypt it, post it as a raw string body, decrypt the reply into
 * VerCode and show its msg.
 */
package com.velrino.hz;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.SPUtils;
import com.hz.ModelCode.VerCode;
import com.hz.utils.AESOperator;
import com.hz.utils.TimeCount;
import com.xinbo.utils.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class AddCardActivity extends Activity implements View.OnClickListener {

    /**
     * Form fields read by toSure; each one shows its own error message when it is left empty.
     */
    private EditText editCode, editName, editCard, editBank;
    private TextView btnSendSms;
    /**
     * Created on every successful sendSms tap, so it stays null until a code is first requested;
     * onDestroy relies on that null check.
     */
    private TimeCount timeCount;

    private String mToken;
    private String tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        // The stored token is read once here and reused by both requests, so a token that changes
        // later is not seen until the screen is recreated.
        mToken = (String) SPUtils.get(this, "token", "token");
        tel = getIntent().getStringExtra("tel");
        initId();
    }

    private void initId() {
        ImageView imgBack = (ImageView) findViewById(R.id.image_deitdepot_back);
        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        btnSendSms = (TextView) findViewById(R.id.btn_sendsms);
        editCode = (EditText) findViewById(R.id.edit_code);
        editName = (EditText) findViewById(R.id.edit_name);
        editCard = (EditText) findViewById(R.id.edit_cardcode);
        editBank = (EditText) findViewById(R.id.edit_bankname);
        tvPhone.setText(tel);
        imgBack.setOnClickListener(this);
    }

    /**
     * Its View parameter gives it the click-handler signature. With no phone number it shows a
     * message and starts no countdown and no request.
     */
    public void sendSms(View v) {
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(this, "未获取到法人电话", Toast.LENGTH_SHORT).show();
        } else {
            // 60000 ms total with 1000 ms steps gives a 60-step countdown, and btnSendSms is
            // passed in for it to update.
            timeCount = new TimeCount(60000, 1000, btnSendSms);
            timeCount.start();
            btnSendSms.setBackgroundColor(Color.parseColor("#9a9a9a"));//设置颜色
            sendSMS();
        }
    }

    /**
     * 发送验证码
     */
    private void sendSMS() {
        JSONObject jsonObject = new JSONObject();
        // The request carries only the token; the phone number shown on screen is not part of the
        // payload.
        jsonObject.put("token", mToken);
        String jsonString = jsonObject.toJSONString();
        String encrypt = AESOperator.getInstance().encrypt(jsonString);
        OkHttpUtils.postString().url("https://api.merchant-shop.example/api/store/sendTelCode").content(encrypt).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                String decrypt = AESOperator.getInstance().decrypt(response);
                Log.e("onResponse", "decrypt:" + decrypt);
                // The decrypted JSON is mapped to VerCode, and its msg is shown whatever result
                // the server reports.
                VerCode verCode = GsonUtils.parseJSON(decrypt, VerCode.class);
                Toast.makeText(AddCardActivity.this, verCode.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(AddCardActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                Log.e("onResponse", "返回：错误");
            }
        });
    }

    /**
     * Checks the fields in order and marks only the first empty one, so at most one error appears
     * per tap. Name and bank name are only checked for presence; only the code and card number are
     * submitted.
     */
    public void toSure(View v) {
        String code = editCode.getText().toString().trim();
        String name = editName.getText().toString().trim();
        String cardCode = editCard.getText().toString().trim();
        String bankName = editBank.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            editCode.setError("请输入验证码");
        } else if (TextUtils.isEmpty(name)) {
            editName.setError("请输入持卡人姓名");
        } else if (TextUtils.isEmpty(cardCode)) {
            editCard.setError("请输入卡号");
        } else if (TextUtils.isEmpty(bankName)) {
            editBank.setError("请输入银行名称");
        } else {
            updateBankCardNo(code, cardCode, mToken);
        }
    }

    /**
     * Same encrypt-post-decrypt pattern as sendSMS, but with a 5000 ms connection timeout.
     */
    private void updateBankCardNo(String code, String cardCode, String Token) {
        JSONObject jo = new JSONObject();
        jo.put("code", code);
        jo.put("bankCardNo", cardCode);
        jo.put("token", Token);
        String jstr = jo.toJSONString();
        String encrypt = AESOperator.getInstance().encrypt(jstr);
        OkHttpUtils.postString().url("https://api.merchant-shop.example/api/store/updateBankCardNo")
                .content(encrypt)
                .build()
                .connTimeOut(5000)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        String decrypt = AESOperator.getInstance().decrypt(response);
                        VerCode verCode = GsonUtils.parseJSON(decrypt, VerCode.class);
                        Toast.makeText(AddCardActivity.this, verCode.getMsg(), Toast.LENGTH_SHORT).show();
                        // Result code 0 closes the screen after the message is shown. Any other
                        // code, such as a wrong verification code, keeps the form open so it can
                        // be corrected.
                        if (verCode.getCode() == 0) {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(AddCardActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                        Log.e("onResponse", "返回：错误");
                    }
                });
    }

    /**
     * The back image is the only view that registers this listener, so only that case is handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_deitdepot_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check is needed because the timer exists only after sendSms has run.
        if (timeCount != null) {
            timeCount.cancel();
        }
        btnSendSms.setText("获取验证码");//重新设置显示在TextView上
        btnSendSms.setBackgroundColor(Color.parseColor("#FF2D4B"));//设置颜色
    }
}
