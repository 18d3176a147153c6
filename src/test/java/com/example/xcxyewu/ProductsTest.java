/*
 * Robolectric tests of activity_products. An account name typed in products_edit, sent by the
 * button or the IME send action, loads that shop's goods into a ListView, each row with an icon.
 * Tapping a row saves the goods' QR image to the public Pictures folder. An unknown or empty
 * account gets a refusal toast, even after a known account has loaded.
 */
package com.example.xcxyewu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    private static final String WRONG_ACCOUNT = "用户账号有误，请咨询客服人员核对信息";

    @Test
    public void shopAccountListsGoodsAndTapSavesItsQrCode() throws Exception {
        activity_products products = AppRun.start(activity_products.class, new Intent());
        ((EditText) products.findViewById(R.id.products_edit)).setText("teashop");
        products.findViewById(R.id.button_pdload).performClick();
        ListView list = products.findViewById(R.id.lv_text_view);
        AppRun.waitFor(() -> list.getAdapter() != null);
        // Three rows are expected for teashop; row 1 is checked by title and id.
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row, whose icon arrives later, hence the
        // wait.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("明前龙井 250g", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals("id102", ((TextView) row.findViewById(R.id.item_id)).getText().toString());
        ImageView icon = row.findViewById(R.id.item_icon);
        AppRun.waitFor(() -> icon.getDrawable() != null);

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        list.performItemClick(row, 1, 1);
        // File.list() gives null while the folder does not exist, so that case is checked before
        // the length.
        AppRun.waitFor(() -> pictures.list() != null && pictures.list().length == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("二维码已保存到" + pictures.getPath()));

        // a tap whose QR code can't be had saves no other one in its place
        ((EditText) products.findViewById(R.id.products_edit)).setText("nobody");
        ShadowToast.reset();
        // Loading nobody fails with a toast; the old row at position 0 is then tapped, and after
        // settling the folder still holds only the first image.
        products.findViewById(R.id.button_pdload).performClick();
        AppRun.waitFor(() -> ShadowToast.shownToastCount() > 0);
        list.performItemClick(row, 0, 0);
        AppRun.settle();
        assertEquals(1, pictures.list().length);
    }

    @Test
    public void unknownOrEmptyAccountIsRefusedAfterAKnownOne() throws Exception {
        activity_products products = AppRun.start(activity_products.class, new Intent());
        EditText edit = products.findViewById(R.id.products_edit);
        edit.setText("teashop");
        // IME_ACTION_SEND on the edit box starts the same load as the button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppRun.waitFor(() -> ((ListView) products.findViewById(R.id.lv_text_view)).getAdapter() != null);
        // The empty string is refused just like an unknown name.
        for (String account : new String[] {"nobody", ""}) {
            edit.setText(account);
            ShadowToast.reset();
            edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
            AppRun.waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(WRONG_ACCOUNT, ShadowToast.getTextOfLatestToast());
        }
    }
}
