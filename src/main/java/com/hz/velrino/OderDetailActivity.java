/*
 * Shows one merchant order and lets the merchant act on it. The order detail is fetched as
 * encrypted JSON and shown in a WebView page, which pulls the data back through a JavaScript
 * bridge, and one action button is added for each flag the server sets. onCreate reads the login
 * values, then initId binds views and initData takes the order id from the Intent and starts the
 * fetch. The fetch callback fills mData, loads the page and builds the buttons through setData.
 * Consume and ship actions go through a popup that takes a typed consume code, a scanned order QR
 * code, or a scanned express number whose carrier the server guesses.
 */
package com.hz.velrino;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.DBUtils;
import com.hz.DBUtils.SPUtils;
import com.hz.ModelCode.Success;
import com.hz.ModelGuessExpress.GuessExpress;
import com.hz.ModelOderDetail.Datum;
import com.hz.ModelOderDetail.OderInfo;
import com.hz.ModelOderDetail.Sku;
import com.hz.Scanner.MipcaActivityCapture;
import com.hz.pulltorefresh.PullToRefreshLayout;
import com.hz.utils.AESOperator;
import com.hz.utils.IsJson;
import com.hz.view.ProgressDialogUtils;
import com.user.model.MsgInfo;
import com.xinbo.utils.GsonUtils;
import com.xinbo.utils.UILUtils;
import com.velrino.hz.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONException;

/**
 * Handles its own clicks for the back image, the reload button and every clickable view in the
 * popup, so onClick dispatches on view id. Request callbacks and the bridge share state through
 * the fields below.
 */
public class OderDetailActivity extends Activity implements View.OnClickListener {
    private PullToRefreshLayout ptrl;
    private WebView webDetail;
    private ArrayList<Sku> pdCount;
    /**
     * Copied from the first Datum in setData; false hides the accept-order button.
     */
    private Boolean canConfirm;
    private Boolean canConsume;
    /**
     * Five action flags in a fixed order, so each index picks the button label and endpoint in
     * setData's switch.
     */
    private ArrayList<Boolean> mStatue = new ArrayList<>();
    /**
     * Order detail rows from the last successful fetch. Index 0 is the order shown, and the bridge
     * serializes the whole list.
     */
    private ArrayList<Datum> mData = new ArrayList<>();
    private RelativeLayout failLy;
    /**
     * True when the order id came from a scanned QR code, either from the Intent extra or from
     * onActivityResult. It makes the popup open at once with the consume code locked.
     */
    private boolean isScanner;
    private int tabPosition;
    /**
     * Stored messages for this user, loaded by getNews. oderStatus deletes the one at position
     * after an action.
     */
    private ArrayList<MsgInfo> msgData;
    /**
     * Index into msgData of the message that led to this order, taken from the Intent with a
     * default of 0.
     */
    private int position;
    private int pdId;
    /**
     * Order id sent by the detail, action and refresh requests. It starts from the Intent and is
     * replaced by the id in a scanned order QR code.
     */
    private int oderId;
    /**
     * Page loaded into the WebView, built once in onCreate.
     */
    private String url;

    private LinearLayout addLayout;
    private ImageView avatar;
    /**
     * Session token placed in every request body. A fetch answering with code 1000 removes it and
     * sends the user to VerificationActivity.
     */
    private String token;
    private String userId;
    private TextView title;
    /**
     * Id taken from the first Datum in setData. confirmPd sends it, while the other requests send
     * oderId.
     */
    private Integer id;
    private EditText editCode;
    private TextView company;
    private PopupWindow popupWindow;
    /**
     * Carrier id from the first guessExpress match, sent with the express number by confirmPd.
     */
    private String expressId;
    private EditText editExpressCode;

    /**
     * Reads the user id and token through SPUtils, then binds views before initData starts the
     * request, because the request callback writes to those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oder_detail);

        pdCount = new ArrayList<>();
        int Id = (Integer) SPUtils.get(this, "userId", 0);
        userId = String.valueOf(Id);
        token = (String) SPUtils.get(this, "token", "String");
        // nextInt(10) gives 0 to 9, so the page address ends in k=0 through k=9.
        Random random = new Random();
        int k = random.nextInt(10);
        url = "https://m.merchant-shop.example/appwebviews/order/detail?k=" + k;
        initId();
        initData();
        getNews();
    }

    /**
     * Builds the action buttons from the first Datum. For example, if only canConfirm and
     * canConsume are true, two buttons are added, one for index 1 and one for index 2. An empty or
     * null mData adds nothing and leaves title and id unchanged.
     */
    private void setData() {
        if (mData == null || mData.size() == 0) {
        } else {
            // Cleared so the five flags always sit at indexes 0 to 4 before they are added again.
            mStatue.clear();
            Datum data = mData.get(0);
            canConfirm = data.getCanConfirm();
            canConsume = data.getCanConsume();
            Boolean canReturnSuccess = data.getCanReturnSuccess();
            Boolean canAcceptReturnSubmit = data.getCanAcceptReturnSubmit();
            Boolean canRejectReturnSubmit = data.getCanRejectReturnSubmit();
            Integer hasExpress = data.getHasExpress();

            mStatue.add(canAcceptReturnSubmit);// 接受退款申请
            mStatue.add(canConfirm);// 确认接单
            mStatue.add(canConsume);// 确认消费
            mStatue.add(canRejectReturnSubmit);// 拒绝退货
            mStatue.add(canReturnSuccess);// 已收到退货

            // hasExpress 0 marks an in-store order, and any other value an express order. The same
            // test picks the consume or ship label below and the popup layout in initPopup.
            if (hasExpress == 0) {
                title.setText("门店订单详情");
            } else {
                title.setText("快递订单详情");
            }

            for (int i = 0; i < mStatue.size(); i++) {
                // Each flag is unboxed from Boolean, and only true flags get a button appended to
                // addLayout.
                if (mStatue.get(i)) {
                    View itemView = getLayoutInflater().inflate(R.layout.item_button, null);
                    Button button = (Button) itemView.findViewById(R.id.btn_add);
                    switch (i) {
                        case 0:
                            button.setText("同意退款");
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    oderStatus("https://api.merchant-shop.example/api/order/merchant/biz/acceptReturnSubmit");
                                }
                            });
                            break;
                        case 1:
                            button.setText("确认接单");
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    oderStatus("https://api.merchant-shop.example/api/order/merchant/biz/confirm");
                                }
                            });
                            break;
                        case 2:
                            // Index 2 serves both kinds of order. Only its label changes here, and
                            // initPopup shows either the code field or the express-number field.
                            if (hasExpress == 0) {
                                button.setText("确认消费");
                            } else {
                                button.setText("确认发货");
                            }
                            // When the order came from a scanned QR code, the popup opens while
                            // the buttons are built, without waiting for a tap.
                            if (isScanner) {
                                initPopup();
                            }
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap clears isScanner first, so initPopup leaves the
                                    // consume code field editable and empty.
                                    isScanner = false;
                                    initPopup();
                                }
                            });
                            break;
                        case 3:
                            button.setText("拒绝退货");
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    oderStatus("https://api.merchant-shop.example/api/order/merchant/biz/rejectReturnSubmit");
                                }
                            });
                            break;
                        case 4:
                            button.setText("收到退货");
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    oderStatus("https://api.merchant-shop.example/api/order/merchant/biz/returnSuccess");
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    addLayout.addView(itemView);
                }
            }
            // Kept for confirmPd, which sends this id with the express number.
            id = data.getId();
        }
    }

    /**
     * Posts the token and oderId to the given action endpoint. Any reply, whatever its message,
     * shows that message, deletes the stored message at position, broadcasts com.hz.remove with
     * that message's isNew value, sets result 1 and closes the screen. A network error only shows
     * a toast, and the screen stays open.
     */
    private void oderStatus(String url) {
        JSONObject jo = new JSONObject();
        jo.put("token", token);
        jo.put("id", oderId);
        String jsonString = jo.toJSONString();
        // Each request encrypts the JSON string with AESOperator before sending, and decrypts the
        // reply before parsing.
        String encrypt = AESOperator.getInstance().encrypt(jsonString);
        OkHttpUtils.postString().url(url).content(encrypt).build().connTimeOut(5000).execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                String decrypt = AESOperator.getInstance().decrypt(response);
                Success success = GsonUtils.parseJSON(decrypt, Success.class);
                Toast.makeText(OderDetailActivity.this, success.getMsg(), Toast.LENGTH_SHORT).show();
                // The broadcast goes out only when stored messages exist. newRemove tells the
                // receiver whether the removed message was still marked new.
                if (msgData.size() > 0) {
                    MsgInfo msgInfo = msgData.get(position);
                    DBUtils.deleteOder(msgInfo);
                    boolean aNew = msgInfo.isNew();
                    Intent intent = new Intent();
                    intent.putExtra("newRemove", aNew);
                    intent.setAction("com.hz.remove");
                    sendBroadcast(intent);
                }
                setResult(1);
                finish();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(OderDetailActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the stored messages for userId. oderStatus uses the result to remove the handled
     * message.
     */
    private void getNews() {
        msgData = (ArrayList<MsgInfo>) DBUtils.QueryAll(userId);
    }

    /**
     * Reads the launch extras, with 0 or false when an extra is missing, and then fetches the
     * order. The reload button calls this again, which resets oderId to the Intent value.
     */
    private void initData() {
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        tabPosition = intent.getIntExtra("tabPosition", 0);
        isScanner = intent.getBooleanExtra("isScanner", false);
        oderId = intent.getIntExtra("oderId", 0);
        pdId = intent.getIntExtra("pdId", 0);
        getOderInfo(oderId);
    }

    /**
     * Fetches the order detail with a progress dialog shown. Every path through the callback
     * cancels the dialog.
     */
    private void getOderInfo(int oderID) {
        ProgressDialogUtils.setProgressDialog(this);
        JSONObject jo = new JSONObject();
        jo.put("token", token);
        jo.put("id", oderID);
        String jsonString = jo.toJSONString();
        String encrypt = AESOperator.getInstance().encrypt(jsonString);
        OkHttpUtils.postString().url("https://api.merchant-shop.example/api/order/merchant/detail").content(encrypt).build().connTimeOut(5000).execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                mData.clear();
                String decrypt = AESOperator.getInstance().decrypt(response);
                OderInfo oderInfo = GsonUtils.parseJSON(decrypt, OderInfo.class);
                // A reply code of 1000 ends the session: the token is removed, the verification
                // screen opens and this one finishes.
                if (oderInfo.getCode() == 1000) {
                    Toast.makeText(OderDetailActivity.this, oderInfo.getMsg(), Toast.LENGTH_SHORT).show();
                    SPUtils.remove(OderDetailActivity.this, "token");
                    ProgressDialogUtils.cancelProgressDialog();
                    Intent intent = new Intent(OderDetailActivity.this, VerificationActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // A null data list leaves mData empty, and setData then adds no buttons.
                    List<Datum> data = oderInfo.getData();
                    if (data != null) {
                        mData.addAll(data);
                    }
                    // The page is loaded only after mData is filled, because the bridge serves
                    // mData to the page.
                    initWebView();
                    setData();
                    failLy.setVisibility(View.GONE);
                    ptrl.setVisibility(View.VISIBLE);
                    ProgressDialogUtils.cancelProgressDialog();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed fetch shows the layout with the reload button in place of the content.
                failLy.setVisibility(View.VISIBLE);
                ptrl.setVisibility(View.GONE);
                ProgressDialogUtils.cancelProgressDialog();
            }
        });
    }

    /**
     * Binds the views and listeners. JavaScript must be enabled so the page can call the bridge
     * that initWebView registers.
     */
    private void initId() {
        failLy = (RelativeLayout) findViewById(R.id.layout_fail);
        Button reLoad = (Button) findViewById(R.id.btn_reload);
        reLoad.setOnClickListener(this);
        webDetail = (WebView) findViewById(R.id.web_detail);
        webDetail.getSettings().setJavaScriptEnabled(true);
        webDetail.setWebChromeClient(new WebChromeClient());
        webDetail.setWebViewClient(new WebViewClient());
        title = (TextView) findViewById(R.id.oder_title);
        avatar = (ImageView) findViewById(R.id.avatar);
        addLayout = (LinearLayout) findViewById(R.id.layout_addbtn);
        ImageView back = (ImageView) findViewById(R.id.img_back);
        back.setOnClickListener(this);
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // Pull-down and pull-up both fetch the same order detail again. They differ only in which
        // finish method they call.
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullData(pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMore(pullToRefreshLayout);
            }
        });
    }

    /**
     * Registers the bridge under the name HZ before loading the page, so the page's scripts can
     * reach getOrderDetail and invoke.
     */
    private void initWebView() {
        webDetail.addJavascriptInterface(new GetOdetail(), "HZ");
        webDetail.loadUrl(url);
    }

    /**
     * Serves the back image, the reload button and the views bound in initPopup. The popup ids
     * rely on initPopup having run, because that is where editCode, editExpressCode and
     * popupWindow are set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_consume:

                //获取输入的消费码
                String code = editCode.getText().toString().trim();
                // Compares the trimmed input with the first Datum's consume code, ignoring case.
                // For example, " ab12 " matches "AB12". A match sends the consume action for
                // oderId.
                if (mData.get(0).getConsumeCode().equalsIgnoreCase(code)) {
                    oderStatus("https://api.merchant-shop.example/api/order/merchant/biz/consume");
                    popupWindow.dismiss();
                } else {
                    Toast.makeText(this, "消费码错误", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_dismiss:
                popupWindow.dismiss();
                break;

            case R.id.icon_scanner://扫描订单二维码

                Intent oderIntent = new Intent();
                oderIntent.setClass(OderDetailActivity.this, MipcaActivityCapture.class);
                // Order QR scans and express-number scans open the same capture screen. Only the
                // request code tells their results apart in onActivityResult.
                oderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(oderIntent, SCANNIN_ODER_CODE);
                break;
            case R.id.img_scanner:
                Intent intent = new Intent();
                intent.setClass(OderDetailActivity.this, MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                break;
            case R.id.btn_scan_sure:
                // The number in the field, scanned or typed.
                confirmPd(editExpressCode.getText().toString().trim());
                break;
            case R.id.img_cancel:
                popupWindow.dismiss();
                break;
            case R.id.btn_reload:
                // Re-reads the Intent and fetches again. This is the path out of the failure
                // layout.
                initData();
                break;
        }
    }

    /**
     * Sends the express number with the guessed carrier id and the order id to the consume
     * endpoint. expressId stays null until a scan has found a carrier. Any reply closes the screen
     * with result 1.
     */
    private void confirmPd(String exCode) {
        JSONObject jo = new JSONObject();
        jo.put("expressNo", exCode);
        jo.put("expressId", expressId);
        jo.put("token", token);
        jo.put("id", id);
        String jsonString = jo.toJSONString();
        String encrypt = AESOperator.getInstance().encrypt(jsonString);
        OkHttpUtils.postString().url("https://api.merchant-shop.example/api/order/merchant/biz/consume").content(encrypt).build().connTimeOut(5000).execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                String decrypt = AESOperator.getInstance().decrypt(response);
                Success success = GsonUtils.parseJSON(decrypt, Success.class);
                Toast.makeText(OderDetailActivity.this, success.getMsg(), Toast.LENGTH_SHORT).show();
                setResult(1);
                finish();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(OderDetailActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Last string returned by either scan, an express number or an order QR payload.
     */
    private String scannerCode;

    /**
     * Asks the server which carrier an express number belongs to. This request sets no connection
     * timeout, unlike the others, so the library's default applies.
     */
    private void scannerOder(String code) {

        ProgressDialogUtils.setProgressDialog(this);
        JSONObject jo = new JSONObject();
        jo.put("token", token);
        jo.put("expressNo", code);
        String jsonString = jo.toJSONString();
        String encrypt = AESOperator.getInstance().encrypt(jsonString);
        OkHttpUtils.postString().url("https://api.merchant-shop.example/api/merchant/express/guessExpress").content(encrypt).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                String decrypt = AESOperator.getInstance().decrypt(response);
                GuessExpress guessExpress = JSONObject.parseObject(decrypt, GuessExpress.class);
                // A number that no carrier matches leaves the company unknown.
                if (guessExpress.getData() != null && guessExpress.getData().size() > 0) {
                    company.setText("快递公司：" + guessExpress.getData().get(0).getName());
                    // The first match wins. Its name fills the company label and its id is kept
                    // for confirmPd.
                    expressId = guessExpress.getData().get(0).getId();
                }
                ProgressDialogUtils.cancelProgressDialog();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(OderDetailActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                ProgressDialogUtils.cancelProgressDialog();
            }
        });
    }

    /**
     * Opens a new popup and rebinds editCode, company and editExpressCode to its views. Later
     * clicks and scan results therefore act on the most recent popup. Every field it fills is read
     * from the first Datum.
     */
    private void initPopup() {
        View popLayout = getPoPu();
        RelativeLayout codely = (RelativeLayout) popLayout.findViewById(R.id.layout_code);
        RelativeLayout scannerly = (RelativeLayout) popLayout.findViewById(R.id.layout_scanner);
        TextView phone = (TextView) popLayout.findViewById(R.id.tv_phone);
        ImageView imgDiss = (ImageView) popLayout.findViewById(R.id.img_dismiss);
        ImageView avator = (ImageView) popLayout.findViewById(R.id.img_avator);
        editCode = (EditText) popLayout.findViewById(R.id.edit_code);
        Button btnConsume = (Button) popLayout.findViewById(R.id.btn_consume);
        company = (TextView) popLayout.findViewById(R.id.tv_company);
        editExpressCode = (EditText) popLayout.findViewById(R.id.edit_expresscode);
        ImageView iConScanner = (ImageView) popLayout.findViewById(R.id.icon_scanner);
        ImageView imgCancel = (ImageView) popLayout.findViewById(R.id.img_cancel);
        Button btnScaSure = (Button) popLayout.findViewById(R.id.btn_scan_sure);


        // In-store orders show the consume code section, and express orders show the
        // express-number section.
        if (mData.get(0).getHasExpress() == 0) {
            codely.setVisibility(View.VISIBLE);
            scannerly.setVisibility(View.GONE);
        } else {
            codely.setVisibility(View.GONE);
            scannerly.setVisibility(View.VISIBLE);
        }

        phone.setText("手机号：" + mData.get(0).getUserInfo().getLoginName());


        // For a scanned order, the code field is locked and prefilled with the consume code, so
        // the code check in onClick passes as long as mData holds the same order.
        if (isScanner) {
            editCode.setFocusable(false);
            editCode.setClickable(false);
            editCode.setText(mData.get(0).getConsumeCode());
        }
        String avatarUrl = mData.get(0).getUserInfo().getAvatarUrl();

        ImageView scanner = (ImageView) popLayout.findViewById(R.id.img_scanner);

        // Rounded image with radius 10, loaded only when an avatar address exists.
        if (avatarUrl != null) {
            UILUtils.displayImageWithRounder(avatarUrl, avator, 10);
        }
        // All popup controls route to this activity's onClick, which dispatches on their ids.
        iConScanner.setOnClickListener(this);
        btnScaSure.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        scanner.setOnClickListener(this);
        btnConsume.setOnClickListener(this);
        imgDiss.setOnClickListener(this);
    }

    /**
     * Inflates the popup layout, shows it across the full screen and returns the layout so
     * initPopup can bind its views. Each call replaces popupWindow.
     */
    private View getPoPu() {
        View popLayout = getLayoutInflater().inflate(R.layout.item_pop_sure, null);


        // The window is focusable so its EditText fields can take keyboard input.
        popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setFocusable(true);
        // A fully transparent background, with outside touch enabled, lets touches outside the
        // content dismiss the window.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);

        popupWindow.update();
        popupWindow.showAtLocation(popLayout, Gravity.BOTTOM, 0, 0);

        return popLayout;
    }

    /**
     * Request codes for the capture screen: 1 for an express number, 2 for an order QR code.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private static final int SCANNIN_ODER_CODE = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // An express-number scan fills the field and starts the carrier lookup. The user still
            // confirms with btn_scan_sure. A cancelled scan changes nothing.
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    scannerCode = bundle.getString("result");
                    editExpressCode.setText(scannerCode);
                    scannerOder(scannerCode);
                }
                break;
            case SCANNIN_ODER_CODE:
                if (resultCode == RESULT_OK) {
                    // Set before the payload is checked, so even an invalid scan marks the order
                    // as scanned.
                    isScanner = true;
                    scannerCode = data.getExtras().getString("result");

                    // The payload must be JSON and contain the text "id". For example, {"id":42}
                    // sets oderId to 42 and fetches its consume code. JSON without "id" anywhere
                    // is ignored without a message.
                    boolean goodJson = IsJson.isGoodJson(scannerCode);
                    if (goodJson) {
                        Log.e("goodJson", "是否是json：" + goodJson);
                        // This is a plain substring test. A key such as orderId also passes, and
                        // getInt("id") then throws, which leads to the error toast.
                        boolean contains = scannerCode.contains("id");
                        Log.e("contains", "是否包含：" + contains);
                        if (contains) {
                            try {
                                org.json.JSONObject jo = new org.json.JSONObject(scannerCode);
                                oderId = jo.getInt("id");
                                setConsumeCode();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(this, "订单有误，请确认后扫描", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(this, "订单有误，请确认后扫描", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }

    /**
     * Fetches the detail for the scanned oderId and writes only its consume code into editCode.
     * mData, the page and the buttons are left as they were.
     */
    private void setConsumeCode() {
        ProgressDialogUtils.setProgressDialog(this);
        JSONObject jo = new JSONObject();
        jo.put("token", token);
        jo.put("id", oderId);
        String jsonString = jo.toJSONString();
        String encrypt = AESOperator.getInstance().encrypt(jsonString);
        OkHttpUtils.postString().url("https://api.merchant-shop.example/api/order/merchant/detail").content(encrypt).build().connTimeOut(5000).execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                String decrypt = AESOperator.getInstance().decrypt(response);
                OderInfo oderInfo = GsonUtils.parseJSON(decrypt, OderInfo.class);
                if (oderInfo.getCode() == 1000) {
                    Toast.makeText(OderDetailActivity.this, oderInfo.getMsg(), Toast.LENGTH_SHORT).show();
                    SPUtils.remove(OderDetailActivity.this, "token");
                    ProgressDialogUtils.cancelProgressDialog();
                    Intent intent = new Intent(OderDetailActivity.this, VerificationActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // An empty list leaves editCode as it was, but the content view is still
                    // shown.
                    List<Datum> data = oderInfo.getData();
                    if (data != null && data.size() > 0) {
                        String consumeCode = data.get(0).getConsumeCode();
                        editCode.setText(consumeCode);
                    }
                    failLy.setVisibility(View.GONE);
                    ptrl.setVisibility(View.VISIBLE);
                    ProgressDialogUtils.cancelProgressDialog();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                failLy.setVisibility(View.VISIBLE);
                ptrl.setVisibility(View.GONE);
                ProgressDialogUtils.cancelProgressDialog();
            }
        });
    }

    /**
     * Re-fetches the order for a pull-down and replaces mData. The bridge is registered again and
     * the page reloads so it reads the new data. The buttons are not rebuilt. refreshFinish gets 0
     * on success and 1 on a network error.
     */
    private void pullData(final PullToRefreshLayout pullToRefreshLayout) {
        JSONObject jo = new JSONObject();
        jo.put("token", token);
        jo.put("id", oderId);
        String jsonString = jo.toJSONString();
        String encrypt = AESOperator.getInstance().encrypt(jsonString);
        OkHttpUtils.postString().url("https://api.merchant-shop.example/api/order/merchant/detail").content(encrypt).build().connTimeOut(5000).execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                mData.clear();
                String decrypt = AESOperator.getInstance().decrypt(response);
                OderInfo oderInfo = GsonUtils.parseJSON(decrypt, OderInfo.class);
                if (oderInfo.getCode() == 1000) {
                    Toast.makeText(OderDetailActivity.this, oderInfo.getMsg(), Toast.LENGTH_SHORT).show();
                    SPUtils.remove(OderDetailActivity.this, "token");
                    Intent intent = new Intent(OderDetailActivity.this, VerificationActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    List<Datum> data = oderInfo.getData();
                    if (data != null) {
                        mData.addAll(data);
                    }
                    // Registering the interface again before reload makes it available to the
                    // reloaded page.
                    webDetail.addJavascriptInterface(new GetOdetail(), "HZ");
                    webDetail.reload();
                    pullToRefreshLayout.refreshFinish(0);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(OderDetailActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                pullToRefreshLayout.refreshFinish(1);

            }
        });
    }

    /**
     * Same fetch and reload as pullData, but it reports through loadmoreFinish: 0 on success and 1
     * on a network error.
     */
    private void loadMore(final PullToRefreshLayout pullToRefreshLayout) {
        JSONObject jo = new JSONObject();
        jo.put("token", token);
        jo.put("id", oderId);
        String jsonString = jo.toJSONString();
        String encrypt = AESOperator.getInstance().encrypt(jsonString);
        OkHttpUtils.postString().url("https://api.merchant-shop.example/api/order/merchant/detail").content(encrypt).build().connTimeOut(5000).execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                mData.clear();
                String decrypt = AESOperator.getInstance().decrypt(response);
                OderInfo oderInfo = GsonUtils.parseJSON(decrypt, OderInfo.class);
                if (oderInfo.getCode() == 1000) {
                    Toast.makeText(OderDetailActivity.this, oderInfo.getMsg(), Toast.LENGTH_SHORT).show();
                    SPUtils.remove(OderDetailActivity.this, "token");
                    Intent intent = new Intent(OderDetailActivity.this, VerificationActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    List<Datum> data = oderInfo.getData();
                    if (data != null) {
                        mData.addAll(data);
                    }
                    webDetail.addJavascriptInterface(new GetOdetail(), "HZ");
                    webDetail.reload();
                    pullToRefreshLayout.loadmoreFinish(0);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(OderDetailActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
                pullToRefreshLayout.loadmoreFinish(1);
            }
        });
    }

    /**
     * Bridge object exposed to the page as HZ. The page can read the order list directly or ask
     * for it through invoke with a named callback.
     */
    class GetOdetail {
        @JavascriptInterface
        public String getOrderDetail() {
            // Serializes the whole mData list as a JSON array, which is an empty array when no
            // fetch has filled it.
            String jsonString = JSONObject.toJSONString(mData);
            return jsonString;
        }

        /**
         * Expects JSON of the form {method, params, callback}. Only the method getOrderDetail is
         * answered, and any other method is ignored.
         */
        @JavascriptInterface
        public void invoke(String json) {
            JSONObject jo = JSONObject.parseObject(json);
            String method = jo.getString("method");


            // params is read but its value is not used.
            jo.getJSONObject("params");
            String callback = jo.getString("callback");
            // The array string is encoded a second time as a JSON string. For example, [{...}]
            // arrives as "[{...}]", so the page's callback receives a string it must parse itself.
            if ("getOrderDetail".equals(method)) {
                String jsonStr = getOrderDetail();
                // pass the order data back to the page as an escaped string literal, on the WebView's own thread
                final String js = "javascript:" + callback + "(" + JSONObject.toJSONString(jsonStr) + ")";
                webDetail.post(new Runnable() {
                    @Override
                    public void run() {
                        webDetail.loadUrl(js);
                    }
                });
                Log.e("invoke", "json:" + json + "jsonStr:" + jsonStr);
            }
        }
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView pdfree;
        TextView count;
        TextView reprice;
    }

}
