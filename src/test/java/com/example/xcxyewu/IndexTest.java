/*
 * Robolectric tests of the main screen, each started from its own launcher intent through AppRun.
 * They cover the four tab labels, the home WebView's first URL, and the tab strip and ViewPager
 * following each other. They also cover double taps that reload tab 0 or 2, the "data" extra
 * choosing the first page, the back-key warning, and a home link that starts activity_webinfo with
 * its detail URL.
 */
package com.example.xcxyewu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

    /**
     * The exact URL the home WebView loads at start; the double-tap test expects it again after a
     * reload.
     */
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

        // Selecting a tab must move the pager, and moving the pager must select the tab; waitFor
        // idles the main looper until each change is seen and fails after about 500 tries.
        tabs.selectTab(2);
        AppRun.waitFor(() -> pager.getCurrentItem() == 2);
        pager.setCurrentItem(3);
        AppRun.waitFor(() -> tabs.getSelectedIndex() == 3);
    }

    @Test
    public void doubleTapOnTab0Or2ReloadsItsPage() throws Exception {
        Activity app = AppRun.launch(new Intent());
        QMUITabSegment tabs = app.findViewById(R.id.tabSegment);
        ViewPager pager = app.findViewById(R.id.contentViewPager);
        // Page 2's WebView exists only once the ViewPager has built that page, hence the wait
        // before findViewById.
        pager.setCurrentItem(2);
        AppRun.waitFor(() -> app.findViewById(R.id.wv_webview3) != null);
        int[] tab = {0, 2};
        int[] page = {R.id.wv_webview2, R.id.wv_webview3};
        String[] url = {HOME, "http://cdn.app-service.example/wechat.php/show/show_case/app/1"};
        for (int i = 0; i < 2; i++) {
            WebView webView = app.findViewById(page[i]);
            // Loading about:blank first makes the later assertion prove that the double tap loaded
            // the page again.
            webView.loadUrl("about:blank");
            // Child 0 of the tab segment holds the tab views in order, so getChildAt(tab[i]) is
            // that tab's view.
            View tabView = ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab[i]);
            long t = SystemClock.uptimeMillis();
            // Two down/up pairs 100 ms apart, each held for 50 ms, make the double tap; the times
            // are based on uptimeMillis to match the clock that events use.
            for (long at : new long[] {t, t + 100}) {
                tabView.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5, 5, 0));
                tabView.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            }
            assertEquals(url[i], AppRun.loaded(webView));
        }
    }

    @Test
    public void dataTwoOpensOnPage1AndFirstBackOnlyWarns() throws Exception {
        // A "data" extra of "2" makes the pager open on item 1 instead of 0.
        Activity app = AppRun.launch(new Intent().putExtra("data", "2"));
        assertEquals(1, ((ViewPager) app.findViewById(R.id.contentViewPager)).getCurrentItem());
        // never a second press: it exits the JVM
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A single back press only shows this toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeLinkOpensTheArticle() throws Exception {
        Activity app = AppRun.launch(new Intent());
        AppRun.follow(app.findViewById(R.id.wv_webview2), "js://newact?id=7");
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(activity_webinfo.class.getName(), article.getComponent().getClassName());
        Activity webinfo = AppRun.start(activity_webinfo.class, article);
        assertEquals("https://cdn.shop-service.example/wechat.php/show/detail/id/7/app/1",
                AppRun.loaded(webinfo.findViewById(R.id.webview_webinfo)));
    }
}
