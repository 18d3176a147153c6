/*
 * Helpers for the app's screens: launching a WeChat mini program through the WeChat open SDK,
 * checking whether a package is installed, dismissing a QMUI tip dialog after a delay, and
 * checking for or deleting a file in the app's private files directory. Apart from the constant
 * app ID, the class holds no fields, so calls share no state.
 */
package com.example.xcxyewu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class Class_tools {

    //微信开放平台的AppID不在源码中：此为占位值，发布前换成真实的AppID
    public static final String WECHAT_APP_ID = "wx0000000000000000";

    //通过微信打开小程序 id 的 path 页面
    public void openxcx(String id, String path, Context context, int type) {
        // A new IWXAPI is built on every call. id goes into userName, and type goes into
        // miniprogramType, which in the WeChat SDK selects the release, test or preview build.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = id;
        req.path = path;
        req.miniprogramType = type;
        api.sendReq(req);
    }

    //应用是否已安装
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // reaching the return means it is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //提示框稍后关闭
    public void closetip(final QMUITipDialog tipDialog) {
        // The Handler is bound to the main looper, so dismiss runs on the UI thread 1500 ms later,
        // whichever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    public boolean existsFile(Context context, String fileName) {
        // Looks only in getFilesDir(), the same directory that deleteFile in delfile works on.
        return new File(context.getFilesDir(), fileName).exists();
    }

    public void delfile(Context context, String fileName) {
        context.deleteFile(fileName);
    }
}
