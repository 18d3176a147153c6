/*
 * Launches the app as in normal use, waits for the QR image on imageView2, and prints the title,
 * activity class, tab labels, home URL and QR drawable to standard output. It asserts nothing, so
 * it fails only if the image never shows.
 */
package com.example.xcxyewu;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: the manifest's launcher activity under Robolectric, with the vendor's stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity app = AppRun.launch(new Intent());
        ImageView qr = app.findViewById(R.id.imageView2);
        // waitFor fails the run if the drawable is still null after about 500 looper passes.
        AppRun.waitFor(() -> qr.getDrawable() != null);
        QMUITabSegment tabs = app.findViewById(R.id.tabSegment);
        System.out.println("== " + app.getTitle() + ": " + app.getClass().getSimpleName());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("== tab " + i + ": " + tabs.getTab(i).getText());
        }
        System.out.println("== home page: " + AppRun.loaded(app.findViewById(R.id.wv_webview2)));
        System.out.println("== login QR image: " + qr.getDrawable());
    }
}
