/*
 * Fetches a ticket and an image, lets the user check registration status, and then shows a page
 * URL in a WebView. On creation getSyn fetches JSON on a worker thread. Back on the UI thread,
 * parseJSONWithGSON saves the ticket and time to private files, and getSyn_t downloads the image.
 * The check button reads the saved ticket and calls getshowview, whose reply parserejson turns
 * into either a saved page URL loaded by initViews or a jump to activity_addusers. A saved URL
 * from an earlier run skips straight to initViews. Fields such as retext, bitmap and
 * getshowview_json are written by worker threads and read on the UI thread.
 */
package com.example.xcxyewu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class fragment_page1 extends Fragment {
  /**
   * Set by a successful JSON parse, or read back from ticket.txt when the check button is pressed;
   * getshowview puts it into the request path.
   */
  public String getticket;
  /**
   * Image URL from the parsed JSON; getSyn_t is only started when it is non-null.
   */
  public String geturl;
  public String crcode;
  /**
   * Page URL shown in the web view, restored from showweburl.txt or taken from a successful status
   * reply.
   */
  public String getshowview_url;
  /**
   * Raw body of the latest status request; parserejson only runs when it is non-null.
   */
  public String getshowview_json;

  /**
   * Root of the inflated layout; showH5, initViews and parserejson find the web view through it,
   * so onCreateView must have run before them.
   */
  public View view;
  /**
   * Both overlays are hidden once a page URL is known; the loadingshow and floathidden buttons
   * toggle floatloding.
   */
  private LinearLayout floatloding;
  private LinearLayout floattop;

  private QMUIGroupListView groupListView;
  public Button openwechat;
  public Button checkbutton;
  public Button loadingshow;
  public Button floathidden;
  public ImageView imageView;
  public Handler handler;
  /**
   * Gives year-month-day and 24-hour time to the second; keepticket writes the formatted time to
   * df.txt next to the ticket.
   */
  public DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  private QMUITipDialog tipDialog_loading;
  private QMUITipDialog tipDialog_fail;
  private QMUITipDialog tipDialog_ok;

  private ApplicationInfo appInfo = null;
  /**
   * Channel from the manifest meta-data, appended to registration URLs; it stays null if the
   * package lookup fails.
   */
  public String appchannel=null;


  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflates the fragment_page2 layout resource and keeps it in view for later lookups.
    view = inflater.inflate(R.layout.fragment_page2, container,false);
    imageView = view.findViewById(R.id.imageView2);
    System.out.println("crcode1::::::::::::::::::" + crcode);
    // Only starts the background fetch; its result is handled later on the UI thread, not here.
    getSyn("https://tx.appvendor.example/wechat.php/index/get_official_qrcode");
    //启动渠道号获取
    try {
      // GET_META_DATA is required, otherwise the returned ApplicationInfo carries no metaData
      // bundle.
      appInfo = this.getActivity().getPackageManager().getApplicationInfo(
              getActivity().getPackageName(), PackageManager.GET_META_DATA);
      appchannel = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    WebView wb = view.findViewById(R.id.wv_webview1);
    floatloding = view.findViewById(R.id.floatloding);
    floattop = view.findViewById(R.id.floattop);

    // Looked up in the host activity, not in this fragment's own layout.
    groupListView = getActivity().findViewById(R.id.grouplistview2);
    wb.getSettings().setJavaScriptEnabled(true);
    // Loads the default page before any registered page URL is known.
    showH5("http://cdn.appvendor.example/wechat.php/show/index");
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // These buttons live in the host activity's layout, so they can only be found once the
    // activity's view exists, which is why this runs here and not in onCreateView.
    openwechat = getActivity().findViewById(R.id.openwechat);
    checkbutton = getActivity().findViewById(R.id.checkfile);
    loadingshow = getActivity().findViewById(R.id.loadingshow);
    floathidden = getActivity().findViewById(R.id.floathidden);
    InitEvent();
    openwechat();
    try {
      // A non-empty saved URL means an earlier status check succeeded, so the overlays are hidden
      // and that page loads without asking the server again.
      if (existsFile("showweburl.txt")) {
        if (!readFile("showweburl.txt").isEmpty()) {
          getshowview_url = readFile("showweburl.txt");
          floatloding.setVisibility(View.GONE);
          floattop.setVisibility(View.GONE);
          initViews(view,getshowview_url);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    loadingshow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        floatloding.setVisibility(View.VISIBLE);
      }
    });

    floathidden.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        floatloding.setVisibility(View.GONE);
      }
    });
  }

  //加载H5页面
  public void showH5(final String url){
    WebView webView=view.findViewById(R.id.wv_webview1);
    WebSettings setting=webView.getSettings();
    setting.setJavaScriptEnabled(true);
    webView.loadUrl(url);
    // Every link loads in this same view with JavaScript kept on; returning true stops the system
    // from handing the URL to another app.
    webView.setWebViewClient(new WebViewClient(){
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebSettings ws = view.getSettings();
        ws.setJavaScriptEnabled(true);
        view.loadUrl(url);
        return true;
      }
    });
  }

  public void initViews(View content_view,final String url) {
    WebView webView=content_view.findViewById(R.id.wv_webview1);
    WebSettings setting=webView.getSettings();
    setting.setJavaScriptEnabled(true);
    webView.loadUrl(url);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebSettings ws = view.getSettings();
        ws.setJavaScriptEnabled(true);
        try {
          // Parsing and matching sit inside the try; an exception here, such as a URL with no
          // scheme making getScheme return null, returns false so the WebView handles the URL
          // itself.
          Uri uri = Uri.parse(url);
          // 如果url的协议为js，则认为是拦截js请求
          if (uri.getScheme().equals("js")) {
            if (uri.getAuthority().equals("openregedit")) {
              String entry = uri.getQueryParameter("regapp_id");
              // With regapp_url a/b and channel c this yields a/b?channel=c; a null channel or a
              // missing regapp_url becomes the text null in the string.
              String regurl=uri.getQueryParameter("regapp_url")+"?channel="+appchannel;
              if (entry != null && !entry.isEmpty()) {
                System.out.println("request ::::regid ====" + entry+" regurl ===" + regurl);
                Class_tools tool = new Class_tools();
                Context context = getContext();
                tool.openxcx(entry,regurl,context,0);
              }else {
                Intent intent = new Intent(getActivity(), activity_addusers.class);
                startActivity(intent);
              }
            }
          } else {
            view.loadUrl(url);
          }
        } catch (Exception e) {
          return false;    //没有拦截
        }
        return true;
      }
    });
  }

  //启动微信绑定事件
  private void InitEvent() {
    checkbutton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // If ticket.txt cannot be read, the exception is only printed and getticket keeps its
        // current value, which may still be null.
        try {
          getticket = readFile("ticket.txt");
        } catch (IOException e) {
          e.printStackTrace();
        }
        try {
          // df.txt holds the time the ticket was saved; here it is only printed.
          System.out.println("df file info::" + readFile("df.txt"));
        } catch (IOException e) {
          e.printStackTrace();
        }
        getshowview(getticket);
      }
    });
  }


  //打开微信扫一扫进去小程序

  private void openwechat() {
    openwechat.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          Intent intent = new Intent();
          // Targets one launcher activity of another app's package. If that app is not installed,
          // startActivity throws and the catch shows a toast instead.
          intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
          intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);//显示扫一扫
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.setAction("android.intent.action.VIEW");
          getActivity().startActivity(intent);
        } catch (Exception e) {
          Toast.makeText(getActivity(), "需要跳转到微信小程序，请安装微信客户端后尝试!", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }


  //获取微信公众号二维码
  public String retext;
  /**
   * The body is stored in retext by the worker thread and handled in the UI callback, so the
   * returned value is only retext as it stood when the thread was started.
   */
  public String getSyn(final String url) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          OkHttpClient client = new OkHttpClient();
          Request request = new Request.Builder().url(url).get().build();
          Response response = client.newCall(request).execute();
          // A failed or non-success response leaves retext as it was, so the UI step parses only
          // when some body has been stored.
          if (response.isSuccessful()) {
            retext = response.body().string();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (retext != null && !retext.isEmpty()) {
              parseJSONWithGSON(retext);
              // The image download is chained here so that it starts only after the parse has had
              // the chance to set geturl.
              if (geturl != null) {
                getSyn_t(geturl);
              }
            }
          }
        });

      }
    }).start();
    return retext;
  }


  /**
   * Last decoded image; written by the download thread and applied on the UI thread.
   */
  public Bitmap bitmap;                                                                      //Ui画面展示
  public void getSyn_t(final String url) {                                            //获取二维码
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          OkHttpClient client = new OkHttpClient();
          Request request = new Request.Builder().url(url).get().build();
          Response response = client.newCall(request).execute();
          if (response.isSuccessful()) {
            byte[] pic = response.body().bytes();
            // decodeByteArray returns null for bytes that are not an image, and the ImageView then
            // shows nothing.
            bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Runs even after a failed request, showing the previous bitmap, or nothing if no
            // image was ever decoded.
            imageView.setImageBitmap(bitmap);
          }
        });

      }
    }).start();
  }


  //获取ticket数据
  private void parseJSONWithGSON(String jsonData) {
    System.out.println("UI44444 get json" + jsonData);
    Gson gson = new Gson();
    // Gson fills Result's public fields by name; a reply without code leaves it at 0, so only an
    // explicit code of 1 stores the ticket and URL.
    Result<String> result = gson.fromJson(jsonData, new TypeToken<Result<String>>() {
    }.getType());
    if (result.getCode() == 1) {
      getticket = result.getticket();
      geturl = result.geturl();
      String time = df.format(new Date());
      // Persists the ticket and the current time so that the check button can reuse the ticket
      // after a restart.
      keepticket(getticket, time);
    }
  }

  //分析json数据
  private void parserejson(String jsonData) {
    QMUITipDialog tipDialog_loading = new QMUITipDialog.Builder(getContext())
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在加载")
            .create();

    QMUITipDialog tipDialog_fail = new QMUITipDialog.Builder(getContext())
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
            .setTipWord("还没有注册小程序，请提交信息我们为您注册小程序!")
            .create();

    QMUITipDialog tipDialog_ok = new QMUITipDialog.Builder(getContext())
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
            .setTipWord("授权成功!")
            .create();

    Class_tools tool = new Class_tools();
    Gson gson = new Gson();
    Result<String> result = gson.fromJson(jsonData, new TypeToken<Result<String>>() {
    }.getType());
    // Code 1 means the check passed. The page URL is saved first so the next start skips the
    // check, then it is loaded, the overlays are hidden and the success tip is shown. Any other
    // code shows the fail tip and opens activity_addusers.
    if (result.getCode() == 1) {
      getshowview_url = result.geturl();
      setshowweburl(getshowview_url);
      initViews(view, getshowview_url);
      floatloding.setVisibility(View.GONE);
      tipDialog_ok.show();
      tool.closetip(tipDialog_ok);
      floattop.setVisibility(View.GONE);
    } else {
      tipDialog_fail.show();
      tool.closetip(tipDialog_fail);
      Intent intent = new Intent(getActivity(), activity_addusers.class);
      startActivity(intent);
    }
  }

  //获取小程序展示页面
  public void getshowview(final String ticket) {
    getshowview_json = null; //上一次查询的结果不再沿用
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          OkHttpClient client = new OkHttpClient();
          // A null ticket is concatenated into the path as the text null.
          Request request = new Request.Builder().url("https://tx.appvendor.example/wechat.php/index/check_mini_status/ticket/" + ticket).get().build();
          Response response = client.newCall(request).execute();
          if (response.isSuccessful()) {
            getshowview_json = response.body().string();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }

        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // parserejson runs only when this request produced a body, because the field was reset
            // before the thread started.
            if (getshowview_json != null) {
              parserejson(getshowview_json);
            }
            System.out.println("UIgetshowview_json2" + getshowview_json);
          }
        });
      }
    }).start();
  }


  //ticket登录保存
  public void keepticket(String ticket, String time) {
    try {
      // MODE_PRIVATE replaces the file contents on each call, so only the latest ticket and time
      // are kept.
      FileOutputStream fos = getActivity().openFileOutput("ticket.txt", Context.MODE_PRIVATE);
      fos.write(ticket.getBytes());
      fos.close();
      fos = getActivity().openFileOutput("df.txt", Context.MODE_PRIVATE);
      fos.write(time.getBytes());
      fos.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  //保存小程序展示页面url
  private void setshowweburl(final String url) {
    try {
      // Overwrites showweburl.txt; onActivityCreated reads it back on the next start to skip the
      // status check.
      FileOutputStream fos = getActivity().openFileOutput("showweburl.txt", Context.MODE_PRIVATE);
      fos.write(url.getBytes());
      fos.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public boolean existsFile(String fileName) {
    // Looks in the app's private files directory, the same one openFileOutput writes to.
    String path = getActivity().getFilesDir().getPath() + "//";
    File file = new File(path + fileName);
    if (!file.exists()) {
      return false;
    } else {
      return true;
    }
  }

  public String readFile(String fileName) throws IOException {
    FileInputStream fis = getActivity().openFileInput(fileName);
    // The buffer is sized by available(), normally the file length here. For an empty file the
    // buffer has length zero, read returns 0, the loop stops and an empty string comes back, which
    // onActivityCreated treats as no saved URL.
    byte[] bytes = new byte[fis.available()];
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    int len;
    while ((len = fis.read(bytes)) > 0) {
      bos.write(bytes, 0, len);
    }
    byte[] data = bos.toByteArray();
    bos.close();
    fis.close();
    // Decodes with the platform default charset, the same one getBytes used when the files were
    // written.
    return new String(data);
  }

  /**
   * Shape of both JSON replies; this class reads only code, ticket and url.
   */
  public class Result<T> {
    public T url;
    public T ticket;
    public T msg;
    public int code;
    public T getmsg() {
      return msg;
    }
    public void setmsg(T msg) {
      this.msg = msg;
    }
    public T getticket() {
      return ticket;
    }
    public void setticket(T ticket) {
      this.ticket = ticket;
    }
    public int getCode() {
      return code;
    }
    public void setCode(int code) {
      this.code = code;
    }
    public T geturl() {
      return url;
    }
    public void seturl(T url) {
      this.url = url;
    }

  }

  //添加图标
  private void addItemToFloatLayout(QMUIFloatLayout layout) {
    // The label is the child count before adding, so with 3 children the fourth view shows 3.
    int positon = layout.getChildCount();
    TextView tv = new TextView(getActivity());
    tv.setGravity(Gravity.CENTER);
    int padding = QMUIDisplayHelper.dpToPx(4);
    tv.setPadding(padding, padding, padding, padding);
    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    tv.setBackgroundColor(0xff0000ff);
    // Each label is a 60dp square converted to pixels.
    int edge = QMUIDisplayHelper.dpToPx(60);
    tv.setTextColor(0xff000000);
    tv.setText(positon + "");
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(edge, edge);
    layout.addView(tv, lp);
  }

  //删除图标
  private void removeItemFromFloatLayout(QMUIFloatLayout layout) {
    // With no children nothing is removed; with 3 children the view at index 2, the last one
    // added, is removed.
    int positon = layout.getChildCount();
    if (positon == 0) {
      return;
    }
    layout.removeView(layout.getChildAt(positon - 1));
  }
}
