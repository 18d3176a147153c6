/*
 * Hosts the main screen: a bottom tab bar and a ViewPager of four fragments kept in step with each
 * other. onCreate builds the tabs and initView builds the pager. Listeners in both directions map
 * tab index to page position one to one, so tab order must match the fragment list order.
 * Double-tapping the first or third tab reloads that page's web content through changpage, and an
 * intent extra can open the app on the second page. The back key needs two presses within two
 * seconds to end the process.
 */
package com.example.xcxyewu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class index extends AppCompatActivity {


    /**
     * Assigned only in initView; the tab listener and the start-page check depend on initView
     * having run.
     */
    private ViewPager vp_viewpager;
    private ArrayList<Fragment> arrayList;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    String defaulurl;
    String defaulurl_page3;
    /**
     * Default start value; only "2" changes the starting page.
     */
    String sData = "1";
    private fragment_page1 page1;
    private fragment_page2 page2;
    private fragment_page3 page3;
    private fragment_page4 page4;
    String tiemsnow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);



        // Formats the current time as 14 digits, year through second, into tiemsnow.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
        tiemsnow = sdf.format(new Date());

        // Only a non-null extra replaces the default, so launching without it keeps "1".
        if(getIntent().getStringExtra("data")!=null)
        {
            sData=getIntent().getStringExtra("data");
        }

        // Built before initView, which hands these to page2 and page3; a double tap reloads the
        // same addresses.
        defaulurl = "http://cdn.app-service.example/wechat.php/show/article_list/app/"+1;
        defaulurl_page3 = "http://cdn.app-service.example/wechat.php/show/show_case/app/"+1;

        QMUITabSegment mTabSegment = findViewById(R.id.tabSegment);


        //设置默认颜色
        int normalColor = QMUIResHelper.getAttrColor(this, R.attr.qmui_config_color_black);
        //设置下划线：在底部，宽度自适应
        mTabSegment.setIndicator(new QMUITabIndicator(QMUIDisplayHelper.dp2px(this, 2), false, true));
        //设置默认字体颜色、字体大小
        QMUITabBuilder builder = mTabSegment.tabBuilder().setColor(normalColor, ContextCompat.getColor(this, R.color.color_green)).setTextSize(30, 30).setDynamicChangeIconColor(false);

        QMUITab tab_APP = builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.littleapp)).setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.littleapp_s)).setText(getString(R.string.dao_1)).build(this);
        QMUITab tab_Home = builder.setNormalDrawable(
                ContextCompat.getDrawable(this, R.mipmap.index)).setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.index_s)).setText(

                getString(R.string.dao_2)).build(this);
        QMUITab tab_Showcase = builder.setNormalDrawable(
                ContextCompat.getDrawable(this, R.mipmap.showcase)).setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.showcase_s)).setText(

                getString(R.string.dao_3)).build(this);
        QMUITab tab_Mine = builder.setNormalDrawable(
                ContextCompat.getDrawable(this, R.mipmap.mine)).setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.mine_s)).setText(

                getString(R.string.dao_4)).build(this);


        // Tabs are added Home, APP, Showcase, Mine, whatever the build order; this index order is
        // what the listeners map onto pager positions.
        mTabSegment.addTab(tab_Home);
        mTabSegment.addTab(tab_APP);


        mTabSegment.addTab(tab_Showcase);
        mTabSegment.addTab(tab_Mine);


        // This runs before the listener is registered and before initView, so it does not reach
        // vp_viewpager, which is still null here.
        mTabSegment.selectTab(0);

        mTabSegment.notifyDataChanged();
        mTabSegment.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                mTabSegment.clearSignCountView(index); // 可根据需要自行添加渐现动画
                // Tab index equals pager position; indices outside 0 to 3 are ignored.
                switch (index) {
                    case 0:
                        vp_viewpager.setCurrentItem(0);
                        break;
                    case 1:
                        vp_viewpager.setCurrentItem(1);
                        break;
                    case 2:
                        vp_viewpager.setCurrentItem(2);
                        break;
                    case 3:
                        vp_viewpager.setCurrentItem(3);
                        break;
                }
            }

            @Override
            public void onTabUnselected(int index) {
            }

            @Override
            public void onTabReselected(int index) {
                mTabSegment.clearSignCountView(index); // 可根据需要自行添加渐现动画
            }

            @Override
            public void onDoubleTap(int index) {
                System.out.println("reflush");

                // Tab 0 reloads defaulurl into changpage page 1 (wv_webview2), and tab 2 reloads
                // defaulurl_page3 into page 2 (wv_webview3). Double taps on tabs 1 and 3 do
                // nothing.
                switch (index)
                {
                    case 0:
                        System.out.println("reflush0");
                        changpage(defaulurl,1);
                        break;
                    case 1:
                        break;
                    case 2:
                        changpage(defaulurl_page3,2);
                        break;
                    case 3:
                        break;
                }
            }
        });

        //调用方法
        initView();
        System.out.println("request  welcome :"+sData);
        // Must follow initView, since vp_viewpager is assigned there; the pager listener then
        // selects tab 1 to match.
        if(sData.equals("2"))
        {
            vp_viewpager.setCurrentItem(1);
        }
    }

    /**
     * Looks the web view up by id across the whole activity, which finds views inside the pager's
     * fragments once their views are in the hierarchy. Page 0 and any unknown page use
     * wv_webview1, page 1 uses wv_webview2 and page 2 uses wv_webview3, then url is loaded into
     * it.
     */
    public void changpage(String url, int page)
    {
        WebView mWebView;
        switch (page)
        {
            case 0:
                mWebView=findViewById(R.id.wv_webview1);
                break;
            case 1:
                mWebView=findViewById(R.id.wv_webview2);
                break;
            case 2:
                mWebView=findViewById(R.id.wv_webview3);
                break;
            default:
                mWebView=findViewById(R.id.wv_webview1);
        }
        mWebView.loadUrl(url);
    }
    private boolean isUseFullScreenMode() {
        return false;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // A fresh lookup of the same tab bar; the page listener below uses this reference.
        QMUITabSegment mTabSegment = findViewById(R.id.tabSegment);
        //获得每个页面
        arrayList = new ArrayList<>();
        page1 = new fragment_page1();
        page2 = new fragment_page2();
        // URLs are set on the fragment fields before the fragments are handed to the adapter.
        page2.url=defaulurl;

        page3 = new fragment_page3();
        page3.url=defaulurl_page3;

        page4 = new fragment_page4();

        // Pager order is page2, page1, page3, page4. So position 0, the Home tab, shows page2 with
        // defaulurl, and position 1 shows page1, which fragment_page4's login button targets.
        arrayList.add(page2);
        arrayList.add(page1);
        arrayList.add(page3);
        arrayList.add(page4);
        vp_viewpager = findViewById(R.id.contentViewPager);

        vp_viewpager.setAdapter(new MyViewPager(getSupportFragmentManager(), arrayList));
        vp_viewpager.setCurrentItem(0);

        // Keeps the tab bar in step when the user swipes; setCurrentItem calls from the tab
        // listener also pass through here.
        vp_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position)
                {
                    case 0:
                        mTabSegment.selectTab(0);
                        break;
                    case 1:
                        mTabSegment.selectTab(1);
                        break;
                    case 2:
                        mTabSegment.selectTab(2);
                        break;
                    case 3:
                        mTabSegment.selectTab(3);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //退出部分
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a first press gives a gap over 2000 ms because mExitTime starts at 0, so it
        // toasts and records the time. A second press 1500 ms later exits, while one 2500 ms later
        // toasts again and restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 与上次点击返回键时刻作差
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                // 大于2000ms则认为是误操作，使用Toast进行提示
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                // 并记录下本次点击“返回键”的时刻，以便下次进行判断
                mExitTime = System.currentTimeMillis();
            } else {
                // 小于2000ms则认为是用户确实希望退出程序-调用System.exit()方法进行退出

                System.exit(0);
            }
            // Returning true consumes the back press, so the default finish does not run.
            return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
