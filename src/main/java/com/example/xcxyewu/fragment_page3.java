package com.example.xcxyewu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class fragment_page3 extends Fragment {

  public String url;
  public final static String KEY = "key";
  public final static int requestCode=1;
  private ApplicationInfo appInfo = null;
  public String  appchannel=null;


  public static fragment_page3 newInstance(){
    return new fragment_page3();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      appInfo = this.getActivity().getPackageManager().getApplicationInfo(
              getActivity().getPackageName(), PackageManager.GET_META_DATA);
      // appchannel stays null when the package lookup fails.
      appchannel = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_page3, container,false);
    initViews(view);
    return view;
  }


  public void initViews(View content_view) {
    WebView webView=content_view.findViewById(R.id.wv_webview3);
    WebSettings setting=webView.getSettings();
    setting.setJavaScriptEnabled(true);
    webView.loadUrl(url);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebSettings ws = view.getSettings();
        ws.setJavaScriptEnabled(true);

        try {
          // An exception here, such as a URL with no scheme, returns false so the WebView loads
          // the URL itself.
          Uri uri = Uri.parse(url);
          // 如果url的协议为js，则认为是拦截js请求
          if (uri.getScheme().equals("js")) {
            // This branch passes app_id and app_url straight to openxcx, without the installed
            // check that the registration branch makes.
            if (uri.getAuthority().equals("openwechat")) {
              String id = uri.getQueryParameter("app_id");
              String gourl = uri.getQueryParameter("app_url");
              System.out.println("request ::::id ====" + id+" url ===" + gourl);
              Class_tools tool = new Class_tools();
              Context context = getContext();
              tool.openxcx(id,gourl,context,0);
            }

            if (uri.getAuthority().equals("openregedit")) {
              String entry = uri.getQueryParameter("regapp_id");
              // Same suffix rule as in fragment_page1: regapp_url a/b with channel c gives
              // a/b?channel=c, and a null part becomes the text null.
              String regurl=uri.getQueryParameter("regapp_url")+"?channel="+appchannel;
              if (entry != null && !entry.isEmpty()) {
                System.out.println("request ::::regid ====" + entry+" regurl ===" + regurl);
                Class_tools tool = new Class_tools();
                // Opens only when that package is installed; otherwise a toast asks the user to
                // install the client.
                if(tool.isInstalled(getContext(),"com.tencent.mm")){
                  tool.openxcx(entry,regurl,getContext(),0);
                }
                else {
                  Toast.makeText(getContext(),"需要跳转到微信小程序，请安装微信客户端后尝试!", Toast.LENGTH_SHORT).show();
                }
              }else {
                Intent intent = new Intent(getContext(), activity_addusers.class);
                startActivity(intent);
              }
            }
            // Any js link is consumed here, even one with an unknown authority, so the WebView
            // never tries to load it.
            return true;

          }

        } catch (Exception e) {
          return false;    //没有拦截
        }

        return super.shouldOverrideUrlLoading(view, url);
      }
    });
  }


}
