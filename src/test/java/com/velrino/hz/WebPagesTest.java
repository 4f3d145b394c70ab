/*
 * Checks PayMethodActivity as a WebView host: it picks its title from the "url" extra, loads that
 * URL, and closes on back but not on other keys. It also checks its "HZ" JavaScript bridge, which
 * answers getBalanceInfo only while a page on the bind address is showing. The answer comes by
 * loading a javascript:cb('…') URL on the main thread, holding the same data array the backend's
 * balanceInfo returns.
 */
package com.velrino.hz;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hz.velrino.PayMethodActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static com.velrino.hz.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web pages of PayMethodActivity, and the settlement page's HZ bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private static final String SITE = "http://m.merchant-site.example/";
    private static final String BIND = "https://m.merchant-site.example/merchant/bind";

    private static PayMethodActivity open(String url) {
        return start(PayMethodActivity.class, new Intent(app(), PayMethodActivity.class).putExtra("url", url));
    }

    private static String title(PayMethodActivity page) {
        return ((TextView) page.findViewById(R.id.tv_paymethod_title)).getText().toString();
    }

    @Test
    public void theAgreementAndTheAboutPageOpenWithTheirTitles() {
        // Pairs of the path under SITE and the title that path must give.
        String[][] pages = {{"pact", "商户协议"}, {"about", "关于防被宰"}};
        for (String[] p : pages) {
            PayMethodActivity page = open(SITE + p[0]);
            assertEquals(p[1], title(page));
            assertEquals(SITE + p[0], shadowOf((WebView) page.findViewById(R.id.web_pay)).getLastLoadedUrl());
            // a volume key leaves the page open; back, with no page to go back to, closes it
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(page.isFinishing());
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(page.isFinishing());
        }
    }

    /** Calls the bridge's invoke as the WebView does for a page: on its own thread, only if marked for pages. */
    private static void invoke(final Object bridge, String pageUrl, WebView web) throws Exception {
        // Reports a page start first, so the activity knows which page is current before the
        // bridge is called.
        shadowOf(web).getWebViewClient().onPageStarted(web, pageUrl, null);
        final Method m = bridge.getClass().getMethod("invoke", String.class);
        // WebView exposes only methods marked @JavascriptInterface to pages, so an unmarked invoke
        // would be unreachable from JavaScript.
        assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
        m.setAccessible(true);
        final Exception[] failed = new Exception[1];
        // WebView calls bridge methods on its own thread, not the main one. Running and joining a
        // separate thread here reproduces that, and any exception is rethrown to the test.
        Thread js = new Thread(() -> {
            try {
                m.invoke(bridge, "{\"method\":\"getBalanceInfo\",\"params\":{},\"callback\":\"cb\"}");
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        js.start();
        js.join();
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    @Test
    public void theSettlementPageAnswersItsOwnPagesBalanceInfoThroughTheCallback() throws Exception {
        // The bridge's balance request needs a stored session token.
        loggedIn(OPEN_TOKEN, 1, 30);
        PayMethodActivity page = open(BIND);
        assertEquals("结算方式", title(page));
        final WebView web = (WebView) page.findViewById(R.id.web_pay);
        final ShadowWebView shadow = shadowOf(web);
        waitUntil(() -> BIND.equals(shadow.getLastLoadedUrl()));
        Object bridge = shadow.getJavascriptInterface("HZ");

        // A page from another host with the same path gets no answer: after 200 ms the last load
        // is still BIND.
        invoke(bridge, "http://evil.example/merchant/bind", web);
        settle(200);
        assertEquals(BIND, shadow.getLastLoadedUrl());

        // The same path with a query string is accepted. The callback load is posted to the main
        // looper, so it only shows up after idling.
        invoke(bridge, BIND + "?step=2", web);
        assertEquals(BIND, shadow.getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        String js = shadow.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:cb('") && js.endsWith("')"));
        JSONObject body = new JSONObject();
        body.put("token", OPEN_TOKEN);
        // The text between "javascript:cb('" and the closing "')" must parse as the same data
        // array that the backend returns to a direct call.
        assertEquals(call("/api/merchant/balanceInfo", body).getJSONArray("data"),
                JSON.parseArray(js.substring("javascript:cb('".length(), js.length() - 2)));
    }
}
