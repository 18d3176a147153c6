/*
 * Builds the information-submission screen from activity_regedit. Its top bar gets a centred black
 * title, a subtitle, a green partly see-through background and a back button that closes the
 * activity.
 */
package com.example.xcxyewu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class activity_addusers extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regedit);

        QMUITopBarLayout mTopBar = findViewById(R.id.qmuitop);
        // The text "QMUI" is only temporary and is replaced by the setTitle call below.
        mTopBar.setTitle("QMUI").setTextColor(ContextCompat.getColor(this,R.color.qmui_config_color_black));
        mTopBar.setTitleGravity(Gravity.CENTER);
        // This green is later drawn at alpha 198 out of 255, about 78% opaque.
        mTopBar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_green));
        mTopBar.setTitle("提交信息");
        mTopBar.setSubTitle("提交信息后将为您开通小程序");
        //添加左侧图标
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });




        // The empty listener makes the bar clickable, so taps on it are consumed rather than
        // reaching views beneath.
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //背景透明度
        mTopBar.setBackgroundAlpha(198);
    }
}
