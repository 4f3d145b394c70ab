/*
 * Creates an IWXAPI for an app id and registers it, then uses that api to request a WeChat login.
 * initWeiXin has to supply the api that loginWeixin sends through.
 */
package com.velrino.hz.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信：注册 API，发起授权登录
 */
public class MyWXUtil {

    public static IWXAPI initWeiXin(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        return api;
    }

    /**
     * 未安装微信时提示，否则发送 snsapi_userinfo 授权请求
     */
    public static void loginWeixin(Context context, IWXAPI api) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for permission to read the user's profile, not only the openid.
        req.scope = "snsapi_userinfo";
        // WeChat echoes this state back in the auth response, so the handler can match the reply
        // to this request.
        req.state = "wechat_login";
        api.sendReq(req);
    }
}
