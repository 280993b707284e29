package com.zenlenix.erp5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;

import app.zenrovex.ayb.MainActivity;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import wechat.WeChatApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZenlenixWXshsareTest {
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // WeChat must be installed before any share, or the SDK's check for a signed WeChat
        // package fails and nothing is sent.
        WeChatApp.install(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Activity share(Intent intent) {
        return Robolectric.buildActivity(ZenlenixWXshsare.class, intent).setup().get();
    }

    private static Activity share(String query) {
        return share(new Intent(Intent.ACTION_VIEW, Uri.parse("zenlenixwxshare://share?" + query)));
    }

    @Test
    public void linkInThePageSharesText() {
        WebView webView = (WebView) MainActivity.static_appView.getView();
        String link = "zenlenixwxshare://share?method=text&to=other&text=" + Uri.encode("你好 & hi");
        // The page's WebViewClient claims the share link instead of loading it and starts an
        // activity for it; resolving that intent shows that it targets ZenlenixWXshsare.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ZenlenixWXshsare.class.getName(), main.getPackageManager().resolveActivity(opened, 0).activityInfo.name);

        // The share activity runs with the very intent the page started.
        assertTrue(share(opened).isFinishing());
        Intent sent = WeChatApp.received();
        assertEquals("你好 & hi", sent.getStringExtra("_wxtextobject_text"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // Without a to parameter the share goes to the timeline scene instead of the chat scene.
        share("method=text&text=hi");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WeChatApp.received().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void webpageIsSharedWithItsThumbnailFittedTo320() throws Exception {
        // External storage has to be mounted for small.png to be written there and found again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File small = new File(Environment.getExternalStorageDirectory(), "small.png");
        try (FileOutputStream out = new FileOutputStream(small)) {
            out.write(png(40, 30));
        }
        byte[] wide = png(640, 320);
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wide.png", exchange -> {
            exchange.sendResponseHeaders(200, wide.length);
            exchange.getResponseBody().write(wide);
            exchange.close();
        });
        server.start();
        try {
            // The 640x320 image is scaled until its longer side is 320, keeping the 2:1 ratio,
            // which gives 320x160.
            assertEquals("320x160", thumbnail(sharePage("&thumb=" + Uri.encode("http://127.0.0.1:" + server.getAddress().getPort() + "/wide.png"))));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop(0);
        }
        String tall = "data:image/png;base64," + Base64.encodeToString(png(200, 400), Base64.NO_WRAP);
        // Tall images fit the same way: 200x400 becomes 160x320.
        assertEquals("160x320", thumbnail(sharePage("&thumb=" + Uri.encode(tall))));
        assertEquals("40x30", thumbnail(sharePage("&thumb=" + Uri.encode("external:///small.png"))));
        assertEquals("40x30", thumbnail(sharePage("&thumb=" + Uri.encode(small.getAbsolutePath()))));
        // A path that is not an image and a file that does not exist give no thumbnail, but the
        // page is still shared.
        assertNull(thumbnail(sharePage("&thumb=www/index.html")));
        assertNull(thumbnail(sharePage("&thumb=/no/such.png")));
        // Without a thumb no thumbnail is sent, and to=other still selects the chat scene.
        Intent toChat = sharePage("&to=other");
        assertNull(thumbnail(toChat));
        assertEquals(SendMessageToWX.Req.WXSceneSession, toChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void missingOrUnknownMethodSendsNothing() {
        // An intent with no data, one with no method and one with an unknown method all finish the
        // activity without sending anything.
        assertTrue(share(new Intent(Intent.ACTION_VIEW)).isFinishing());
        assertTrue(share("text=hi").isFinishing());
        assertTrue(share("method=image&text=hi").isFinishing());
        assertNull(WeChatApp.received());
    }

    /**
     * Shares a fixed page with title T and description D plus the extra query, checks that the
     * activity finished and the page fields arrived, and returns the sent intent for the thumbnail
     * checks.
     */
    private static Intent sharePage(String extra) {
        assertTrue(share("method=webpage&webpageUrl=" + Uri.encode("https://example.com/a?b=1") + "&title=T&description=D" + extra).isFinishing());
        Intent sent = WeChatApp.received();
        assertEquals("https://example.com/a?b=1", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("T", sent.getStringExtra("_wxobject_title"));
        assertEquals("D", sent.getStringExtra("_wxobject_description"));
        return sent;
    }

    /**
     * Gives the thumbnail's decoded size as WIDTHxHEIGHT, or null when no thumbnail bytes were
     * sent.
     */
    private static String thumbnail(Intent sent) {
        byte[] thumb = sent.getByteArrayExtra("_wxobject_thumbdata");
        if (thumb == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /**
     * Encodes a blank ARGB bitmap of the given size as PNG bytes.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
