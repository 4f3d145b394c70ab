/*
 * Lets a merchant submit store name, address and phone. On open it posts the saved token to the
 * store detail endpoint and fills the form from the first store record; submit posts the three
 * fields plus the token to the update endpoint and, on code 0, reads the details again with
 * afterSubmit true to choose between opening the waiting page and just closing. Requests and
 * replies go through AESOperator, and the progress dialog opened before a request is closed on
 * each callback path.
 */
package com.hz.velrino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.StoreInfo.model.Datum;
import com.StoreInfo.model.StoreInfo;
import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.SPUtils;
import com.hz.ModelCode.Success;
import com.hz.base.AliCloudPushApplication;
import com.hz.utils.AESOperator;
import com.hz.view.ProgressDialogUtils;
import com.velrino.hz.R;
import com.velrino.hz.WaitActivity;
import com.xinbo.utils.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 商家认证：填写店名、地址、电话提交；成功后门店状态低于20进入等待审核页
 */
public class AuthenticationActivity extends Activity {
    private EditText editName;
    private EditText editAddress;
    private EditText editPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        editName = (EditText) findViewById(R.id.edit_auth_name);
        editAddress = (EditText) findViewById(R.id.edit_auth_address);
        editPhone = (EditText) findViewById(R.id.edit_auth_phone);
        findViewById(R.id.img_auth_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_auth_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editName.getText().toString().trim();
                String address = editAddress.getText().toString().trim();
                String phone = editPhone.getText().toString().trim();
                // Fields are checked in order and only the first empty one gets an error.
                if (TextUtils.isEmpty(name)) {
                    editName.setError("不能为空");
                } else if (TextUtils.isEmpty(address)) {
                    editAddress.setError("不能为空");
                } else if (TextUtils.isEmpty(phone)) {
                    editPhone.setError("不能为空");
                } else {
                    submit(name, address, phone);
                }
            }
        });
        // The dialog is opened here rather than inside getStoreDetail, so the call made after a
        // submit reuses the dialog submit opened.
        ProgressDialogUtils.setProgressDialog(this);
        getStoreDetail(false);
    }

    /**
     * afterSubmit 为 false 时用门店信息填表；为 true 时按门店状态决定是否进入等待审核页
     */
    private void getStoreDetail(final boolean afterSubmit) {
        JSONObject jo = new JSONObject();
        // The token comes from SPUtils, with an empty string when none is saved.
        jo.put("token", SPUtils.get(this, "token", ""));
        String encrypt = AESOperator.getInstance().encrypt(jo.toJSONString());
        OkHttpUtils.postString().url("https://api.merchant.example/api/store/det").content(encrypt).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                ProgressDialogUtils.cancelProgressDialog();
                String decrypt = AESOperator.getInstance().decrypt(response);
                StoreInfo storeInfo = GsonUtils.parseJSON(decrypt, StoreInfo.class);
                // Every reply, whatever its code, is passed to AliCloudPushApplication.TextToken
                // with its code and message.
                AliCloudPushApplication.TextToken(AuthenticationActivity.this, storeInfo.getCode(), storeInfo.getMsg());
                List<Datum> data = storeInfo.getData();
                // Only the first record is used; a missing or empty list gives null.
                Datum datum = data != null && data.size() > 0 ? data.get(0) : null;
                if (afterSubmit) {
                    // A status of 20 or more skips the waiting page; a missing record is handled
                    // like a low status.
                    if (datum == null || datum.getStatus() < 20) {
                        startActivity(new Intent(AuthenticationActivity.this, WaitActivity.class));
                    }
                    // Runs in both cases, so the form closes after any successful submit.
                    finish();
                } else if (datum != null) {
                    editName.setText(datum.getName());
                    editAddress.setText(datum.getAddress());
                    editPhone.setText(datum.getPhone());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ProgressDialogUtils.cancelProgressDialog();
                Toast.makeText(AuthenticationActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void submit(String name, String address, String phone) {
        ProgressDialogUtils.setProgressDialog(this);
        JSONObject jo = new JSONObject();
        jo.put("token", SPUtils.get(this, "token", ""));
        jo.put("name", name);
        jo.put("address", address);
        jo.put("phone", phone);
        String encrypt = AESOperator.getInstance().encrypt(jo.toJSONString());
        OkHttpUtils.postString().url("https://api.merchant.example/api/store/update").content(encrypt).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                String decrypt = AESOperator.getInstance().decrypt(response);
                Success success = GsonUtils.parseJSON(decrypt, Success.class);
                if (success.getCode() == 0) {
                    // 成功后重新读取门店状态
                    getStoreDetail(true);
                } else {
                    // Closed here only on failure; on success the getStoreDetail callback closes
                    // it.
                    ProgressDialogUtils.cancelProgressDialog();
                    // Code 1000 goes to TextToken; any other nonzero code shows the server message
                    // as a toast.
                    if (success.getCode() == 1000) {
                        AliCloudPushApplication.TextToken(AuthenticationActivity.this, success.getCode(), success.getMsg());
                    } else {
                        Toast.makeText(AuthenticationActivity.this, success.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ProgressDialogUtils.cancelProgressDialog();
                Toast.makeText(AuthenticationActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
