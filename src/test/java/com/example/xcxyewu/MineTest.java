/*
 * Robolectric tests of pager item 3, the account page. Each list item either starts its screen or,
 * for the two QQ items, only shows a toast. The login button's label depends on whether
 * showweburl.txt exists, and logout deletes the three login files after a dialog confirm. Items
 * are found by their text through a depth-first search of the view tree.
 */
package com.example.xcxyewu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Each named file is created empty after launch but before the pager moves to page 3, and the
     * wait for login_buttonp4 ensures that the page's views are built.
     */
    private Activity openMine(String... files) throws Exception {
        Activity app = AppRun.launch(new Intent());
        for (String name : files) {
            new FileOutputStream(new File(app.getFilesDir(), name)).close();
        }
        ((ViewPager) app.findViewById(R.id.contentViewPager)).setCurrentItem(3);
        AppRun.waitFor(() -> app.findViewById(R.id.login_buttonp4) != null);
        return app;
    }

    /** Taps the list item or button that reads text; false when none does. */
    private boolean tap(View view, String text) {
        // A QMUICommonListItemView matches on its getText, and any TextView (including Buttons)
        // matches on its text; && binds tighter than ||, so each instanceof guards its own cast.
        // The first match is clicked and its performClick result is returned.
        if (view instanceof QMUICommonListItemView && text.equals(((QMUICommonListItemView) view).getText())
                || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        // The loop condition also checks for ViewGroup, so a leaf view runs no iterations and
        // falls through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachItemOpensItsScreen() throws Exception {
        Activity app = openMine();
        View list = app.findViewById(R.id.groupListView);
        // Items and screens are paired by index; 开通小程序 and 开通公众号 both lead to activity_addusers.
        String[] items = {"我的专属助理", "小程序商品管理", "开通小程序", "开通公众号", "隐私政策", "服务协议"};
        Class<?>[] screens = {activity_addwechat.class, activity_products.class, activity_addusers.class,
                activity_addusers.class, activity_private.class, activity_server.class};
        for (int i = 0; i < items.length; i++) {
            tap(list, items[i]);
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // start made by its own item.
            assertEquals(items[i], screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // Without the QQ client, these two items only show a toast and start nothing.
        for (String qq : new String[] {"联系我们", "反馈"}) {
            ShadowToast.reset();
            tap(list, qq);
            assertEquals("请安装QQ客户端!", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        assertFalse(tap(list, "退出登录"));
    }

    @Test
    public void loginButtonShowsStateAndMovesToPage1() throws Exception {
        Activity app = openMine();
        Button login = app.findViewById(R.id.login_buttonp4);
        assertEquals("点击登录", login.getText().toString());
        // While logged out, the button moves the pager to page 1.
        login.performClick();
        assertEquals(1, ((ViewPager) app.findViewById(R.id.contentViewPager)).getCurrentItem());

        // An empty showweburl.txt is enough for the logged-in label.
        Activity loggedIn = openMine("showweburl.txt");
        assertEquals("已登录", ((Button) loggedIn.findViewById(R.id.login_buttonp4)).getText().toString());
    }

    @Test
    public void logoutDeletesTheFilesAfterConfirming() throws Exception {
        Activity app = openMine("showweburl.txt", "ticket.txt", "df.txt");
        tap(app.findViewById(R.id.groupListView), "退出登录");
        // The confirm button is found by its text in the latest dialog's window.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出");
        for (String name : new String[] {"showweburl.txt", "ticket.txt", "df.txt"}) {
            assertFalse(name, new File(app.getFilesDir(), name).exists());
        }
        // After logout, the label returns to its logged-out text and a success toast shows.
        assertEquals("点击登录", ((Button) app.findViewById(R.id.login_buttonp4)).getText().toString());
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
    }
}
