/*
 * Keeps one shared ProgressDialog in a static field. setProgressDialog builds and shows a new one,
 * replacing the reference, and cancelProgressDialog dismisses the latest, so setProgressDialog
 * must be called first.
 */
package com.hz.view;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils {
    public static ProgressDialog progressDialog;
    public static void setProgressDialog(Context context){
        progressDialog = new ProgressDialog(context);
        //点击dialog以外不会响应事件
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setMessage("正在加载中...");
        progressDialog.show();
    }

    public static void cancelProgressDialog(){
        progressDialog.dismiss();
    }


}
