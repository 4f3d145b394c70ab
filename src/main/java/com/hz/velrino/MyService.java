/*
 * Push message service that stores each received push message or notification in the local
 * database as a new MsgInfo, then broadcasts "com.hz.updata", which MainActivity's receiver turns
 * into a badge increment. onCreate gets the push service and then registers a MessageReceiver for
 * push and system actions, and onDestroy unregisters it. For notifications, the receiver also sets
 * the sound file and parses the "data" extra into the sender's details.
 */
package com.hz.velrino;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.MsgService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.hz.DBUtils.DBUtils;
import com.user.model.MsgInfo;
import com.user.model.MsgUserInfo;
import com.velrino.hz.R;
import com.xinbo.utils.GsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class MyService extends MsgService {

    private CloudPushService pushService;
    private ArrayList<MsgInfo> mData;
    private Myreceiver myreceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化 Push服务
        pushService = PushServiceFactory.getCloudPushService();
        initReceive();
    }

    //注册各种广播接收者
    private void initReceive() {
        myreceiver = new Myreceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alibaba.push2.action.NOTIFICATION_OPENED");//点击通知进入应用事件广播，参数从广播intent中获取
        filter.addAction("com.alibaba.push2.action.NOTIFICATION_REMOVED");//点击通知删除事件广播，参数从广播intent中获取
        filter.addAction("com.taobao.accs.intent.action.COMMAND");//channel状态变化通知
        filter.addAction("com.taobao.taobao.intent.action.COMMAND");//消息、通知、channel命令通知
        filter.addAction("org.agoo.android.intent.action.RECEIVE");//消息和透传消息通知
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");//系统网络的变化
        filter.addAction("android.intent.action.USER_PRESENT");//用户解锁屏幕
        filter.addAction("android.intent.action.BOOT_COMPLETED");//系统启动完成
        filter.addAction("android.intent.action.PACKAGE_REMOVED");//卸载应用
        registerReceiver(myreceiver, filter);

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(myreceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // The binder declares no methods, so binding gives callers only a handle to the service.
        return new MyBinder();
    }

    public class MyBinder extends Binder {
    }

    class Myreceiver extends MessageReceiver {

        @Override
        protected void onMessage(Context context, CPushMessage cPushMessage) {
            super.onMessage(context, cPushMessage);
            // The receive time is stored as text at minute precision, year-month-day hour:minute.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String recieveTime = formatter.format(curDate);
            // Plain messages keep only title and content; every other detail is null, and the new
            // flag is true so MainActivity counts it as unread.
            MsgInfo msgInfo = new MsgInfo(cPushMessage.getTitle(), cPushMessage.getContent(), null, null, null, null
                    , null, true, recieveTime, null);
            DBUtils.collect(msgInfo);

            // The broadcast carries no extras; the receiver only adds one to its count.
            Intent intent = new Intent();
            intent.setAction("com.hz.updata");
            MyService.this.sendBroadcast(intent);

            Log.e("onMessage", "收到消息");
        }

        @Override
        protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
            super.onNotification(context, title, summary, extraMap);
            String packageName = getPackageName();
            // The sound URI is built from the package name and the raw resource id, and it is set
            // again on every notification.
            String notificationAudio = "android.resource://" + packageName + "/" + R.raw.notify;
            MyService.this.pushService.setNotificationSoundFilePath(notificationAudio);
            Set<String> keySet = extraMap.keySet();
            for (String key : keySet) {
                Log.e("key值：" + key, "value值:" + extraMap.get(key));
            }
            // The whole extras map is serialized to one JSON string and stored as the message's
            // data field.
            JSONObject jo = new JSONObject();
            jo.putAll(extraMap);
            String data = jo.toJSONString();
            // The user id is kept as the raw string from the extras and is null when the key is
            // absent.
            String userId = extraMap.get("userId");
            String userData = extraMap.get("data");

            // Without a "data" entry holding a JSON object, the message is stored without the
            // user's details.
            Log.e("数据：", String.valueOf(userData));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String recieveTime = formatter.format(curDate);

            //解析data数据
            MsgUserInfo msgUserInfo = GsonUtils.parseJSON(userData, MsgUserInfo.class);
            // If parsing gives null, an empty MsgUserInfo is used, so the getters below run on
            // default fields.
            if (msgUserInfo == null) {
                msgUserInfo = new MsgUserInfo();
            }
            String avatarUrl = msgUserInfo.getAvatarUrl();
            String name = msgUserInfo.getName();
            Integer orderId = msgUserInfo.getOrderId();
            String loginName = msgUserInfo.getLoginName();


            // Argument order: title, summary, avatar, login name, name, order id, user id, new
            // flag, receive time, raw extras JSON.
            MsgInfo msgInfo = new MsgInfo(title, summary, avatarUrl, loginName, name, orderId
                    , userId,  true,recieveTime, data);
            DBUtils.collect(msgInfo);

            Intent intent = new Intent();
            intent.setAction("com.hz.updata");
            MyService.this.sendBroadcast(intent);
            Log.e("onNotification", "收到通知");
        }

        @Override
        protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
            // An opened notification is only logged; the database and the badge are left
            // unchanged.
            super.onNotificationOpened(context, title, summary, extraMap);
            Log.e("onNotificationOpened", "extraMap :" + extraMap);
        }
    }
}
