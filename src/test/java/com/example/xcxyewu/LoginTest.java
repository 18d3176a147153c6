/*
 * Robolectric tests of the login page (pager item 1) against VendorServer. On opening, the app
 * shows the official account's QR image, writes the ticket to ticket.txt and creates df.txt. A
 * check then either loads the scanned account's mini-program URL and saves it in showweburl.txt,
 * or starts activity_addusers when nobody has scanned. The second test also shows that a check
 * made with the network cut starts nothing.
 */
package com.example.xcxyewu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Tab 1 is open; returns it once the official account's QR image shows. */
    private Activity openTab1() throws Exception {
        // A "data" extra of "2" opens the pager on page 1.
        Intent page1 = new Intent().putExtra("data", "2");
        Activity app = AppRun.launch(page1);
        ImageView qr = app.findViewById(R.id.imageView2);
        // The wait lasts until the ImageView holds a BitmapDrawable with a non-null bitmap, not
        // merely any drawable.
        AppRun.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap() != null);
        return app;
    }

    private String read(Activity app, String name) throws Exception {
        // Reads a file in the app's files directory as UTF-8 text; it throws if the file is
        // missing.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), "UTF-8");
    }

    @Test
    public void scannedTicketWithMiniProgramLogsIn() throws Exception {
        Activity app = openTab1();
        // VendorServer draws every QR image 240 by 240, so this width shows that the image came
        // from it.
        assertEquals(240, ((BitmapDrawable) ((ImageView) app.findViewById(R.id.imageView2)).getDrawable()).getBitmap().getWidth());
        String ticket = read(app, "ticket.txt");
        assertTrue(new File(app.getFilesDir(), "df.txt").exists());
        // Records teashop as the scanner of this ticket, so status checks for the ticket answer
        // from teashop's account.
        VendorServer.scan(ticket, "teashop");

        // loadingshow shows the floatloding overlay and floathidden hides it again, checked before
        // the real status check.
        app.findViewById(R.id.loadingshow).performClick();
        assertEquals(View.VISIBLE, app.findViewById(R.id.floatloding).getVisibility());
        app.findViewById(R.id.floathidden).performClick();
        assertEquals(View.GONE, app.findViewById(R.id.floatloding).getVisibility());
        app.findViewById(R.id.checkfile).performClick();
        String mini = "http://cdn.appvendor.example/wechat.php/show/mini/app/teashop";
        // checkfile starts the status check; the WebView gets the mini URL only after the answer
        // comes back, hence the wait.
        AppRun.waitFor(() -> mini.equals(AppRun.loaded(app.findViewById(R.id.wv_webview1))));
        assertEquals(mini, read(app, "showweburl.txt"));
        // After a successful check, both the top float and the loading overlay are gone.
        assertEquals(View.GONE, app.findViewById(R.id.floattop).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.floatloding).getVisibility());
        // the mini program's page links to the info screen
        AppRun.follow(app.findViewById(R.id.wv_webview1), "js://openregedit");
        assertEquals(activity_addusers.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Following openregedit starts activity_addusers but leaves wv_webview1 on the mini page.
        assertEquals(mini, AppRun.loaded(app.findViewById(R.id.wv_webview1)));

        // the next start opens on that page
        Activity again = AppRun.launch(new Intent().putExtra("data", "2"));
        // showweburl.txt from the first run is still there, and the new launch loads its URL at
        // once.
        assertEquals(mini, AppRun.loaded(again.findViewById(R.id.wv_webview1)));
    }

    @Test
    public void unscannedTicketAsksForInfo() throws Exception {
        Activity app = openTab1();
        // No scan is recorded for this ticket, so the check answers code 0 and the app starts
        // activity_addusers.
        app.findViewById(R.id.checkfile).performClick();
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(activity_addusers.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // wv_webview1 stays on the index page and nothing is saved to showweburl.txt.
        assertEquals("http://cdn.appvendor.example/wechat.php/show/index", AppRun.loaded(app.findViewById(R.id.wv_webview1)));
        assertFalse(new File(app.getFilesDir(), "showweburl.txt").exists());

        // with the network down a check shows nothing, neither a crash nor the last answer
        int port;
        // Binding port 0 and then closing the socket gives a port with nothing listening, so
        // proxied requests are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // The old proxy ports are saved and restored in finally, because VendorServer.start sets
        // them only once per JVM and later tests need them.
        String http = System.getProperty("http.proxyPort");
        String https = System.getProperty("https.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyPort", String.valueOf(port));
        try {
            app.findViewById(R.id.checkfile).performClick();
            // settle idles the looper for about a second, since a failed request leaves nothing
            // visible to wait for.
            AppRun.settle();
        } finally {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
        // The first check's activity_addusers intent was already taken off the queue above, so
        // null here means the failed check started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
