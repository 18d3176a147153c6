package com.example.xcxyewu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class fragment_page2 extends Fragment {

    public String url;
    public final static String KEY = "key";
    public final static int requestCode=1;

    public static fragment_page2 newInstance(){
        return new fragment_page2();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      // Inflates the fragment_page1 layout resource, which holds wv_webview2.
      View view = inflater.inflate(R.layout.fragment_page1, container,false);
      initViews(view);

      return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initViews(View content_view) {
        WebView webView=content_view.findViewById(R.id.wv_webview2);
        WebSettings setting=webView.getSettings();
        setting.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebSettings ws = view.getSettings();
                ws.setJavaScriptEnabled(true);
                Uri uri = Uri.parse(url);
                // 如果url的协议为js，则认为是拦截js请求
                if (uri.getScheme().equals("js")) {
                    if (uri.getAuthority().equals("newact")) {
                        String entry = uri.getQueryParameter("id");
                        System.out.println("request ::::id ====" + entry);
                        showwebinfo(entry);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }


    public void showwebinfo(String id){
      Intent intent = new Intent(getActivity(), activity_webinfo.class);
      // The id, which is null if the link has none, is passed under KEY, and any result comes back
      // with request code 1.
      intent.putExtra(fragment_page2.KEY, id);
      startActivityForResult(intent,requestCode);
    }

}
