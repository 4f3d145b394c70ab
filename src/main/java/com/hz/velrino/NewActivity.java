/*
 * Screen for creating or renaming a product category; the "type" extra chooses the mode, "修改" for
 * edit and "新建" for new. Edit mode fills in the current name and keeps the category id from the
 * intent. On save, the name must be non-empty, and a JSON body with the stored token is built,
 * encrypted with AESOperator and posted as a raw string. A progress dialog stays up during the
 * request and is cancelled in both callbacks. Any response closes the screen, while an error keeps
 * it open.
 */
package com.hz.velrino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.SPUtils;
import com.hz.utils.AESOperator;
import com.hz.view.ProgressDialogUtils;
import com.velrino.hz.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class NewActivity extends Activity implements View.OnClickListener {
    private Intent intent;
    private String src;
    private TextView title;
    private EditText mEdNewDepot;
    /**
     * Id of the category being renamed, read from the intent with 0 as the default; it is sent
     * only in edit mode.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);

        intent = getIntent();
        // The "type" extra must be present: a switch on a null String throws NullPointerException,
        // both here and in onClick.
        src = intent.getStringExtra("type");
        initUI();
    }

    private void initUI() {

        title = (TextView) findViewById(com.milarix.lib.R.id.tv_title);
        findViewById(R.id.new_back).setOnClickListener(this);
        mEdNewDepot = (EditText) findViewById(R.id.ed_new_depot);
        findViewById(R.id.but_new_depot_conservation).setOnClickListener(this);


        // A type that matches neither case leaves the title as set by the layout and the field
        // empty.
        switch (src) {

            case "修改":
                title.setText("修改分类");
                id = intent.getIntExtra("id", 0);
                String pdName = intent.getStringExtra("pdName");
                mEdNewDepot.setText(pdName);

                break;
            case "新建":
                title.setText("新建分类");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_back:
                finish();
                break;

            case R.id.but_new_depot_conservation:

                // For both known types the method returns once the request starts, so the "setdel"
                // broadcast below is sent only when the type matches neither.
                switch (src) {

                    case "修改":
                        editDepot();
                        return;
                    case "新建":
                        setNewDepot();
                        return;
                }
                Intent intent = new Intent();
                intent.setAction("setdel");
                NewActivity.this.sendBroadcast(intent);
                break;
        }
    }

    //修改类型
    private void editDepot() {

        // Falls back to the text "token" when nothing is saved. The log shows only whether the
        // token is set, never its value.
        String mToken = (String) SPUtils.get(NewActivity.this, "token", "token");
        Log.e("setNewDepot", "mToken:" + (TextUtils.isEmpty(mToken) ? "empty" : "set"));
        String strEditDepot = mEdNewDepot.getText().toString();
        // An empty name shows an error on the field and sends no request.
        if (TextUtils.isEmpty(strEditDepot)) {
            mEdNewDepot.setError("不能为空");
        } else {
            //网络访问

            String url = "https://api.merchant.example/api/product/category/update";
            // The edit body has the keys token, id and name; the add body below has no id.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            jsonObject.put("id", id);
            jsonObject.put("name", strEditDepot);
            String ObjectData = jsonObject.toJSONString();

            //加载
            ProgressDialogUtils.setProgressDialog(NewActivity.this);

            // The whole JSON text is encrypted into one string, which becomes the raw request
            // body.
            String s = AESOperator.getInstance().encrypt(ObjectData);

            OkHttpUtils.postString()
                    .url(url)
                    .content(s)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {

                            String userData = AESOperator.getInstance().decrypt(response);


                            // The response body is not checked for a result code; any response
                            // cancels the dialog and finishes the screen.
                            ProgressDialogUtils.cancelProgressDialog();
                            NewActivity.this.finish();

                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The screen stays open so the user can try saving again.
                            Log.e("onError", "返回：错误");
                            Toast.makeText(NewActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                            ProgressDialogUtils.cancelProgressDialog();
                        }
                    });


        }

    }

    //设置新类型
    private void setNewDepot() {


        // Same token and empty-name handling as in editDepot.
        String mToken = (String) SPUtils.get(NewActivity.this, "token", "token");
        Log.e("setNewDepot", "mToken:" + (TextUtils.isEmpty(mToken) ? "empty" : "set"));
        String strNewDepot = mEdNewDepot.getText().toString();
        if (TextUtils.isEmpty(strNewDepot)) {
            mEdNewDepot.setError("不能为空");
        } else {
            //网络访问

            String url = "https://api.merchant.example/api/product/category/add";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", mToken);
            jsonObject.put("name", strNewDepot);
            String ObjectData = jsonObject.toJSONString();

            //加载
            ProgressDialogUtils.setProgressDialog(NewActivity.this);

            String s = AESOperator.getInstance().encrypt(ObjectData);

            OkHttpUtils.postString()
                    .url(url)
                    .content(s)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {

                            String userData = AESOperator.getInstance().decrypt(response);
                            Log.e("onResponse", "decrypt:" + userData);

                            // As with renaming, receiving any response closes the dialog and the
                            // screen.
                            ProgressDialogUtils.cancelProgressDialog();
                            NewActivity.this.finish();

                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("onError", "返回：错误");
                            Toast.makeText(NewActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                            ProgressDialogUtils.cancelProgressDialog();
                        }
                    });
        }
    }
}
