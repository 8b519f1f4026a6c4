/*
 * Robolectric tests of InternetActivity as opened from a web banner: an Ad of type 3 passed to
 * JumpUtil.fromHotBannerJump yields the intent, which fromBanner launches. The tests check that
 * the page's dialectshow JavaScript bridge opens a film's detail page, stops taking client
 * commands once the WebView has gone to another site, and shows a share button only with isshare.
 * They also check that the loaded url carries the user's uid and token when logged in, and again
 * after a refresh on resume. setUp builds the page url from the backend and clears the static
 * WeChat share flag first.
 */
package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.entity.Ad;
import com.obnotor.dialectshow.entity.User;
import com.obnotor.dialectshow.util.JumpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class InternetActivityTest {
    /**
     * Full url of the dialect-week page served by the test backend, set anew before each test.
     */
    private String page;

    @Before
    public void setUp() {
        page = TestSupport.backend().url() + "files/web/dialect_week.html";
        Param.isWXShare = false; // a share test before may leave the WeChat flag set
    }

    /** The page a web banner of that url opens (the home feed passes its activity). */
    private static InternetActivity fromBanner(String url) {
        // Type 3 with a url is the web banner case; the id and uid are only filled in.
        Ad ad = new Ad();
        ad.id = "9001";
        ad.uid = "0";
        ad.type = 3;
        ad.url = url;
        // A bare Activity hosts the jump, as the home feed passes its own.
        JumpUtil.fromHotBannerJump(Robolectric.buildActivity(Activity.class).setup().get(), ad);
        Intent intent = nextStarted();
        assertEquals(InternetActivity.class.getName(), intent.getComponent().getClassName());
        return TestSupport.launch(InternetActivity.class, intent);
    }

    private static WebView web(InternetActivity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    /** What the WebView does once the page it loaded has arrived. */
    private static void pageFinished(InternetActivity activity) {
        WebView web = web(activity);
        // Fires the client's onPageFinished by hand with the url last loaded, since the shadow
        // WebView loads nothing itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageAskingThroughBridgeToOpenFilmOpensItsDetailPage() throws Exception {
        InternetActivity activity = fromBanner(page + "?isshare=1");
        String html;
        // The html is fetched from the url the WebView was given, so the test reads the same page
        // the activity loaded.
        try (InputStream in = new URL(shadowOf(web(activity)).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the JSON of the film link's data-json attribute, from its opening brace up to
        // the closing single quote.
        Matcher film = Pattern.compile("data-json='(\\{\"action\":\"film\"[^']*)'").matcher(html);
        assertTrue(film.find());
        // the page's link calls window.dialectshow.invokeClient(data-json)
        Object bridge = shadowOf(web(activity)).getJavascriptInterface("dialectshow");
        Method invokeClient = bridge.getClass().getMethod("invokeClient", String.class);
        invokeClient.setAccessible(true);
        // Calling the bridge with that JSON must start the film's detail page.
        invokeClient.invoke(bridge, film.group(1));

        Intent detail = nextStarted();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The ids come from the JSON in the page: film 3001 of user 1001.
        assertEquals("3001", detail.getStringExtra("filmId"));
        assertEquals("1001", detail.getStringExtra("filmUserId"));

        // a page of another site, reached from a link, gets no client command through the bridge
        WebView web = web(activity);
        // The client is told of a link to another host; after it, the same bridge call starts
        // nothing.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page.html");
        invokeClient.invoke(bridge, film.group(1));
        assertNull(nextStarted());
    }

    @Test
    public void shareButtonOnlyForPagesWithIsshare() {
        InternetActivity shared = fromBanner(page + "?isshare=1");
        pageFinished(shared);
        assertEquals(View.VISIBLE, shared.findViewById(R.id.share).getVisibility());
        shared.findViewById(R.id.share).performClick();
        // The share button opens a popup rather than a new screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        InternetActivity plain = fromBanner(page);
        pageFinished(plain);
        // Without isshare in the url, the button stays hidden even after the page finishes.
        assertEquals(View.GONE, plain.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void loadedUrlCarriesUidAndTokenWhenLoggedIn() {
        // Logged out, the url carries no token.
        assertFalse(shadowOf(web(fromBanner(page))).getLastLoadedUrl().contains("token="));
        User user = TestSupport.login("13800138000", "abc123");
        String url = shadowOf(web(fromBanner(page))).getLastLoadedUrl();
        // Logged in, uid and token are appended as the first query parameters, followed by a v
        // parameter whose value is not checked.
        assertTrue(url, url.startsWith(page + "?uid=" + user.getUser_id() + "&token=" + user.getToken() + "&v="));

        // a refresh on resume loads the page with them again
        ActivityController<InternetActivity> refreshed = Robolectric.buildActivity(InternetActivity.class,
                new Intent().putExtra("url", page).putExtra("title", "方言周")).setup();
        // The static flag asks the next resume to reload; it is set only after setup, so the first
        // load is the plain one.
        InternetActivity.ifRefresh = true;
        refreshed.pause().resume();
        // The reload loads exactly the url built at the banner jump, with uid, token and v.
        assertEquals(url, shadowOf(web(refreshed.get())).getLastLoadedUrl());
    }
}
