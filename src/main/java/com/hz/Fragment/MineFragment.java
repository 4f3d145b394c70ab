/*
 * Builds the merchant "mine" screen: a store photo, a settings button and a grid of seven service
 * entries. It loads store details with an encrypted POST each time the fragment starts, on each
 * "refresh" broadcast, and when any activity started from this fragment returns RESULT_CANCELED.
 * That reply sets status and datum, which the click handlers read. When status is null (no reply
 * yet), gated entries show a network toast. Below 20 they open WaitActivity, otherwise the real
 * screen. The order entry first fetches page types over the network and then opens the order
 * manager with them.
 */
package com.hz.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.StoreInfo.model.Datum;
import com.StoreInfo.model.StoreInfo;
import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.SPUtils;
import com.hz.ModelPageType.PageType;
import com.hz.Scanner.MipcaActivityCapture;
import com.hz.base.AliCloudPushApplication;
import com.hz.camera.ScreenUtils;
import com.hz.utils.AESOperator;
import com.hz.view.ProgressDialogUtils;
import com.hz.velrino.AccountActivity;
import com.hz.velrino.AuthenticationActivity;
import com.hz.velrino.DepotActivity;
import com.hz.velrino.OderManagerActivity;
import com.hz.velrino.ShopSetActivity;
import com.xinbo.utils.GsonUtils;
import com.xinbo.utils.UILUtils;
import com.xinbo.widget.GridView4ScrollView;
import com.velrino.hz.R;
import com.velrino.hz.SettingActivity;
import com.velrino.hz.WaitActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的
 */
public class MineFragment extends Fragment {
    /**
     * Request code for the scanner. The scanner is started through the host activity, so its
     * result goes to the activity's onActivityResult, not to this fragment's.
     */
    private static final int SCANNIN_MINE_ODER_CODE = 3;
    private ArrayList<com.hz.ModelPageType.Datum> mData = new ArrayList<>();
    private Myreceiver myreceiver;
    private LayoutInflater inflater;
    private ImageView storeImg;
    private boolean hasExpress;
    /**
     * Order type passed to the order manager. It is set before getPageType because the response
     * callback reads this field, not a parameter.
     */
    private int odType;
    private Datum datum;
    private ArrayList<Datum> mShopInfo = new ArrayList<>();
    /**
     * Holds 13 drawables, but the grid shows Name.length (7) cells. Icons are taken by the same
     * position, so only the first seven are used.
     */
    int[] imageId = new int[]{R.drawable.goods, R.drawable.mendian, R.drawable.scan_qr,
            R.drawable.setting,R.drawable.seal, R.drawable.acount,
            R.drawable.service,R.drawable.freight,R.drawable.standard,R.drawable.assessment,R.drawable.help
            ,R.drawable.express,R.drawable.account};
    String[] Name = new String[]{"商品管理", "门店订单", "订单扫描",  "设置"
            , "商家认证", "资金管理", "客服"};
    private String mToken;
    /**
     * Store status from the last store-detail reply; null until one arrives. Click handlers treat
     * values below 20 as not yet usable.
     */
    private Integer status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View layout = inflater.inflate(R.layout.fragment_mine, container, false);
        // The saved token is read with "token" as the default when none is stored, and is sent in
        // every request body.
        mToken = (String) SPUtils.get(getContext(), "token", "token");
        initId(layout);
        initGridview(layout);
        // A new receiver is made for each created view. onDestroyView unregisters this same
        // instance, keeping registration paired with the view's life.
        myreceiver = new Myreceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh");
        // Any "refresh" broadcast reloads the store details while the view exists.
        getContext().registerReceiver(myreceiver, filter);
        return layout;
    }

    @Override
    public void onDestroyView() {
        getContext().unregisterReceiver(myreceiver);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // Reloads the store every time the fragment becomes visible, so status and the photo
        // follow server changes.
        getStoreDetail();
        super.onStart();
    }

    class Myreceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getStoreDetail();
        }
    }

    private void initId(View layout) {
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        ImageView imgSet = (ImageView) layout.findViewById(R.id.img_setting);
        ScrollView viewById = (ScrollView) layout.findViewById(R.id.layout_scroll);
        storeImg = (ImageView) layout.findViewById(R.id.img_store);
        ViewGroup.LayoutParams layoutParams = storeImg.getLayoutParams();
        // The store photo spans the screen width at a 4:3 ratio; for example, a 1080-pixel-wide
        // screen gives a height of 810.
        layoutParams.height = screenWidth * 3 / 4;
        layoutParams.width = screenWidth;
        storeImg.setFocusable(true);
        storeImg.setFocusableInTouchMode(true);
        storeImg.requestFocus();
        imgSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the grid: no status yet shows a toast, status below 20 opens
                // WaitActivity, otherwise store settings open with request code 0.
                if (status != null){
                    if (status < 20){
                        Intent intent = new Intent(getContext(), WaitActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getContext(), ShopSetActivity.class);
                        // Started from the fragment, so its result comes back to onActivityResult
                        // below. A cancelled return reloads the store details.
                        startActivityForResult(intent, 0);
                    }
                }else {
                    Toast.makeText(getContext(), "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    private void initGridview(View layout) {
        GridView4ScrollView gridService = (GridView4ScrollView) layout.findViewById(R.id.grid_service);
        gridService.setAdapter(new ServiceAdapter());
        gridService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the Name array. Entries 0, 1, 4 and 5 are gated by status. The
                // scanner (2), settings (3) and customer-service call (6) are always available.
                switch (position) {
                    case 0:
                        if (status != null){
                            if (status < 20){
                                Intent intent = new Intent(getContext(), WaitActivity.class);
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent(getContext(), DepotActivity.class);
                                startActivity(intent);
                            }
                        }else {
                            Toast.makeText(getContext(), "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 1:
                        if (status != null){
                            if (status < 20){
                                Intent intent = new Intent(getContext(), WaitActivity.class);
                                startActivity(intent);
                            }else {
                                // hasExpress false and odType 0 select the store-order view.
                                // getPageType sends the flag, and its callback forwards odType.
                                hasExpress = false;
                                odType = 0;
                                getPageType(hasExpress);
                            }
                        }else {
                            Toast.makeText(getContext(), "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 2: {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), MipcaActivityCapture.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Launched through getActivity(), so the scan result is handled by the
                        // host activity with request code 3.
                        getActivity().startActivityForResult(intent, SCANNIN_MINE_ODER_CODE);
                        break;
                    }
                    case 3:
                        Intent intent1 = new Intent(getContext(), SettingActivity.class);
                        startActivity(intent1);
                        break;
                    case 4:
                        if (status != null){
                            if (status < 20){
                                Intent intent3 = new Intent(getContext(), WaitActivity.class);
                                startActivity(intent3);
                            }else {
                                Intent intent = new Intent(getContext(), AuthenticationActivity.class);
                                startActivity(intent);
                            }
                        }else {
                            Toast.makeText(getContext(), "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 5:
                        if (status != null){
                            if (status < 20){
                                Intent intent = new Intent(getContext(), WaitActivity.class);
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent(getContext(), AccountActivity.class);
                                // datum is set in the same reply that sets status, so it is
                                // non-null once status is 20 or more.
                                intent.putExtra("tel",datum.getTel());
                                startActivity(intent);
                            }
                        }else {
                            Toast.makeText(getContext(), "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 6:
                        new AlertDialog.Builder(getContext()).setTitle("联系客服").setMessage("拨打客服电话：0100-1234567")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String Number = "0100-1234567";
                                        // ACTION_CALL dials the number directly without showing
                                        // the dialer.
                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                        Uri data = Uri.parse("tel:" + Number);
                                        intent.setData(data);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                        break;

                }
            }
        });
    }
    private void getPageType(boolean hasExpress) {
        // A progress dialog stays up until onError or onResponse cancels it.
        ProgressDialogUtils.setProgressDialog(getContext());
        JSONObject object = new JSONObject();
        object.put("hasExpress",hasExpress);
        object.put("token",mToken);
        // The JSON body holds hasExpress and token. It is serialized and then AES-encrypted, and
        // the ciphertext is posted as the raw request body.
        String src = object.toJSONString();
        String encrypt = AESOperator.getInstance().encrypt(src);
            OkHttpUtils.postString().url("https://api.shop.example/api/order/merchant/getPageTypes")
                .content(encrypt)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ProgressDialogUtils.cancelProgressDialog();
                        Toast.makeText(getContext(), "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The response is AES-decrypted before Gson parsing. The reply's code and
                        // msg go to AliCloudPushApplication.TextToken before the data is used.
                        String decrypt = AESOperator.getInstance().decrypt(response);
                        PageType type = GsonUtils.parseJSON(decrypt, PageType.class);
                        AliCloudPushApplication.TextToken(getContext(),type.getCode(),type.getMsg());
                        // mData is cleared before it is refilled, so the intent carries only this
                        // reply's page types.
                        mData.clear();
                        List<com.hz.ModelPageType.Datum> data = type.getData();
                                mData.addAll(data);
                        Intent intent = new Intent(getContext(), OderManagerActivity.class);
                        // The page-type list is put as an extra holding the ArrayList, together
                        // with odType, for OderManagerActivity.
                        intent.putExtra("pageType", mData);
                        intent.putExtra("odType",odType);
                        startActivity(intent);
                        ProgressDialogUtils.cancelProgressDialog();
                    }
                });
    }

    /**
     * Called from onStart, the refresh receiver and cancelled activity results. The request uses a
     * 5-second connect timeout.
     */
    private void getStoreDetail() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token",mToken);
        String jsonString = jsonObject.toJSONString();
        String encrypt = AESOperator.getInstance().encrypt(jsonString);
        OkHttpUtils.postString().url("https://api.shop.example/api/store/det")
                .content(encrypt)
                .build()
                .connTimeOut(5*1000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError","错误:");
                        // On failure only a toast appears; status keeps its previous value, or
                        // stays null before any success.
                        Toast.makeText(getContext(), "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String decrypt = AESOperator.getInstance().decrypt(response);
                        StoreInfo shopInfo = GsonUtils.parseJSON(decrypt, StoreInfo.class);
                        if (shopInfo != null) {
                            AliCloudPushApplication.TextToken(getContext(),shopInfo.getCode(),shopInfo.getMsg());
                            List<Datum> data = shopInfo.getData();
                            if (data != null && data.size() != 0) {
                                // mShopInfo appends each reply's stores, so it grows with every
                                // successful reload.
                                mShopInfo.addAll(data);
                                // Only the first store in the reply is used. An empty or missing
                                // list leaves status and datum as they were.
                                datum = data.get(0);
                                status = datum.getStatus();
                                // The first image URL becomes the store photo. With an empty image
                                // list, the bundled shopimg drawable is shown.
                                if (datum.getImagesList().size() != 0) {
                                    UILUtils.displayImage(datum.getImagesList().get(0), storeImg);
                                } else {
                                    storeImg.setImageResource(R.drawable.shopimg);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switches on the result code, not the request code. Any RESULT_CANCELED reloads the
        // store, whichever screen started from this fragment returned it.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                getStoreDetail();
                break;
        }
    }

    /**
     * Builds a fresh cell on every call without reuse. Each cell takes its icon from imageId and
     * its label from Name at the same position.
     */
    class ServiceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Name.length;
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
            View view = inflater.inflate(R.layout.item_gridservice, null);
            ImageView icon = (ImageView) view.findViewById(R.id.service_icon);
            TextView serviceName = (TextView) view.findViewById(R.id.service_tv);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_null);
            icon.setImageResource(imageId[position]);
            String s = Name[position];
            serviceName.setText(s);
            return view;
        }
    }
}
