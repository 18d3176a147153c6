package com.example.xcxyewu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import vendor.VendorServer;

/** Starts the app as a user does, with the vendor's stand-in up, and waits for its threads. */
class AppRun {

    /** The manifest's launcher activity, started from the launcher intent with the given extras. */
    static Activity launch(Intent extras) throws Exception {
        // This runs first so the proxy properties are set before the app makes any request; later
        // calls return at once.
        VendorServer.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtras(extras);
        // The activity class comes from the manifest's launcher entry, so these tests follow
        // whatever activity it names.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) throws Exception {
        VendorServer.start();
        // setup() drives the activity through create, start and resume; idle() then runs what
        // those steps posted to the main looper.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** Runs the main looper until done holds, as the app's threads hand their results to it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 tries 20 ms apart gives the app's threads about 10 seconds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Runs the main looper for a second, for threads whose answer shows nothing. */
    static void settle() throws InterruptedException {
        // 50 rounds of 20 ms, about one second, with no condition to end early.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A user follows the link in the page: the WebView hands it to its WebViewClient. */
    static boolean follow(WebView webView, String link) {
        // This throws if the app set no WebViewClient; true means the client handled the link
        // itself.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
    }

    static String loaded(WebView webView) {
        // This is the last URL passed to loadUrl, not proof that a page rendered.
        return shadowOf(webView).getLastLoadedUrl();
    }
}
