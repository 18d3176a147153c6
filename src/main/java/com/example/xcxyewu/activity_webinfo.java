/*
 * Opens a detail page for the id passed in the "key" extra and turns in-page links with the js
 * scheme into app actions. An openregedit link that carries regapp_id is passed to
 * Class_tools.openxcx if Class_tools.isInstalled finds the checked package, and otherwise shows a
 * toast. Without regapp_id, the link opens activity_addusers. The channel read from manifest
 * meta-data in onCreate is appended to regapp_url.
 */
package com.example.xcxyewu;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class activity_webinfo extends AppCompatActivity {
    private String url;
    public String appchannel = null;
    private ApplicationInfo appInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webinfo);

        //读取渠道号
        try{
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If the meta-data entry is absent, getString returns null, and the link built later
            // ends in "?channel=null".
            appchannel = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        topbar();
        // The caller must supply a "key" string extra; it becomes a path segment of the detail
        // URL.
        String key = getIntent().getExtras().getString("key");
        System.out.println("webinfo print :::::::"+key);
        url = "https://cdn.shop-service.example/wechat.php/show/detail/id/"+key+"/app/1";
        WebView wv_wb = findViewById(R.id.webview_webinfo);
        wv_wb.getSettings().setJavaScriptEnabled(true); // 开启javascript,要不页面显示不出来的
        wv_wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_wb.loadUrl(url); //载入网页

        wv_wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {

                webView.getSettings().setJavaScriptEnabled(true);
                Uri uri = null;

                try{
                    uri = Uri.parse(str);
                    // Only js-scheme links are intercepted, and returning true stops the WebView
                    // from trying to load them. Links with any other scheme fall through to the
                    // default handling at the end.
                    if (uri.getScheme().equals("js")){
                        System.out.println("requesttttttttt"+uri.getScheme());
                        System.out.println("requesttttttttt"+uri.getAuthority().equals("openregedit"));

                        if (uri.getAuthority().equals("openregedit")) {
                            String regid = uri.getQueryParameter("regapp_id");
                            // For regapp_url "p" and channel "c", the result is "p?channel=c".
                            String regurl = uri.getQueryParameter("regapp_url")+"?channel="+appchannel;
                            if (regid != null && !regid.isEmpty()){
                                System.out.println("request ::::regid ===="+regid+" regurl ==="+regurl);
                                //判断是否安装微信客户端

                                Class_tools class_tools = new Class_tools();
                                // The installed check comes first, so a missing package gives a
                                // toast instead of a failed jump.
                                if (Class_tools.isInstalled(getWindow().getContext(),"com.tencent.mm")){
                                    //link jump
                                    class_tools.openxcx(regid,regurl,getApplication(),0);
                                }else {
                                    Toast.makeText(getWindow().getContext(), "需要跳转到微信小程序，请安装微信客户端后尝试!", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Intent intent = new Intent(getApplication(), activity_addusers.class);
                                startActivity(intent);

                            }

                        }

                        return true;
                    }
                }catch (Exception e){
                    return false;
                }

                return super.shouldOverrideUrlLoading(webView, str);
            }
        });

    }

    private void topbar() {
        QMUITopBarLayout topBarLayout = findViewById(R.id.qmuitop_webinfo); //标题

        System.out.println("topbarrrrrrrrr");

        // A blank title leaves the bar without visible text beside the back button.
        topBarLayout.setTitle("  ");  // 标题
        topBarLayout.setTitleGravity(Gravity.LEFT);  // 标题居左显示
        topBarLayout.addLeftTextButton(R.string.back, R.layout.activity_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

}
