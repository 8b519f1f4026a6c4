/*
 * Tests of the publish step after dubbing: a recorded take uploaded as a film, a draft saved and
 * uploaded later, a refused empty title, state kept through recreation, shares whose cover is
 * missing, and a partner invitation for a two-role dub. openDubbing, prepare, record and cell come
 * from DubbingActivityTest, and launch, started and register come from TestSupport. call sends
 * requests through the app's own HttpClient, so tests read back what the backend stored. The
 * screen reached after the success dialog follows DialectShowApplication.startfrom, so tests set
 * it before publishing.
 */
package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.*;
import static com.obnotor.dialectshow.ui.DubbingActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.*;
import com.obnotor.dialectshow.entity.*;
import com.obnotor.dialectshow.orm.DatabaseHelper;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.view.*;
import com.obnotor.dialectshow.wxapi.WXEntryActivity;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.nio.file.*;
import java.util.*;

import cz.msebera.android.httpclient.Header;

/** Publish a dub, invite a partner, drafts. */
@RunWith(RobolectricTestRunner.class)
public class UploadAcitivtyTest {

    /** The data of a request through HttpClient. */
    private static Object call(boolean post, String path, String... kv) {
        // kv holds key and value pairs in turn, for example "sourceId", "2003" becomes
        // {sourceId=2003}. An odd count throws on kv[i + 1], and a TreeMap keeps the keys sorted.
        Map<String, String> map = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        // Holder the callback can write into from the lambda-free anonymous class and the wait
        // below can read.
        Object[] data = new Object[1];
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only the JSONObject success overload is handled; a failure or a response without
                // data leaves the holder empty, and the wait below keeps polling.
                data[0] = response.opt("data");
            }
        };
        if (post) HttpClient.post(getApplication(), path, map, handler, true);
        else HttpClient.get(getApplication(), path, map, handler);
        // Blocks until the answer arrives, so callers get the data synchronously.
        waitFor(() -> data[0] != null);
        return data[0];
    }

    private static JSONArray films(String sourceId) {
        // The server's film list for a source; tests take index 0 as the film they just published.
        return (JSONArray) call(false, HttpConfig.GET_SOURCE_FILMS, "sourceId", sourceId);
    }

    /** Records, then "publish" on the preview. */
    private static DubbingPreviewActivity recordAndPublish(String sourceId, String userId, int ms, String role) {
        // Prepares the source for that user, records for ms milliseconds in the given role (null
        // for a single-role source), and opens the preview with the recording's intent.
        DubbingActivity dubbing = openDubbing(prepare(sourceId, userId), ms);
        DubbingPreviewActivity preview = launch(DubbingPreviewActivity.class, record(dubbing, role));
        preview.findViewById(R.id.btn_publish).performClick();
        return preview;
    }

    /** Confirms the success dialog: the screen the app goes back to. */
    private static Intent confirmSuccess(Class<?> back) {
        // Waits for a dialog whose content view reads the upload-success text. getLatestDialog is
        // checked for null on every poll because no dialog may exist yet.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtContent) != null
                && "作品上传成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContent)).getText().toString()));
        // Confirming ends the upload screen; started then checks that the next screen is of class
        // back and gives its intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        return started(back);
    }

    @Test
    public void wavUploadedInPiecesBecomesFilmAndAppReturns() throws Exception {
        register("13900000901", "abc123");
        // Marks the dub as begun from the video preview, so success leads back to
        // VideoPreviewActivity.
        DialectShowApplication.startfrom = StartFrom.START_FROM_VIDEOPREVIEW;
        recordAndPublish("2003", "1003", 2000, null);
        // The publish intent carries uploadPath, the file read later to compare bytes.
        Intent open = nextStarted();
        UploadAcitivty upload = launch(UploadAcitivty.class, open);
        ((EditText) upload.findViewById(R.id.title)).setText("海淀腔报菜名");
        upload.findViewById(R.id.upload).performClick();
        confirmSuccess(VideoPreviewActivity.class);

        JSONObject film = films("2003").getJSONObject(0);
        assertEquals("海淀腔报菜名", film.getString("title"));
        assertEquals(DialectShowApplication.user.getUser_id(), film.getString("user_id"));
        byte[] sent = Files.readAllBytes(new File(open.getStringExtra("uploadPath")).toPath());
        assertTrue(sent.length > 256 * 1024);   // in two pieces
        // The backend stores the dub as files/dubs/<film_id>.wav; byte equality shows the pieces
        // were joined in order and none was lost.
        try (InputStream in = new URL(backend().url() + "files/dubs/" + film.getString("film_id") + ".wav").openStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }
    }

    @Test
    public void draftUploadedFromDraftsPageIsRemoved() throws Exception {
        register("13900000902", "abc123");
        DialectShowApplication.startfrom = 0; // no screen has begun a dub yet (earlier tests may have)
        recordAndPublish("2003", "1003", 2000, null);
        UploadAcitivty upload = launch(UploadAcitivty.class, nextStarted());
        // Saving as a draft asks for confirmation, and confirming goes to the main screen.
        assertTrue(shadowOf(upload).clickMenuItem(R.id.action_draft));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        started(MainActivity.class);

        // The main screen opened at page index 2 shows the draft list, which must hold only this
        // draft.
        MainActivity main = launch(MainActivity.class, new Intent(getApplication(), MainActivity.class).putExtra("index", 2));
        ListView list = main.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        // getView builds the row without layout, and its tag holds the Draft it shows.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.upload).performClick();
        // The row's upload button starts the upload screen for the draft.
        launch(UploadAcitivty.class, nextStarted()).findViewById(R.id.upload).performClick();
        // After a draft upload the success dialog returns to the main screen at the same index 2.
        assertEquals(2, confirmSuccess(MainActivity.class).getIntExtra("index", -1));
        // Both the draft record and its recorded file must be gone after the upload.
        assertEquals(0, DatabaseHelper.getHelper(main).getDao(Draft.class).countOf());
        assertFalse(new File(((Draft) row.getTag()).getUserPath()).exists());
    }

    @Test
    public void emptyTitleAndHintShowsMessageUploadsNothing() {
        register("13900000903", "abc123");
        // The film count is read first, so the check below shows nothing reached the server.
        int films = films("2003").length();
        // Built by hand with an empty source title, so the title box has no hint to fall back on.
        UploadAcitivty upload = launch(UploadAcitivty.class, new Intent(getApplication(), UploadAcitivty.class)
                .putExtra("sourceDetailInfo", new Gson().fromJson("{sourceId:'2003',sourceUserId:'1003',title:''}", SourceDetailInfo.class))
                .putExtra("dubbingExtraPara", new DubbingExtraPara()).putExtra("uploadPath", "take.wav"));
        // With neither a typed title nor a hint, the upload is refused with the need_title toast.
        upload.findViewById(R.id.upload).performClick();
        assertEquals(upload.getString(R.string.need_title), ShadowToast.getTextOfLatestToast());
        assertEquals(films, films("2003").length());
    }

    @Test
    public void turnedScreenKeepsTheDub() {
        register("13900000906", "abc123");
        // setup() runs the activity up to resumed, and recreate() destroys and rebuilds it as a
        // screen turn does; the title hint must come from the intent again.
        UploadAcitivty upload = Robolectric.buildActivity(UploadAcitivty.class, new Intent(getApplication(), UploadAcitivty.class)
                .putExtra("sourceDetailInfo", new Gson().fromJson("{sourceId:'2003',sourceUserId:'1003',title:'相声·报菜名'}", SourceDetailInfo.class))
                .putExtra("dubbingExtraPara", new DubbingExtraPara()).putExtra("uploadPath", "take.wav")).setup().recreate().get();
        assertEquals("相声·报菜名", ((EditText) upload.findViewById(R.id.title)).getHint().toString());
    }

    /** Publishes a dub of a source whose cover the server no longer has, with one share box checked. */
    private static void publishWithCoverGone(String phone, int share, int box) {
        register(phone, "abc123");
        DialectShowApplication.startfrom = 0;
        recordAndPublish("2003", "1003", 2000, null);
        Intent open = nextStarted();
        Gson gson = new Gson();
        // The extra goes through a Gson tree to replace img_url, then back into a
        // SourceDetailInfo, so the cover points at a path the backend does not have.
        JsonObject info = gson.toJsonTree(open.getSerializableExtra("sourceDetailInfo")).getAsJsonObject();
        info.addProperty("img_url", backend().url() + "files/img/gone.png");
        open.putExtra("sourceDetailInfo", gson.fromJson(info, SourceDetailInfo.class));
        UploadAcitivty upload = launch(UploadAcitivty.class, open);
        // Tapping the share area checks its box; the wait covers a check that happens only after a
        // background step.
        upload.findViewById(share).performClick();
        waitFor(() -> ((CheckBox) upload.findViewById(box)).isChecked());
        upload.findViewById(R.id.upload).performClick();
        // After upload a dialog shows; confirming it starts the share with the missing cover.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void sharesWhoseCoverCannotBeLoadedEndTheUploadScreen() {
        // WeChat gets the message without a picture, and its answer ends the screen
        publishWithCoverGone("13900000905", R.id.share_wechat, R.id.share_wechat_cb);
        // WeChat's intent is launched as its answer, and only then does the upload screen move to
        // the main screen.
        launch(WXEntryActivity.class, started(WXEntryActivity.class));
        started(MainActivity.class);
        // nothing can be posted to Sina, and the screen moves on
        publishWithCoverGone("13900000907", R.id.share_sina, R.id.share_sina_cb);
        // With Sina the main screen is reached without any WeChat answer.
        started(MainActivity.class);
    }

    @Test
    public void twoRoleDubInvitesPartnerWhoAccepts() throws Exception {
        register("13900000904", "abc123");
        // Following both users puts them in the partner picker's list.
        call(true, HttpConfig.USER_FOLLOW, "friendUserId", "1003");
        call(true, HttpConfig.USER_FOLLOW, "friendUserId", "1001");
        // Source 2002 has roles, so the role 常四爷 is recorded, and publishing first opens the
        // partner picker.
        DubbingPreviewActivity preview = recordAndPublish("2002", "1001", 3000, "常四爷");
        Intent pick = nextStarted();
        AddCooperActivity cooper = launch(AddCooperActivity.class, pick);
        SwipePintinterestBar<?> follows = cooper.findViewById(R.id.swipeList);
        // Follows load asynchronously; the wait ends once the second cell exists.
        waitFor(() -> cell(follows, 1) != null);
        cell(follows, 1).findViewById(R.id.socialstatus).performClick();     // 1003 refuses invitations
        assertEquals("该用户设置了合作权限，暂不接受邀请哦~", ShadowToast.getTextOfLatestToast());
        // Inviting the first cell's user sets the picker's result.
        cell(follows, 0).findViewById(R.id.socialstatus).performClick();
        // The picker's result goes back to the preview, which then starts the upload screen with
        // the partner.
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, shadowOf(cooper).getResultIntent());
        UploadAcitivty upload = launch(UploadAcitivty.class, nextStarted());
        assertEquals("京腔小王", ((TextView) upload.findViewById(R.id.coo_name)).getText().toString());
        upload.findViewById(R.id.upload).performClick();
        // With a partner set, tapping upload first asks for an invitation message in a dialog.
        Dialog say = ShadowDialog.getLatestDialog();
        ((EditText) say.findViewById(R.id.editContent)).setText("一起来配茶馆");
        say.findViewById(R.id.btnSubmit).performClick();
        confirmSuccess(MainActivity.class);
        String filmId = films("2002").getJSONObject(0).getString("film_id");

        // Logs in as the invited partner to read that account's notices.
        login("13800138000", "abc123");
        // The newest notice of type 5 must be the invitation, pointing at the new film and
        // carrying the typed message.
        JSONObject invitation = ((JSONArray) call(false, HttpConfig.GET_MYNOTICES, "type", "5", "noticeId", "0")).getJSONObject(0);
        assertEquals(filmId, invitation.getString("object_id"));
        assertEquals("一起来配茶馆", invitation.getString("content"));
    }
}
