/*
 * Sets up process-wide services once when the app starts: cloud push, ActiveAndroid with two model
 * classes, the image loader, the map SDK, crash reporting, a shared OkHttp client, HTTPDNS
 * pre-resolution, WeChat and MAN analytics. onCreate fixes the order of these steps. The shared
 * OkHttp client therefore exists before initData posts the stored token and caches the returned
 * store status in SPUtils. Static members are shared with activities: a stack that popAll finishes
 * to exit, the WeChat API handle, and helpers that react to a logged-out code or show a network
 * toast.
 */
package com.hz.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.mapapi.SDKInitializer;
import com.hz.DBUtils.SPUtils;
import com.hz.ModelByToken.Datum;
import com.hz.ModelByToken.FindByToken;
import com.hz.utils.AESOperator;
import com.hz.velrino.VerificationActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pgyersdk.crash.PgyCrashManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.user.model.MsgInfo;
import com.velrino.hz.ComProduct;
import com.velrino.hz.wxapi.MyWXUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import okio.Buffer;

/**
 * 自定义应用 appliaction
 */
public class AliCloudPushApplication extends Application {
    /**
     * Log tag shared by the HTTPDNS and push registration messages.
     */
    private static final String TAG = "Init";
    
    // HTTPDNS 的 AccountID
    private String accountID = "YOUR_HTTPDNS_ACCOUNT_ID";
    private String APP_ID = "YOUR_WECHAT_APP_ID";//微信APPID
    //微信API
    public static IWXAPI sApi;
	//用于退出程序
	public static Stack<Activity> activitys = new Stack<Activity>();
	
	/**
	 * PEM certificate text; only initHttps reads it, wrapping it in an in-memory stream.
	 */
	private String CER="-----BEGIN CERTIFICATE-----\n" +
			"MIIF9TCCBN2gAwIBAgIQI7NSAmseQ+XDtG8+O+eMTTANBgkqhkiG9w0BAQsFADBP\n" +
			"MQswCQYDVQQGEwJDTjEaMBgGA1UEChMRV29TaWduIENBIExpbWl0ZWQxJDAiBgNV\n" +
			"BAMMG0NBIOayg+mAmuWFjei0uVNTTOivgeS5piBHMjAeFw0xNjA5MjEwNjQ1NDla\n" +
			"Fw0xNzA5MjEwNjQ1NDlaMCYxCzAJBgNVBAYTAkNOMRcwFQYDVQQDDA5kZXYueW9k\n" +
			"bGxvLmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAIbF2pVWlrHH\n" +
			"I7LcHtQ0+D5NOuQ+/rMLKkKDn9uqbGib+F/bBD1x+3e2ER6p29SK00ZW53rEEfJQ\n" +
			"/tIZzFFhZO1+L0Ede3gMwJBnTNgscI3z+eEuNy813IzcQcGjollzsvKwJNRnNe/J\n" +
			"BVDTVBJCZXKZpuBeZ2zrNQNxewQadKtuE3uykWQzwrAtptmnTZh9qZ4BqaehErfJ\n" +
			"DdsJTMs4g/NhW5HGvPGAnhfmvubisFGx/OTdLr76+mL+/yV8841YJLEOvE6Tnm4s\n" +
			"r8YqBE+OfFjkJ7HHqqkhBlQ14uC9q0r7bG55c4wUz6wLzgciVY9WkfomzIgrsk7N\n" +
			"Y6mKoOz/Lt0CAwEAAaOCAvQwggLwMA4GA1UdDwEB/wQEAwIFoDAdBgNVHSUEFjAU\n" +
			"BggrBgEFBQcDAgYIKwYBBQUHAwEwCQYDVR0TBAIwADAdBgNVHQ4EFgQUSSulaHR1\n" +
			"K6QgcHFqC9vJuTIsu5kwHwYDVR0jBBgwFoAUMNp0hvMokFae1zExwr1ZzZMSOR0w\n" +
			"fwYIKwYBBQUHAQEEczBxMDUGCCsGAQUFBzABhilodHRwOi8vb2NzcDIud29zaWdu\n" +
			"LmNuL2NhMmcyL3NlcnZlcjEvZnJlZTA4BggrBgEFBQcwAoYsaHR0cDovL2FpYTIu\n" +
			"d29zaWduLmNuL2NhMmcyLnNlcnZlcjEuZnJlZS5jZXIwPgYDVR0fBDcwNTAzoDGg\n" +
			"L4YtaHR0cDovL2NybHMyLndvc2lnbi5jbi9jYTJnMi1zZXJ2ZXIxLWZyZWUuY3Js\n" +
			"MFgGA1UdEQRRME+CDmRldi55b2RsbG8uY29tgg5hcGkueW9kbGxvLmNvbYIMbS55\n" +
			"b2RsbG8uY29tgg90ZXN0LnlvZGxsby5jb22CDnd3dy55b2RsbG8uY29tME8GA1Ud\n" +
			"IARIMEYwCAYGZ4EMAQIBMDoGCysGAQQBgptRAQECMCswKQYIKwYBBQUHAgEWHWh0\n" +
			"dHA6Ly93d3cud29zaWduLmNvbS9wb2xpY3kvMIIBBgYKKwYBBAHWeQIEAgSB9wSB\n" +
			"9ADyAHcA3esdK3oNT6Ygi4GtgWhwfi6OnQHVXIiNPRHEzbbsvswAAAFXS5k5OAAA\n" +
			"BAMASDBGAiEAs95xifEbN+D9BP088k2DudxZXZhUN2Q8vPPK0edyk2wCIQDMYqUI\n" +
			"F8JbcF79oRNI2X1Q08W5EWkVkyMd6Qyrs+xhWgB3AGj2mPgfZIK+OozuuSgdTPxx\n" +
			"UV1nk9RE0QpnrLtPT/vEAAABV0uZPkcAAAQDAEgwRgIhAOJLIxFVfJVuYCM6B4dy\n" +
			"T/TFuIek7QeJgXhCG5ygfXKaAiEAo7/NXSAzdjST381JU6MKmKtrB5nEmLexY1M+\n" +
			"IuSnd0wwDQYJKoZIhvcNAQELBQADggEBADaotP+fbj+g8XjyH9Rwa3DbbDMogTie\n" +
			"Ai2thxmK7lcl04Cnot1GC1azl2YYCfMe12uUL5Ztp47OT785N14QupCx0IPo+Ik4\n" +
			"MYBBSFCTOBnYv9c7sGMSTOtU6em/lEPxTz6ClnIlPiCcvGTV+xbtKqcxXajFP6W5\n" +
			"ZHD151W8o6CFCMwuqH467Fa09k4a/BbeTLx+7T9GUx5Q61/LDNBiM94edOnbGWCN\n" +
			"gW87mIBO+Ml1AXYIWukPZSX1UwDWrjdNgXzXmjgpXhBr7LGVW7Qj4IJHL/9xTgtH\n" +
			"DtJ0rx0fg1Ikfx9+k1WEPwU7UddchkJZBWpNRkBQgxXR1CcNcgoOiSk=\n" +
			"-----END CERTIFICATE-----";
	
    @Override
    public void onCreate() {
        super.onCreate();
        
        // 初始化云推送通道
        initCloudChannel(this);
        
        // MsgInfo and ComProduct are registered as ActiveAndroid tables before initialize, which
        // has to happen before any model is saved or queried.
        Configuration.Builder configurationBuilder = new Configuration.Builder(this);
		configurationBuilder.addModelClasses(MsgInfo.class, ComProduct.class);
		ActiveAndroid.initialize(configurationBuilder.create());
		initImageLoader(getApplicationContext());
		SDKInitializer.initialize(getApplicationContext());
		PgyCrashManager.register(this);
        
        // initHttps installs the OkHttp client that initData's request goes through, so it has to
        // run before initData.
        initHttps();
        initHttpDns();
        
        // An empty default means no saved login, which makes initData skip the network call.
        String token = (String) SPUtils.get(getApplicationContext(), "token", "");
        
        initData(token);
        
        initWeiXin();//初始化微信
        
        initMan();//初始化MAN统计
    }
    
    private void initMan() {
		// 初始化MAN服务
        MANService manService = MANServiceProvider.getService();
        // Analytics is initialised first, then page tracking is switched off and the version is
        // set to a fixed string rather than read from the package, so the reported version stays
        // the same whatever versionName the build carries.
        manService.getMANAnalytics().init(this, getApplicationContext());
        // 关闭自动更改pagename
        manService.getMANAnalytics().turnOffAutoPageTrack();
        // 修改Appversion
        manService.getMANAnalytics().setAppVersion("0.6.6");
	}

	private void initWeiXin() {
		// Keeps the handle in the static sApi so other classes can reach WeChat without a Context.
		sApi = MyWXUtil.initWeiXin(getApplicationContext(), APP_ID);
	}

	// 实例化调用HTTPDNS服务的对象
    private HttpDnsService httpdns;
    
    private void initHttpDns() {
    	// httpdns must be assigned here before connectHttps runs, since connectHttps reads it.
    	httpdns = HttpDns.getService(getApplicationContext(), accountID);
        // 预解析域名
        ArrayList<String> hostList = new ArrayList<String>(Arrays.asList("api.merchant-backend.example", "dev.merchant-backend.example"));
        // Queues both hosts for resolution ahead of their first use.
        httpdns.setPreResolveHosts(hostList);
        connectHttps();
        
    } 
    
    /**
     * Set by connectHttps: first to a connection on the hostname URL, then replaced by an IP-based
     * one when HTTPDNS returns an address.
     */
    private HttpsURLConnection conn ;
    //初始化HTTPS连接,设置动态代理
    private void connectHttps(){
    	try {
        	 String originalUrl = "https://dev.api.merchant-backend.example";
        	 URL url = new URL(originalUrl);
             conn = (HttpsURLConnection) url.openConnection();
             // 用HTTPDNS动态解析，返回ip
             String ip = httpdns.getIpByHostAsync(url.getHost());
             // The asynchronous lookup can return null when no address is ready yet; the toast
             // shows the value either way, for example "ip :null".
             Toast.makeText(getApplicationContext(), "ip :"+ip, Toast.LENGTH_SHORT).show();
             if (ip != null) {
                 Log.d(TAG, "IP地址: " + ip + " for host: " + url.getHost() + " from HTTPDNS successfully!");
                 // ip不为null时才进行ip直连访问，将url的host替换成ip
                 String newUrl = originalUrl.replaceFirst(url.getHost(), ip);
                 conn = (HttpsURLConnection) new URL(newUrl).openConnection();
                 // 此处设置Host，可以与URL中使用的Host不同，通过这种方式将Host通过HTTPS协议传输到服务端
                 conn.setRequestProperty("Host", url.getHost());
             }
         } catch (Exception e) {
             // Any failure, such as a malformed URL or an I/O error while opening the connection,
             // is only printed, so startup continues.
             e.printStackTrace();
         }
    }
    

    
    private void initData(String token) {
			// Only a non-empty token triggers the request; an empty one leaves the saved
			// storeStatus untouched.
			if (token.length()>0) {
				JSONObject jo = new JSONObject();
				jo.put("token", token);
				String jst = jo.toJSONString();
				// The body is the JSON text {"token": ...} encrypted by AESOperator, and the reply
				// is decrypted with the same instance before parsing.
				String encrypt = AESOperator.getInstance().encrypt(jst);
		        OkHttpUtils.postString().url("https://api.merchant-backend.example/merchant/findByToken").content(encrypt).build().execute(new StringCallback() {
	            @Override
				public void onResponse(String response, int id) {
	            	String decrypt = AESOperator.getInstance().decrypt(response);
					FindByToken byToken = JSON.parseObject(decrypt, FindByToken.class);//解析后的数据
					List<Datum> data = byToken.getData();
					// An empty data list skips the update; otherwise only the first entry's store
					// status is saved, under the key storeStatus.
					if (data.size()>0) {
						Datum datum = data.get(0);
						//获取当前的商家状态
						Integer storeStatus = datum.getStoreStatus();
						SPUtils.put(getApplicationContext(), "storeStatus", storeStatus);
					}
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					// A network failure only shows a toast; the previously stored storeStatus
					// stays as it was.
					Toast.makeText(getApplicationContext(), "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
				}
			});
		}
    }
    
    private void initHttps(){

        InputStream[] certificates = {
                new Buffer()
                .writeUtf8(CER)
                .inputStream()
        	};                       

        // 使用系统默认的证书校验和主机名校验
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
        .build();
        // Makes this client the shared one behind every later OkHttpUtils call in the app.
        OkHttpUtils.initClient(okHttpClient);
    }
   

    public static void pushActivity(Activity mActivity) {
		// Activities have to add themselves here to be closed by popAll.
		activitys.add(mActivity);
	}
	
	public static void popAll(){
		// Finishes activities newest first and leaves the stack empty, so a second call does
		// nothing.
		while(!activitys.isEmpty()){
			Activity act = activitys.pop();
			act.finish();
		}
	}
    
    /**
	 * 初始化imageloader
	 */
	public static void initImageLoader(Context context) {
		// Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2). The disk cache is capped at
		// 50*1024*1024 = 52,428,800 bytes with MD5-named files, and LIFO order loads the most
		// recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
    
    public static void TextToken(Context context, int code, String msg) {
        // Only code 1000 acts: the saved token is removed, the verification screen is opened and
        // msg is shown; any other code does nothing.
        if (code==1000) {
            SPUtils.remove(context, "token");
            Intent intent = new Intent(context, VerificationActivity.class);
            context.startActivity(intent);
            // The cast below requires context to be an Activity; any other Context throws
            // ClassCastException only after the token has been removed and the new screen started.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            ((Activity) context).finish();
        }
    }
    
    
	public static void ConnNotic(Context context) {
		Toast.makeText(context, "OMG~网络不佳哦", Toast.LENGTH_SHORT).show();
	}
    
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes the ActiveAndroid database; Android calls onTerminate only in emulated processes,
        // not on production devices, so this rarely runs.
        ActiveAndroid.dispose();
    }

    /**
     * 初始化云推送通道
     */
    private void initCloudChannel(Context applicationContext) {
    	// init must come before getCloudPushService can return a usable service.
    	PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Registration completes asynchronously, and both outcomes are only logged, so a failure
        // neither stops startup nor is retried here.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }
}
