/*
 * Robolectric tests of LocationActivity, where the home region is picked from popup lists and
 * saved. On a first start, StartActivity routes to it, and the picked province, area and local
 * code go to the app's shared preferences before MainActivity opens. A logged-in user's region is
 * posted to the backend and shown again on the next opening. The region list is read from a file
 * under FileUtils.LOCATION when regionList writes one; downloads then wait in a paused executor
 * until runAll. One test serves a broken download from a local socket, and others check a located
 * province missing from the list and finishing with no province.
 */
package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.launch;
import static com.obnotor.dialectshow.TestSupport.nextStarted;
import static com.obnotor.dialectshow.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.util.FileUtils;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.SettingUtil;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /**
     * Opens the popup of one row (province, city or area) and clicks the list item at position,
     * with position also used as the item id.
     */
    private static void pick(LocationActivity activity, int row, int position) {
        activity.findViewById(row).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_location_popup);
        list.performItemClick(null, position, position);
        waitFor(() -> true);
    }

    private static String text(LocationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static LocationActivity openFromMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class);
        intent.putExtra("startFrom", "MainActivity");
        return launch(LocationActivity.class, intent);
    }

    /**
     * AsyncTasks sent here only queue up; none runs until runAll is called.
     */
    private final PausedExecutorService downloads = new PausedExecutorService();

    /** Writes the region list the screen reads before the bundled one; downloads wait for runAll. */
    private File regionList(byte[] json) throws Exception {
        // From here on, AsyncTasks go to the paused executor, so a download cannot replace the
        // file before the test is ready.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        // The screen reads this file before the bundled asset list, so writing it decides which
        // regions are offered.
        File file = new File(FileUtils.LOCATION, "city.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json);
        return file;
    }

    private static byte[] bundledRegions() throws Exception {
        // The region list bundled in the app's assets, used as the known good content.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("city.json")) {
            return in.readAllBytes();
        }
    }

    @Test
    public void downloadBrokenPartwayLeavesTheRegionListAsItWas() throws Exception {
        byte[] json = bundledRegions();
        File file = regionList(json);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A zip with one city.json entry holding the same bytes as the bundled list.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("city.json"));
            out.write(json);
        }
        // Port 0 takes any free port; the server listens on loopback only, with a backlog of 1.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // the list's server sends half of the zip in one chunk, then the connection drops
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads the request headers up to the blank line that ends them, without using
                    // them.
                    while (!request.readLine().isEmpty()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    int half = zip.size() / 2;
                    // A chunked reply whose only chunk size is half the zip, written in hex; with
                    // a 1000-byte zip, half is 500 and the size line reads 1f4.
                    out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(half) + "\r\n").getBytes());
                    out.write(zip.toByteArray(), 0, half);
                    // No terminating zero-size chunk follows; closing the socket cuts the body off
                    // partway.
                    out.write("\r\n".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            // Points the app's server address at the local socket before the screen starts, so its
            // download goes there.
            System.setProperty("dialectshow.server", "http://127.0.0.1:" + server.getLocalPort() + "/");
            launch(LocationActivity.class, new Intent());
            TestSupport.backend();
            // Runs the queued download, then idles the main looper so its result is handled before
            // the check.
            downloads.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            // The broken download must leave the file byte for byte as it was.
            assertArrayEquals(json, Files.readAllBytes(file.toPath()));
        } finally {
            // Deleted even on failure, so later tests read the bundled list again.
            file.delete();
        }
    }

    @Test
    public void firstStartGoesToLocationThenPickedRegionIsStoredAndMainOpens() {
        StartActivity start = launch(StartActivity.class, new Intent());
        // The start screen finishes on its own, then the next started screen must be the location
        // screen.
        waitFor(start::isFinishing);
        Intent next = nextStarted();
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());

        LocationActivity activity = launch(LocationActivity.class, next);
        waitFor(() -> text(activity, R.id.locTv).length() > 0); // the GPS fix arrived
        pick(activity, R.id.rl_pro, 1);   // 上海市
        pick(activity, R.id.rl_area, 1);  // 徐汇区
        // clickMenuItem returns true, so the finish action exists and was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_finish));

        SharedPreferences sp = activity.getSharedPreferences(SettingUtil.DIALECTSHOW, Context.MODE_PRIVATE);
        assertEquals("上海市", sp.getString("province", null));
        assertEquals("徐汇区", sp.getString("area", null));
        // The local code of the picked area, 310104, is stored with the names.
        assertEquals("310104", sp.getString("localCode", null));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void locatedProvinceMissingFromTheRegionListIsShownAndNotSaved() throws Exception {
        // the fix lies in 北京市, which this list lacks
        JsonArray regions = JsonParser.parseString(new String(bundledRegions(), StandardCharsets.UTF_8)).getAsJsonArray();
        regions.remove(0);
        // Written as the list the screen reads, with the first region removed.
        File file = regionList(regions.toString().getBytes(StandardCharsets.UTF_8));
        try {
            LocationActivity activity = launch(LocationActivity.class, new Intent());
            waitFor(() -> text(activity, R.id.locTv).length() > 0);
            // The located province is shown even though the list lacks it.
            assertEquals("北京市", text(activity, R.id.tv_pro));
            shadowOf(activity).clickMenuItem(R.id.action_finish);
            // The screen stays open: the region was neither saved nor accepted.
            assertFalse(activity.isFinishing());
        } finally {
            file.delete();
        }
    }

    @Test
    public void loggedInRegionIsPostedAndReadBackOnNextStart() {
        TestSupport.register("13900000302", "abc123");
        Map<String, String> map = new HashMap<>();
        // Stored region: local code 110102 with its longitude and latitude, posted before the
        // screen opens.
        map.put("localCode", "110102");
        map.put("longitude", "116.366060");
        map.put("latitude", "39.912289");
        boolean[] done = new boolean[1];
        HttpClient.post(RuntimeEnvironment.getApplication(), "User/GpsPosition", map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                done[0] = true;
            }
        }, true);
        // Waits for the post to succeed, so the screen reads a region the backend already has.
        waitFor(() -> done[0]);
        LocationActivity activity = openFromMain();
        waitFor(() -> "西城区".equals(text(activity, R.id.tv_area))); // from GET_USER_INFO
        pick(activity, R.id.rl_pro, 2);   // 海南省, 海口市
        pick(activity, R.id.rl_area, 3);  // 美兰区
        shadowOf(activity).clickMenuItem(R.id.action_finish);
        waitFor(activity::isFinishing);
        // The saved toast follows a successful save after the screen finishes.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // A new screen shows the region read back, not the one picked on the old screen.
        LocationActivity again = openFromMain();
        waitFor(() -> "美兰区".equals(text(again, R.id.tv_area)));
        assertEquals("海南省", text(again, R.id.tv_pro));
        assertEquals("海口市", text(again, R.id.tv_city));
    }

    @Test
    public void finishingWithoutProvinceShowsMessageAndStays() {
        TestSupport.register("13900000301", "abc123"); // a new user has no region yet
        LocationActivity activity = openFromMain();
        waitFor(() -> text(activity, R.id.tv_pro).isEmpty());
        shadowOf(activity).clickMenuItem(R.id.action_finish);
        // With no region from the backend and no province on the device, finishing only shows this
        // message.
        assertEquals("网络异常无法获取家乡位置，请联网后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The device's region, as the first start stores it, is shown and can be saved as it is.
        activity.getSharedPreferences(SettingUtil.DIALECTSHOW, Context.MODE_PRIVATE).edit().putString("province", "上海市")
                .putString("city", "上海市").putString("area", "徐汇区").putString("localCode", "310104").commit();
        LocationActivity again = openFromMain();
        waitFor(() -> "徐汇区".equals(text(again, R.id.tv_area)));
        shadowOf(again).clickMenuItem(R.id.action_finish);
        waitFor(again::isFinishing);
        // The device's stored region is saved as it is, with no pick needed.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
