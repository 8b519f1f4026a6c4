/*
 * Robolectric tests drive VideoClipAcitivty from a local video file to a finished upload, and
 * check the result on screen, at the backend and in the local source folder. The helper video
 * writes seeded random bytes and registers them with ShadowMediaPlayer. The helper clip launches
 * the screen with that path, types a title and presses the complete menu item. Then sourceDetail
 * and HttpClient calls read back what the backend stored. The tests share Robolectric's global
 * records of the latest dialog, the latest popup window and the next started intent, so each one
 * reads these only after its own actions. The last test covers phone binding in
 * MobileBdingActivity.
 */
package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.nextStarted;
import static com.obnotor.dialectshow.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.User;
import com.obnotor.dialectshow.util.HttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class VideoClipAcitivtyTest {

    /**
     * Runs before every test. The logged-out test calls TestSupport.backend() a second time
     * itself.
     */
    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** A local video of the given size, known to the player. */
    private static byte[] video(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the content fixed per size: 300 * 1024 always yields
        // the same 307200 bytes on every run, so a byte mismatch repeats.
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        // Robolectric's ShadowMediaPlayer rejects a data source it has no MediaInfo for.
        // Registering a 10000 ms duration and zero preparation delay lets the activity's player
        // open this file, although its bytes are not a real video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The bytes are returned so that callers can compare them with what the backend and the
        // local copy hold.
        return bytes;
    }

    /**
     * Nothing waits for the upload here. Callers poll for its dialogs, popups or started intent.
     */
    private static VideoClipAcitivty clip(File file, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoClipAcitivty.class);
        intent.putExtra("videoPath", file.getAbsolutePath());
        VideoClipAcitivty activity = TestSupport.launch(VideoClipAcitivty.class, intent);
        ((EditText) activity.findViewById(R.id.title)).setText(title);
        // clickMenuItem reports whether the click was handled, so a missing or disabled complete
        // item fails here rather than later.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_complete));
        return activity;
    }

    private static JSONObject sourceDetail(String sourceId) {
        // A one-element array lets the anonymous handler, which may capture only effectively final
        // locals, hand the response back to this thread.
        final JSONObject[] answer = new JSONObject[1];
        HttpClient.get(RuntimeEnvironment.getApplication(), HttpConfig.GET_SOURCEDETAIL,
                Collections.singletonMap("sourceId", sourceId), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        answer[0] = response;
                    }
                });
        // Only onSuccess with a JSONObject sets answer[0]. A failed request or an answer that is
        // not an object never satisfies this condition.
        waitFor(() -> answer[0] != null);
        // optJSONObject gives null when the answer has no object named data.
        return answer[0].optJSONObject("data");
    }

    /** Uploads a video of that size; the backend's new source of the user holds the same bytes. */
    private static void uploadsWhole(String phone, int size) throws Exception {
        User user = TestSupport.register(phone, "abc123");
        // The file is named after its size, for example 307200.mp4, so the two size tests use
        // separate files.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), size + ".mp4");
        byte[] bytes = video(file, size);
        clip(file, "胡同里的叫卖");
        // The upload runs asynchronously, so the test polls until a dialog is both created and
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("素材上传成功", ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()); // progress hidden
        // Confirming the success dialog is what starts the next screen, which nextStarted then
        // returns.
        dialog.findViewById(R.id.btnSubmit).performClick();

        Intent next = nextStarted();
        assertEquals(CushionActivity.class.getName(), next.getComponent().getClassName());
        String sourceId = next.getStringExtra("sourceId");
        assertEquals(user.getUser_id(), next.getStringExtra("sourceUserId"));
        JSONObject source = sourceDetail(sourceId);
        assertEquals(user.getUser_id(), source.getString("sourceUserId"));
        assertEquals("胡同里的叫卖", source.getString("title"));
        // Every byte downloaded from the reported video_url is compared, so a lost, repeated or
        // reordered chunk fails the test.
        try (InputStream in = new URL(source.getString("video_url")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // Besides the backend copy, a local copy is expected at
        // Common.SOURCE_DIR/<sourceId>/<sourceId>.mp4.
        File copy = new File(Common.SOURCE_DIR + "/" + sourceId + "/" + sourceId + ".mp4");
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void videoOf300KiBArrivesWholeAndBecomesSourceOfTheUser() throws Exception {
        // 300 * 1024 = 307200 bytes. The next test uses 262144 bytes, exactly 256 KiB, so one size
        // is a whole multiple of 256 KiB and the other is not. Each test registers its own phone
        // number.
        uploadsWhole("13900001001", 300 * 1024);
    }

    @Test
    public void videoOfExactly256KiBArrivesWhole() throws Exception {
        uploadsWhole("13900001002", 256 * 1024);
    }

    @Test
    public void backDuringTheUploadStopsIt() throws Exception {
        TestSupport.register("13900001006", "abc123");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "left.mp4");
        video(file, 300 * 1024);
        VideoClipAcitivty activity = clip(file, "半路离开的素材");
        // This is the popup that is latest right after complete is pressed. Back is pressed only
        // once a newer popup has replaced it as the latest.
        PopupWindow segmenting = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != segmenting);
        activity.onBackPressed();
        long until = System.currentTimeMillis() + 3000;
        // Used as a plain three-second delay: the condition turns true only when the clock passes
        // until, which gives any upload still running time to reach the backend before the checks.
        waitFor(() -> System.currentTimeMillis() > until);
        // Neither a success dialog nor any other dialog may have appeared.
        assertNull(ShadowDialog.getLatestDialog());
        final String[] list = new String[1];
        HttpClient.get(activity, HttpConfig.GET_SOURCE_LIST, Collections.emptyMap(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                list[0] = response.toString();
            }
        });
        waitFor(() -> list[0] != null);
        // The raw list text is searched for the title, so any source created under that title
        // fails the test.
        assertFalse(list[0].contains("半路离开的素材"));
    }

    @Test
    public void turnedScreenKeepsItsVideo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.mp4");
        video(file, 1000);
        VideoClipAcitivty clip = Robolectric.buildActivity(VideoClipAcitivty.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoClipAcitivty.class).putExtra("videoPath", file.getAbsolutePath())).setup().recreate().get();
        assertFalse(clip.isFinishing());
    }

    @Test
    public void emptyTitleShowsMessageAndUploadsNothing() throws Exception {
        TestSupport.register("13900001003", "abc123");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "untitled.mp4");
        video(file, 1000);
        // A title of three spaces is expected to count as empty.
        clip(file, "   ");
        assertEquals("请填写素材标题", ShadowToast.getTextOfLatestToast());
        // No popup window was shown at all, so neither a progress popup nor a login popup
        // appeared.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void loggedOutUserGetsTheLoginPopupAndNothingIsUploaded() throws Exception {
        // Unlike the other upload tests, no register call precedes clip here, so the test expects
        // no logged-in user.
        TestSupport.backend();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp4");
        video(file, 1000);
        VideoClipAcitivty activity = clip(file, "胡同");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(R.id.login_phone) != null);
        // No activity was started, so the upload never got as far as the next screen.
        assertNull(nextStarted());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bgView).getVisibility());
    }

    @Test
    public void boundPhoneBecomesTheUsersLogin() {
        TestSupport.register("13900001004", "abc123");
        MobileBdingActivity bind = TestSupport.launch(MobileBdingActivity.class,
                new Intent().putExtra("type", "FromVideoClip"));
        ((EditText) bind.findViewById(R.id.et_number)).setText("13900001005");
        bind.findViewById(R.id.send_code).performClick();
        // Sending the code is asynchronous, so the test polls until the backend holds a code for
        // the new number before typing it in.
        waitFor(() -> TestSupport.backend().smsCode("13900001005") != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(TestSupport.backend().smsCode("13900001005"));
        bind.findViewById(R.id.tv_submit).performClick();
        waitFor(bind::isFinishing);
        // Logging in with the new number and the old password must work and report the new number.
        assertEquals("13900001005", TestSupport.login("13900001005", "abc123").getPhone());
    }
}
