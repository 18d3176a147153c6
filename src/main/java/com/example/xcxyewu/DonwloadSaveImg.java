/*
 * Writes a bitmap as a PNG into the shared Pictures directory under a time-stamped name. It then
 * asks the media scanner to index the file so gallery apps can list it, and shows a toast with the
 * saved path.
 */
package com.example.xcxyewu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DonwloadSaveImg {

    //二维码保存到相册
    public static void saveFile(Bitmap bitmap, Context context) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The millisecond timestamp keeps names distinct, so a later save normally never
        // overwrites an earlier one.
        File file = new File(dir, "qrcode_" + System.currentTimeMillis() + ".png");
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        //通知相册刷新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(context, "二维码已保存到" + file.getPath(), Toast.LENGTH_LONG).show();
    }
}
