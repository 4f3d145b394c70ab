/*
 * Asks a version endpoint for the latest Android merchant release and, when that release is
 * numerically newer than versionName, shows a dialog whose download button opens the release URL.
 * The request body is the encrypted text of an empty JSON object. The reply is decrypted, parsed
 * with Gson, and the version of its first data entry is compared through compareVersion. A failure
 * in decrypting, parsing or indexing ends the check without any dialog, and so does a network
 * error.
 */
package com.upgrade.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.hz.VersionCode.model.AppAndroidMerchantVersion;
import com.hz.VersionCode.model.VersionCode;
import com.hz.utils.AESOperator;
import com.xinbo.utils.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 检查新版本：服务器版本比当前 versionName 新时弹框，按钮打开下载地址
 */
public class UpgradeUtils {

    public static void checkUpgrade(final Activity activity, String url, final String versionName) {
        OkHttpUtils.postString().url(url).content(AESOperator.getInstance().encrypt("{}")).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Declared outside the try so the dialog code below can use it; the
                        // compiler accepts this because every path through the catch returns.
                        AppAndroidMerchantVersion version;
                        try {
                            String decrypt = AESOperator.getInstance().decrypt(response);
                            VersionCode versionCode = GsonUtils.parseJSON(decrypt, VersionCode.class);
                            // Only the first data entry counts; an empty list or a null data field
                            // throws here and is caught below.
                            version = versionCode.getData().get(0).getAppAndroidMerchantVersion();
                            if (compareVersion(version.getVersion(), versionName) <= 0) {
                                return;
                            }
                        } catch (Exception e) {
                            // Any exception, including a non-numeric version segment thrown by
                            // compareVersion, skips the prompt entirely.
                            return;
                        }
                        // Must be final so the anonymous click listener can capture it.
                        final String downloadUrl = version.getUrl();
                        new AlertDialog.Builder(activity)
                                .setTitle("发现新版本")
                                .setMessage("新版本 " + version.getVersion() + "，是否下载更新？")
                                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ACTION_VIEW on the download URI lets the system pick an
                                        // app that can open the address.
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }

                    // A network failure shows nothing, so the app carries on as if no update
                    // existed.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                });
    }

    /**
     * 按点分数字逐段比较，缺的段按0算："1.10" 比 "1.9" 新
     */
    public static int compareVersion(String v1, String v2) {
        // split takes a regex, so the dot is escaped; a bare "." would match every character and
        // leave no segments.
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        // Runs to the longer length; e.g. "0.6" against "0.6.6" compares 0=0, 6=6, then 0 against
        // 6 at the third segment and returns -1.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // trim allows spaces around a segment; an empty segment, as in "1..2", or a
            // non-numeric one makes parseInt throw NumberFormatException.
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                // The first differing segment decides, and the result is only ever -1 or 1 here.
                return x < y ? -1 : 1;
            }
        }
        // Every segment matched, counting the missing ones as 0.
        return 0;
    }
}
