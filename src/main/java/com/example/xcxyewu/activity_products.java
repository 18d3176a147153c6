/*
 * Fetches the goods list for a shop identifier typed by the user and shows it in a list. Tapping
 * an item fetches a link for that item's QR code, downloads the image and passes it to
 * DonwloadSaveImg.saveFile. The button and the keyboard send/done/Enter action both copy the input
 * into username and call getGoodsList. getGoodsList runs the request on a worker thread and hands
 * the JSON back to the UI thread, where parserejson decodes it with Gson and initDate fills the
 * adapter lists. Item clicks index into goodsList, so they rely on initDate having run for the
 * list on screen.
 */
package com.example.xcxyewu;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class activity_products extends AppCompatActivity {

    private ListView listView;
    /**
     * listTitle, icon and id are filled index for index from goodsList in initDate, so adapter row
     * i matches goodsList.get(i).
     */
    private List<String> listTitle, listRemark, icon, id;
    private MyAdapter adapter;
    /**
     * Holds the last submitted input, not the live text, and becomes the first host label of both
     * the goods-list URL and the QR-code URL.
     */
    private String username;
    private ImageView qrcodeiv;
    TextView products_edit;
    Button button_pdload;
    /**
     * Raw JSON from the latest goods-list request. It is reset to null before each request so the
     * UI callback can tell a failed fetch from an earlier success.
     */
    private String getshowview_json;
    /**
     * The last decoded response; goodsList is its data list and is what item clicks read by
     * position.
     */
    private Result<String> appList;
    private List<Goods> goodsList;
    private ImageView iconview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        button_pdload = findViewById(R.id.button_pdload);
        products_edit = findViewById(R.id.products_edit);

        // The answer arrives asynchronously in onRequestPermissionsResult, which does not look at
        // the request code 10001.
        ActivityCompat.requestPermissions(activity_products.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10001);

        // Must run before the listeners below, because listView is only looked up inside initUI.
        initUI();

        button_pdload.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reading the text here fixes the identifier used by this request and by
                        // later QR-code requests.
                        username = products_edit.getText().toString();

                        getGoodsList();

                    }
                }
        );

        // 点击商品生成二维码
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(activity_products.this, "正在生成二维码。", Toast.LENGTH_SHORT).show();
                // The position maps straight into goodsList because initDate built the adapter
                // rows in the same order.
                System.out.println(goodsList.get(position).getid());
                // The raw goods id is appended as the last path segment. The response body is
                // treated as an image link by getSyn_t.
                getSyn_t("https://"+username+".c.shop-service.example/index.php?s=/api/goods/getMiniQrcode/goods_id/"+goodsList.get(position).getid());
            }
        });


        //设置键盘上回车即为点击按钮确定
        products_edit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        products_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {   //搜索对话框类似键盘enter
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so the Enter test applies only when event is non-null.
                // Soft keyboards that report SEND or DONE pass with a null event. A hardware Enter
                // sends both down and up, and only ACTION_DOWN counts, so one press makes one
                // request.
                if(actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() &&
                                event.getAction() == KeyEvent.ACTION_DOWN) {
                    username = products_edit.getText().toString();
                    products_edit.clearFocus();
                    getGoodsList();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  //隐藏搜索后软键盘
                    }
                }
                // Returning false leaves the action unconsumed, so the framework still runs its
                // default handling.
                return false;
            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single permission was requested, so only the first result is checked. An empty array,
        // as when the request is interrupted, counts as denied. 0 is
        // PackageManager.PERMISSION_GRANTED.
        if (grantResults.length == 0 || grantResults[0] != 0) {
            Toast.makeText(this, "你拒绝了权限，无法创建!", Toast.LENGTH_LONG).show();
        }
    }

    /*点击输入框以外区域时隐藏软键盘*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked. The event is still dispatched normally, so the tap
        // also reaches the view under it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /*初始化listview*/
    public void initUI() {
        // The lists are created once here and reused; initDate clears them instead of replacing
        // them.
        listView = findViewById(R.id.lv_text_view);

        listTitle = new ArrayList<>();
        listRemark = new ArrayList<>();
        icon = new ArrayList<>();
        id = new ArrayList<>();

    }

    /**
     * Called from parserejson only after a code 0 response, so appList is set. For goods with ids
     * 5 and 9, id becomes ["id5", "id9"] beside their titles and images. A new adapter is set each
     * time, so a second search replaces the rows.
     */
    public void initDate() {

        goodsList  = appList.getdata();

        listTitle.clear();
        icon.clear();
        id.clear();
        for ( int i = 0;i < goodsList.size();i++){
            listTitle.add(goodsList.get(i).title);
            icon.add(goodsList.get(i).images);
            id.add("id"+goodsList.get(i).id);
        }

        adapter = new MyAdapter(listTitle,icon,id,this);
        listView.setAdapter(adapter);


    }

    /**
     * OkHttp's execute blocks, and Android forbids network calls on the main thread, so the
     * request runs on a new thread. The result is then always posted to the UI thread.
     */
    public void getGoodsList() {
        getshowview_json = null; //上一次查询的结果不再沿用
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    final Request request = new Request.Builder()
                            .url("https://"+username+".c.shop-service.example/index.php?s=/api/goods/getSimpeList/page/1/limit/100")
                            .get()
                            .build();

                    final Call call = client.newCall(request);
                    Response response = call.execute();
                    System.out.println("response code "+response.code());
                    // Only status 200 stores the body. Any other status, such as 404, goes to the
                    // else branch and leaves getshowview_json null.
                    if (response.code() == 200) {
                        if (response.isSuccessful()) {
                            getshowview_json = response.body().string(); //只能使用一次，stream。
                        }
                    }else {

                        Toast.makeText(activity_products.this, "用户账号有误，请咨询客服人员核对信息", Toast.LENGTH_LONG).show();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 向主线程通信，更新 UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("UIgetshowview_json2"+getshowview_json);
                        if (getshowview_json != null){
                            parserejson(getshowview_json);
                        }else {
                            System.out.println("UIgetshowview_json2 null");
                            Toast.makeText(activity_products.this, "用户账号有误，请咨询客服人员核对信息", Toast.LENGTH_LONG).show();
                        }

                    }
                });

            }
        }).start();
    }

    /**
     * Gson fills the public fields id, title and images by name through reflection, not through
     * the setters.
     */
    public  class Goods{
        public String id;
        public  String title;
        public  String images;

        public void setid(String post){
            this.id = post;
        }

        public String getid(){
            return  id;
        }

        public void settitle(String post){
            this.title = post;
        }

        public String gettitle(){
            return  title;
        }

        public void setimages(String post){
            this.images = post;
        }

        public String getimg(){
            return  images;
        }


    }

    /**
     * Gson target for the whole response. parserejson treats code 0 as success, and data holds the
     * goods.
     */
    public class Result<T> {
        public int code;
        public T msg;
        public List<Goods> data;

        public int getCode() {
            return code;
        }

        public List<Goods> getdata() {
            return data;
        }
    }

    private void parserejson(String jsonData) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic argument, so Gson knows that msg is a
        // String.
        Type type = new TypeToken<Result<String>>() {
        }.getType();
        appList= gson.fromJson(jsonData, type);
        // Any other code leaves the previous list and adapter on screen.
        if (appList.getCode()==0){

            System.out.println("getshowweburl--------------");

            initDate();

        }else {
            System.out.println("getshowweburl code-------------");
        }
    }

    /*收到链接，同步方式获取二维码  */
    public void getSyn_t(final String linkurl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null; // 每次点击只用本次取得的链接和二维码
                String result = null;
                try {
                    OkHttpClient client = new OkHttpClient();
                    final Request request = new Request.Builder()
                            .url(linkurl)
                            .get()
                            .build();
                    final Call call = client.newCall(request);
                    Response response = call.execute();
                    if (response.isSuccessful()) {
                        result = response.body().string(); // 只能使用一次，stream。
                        System.out.println("UIlink get url"+result);

                        if (result.indexOf("http://") != -1 ){
                            //开始启动图片下载
                            Request request2 = new Request.Builder()
                                    .url(result)
                                    .get()
                                    .build();
                            Call call2 = new OkHttpClient().newCall(request2);
                            Response response2 = call2.execute();

                            if (response2.isSuccessful()) {
                                byte[] bs2 = response2.body().bytes();
                                // decodeByteArray returns null for bytes that are not a decodable
                                // image, which leaves qrcode null so nothing is saved.
                                bitmap = BitmapFactory.decodeByteArray(bs2, 0, bs2.length);
                                System.out.println("UIcrcode 11111 get ok");
                            }


                        }else {
                            System.out.println("UIcrcode no http link"+result);
                        }


                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The anonymous Runnable can only capture effectively final locals, and bitmap and
                // result are reassigned inside the try.
                final Bitmap qrcode = bitmap;
                final String link = result;
                // 向主线程通信，更新 UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("UIlink qrcode link"+link);

                        try {
                            // qrcode is null after any failed step: a non-success response, no
                            // http link, a failed download or an IOException.
                            if (qrcode != null) {
                                DonwloadSaveImg.saveFile(qrcode, activity_products.this);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Log.e("aa", "bitmap");
                        System.out.println("UI线程222222  显示图片"+qrcode);

                    }
                });
            }
        }).start();
    }



//*==================inputhide====================================*/

    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // With no focus or a focused view that is not an EditText, the keyboard is left alone.
        return false;
    }
}
