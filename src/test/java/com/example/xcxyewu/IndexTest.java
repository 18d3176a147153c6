package com.example.xcxyewu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {

    private static final String HOME = "http://cdn.app-service.example/wechat.php/show/article_list/app/1";

    @Test
    public void opensOnFourTabsWithTheHomePage() throws Exception {
        Activity app = AppRun.launch(new Intent());
        QMUITabSegment tabs = app.findViewById(R.id.tabSegment);
        ViewPager pager = app.findViewById(R.id.contentViewPager);
        assertEquals(4, tabs.getTabCount());
        String[] labels = {"首页", "小程序", "案例", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], tabs.getTab(i).getText().toString());
        }
        assertEquals(HOME, AppRun.loaded(app.findViewById(R.id.wv_webview2)));

        tabs.selectTab(2);
        AppRun.waitFor(() -> pager.getCurrentItem() == 2);
        pager.setCurrentItem(3);
        AppRun.waitFor(() -> tabs.getSelectedIndex() == 3);
    }
}
