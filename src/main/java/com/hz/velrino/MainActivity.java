/*
 * Sets up the main screen: a FragmentTabHost with NewsFragment and MineFragment tabs, a badge
 * counting unread messages on the first tab's icon, exit only on a second back press, and the
 * handling of scan results that open an order's details. onCreate loads the saved user's stored
 * messages before building the tabs, because getTabView(0) counts the ones flagged new into the
 * badge. It then registers MyReceive, which changes that same count when the push service
 * broadcasts "com.hz.updata" or "com.hz.remove". count, badgeView and tabIcons are the state
 * shared between tab building and the receiver.
 */
package com.hz.velrino;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hz.DBUtils.DBUtils;
import com.hz.DBUtils.SPUtils;
import com.hz.Fragment.MineFragment;
import com.hz.Fragment.NewsFragment;
import com.hz.base.AliCloudPushApplication;
import com.hz.utils.IsJson;
import com.hz.view.BadgeView;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.upgrade.utils.UpgradeUtils;
import com.user.model.MsgInfo;
import com.velrino.hz.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    private FragmentTabHost mTabHost;

    /**
     * Maps a tab index to its icon view, so the receiver can find the tab 0 icon to hang the badge
     * on after the tabs are built.
     */
    private HashMap<Integer, ImageView> tabIcons = new HashMap<>();
    private BadgeView badgeView;
    /**
     * Number shown on the badge. It starts at the number of stored messages flagged new and then
     * moves by one per broadcast.
     */
    private int count = 0;
    private MyReceive myReceive;
    private static final int SCANNIN_MINE_ODER_CODE = 3;// 扫描订单二维码
    private String versionName;
    private Notification notification;
    private boolean isvisible;
    private int oderId;
    private ArrayList<MsgInfo> mData;
    private boolean isExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //加载进入动画 无
        MainActivity.this.overridePendingTransition(0, 0);

        // The user id is stored as an int, and 0 is returned when none is saved; its string form
        // is the key for the message query.
        int userId= (int) SPUtils.get(this,"userId",0);
        String ud = String.valueOf(userId);

        // This must run before getTabView(0), whose loop reads mData.
        mData = (ArrayList<MsgInfo>) DBUtils.QueryAll(ud);
        AliCloudPushApplication.pushActivity(this);
        PackageManager manager = this.getPackageManager();

        // If the package lookup throws, versionName stays null and is passed to the upgrade check
        // as null.
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //检测新版本
        UpgradeUtils.checkUpgrade(MainActivity.this,"https://api.merchant.example/device/app/version",versionName);

        // The badge must exist before the tabs are added, since building tab 0 sets its count and
        // target.
        badgeView = new BadgeView(MainActivity.this);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab; tab content fragments are placed in realtabcontent.
        mTabHost.setup(MainActivity.this, getSupportFragmentManager(), R.id.realtabcontent);

        //定义选项卡
        mTabHost.addTab(mTabHost.newTabSpec("simple").setIndicator(getTabView(0)), NewsFragment.class, null);
        // Index 2 picks the store icon, and index 1 is never added, so tabIcons only ever holds keys
        // 0 and 2.
        mTabHost.addTab(mTabHost.newTabSpec("custom").setIndicator(getTabView(2)), MineFragment.class, null);

        // Registered here and unregistered in onDestroy, so broadcasts are handled only while this
        // activity exists.
        myReceive = new MyReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.hz.updata");
        intentFilter.addAction("com.hz.remove");

        registerReceiver(myReceive, intentFilter);

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceive);
        super.onDestroy();
    }

    /**
     * "com.hz.updata" adds one to the badge. "com.hz.remove" with newRemove true takes one off.
     * The badge is drawn on the tab 0 icon kept in tabIcons.
     */
    class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean newRemove = intent.getBooleanExtra("newRemove", false);
            int position = intent.getIntExtra("position", 0);
            String action = intent.getAction();
            // Icon stored by getTabView(0); both actions below attach the badge to it.
            ImageView imageView = tabIcons.get(0);
            if (action.equals("com.hz.updata")) {
                count++;
                badgeView.setBadgeCount(count);
                badgeView.setTargetView(imageView);
            }

            if (action.equals("com.hz.remove")) {
                // Remove broadcasts without newRemove set to true leave the count and the badge
                // untouched.
                if (newRemove) {

                    count--;
                    // Example: with count 0, a remove makes it -1, so the badge is hidden and
                    // count goes back to 0; with count 2 it becomes 1 and the badge shows 1.
                    if (count < 0) {
                        badgeView.setVisibility(View.INVISIBLE);
                        count = 0;
                    } else {
                        badgeView.setBadgeCount(count);
                        badgeView.setTargetView(imageView);
                    }

                }

            }

        }
    }

    // 更新apk
    private void updataApp() {
        // Registers an update listener: when an update is reported, the result string is turned
        // into an AppBean, and a dialog's button starts downloading from that bean's URL. When no
        // update is reported, nothing happens.
        PgyUpdateManager.register(MainActivity.this,
                new UpdateManagerListener() {

                    @Override
                    public void onUpdateAvailable(final String result) {
                        // 将新版本信息封装到AppBean中
                        final AppBean appBean = getAppBeanFromString(result);
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("更新")
                                .setMessage("1.修复小BUG")
                                // 设置内容
                                .setNegativeButton(
                                        "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // 下载新版本
                                                startDownloadTask(
                                                        MainActivity.this,
                                                        appBean.getDownloadURL());
                                            }
                                        }).show();
                    }

                    @Override
                    public void onNoUpdateAvailable() {
                        // 没有新版本
                    }
                });
    }

    /**
     * Inflates one tab indicator, sets its icon by index and stores the icon in tabIcons under the
     * same key. An unknown index returns the view with no icon set.
     */
    public View getTabView(int index) {

        // Each call inflates a fresh indicator view, so every tab gets its own icon instance.
        View view = getLayoutInflater().inflate(R.layout.item_tab, null);
        final ImageView iconTab = (ImageView) view.findViewById(R.id.icon_tab);
        switch (index) {
            case 0:
                iconTab.setImageResource(R.drawable.message_seletor);

                // Each stored message flagged new adds one to the badge. For example, three new
                // messages among five give count 3, with the badge on this icon.
                for (int i = 0; i < mData.size(); i++) {
                    MsgInfo msgInfo = mData.get(i);
                    boolean isNew= msgInfo.isNew();
                    if (isNew) {
                        count++;
                        badgeView.setBadgeCount(count);
                        badgeView.setTargetView(iconTab);

                    }
                }

                tabIcons.put(0, iconTab);
                break;

            case 1:
                iconTab.setImageResource(R.drawable.fans_seletor);
                tabIcons.put(1, iconTab);
                break;
            case 2:
                iconTab.setImageResource(R.drawable.store_seletor);
                tabIcons.put(2, iconTab);
                break;
            default:
                break;
        }


        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On the first press exitBy2Click returns true, and the method returns without
                // calling super, so the default back handling does not run and the activity stays
                // open.
                if (exitBy2Click()) {
                    return false;
                }
                // 第二次按下返回键时交给系统处理，退出
            default:

                return super.onKeyDown(keyCode, event);
        }
    }

    // 第一次按下返回键时提示并返回true，3秒内再次按下时返回false
    private boolean exitBy2Click() {
        // isExit marks a pending exit. The delayed runnable clears it after 3000 ms, so only a
        // second press inside that window reaches super.
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再次点击退出应用", Toast.LENGTH_SHORT).show();
            // The Handler is created on the thread handling the key event, so the reset runs there
            // too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 3000); // 如果3秒钟内没有按下返回键，则不退出
            return true;
        }
        return false;
    }

    //扫描回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are told apart by resultCode only; requestCode is not checked.
        switch (resultCode) {

            // 如果是返回RESULT_OK，则处理扫描结果
            case RESULT_OK:

                // The scanned text comes back in the "result" extra.
                String scannerCode = data.getExtras().getString("result");

                boolean isJson = IsJson.isGoodJson(scannerCode);
                Log.e("goodJson", "是否是json：" + isJson);
                if (isJson) {
                    try {
                        // contains is a plain substring test on the raw text. getInt then throws
                        // JSONException if there is no "id" key or its value is not a number, and
                        // that goes to the catch below. Example: {"id":12} opens order 12.
                        boolean contains = scannerCode.contains("id");
                        Log.e("contains", "是否包含：" + contains);
                        if (contains) {
                            oderId = new JSONObject(scannerCode).getInt("id");
                            Log.e("scannerCode:", "内容 ：" + scannerCode + "id:" + oderId);
                            // The details screen gets the order id and an isScanner flag set to
                            // true.
                            Intent intent = new Intent(this, OderDetailActivity.class);
                            intent.putExtra("oderId", oderId);
                            intent.putExtra("isScanner", true);
                            startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "订单有误，请确认后扫描", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    Toast.makeText(this, "订单有误，请确认后扫描", Toast.LENGTH_SHORT).show();
                }

                break;
            case RESULT_CANCELED:

                break;
            default:
                break;
        }

    }

}
