/*
 * Shows a fixed agreement page from a remote host in a WebView, under a QMUI top bar whose back
 * button closes the activity. Links clicked inside the page load in the same WebView rather than
 * in another app.
 */
package com.example.xcxyewu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class activity_server extends AppCompatActivity {

    private String url;
    String page = "server.html";
    String title = "服务协议";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);

        topbar();

        // The document comes from the page field, so showing another page from the same host only
        // needs a different value there.
        url = "https://cdn.shop-service.example/" + page;
        WebView wv_server = findViewById(R.id.wv_server);
        wv_server.getSettings().setJavaScriptEnabled(true); // 开启javascript,要不页面显示不出来的
        wv_server.loadUrl(url); // 载入网页
        // webview重载方法
        wv_server.setWebViewClient(new WebViewClient() {
            //重写shouldOverrideUrlLoading 方法，使点击链接后不使用其他的浏览器打开。
           
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                view.loadUrl(url);
                // Returning true marks the URL as handled here, and the loadUrl call above loads
                // it in this WebView.
                return true;
            }

        });
    }

    private void topbar() {
        QMUITopBarLayout topBarLayout = findViewById(R.id.qmuitop); //标题
        // The title field set just below replaces this text, so only that value is shown.
        topBarLayout.setTitle("contact");
      
        topBarLayout.setTitleGravity(Gravity.LEFT);
        
        topBarLayout.setTitle(title);

        // The back button finishes the activity; it does not step back through the WebView's
        // history.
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
