/*
 * Fills a list view with product rows, each showing a title, an id and an icon fetched over HTTP.
 * Rows are recycled, and the icon view is tagged with its wanted URL. A background download posts
 * its bitmap only if that tag still matches.
 */
package com.example.xcxyewu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//商品列表：图标、标题、编号
public class MyAdapter extends BaseAdapter {

    /**
     * Parallel lists read by the same position, so icons and ids must be at least as long as
     * titles.
     */
    private List<String> titles, icons, ids;
    private Context context;

    public MyAdapter(List<String> titles, List<String> icons, List<String> ids, Context context) {
        this.titles = titles;
        this.icons = icons;
        this.ids = ids;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count comes from titles alone, so a shorter icons or ids list fails in getView.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, not the product id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only inflated when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_products, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_title)).setText(titles.get(position));
        ((TextView) convertView.findViewById(R.id.item_id)).setText(ids.get(position));
        ImageView iconview = convertView.findViewById(R.id.item_icon);
        // Cleared first so a recycled row does not show the previous product's icon while the new
        // one loads.
        iconview.setImageDrawable(null);
        // The tag records the URL this row currently wants and is compared on the main thread
        // before any bitmap is shown.
        iconview.setTag(icons.get(position));
        geticon(iconview, icons.get(position));
        return convertView;
    }

    //子线程下载图标，主线程显示
    private void geticon(final ImageView iconview, final String url) {
        // Each bind starts a new thread and client with no cache, so scrolling back downloads the
        // same icon again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(url).get().build();
                    Response response = client.newCall(request).execute();
                    // On a failed response or an IOException the icon simply stays empty.
                    if (response.isSuccessful()) {
                        byte[] pic = response.body().bytes();
                        // decodeByteArray gives null for bytes that are not an image, which leaves
                        // the view blank.
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length);
                        // Views may only be changed on the main thread, so the result is handed to
                        // its looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                //行被复用后不再显示旧图标
                                if (url.equals(iconview.getTag())) {
                                    iconview.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
