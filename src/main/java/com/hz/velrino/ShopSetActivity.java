/*
 * Shows the store's logo, name, phone and address from the store detail endpoint and keeps its
 * coordinates in location. Tapping the address opens a map picker with the current coordinates;
 * when it returns result code 6 with address and LatLng extras, the label updates at once and the
 * new address and coordinates are posted to the update endpoint. Back sets RESULT_CANCELED before
 * finishing.
 */
package com.hz.velrino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.xinbo.utils.GsonUtils;
import com.xinbo.utils.UILUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 门店设置：显示门店信息，地址一栏打开地图选点（结果码6），选好后保存地址和坐标
 */
public class ShopSetActivity extends Activity {
    private ImageView imgLogo;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    // 门店坐标 "lat,lng"，没有时为空串（BaiduMapActivity 直接读取）
    private String location = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_set);
        imgLogo = (ImageView) findViewById(R.id.img_shopset_logo);
        tvName = (TextView) findViewById(R.id.tv_shopset_name);
        tvPhone = (TextView) findViewById(R.id.tv_shopset_phone);
        tvAddress = (TextView) findViewById(R.id.tv_shopset_address);
        findViewById(R.id.img_shopset_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MineFragment 收到结果码0（RESULT_CANCELED）时重新加载门店
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.layout_shopset_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopSetActivity.this, BaiduMapActivity.class);
                intent.putExtra("location", location);
                // onActivityResult matches only the result code, not this request code.
                startActivityForResult(intent, 0);
            }
        });
        getStoreDetail();
    }

    private void getStoreDetail() {
        ProgressDialogUtils.setProgressDialog(this);
        JSONObject jo = new JSONObject();
        jo.put("token", SPUtils.get(this, "token", ""));
        String encrypt = AESOperator.getInstance().encrypt(jo.toJSONString());
        OkHttpUtils.postString().url("https://api.merchant.example/api/store/det").content(encrypt).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                ProgressDialogUtils.cancelProgressDialog();
                String decrypt = AESOperator.getInstance().decrypt(response);
                StoreInfo storeInfo = GsonUtils.parseJSON(decrypt, StoreInfo.class);
                // As on the other screens, every reply is passed to TextToken with its code and
                // message.
                AliCloudPushApplication.TextToken(ShopSetActivity.this, storeInfo.getCode(), storeInfo.getMsg());
                List<Datum> data = storeInfo.getData();
                if (data != null && data.size() > 0) {
                    Datum datum = data.get(0);
                    // The logo load is skipped without a URL, and location keeps its empty string
                    // when the record has none, so the picker gets a non-null extra.
                    if (datum.getLogoUrl() != null) {
                        UILUtils.displayImage(datum.getLogoUrl(), imgLogo);
                    }
                    tvName.setText(datum.getName());
                    tvPhone.setText(datum.getPhone());
                    tvAddress.setText(datum.getAddress());
                    if (datum.getLocation() != null) {
                        location = datum.getLocation();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ProgressDialogUtils.cancelProgressDialog();
                Toast.makeText(ShopSetActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than 6, such as backing out of the picker, leaves the screen unchanged;
        // a result of 6 must carry an Intent, as data is read directly.
        if (resultCode == 6) {
            String address = data.getStringExtra("address");
            location = data.getStringExtra("LatLng");
            // The label shows the new address without waiting for the server reply.
            tvAddress.setText(address);
            updateAddress(address, location);
        }
    }

    /**
     * No progress dialog is shown, so the screen stays usable while the update runs.
     */
    private void updateAddress(String address, String latLng) {
        JSONObject jo = new JSONObject();
        jo.put("token", SPUtils.get(this, "token", ""));
        jo.put("address", address);
        jo.put("location", latLng);
        String encrypt = AESOperator.getInstance().encrypt(jo.toJSONString());
        OkHttpUtils.postString().url("https://api.merchant.example/api/store/update").content(encrypt).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                String decrypt = AESOperator.getInstance().decrypt(response);
                Success success = GsonUtils.parseJSON(decrypt, Success.class);
                // Code 1000 goes to TextToken; any other code, 0 included, shows the server
                // message as a toast.
                if (success.getCode() == 1000) {
                    AliCloudPushApplication.TextToken(ShopSetActivity.this, success.getCode(), success.getMsg());
                } else {
                    Toast.makeText(ShopSetActivity.this, success.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(ShopSetActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
