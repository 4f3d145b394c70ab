/*
 * Lets the merchant send written feedback. A tap on the button trims the text and either marks the
 * field with an error or calls sendFeedback. That method shows a progress dialog, posts an
 * AES-encrypted JSON body, then decrypts and parses the reply in the callback.
 */
package com.hz.pickerPhoto;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.SPUtils;
import com.hz.ModelCode.Success;
import com.hz.base.AliCloudPushApplication;
import com.hz.utils.AESOperator;
import com.hz.view.ProgressDialogUtils;
import com.velrino.hz.R;
import com.xinbo.utils.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 问题反馈：把输入的内容和token一起提交，成功后关闭
 */
public class FeedbackActivity extends Activity {
    private EditText editContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        editContent = (EditText) findViewById(R.id.edit_feedback);
        findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input of only spaces counts as empty and is rejected.
                String content = editContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    editContent.setError("不能为空");
                } else {
                    sendFeedback(content);
                }
            }
        });
    }

    private void sendFeedback(String content) {
        ProgressDialogUtils.setProgressDialog(this);
        JSONObject jo = new JSONObject();
        // The token comes from the share_data preferences; the String default makes SPUtils read
        // it with getString.
        jo.put("token", SPUtils.get(this, "token", ""));
        jo.put("content", content);
        // The whole JSON text is encrypted and sent as the raw request body, and the reply is
        // decrypted before Gson parsing, so the body on the wire is ciphertext rather than
        // readable JSON.
        String encrypt = AESOperator.getInstance().encrypt(jo.toJSONString());
        OkHttpUtils.postString().url("https://api.merchant.example/api/merchant/feedback").content(encrypt).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // Both callbacks dismiss the dialog as their first step, before any parsing or
                // toast.
                ProgressDialogUtils.cancelProgressDialog();
                String decrypt = AESOperator.getInstance().decrypt(response);
                Success success = GsonUtils.parseJSON(decrypt, Success.class);
                if (success.getCode() == 1000) {
                    AliCloudPushApplication.TextToken(FeedbackActivity.this, success.getCode(), success.getMsg());
                } else {
                    Toast.makeText(FeedbackActivity.this, success.getMsg(), Toast.LENGTH_SHORT).show();
                    // Only code 0 closes the screen; any other code shows msg and keeps the typed
                    // text so the merchant can send again.
                    if (success.getCode() == 0) {
                        finish();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ProgressDialogUtils.cancelProgressDialog();
                Toast.makeText(FeedbackActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
