/*
 * Tests of the share popup on the film detail screen: a WeChat Moments share, a Moments share
 * whose report cannot reach the server, a Sina share that must bind first, and copying the link.
 * The detail, open, popup and text helpers come from VideoDetailActivityTest. shares reads
 * share_count from the backend's film detail, so the server's count can be checked against the
 * shown one. A WeChat share finishes when the test launches WXEntryActivity with the intent the
 * app started.
 */
package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.launch;
import static com.obnotor.dialectshow.TestSupport.nextStarted;
import static com.obnotor.dialectshow.TestSupport.waitFor;
import static com.obnotor.dialectshow.ui.VideoDetailActivityTest.detail;
import static com.obnotor.dialectshow.ui.VideoDetailActivityTest.open;
import static com.obnotor.dialectshow.ui.VideoDetailActivityTest.popup;
import static com.obnotor.dialectshow.ui.VideoDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.obnotor.dialectshow.sns.Share;
import com.obnotor.dialectshow.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SharePopWindowTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private static int shares(String filmId) {
        // optInt gives 0 when share_count is absent, so a missing field reads as no shares.
        return detail(filmId).optJSONObject("data").optInt("share_count");
    }

    @Test
    public void momentsShareRaisesTheShareCountByOne() {
        // Registering leaves the new user logged in; the share then counts for that user.
        TestSupport.register("13900000701", "abc123");
        // The server count is read before sharing, so the check does not depend on earlier tests'
        // shares.
        int before = shares("3004");
        VideoDetailActivity a = open("3004", "1001");
        a.findViewById(R.id.shareCount).performClick();
        popup(R.id.friendcircle).performClick();
        // A one-element array lets the lambda below store the intent, since a lambda can only
        // capture effectively final locals.
        Intent[] wechat = new Intent[1];
        // The WeChat intent may be started after a background step, so nextStarted is polled until
        // it returns one.
        waitFor(() -> (wechat[0] = nextStarted()) != null);
        assertEquals(WXEntryActivity.class.getName(), wechat[0].getComponent().getClassName());
        launch(WXEntryActivity.class, wechat[0]);
        // The shown count changes only once WXEntryActivity has handled the answer and the report
        // has gone through.
        waitFor(() -> text(a, R.id.shareCount).equals(String.valueOf(before + 1)));
        assertEquals(before + 1, shares("3004"));
    }

    @Test
    public void momentsShareWhoseReportCannotBeSentLeavesTheCount() throws Exception {
        TestSupport.register("13900000702", "abc123");
        VideoDetailActivity a = open("3004", "1001");
        String count = text(a, R.id.shareCount);
        a.findViewById(R.id.shareCount).performClick();
        popup(R.id.friendcircle).performClick();
        Intent[] wechat = new Intent[1];
        waitFor(() -> (wechat[0] = nextStarted()) != null);
        int port;
        // Binding port 0 gets a free port, and closing the socket right away leaves nothing
        // listening there, so requests to it fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("dialectshow.server", "http://127.0.0.1:" + port + "/"); // the network is gone
        try {
            launch(WXEntryActivity.class, wechat[0]);
            // There is no event that marks the failed report, so the test waits a fixed two
            // seconds for it to run its course.
            long until = System.currentTimeMillis() + 2000;
            waitFor(() -> System.currentTimeMillis() > until);
        } finally {
            // In finally, so the real server address comes back even if the launch throws and
            // later tests are not left offline.
            TestSupport.backend();
        }
        // A report that never reached the server must not change the shown count.
        assertEquals(count, text(a, R.id.shareCount));
    }

    @Test
    public void sinaShareWhenNotBoundBindsFirstThenEachShareCounts() {
        TestSupport.register("13900000702", "abc123");
        Share share = Share.getInstance(RuntimeEnvironment.getApplication(),
                (DialectShowApplication) RuntimeEnvironment.getApplication());
        // The new user starts with Sina unbound, so the first share has to bind.
        assertFalse(share.isSnsBind("sina"));
        int before = shares("3005");
        VideoDetailActivity a = open("3005", "1002");
        // Two rounds: the first binds and shares, the second shares while already bound. Each must
        // add one.
        for (int n = 1; n <= 2; n++) {
            a.findViewById(R.id.shareCount).performClick();
            popup(R.id.sina).performClick();
            // The share box shows only after binding, so both conditions are awaited together.
            waitFor(() -> share.isSnsBind("sina") && popup(R.id.share_content) != null);
            TextView box = (TextView) popup(R.id.share_content);
            assertTrue(box.getText().toString().contains("开国大典·京片子"));
            // the box shows the cover first, before the user has typed
            waitFor(() -> popup(R.id.film_img).getBackground() instanceof BitmapDrawable);
            popup(R.id.confirmshare).performClick();
            // Copied into a final local for the lambdas; with before = 4, the rounds expect 5 and
            // then 6.
            int count = before + n;
            waitFor(() -> shares("3005") == count);
            waitFor(() -> text(a, R.id.shareCount).equals(String.valueOf(count)));
        }
    }

    @Test
    public void copyLinkPutsTheFilmsLinkOnTheClipboard() {
        // Copying the link works for a logged-out visitor.
        DialectShowApplication.user = null;
        // The expected link is the share_url the server gives for the film.
        String link = detail("3002").optJSONObject("data").optString("share_url");
        VideoDetailActivity a = open("3002", "1002");
        a.findViewById(R.id.shareCount).performClick();
        popup(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
