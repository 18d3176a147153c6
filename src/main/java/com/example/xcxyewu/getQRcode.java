/*
 * Fetches a QR code image in two network steps and shows it in an ImageView. onCreate passes a
 * fixed address to getSyn, which makes a blocking GET on a new thread and treats the response text
 * as the address of the image. getimg then fetches that address asynchronously and hands the bytes
 * to a Handler on the main looper, which decodes them into a bitmap for the view.
 */
package com.example.xcxyewu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class getQRcode
{

    /**
     * Recreated on every getimg call; the network callback reads this field when the response
     * arrives, so it uses whichever handler was created last.
     */
    public Handler handler;
    /**
     * Must be assigned before a success message is handled, because handleMessage dereferences it
     * without a check.
     */
    public ImageView imageView;
    /**
     * Raw body of the first request, written from the worker thread.
     */
    public String retext;
    public String crcode;


    protected void onCreate(Bundle savedInstanceState) {

        String url="http://tx.app-service.example/wechat.php/index/get_auth_qrcode";



        getSyn(url);


    }

    public void getSyn(final String url)
    {
        // execute() blocks until the response arrives, so the call runs on its own thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .get()
                            .build();
                    Response response = client.newCall(request).execute();
                    // On a non-success status no image request is made; an IOException is only
                    // printed.
                    if (response.isSuccessful()) {
                        retext=response.body().string();
                        getimg(retext);

                        System.out.println("UI线程"+retext);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }




    public void getimg(final String url)
    {
        System.out.println("crcode3::::::::::: :"+this.crcode);
        System.out.println("url::::::::::: :"+url);
        // getimg may run on a worker thread, so the handler is bound to the main looper
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A what of 0, sent for a non-success response, falls through and shows nothing.
                if (msg.what==1){
                    byte[] Picturedata = (byte[]) msg.obj;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(Picturedata, 0, Picturedata.length);
                    imageView.setImageBitmap(bitmap);
                    System.out.println("图片"+imageView);
                }
                return false;
            }
        });

        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message=handler.obtainMessage();
                if (response.isSuccessful()){
                    Log.e("YF", "onResponse: YES" );
                    message.what=1;
                    // The bytes are read on OkHttp's callback thread and only decoded on the main
                    // thread.
                    message.obj=response.body().bytes();
                    handler.sendMessage(message);
                }else {
                    Log.e("YF", "onResponse: NO" );
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

}
