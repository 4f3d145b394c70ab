/*
 * Shows one of three fixed web pages in a WebView and picks the title from the URL passed in the
 * intent. For the settlement page it first posts the stored token to a balance endpoint as
 * AES-encrypted JSON. It decrypts the reply into mData, and only then registers the "HZ"
 * JavaScript bridge and loads the page. Page script can then call invoke with a method name and a
 * callback name, and the bridge answers by calling that callback with mData as JSON. The
 * page-start hook records the current URL so the bridge can refuse calls made while a page from
 * another host or scheme is showing.
 */
package com.hz.velrino;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hz.DBUtils.SPUtils;
import com.hz.ModelBalanceInfo.BalanceInfo;
import com.hz.ModelBalanceInfo.Datum;
import com.hz.utils.AESOperator;
import com.velrino.hz.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PayMethodActivity extends Activity {

	/**
	 * URL from the launching intent. It selects the title and request in initId and is the base
	 * that isOwnPage compares against.
	 */
	private String url;
	private WebView web;
	private String token;
	private ProgressBar pg;
	/**
	 * Written on the UI thread when a page starts and read on the bridge's thread in invoke. Being
	 * volatile lets the bridge see the latest value.
	 */
	private volatile String pageUrl;
	/**
	 * Balance entries filled once from the server reply before the settlement page loads; the
	 * bridge serialises the list on each request.
	 */
	private ArrayList<Datum> mData=new ArrayList<Datum>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_method);
		// Token saved earlier under "token"; an empty string when none is stored.
		token = (String) SPUtils.get(PayMethodActivity.this, "token", "");
		url = getIntent().getStringExtra("url");
		initId();
	}

	private void initId() {
		web = (WebView) findViewById(R.id.web_pay);
		pg= (ProgressBar) findViewById(com.milarix.lib.R.id.progressBar1);
		// Every clicked link is loaded inside this WebView, so navigation stays in the app and
		// onPageStarted records each new page.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		});
		web.getSettings().setJavaScriptEnabled(true);  
        web.setWebChromeClient(new WebChromeClient(){
            //载入中，显示进度条。
          
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress==100){     
                	pg.setVisibility(View.GONE);//加载完网页进度条消失
                }else{      
                	pg.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                	pg.setProgress(newProgress);//设置进度值
                }   
            }
            
            
        });
        
		TextView title = (TextView) findViewById(R.id.tv_paymethod_title);
		// An intent URL that matches none of the three branches loads nothing and leaves the title
		// unset.
		if (url.equals("http://m.merchant-site.example/pact")) {
			title.setText("商户协议");
			web.loadUrl(url);
		} else if (url.equals("https://m.merchant-site.example/merchant/bind")) {
			title.setText("结算方式");
			JSONObject jo = new JSONObject();
			jo.put("token", token);
			String jSt = jo.toJSONString();
			String encrypt = AESOperator.getInstance().encrypt(jSt);
			OkHttpUtils.postString().url("https://api.merchant-site.example/api/merchant/balanceInfo").content(encrypt).build()
					.connTimeOut(5000).execute(new StringCallback() {

						@Override
						public void onResponse(String response, int id) {
							String decrypt = AESOperator.getInstance().decrypt(response);

							BalanceInfo balanceInfo = JSONObject
									.parseObject(decrypt, BalanceInfo.class);
							List<Datum> data = balanceInfo.getData();
							mData.addAll(data);
							// The bridge is registered before loadUrl so the page's scripts can
							// see it. If the request fails, the settlement page is never loaded
							// and only a toast shows.
							web.addJavascriptInterface(new GetOdetail(), "HZ");
							web.loadUrl(url);
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							Toast.makeText(PayMethodActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
						}

					});
		} else if (url.equals("http://m.merchant-site.example/about")) {
			title.setText("关于防被宰");
			web.loadUrl(url);
		}

		ImageView back = (ImageView) findViewById(R.id.img_pay_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first, and only closes the activity when there is no page
		// to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
			web.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * True only when both URLs are non-null and their host and scheme match, ignoring case. For
	 * example, the same host over the other scheme gives false, and a page URL with no host gives
	 * false because equalsIgnoreCase(null) is false.
	 */
	private boolean isOwnPage(String current) {
		if (current == null || url == null) {
			return false;
		}
		Uri page = Uri.parse(current);
		Uri base = Uri.parse(url);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme());
	}
	
	
	/**
	 * Methods here are called by page scripts on a WebView background thread, not on the UI
	 * thread.
	 */
	class GetOdetail {

        @JavascriptInterface
        public String getBalanceInfo(){
        	String jsonString = JSONObject.toJSONString(mData);
            return  jsonString;
        }

        /**
         * js中把json对象传过来，然后通过解析js处理
         * @param json:json数据
         */
        @JavascriptInterface
        public void invoke(String json){
            // Calls made while a page from another host or scheme is showing are dropped with no
            // reply.
            if (!isOwnPage(pageUrl)) {
                return;
            }
            JSONObject object = JSONObject.parseObject(json);
            String method = object.getString("method");
            object.getJSONObject("params");
            String callback = object.getString("callback");
            // Only the getBalanceInfo method is handled; any other method name gets no callback.
            if("getBalanceInfo".equals(method)){
                // The reply is a javascript: URL that calls the page's callback with the JSON as a
                // single-quoted string. Backslashes are doubled before quotes are escaped so the
                // backslashes added for quotes are not doubled again. For example, it's becomes
                // it\'s and a\b becomes a\\b.
                String jsonStr = getBalanceInfo();
                // escape for a single-quoted JS string literal
                String escaped = jsonStr.replace("\\", "\\\\").replace("'", "\\'");
                final String js = "javascript:" + callback + "('"+escaped+"')";
                //调用js的callback，在WebView自己的线程上
                web.post(new Runnable() {
                    @Override
                    public void run() {
                        web.loadUrl(js);
                    }
                });
                // Logs the incoming request and the full outgoing JSON at error level.
                Log.e("invoke", "json:"+json+"jsonStr:"+jsonStr);
            }
        }
            
        }


}
