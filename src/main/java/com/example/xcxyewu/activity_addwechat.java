/*
 * Shows the assistant's QR code under a top bar whose back button closes the activity. The code is
 * handled by a getQRcode object that this activity creates itself and drives by calling its
 * onCreate directly.
 */
package com.example.xcxyewu;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

//我的专属助理：显示助理的二维码
public class activity_addwechat extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addwechat);

        QMUITopBarLayout mTopBar = findViewById(R.id.qmuitop);
        mTopBar.setTitle("我的专属助理");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getQRcode qrcode = new getQRcode();
        // The image view is assigned before the helper's onCreate is called, which receives this
        // activity's saved state.
        qrcode.imageView = findViewById(R.id.addwechat_qrcode);
        qrcode.onCreate(savedInstanceState);
    }
}
