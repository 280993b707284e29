/*
 * Robolectric tests that start MainActivity and watch its web view through a ShadowWebView, which
 * records the last URL loaded and the last script evaluated. Setup builds the activity, drains the
 * main looper, then takes the web view from the static MainActivity.static_appView, so each test
 * sees the page the activity just created. The tests check the start page, that only the back key
 * is consumed and becomes a history call in the page on release, and that evaljs reaches that same
 * page.
 */
package app.zenrovex.ayb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String START_PAGE = "file:///android_asset/www/index.html";
    private MainActivity activity;
    private ShadowWebView page;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so the start page load has
        // happened before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        page = shadowOf((WebView) MainActivity.static_appView.getView());
    }

    @Test
    public void launchLoadsTheStartPageFromConfig() {
        assertEquals(START_PAGE, page.getLastLoadedUrl());
    }

    @Test
    public void backKeyGoesBackInThePageOnRelease() {
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Key down alone is consumed but loads nothing, so the start page is still the last URL.
        assertEquals(START_PAGE, page.getLastLoadedUrl());
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:windowHistoryBack();", page.getLastLoadedUrl());

        // Keys other than back are not consumed and leave the page untouched.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("javascript:windowHistoryBack();", page.getLastLoadedUrl());
    }

    @Test
    public void evaljsRunsInTheLivePage() {
        MainActivity.evaljs("windowHistoryBack();");
        // evaljs goes through evaluateJavascript, not loadUrl, so it shows up as evaluated script
        // rather than as a loaded URL.
        assertEquals("windowHistoryBack();", page.getLastEvaluatedJavascript());
    }
}
