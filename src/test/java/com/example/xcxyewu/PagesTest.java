package com.example.xcxyewu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private static final String NO_WECHAT = "需要跳转到微信小程序，请安装微信客户端后尝试!";

    /** openregedit: without regapp_id it asks for info; with one it needs WeChat. */
    private void checkOpenregedit(Activity host, WebView page) {
        // The WebView client takes a bare openregedit link (returning true) and starts
        // activity_addusers.
        assertTrue(AppRun.follow(page, "js://openregedit"));
        assertEquals(activity_addusers.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // With regapp_id the link targets a mini program instead; with WeChat absent, it shows
        // NO_WECHAT and starts nothing.
        String link = "js://openregedit?regapp_id=gh_0123456789ab&regapp_url=pages/index/index";
        AppRun.follow(page, link);
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        // Installing com.tencent.mm makes the installed check pass, so the same link now shows no
        // toast.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // The reset makes the count below cover only the third follow.
        ShadowToast.reset();
        AppRun.follow(page, link);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void articleLinksOpenMiniProgramOrInfo() throws Exception {
        // activity_webinfo reads its article id from the fragment_page2.KEY extra.
        Activity webinfo = AppRun.start(activity_webinfo.class, new Intent().putExtra(fragment_page2.KEY, "7"));
        checkOpenregedit(webinfo, webinfo.findViewById(R.id.webview_webinfo));
    }

    @Test
    public void showcaseLoadsAndItsLinksOpenMiniProgramOrInfo() throws Exception {
        Activity app = AppRun.launch(new Intent());
        ((ViewPager) app.findViewById(R.id.contentViewPager)).setCurrentItem(2);
        // Page 2's WebView exists only after the pager has built that page.
        AppRun.waitFor(() -> app.findViewById(R.id.wv_webview3) != null);
        WebView showcase = app.findViewById(R.id.wv_webview3);
        assertEquals("http://cdn.app-service.example/wechat.php/show/show_case/app/1", AppRun.loaded(showcase));
        // The client also takes openwechat links and returns true for them.
        assertTrue(AppRun.follow(showcase, "js://openwechat?app_id=gh_0123456789ab&app_url=pages/index/index"));
        checkOpenregedit(app, showcase);
    }

    @Test
    public void agreementAndPrivacyLoadTheirPagesAndGoBack() throws Exception {
        Class<?>[] pages = {activity_server.class, activity_private.class};
        // Pages, URLs and titles are paired by index.
        String[] urls = {"https://cdn.shop-service.example/server.html", "https://cdn.shop-service.example/private.html"};
        String[] titles = {"服务协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            Activity page = AppRun.start(pages[i].asSubclass(Activity.class), new Intent());
            WebView webView = page.findViewById(R.id.wv_server);
            assertEquals(urls[i], AppRun.loaded(webView));
            assertEquals(titles[i], ((QMUITopBarLayout) page.findViewById(R.id.qmuitop)).getTopBar().getTitle().toString());
            // links open in place
            AppRun.follow(webView, "https://cdn.shop-service.example/more.html");
            assertEquals("https://cdn.shop-service.example/more.html", AppRun.loaded(webView));
            // Clicking the view found under the id R.layout.activity_contact finishes the screen.
            page.findViewById(R.layout.activity_contact).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void submitInfoShowsItsTitleAndGoesBack() throws Exception {
        Activity page = AppRun.start(activity_addusers.class, new Intent());
        QMUITopBarLayout topBar = page.findViewById(R.id.qmuitop);
        assertEquals("提交信息", topBar.getTopBar().getTitle().toString());
        assertEquals("提交信息后将为您开通小程序", topBar.getSubTitleView().getText().toString());
        // The top bar's left back button finishes the screen.
        page.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void assistantShowsItsQrCode() throws Exception {
        Activity page = AppRun.start(activity_addwechat.class, new Intent());
        ImageView qr = page.findViewById(R.id.addwechat_qrcode);
        // The QR image arrives through a background request; 240 is the width at which
        // VendorServer draws it.
        AppRun.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(240, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
    }
}
