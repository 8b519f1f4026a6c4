/*
 * Robolectric tests open VideoDetailActivity for films held by the backend and check that likes,
 * plays, seeking, sharing, downloads, comments, deletion and private films change the screen and
 * the backend consistently. Most tests read a value with detail, act on the screen, then poll
 * until the screen and a second detail read agree. The helper call sends a request through the
 * app's own HttpClient and blocks in waitFor until a JSON object answer arrives. The helper open
 * launches the screen and waits until it either shows a title or finishes. The helpers popup and
 * firstComment reach into the latest popup window and the comment list's adapter.
 */
package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.launch;
import static com.obnotor.dialectshow.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.view.SwipePintinterestBar;

import org.json.JSONObject;

import tv.danmaku.ijk.media.IjkVideoView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    /**
     * Runs before every test. Tests that need a user register or log in themselves.
     */
    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** The backend's answer to a call made through the app's HttpClient. */
    static JSONObject call(String path, Map<String, String> map, File upload) {
        // A one-element array lets the anonymous handler pass the response out of the callback.
        final JSONObject[] answer = new JSONObject[1];
        JsonHttpResponseHandler h = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answer[0] = response;
            }
        };
        // Without a file this is a GET with map as query parameters. With a file it is one
        // postSegmentFile call for bytes 0 to length - 1, which is the whole file: for the 8-byte
        // wav in the delete test, the range is 0 to 7.
        if (upload == null) HttpClient.get(RuntimeEnvironment.getApplication(), path, map, h);
        else HttpClient.postSegmentFile(RuntimeEnvironment.getApplication(), path, map, 0, upload.length() - 1, "audio/x-wav", upload, h);
        // Only a JSONObject answer to onSuccess ends this wait.
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * Tests read the film from this answer's data object, or read code when the film is gone.
     */
    static JSONObject detail(String filmId) {
        Map<String, String> map = new HashMap<>();
        map.put("filmId", filmId);
        return call(HttpConfig.GET_FILM_DETAIL, map, null);
    }

    static VideoDetailActivity open(String filmId, String filmUserId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        intent.putExtra("filmId", filmId);
        intent.putExtra("filmUserId", filmUserId);
        VideoDetailActivity a = launch(VideoDetailActivity.class, intent);
        // Either outcome ends the wait. The private-film test relies on the finishing case, where
        // no title is ever shown.
        waitFor(() -> text(a, R.id.title).length() > 0 || a.isFinishing());
        return a;
    }

    static String text(VideoDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View popup(int id) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails unless the latest popup is showing. The returned view is null when the content has
        // no such id, and callers assert on that.
        assertTrue(p.isShowing());
        return p.getContentView().findViewById(id);
    }

    /** The first comment's row as the adapter makes it (row 0 is the film's head), or null. */
    static View firstComment(VideoDetailActivity a) {
        ListView list = ((SwipePintinterestBar<?>) a.findViewById(R.id.commentView)).getStaggeredGridView();
        // Fewer than two adapter rows means there is no comment. Row 1 is built fresh by getView
        // without a convertView, not taken from the ListView's laid-out children, and its first
        // child is returned.
        return list.getAdapter().getCount() < 2 ? null : ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0);
    }

    static String firstCommentText(VideoDetailActivity a) {
        View row = firstComment(a);
        TextView content = row == null ? null : (TextView) row.findViewById(R.id.content);
        // Gives an empty string instead of null, so polling conditions can call equals and length
        // directly.
        return content == null ? "" : content.getText().toString();
    }

    @Test
    public void likeRaisesTheCountOnScreenAndAtTheBackend() throws Exception {
        TestSupport.register("13900000601", "abc123");
        // The starting count comes from the backend, so the test holds whatever value earlier runs
        // left.
        int before = detail("3003").getJSONObject("data").getInt("good_count");
        VideoDetailActivity a = open("3003", "1003");
        assertEquals(String.valueOf(before), text(a, R.id.likeCount));
        a.findViewById(R.id.likeCount).performClick();
        // With before = 5, for example, the label must become "6". The backend must then show 6
        // and mark the film as liked with is_good = 1.
        waitFor(() -> text(a, R.id.likeCount).equals(String.valueOf(before + 1)));
        JSONObject film = detail("3003").getJSONObject("data");
        assertEquals(before + 1, film.getInt("good_count"));
        assertEquals(1, film.getInt("is_good"));
    }

    @Test
    public void playingToTheEndCountsAPlay() throws Exception {
        TestSupport.login("13800138001", "abc123");
        JSONObject film = detail("3003").getJSONObject("data");
        // A 1000 ms duration for the film's URL lets the shadow player reach the end quickly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(film.getString("film_url")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoDetailActivity a = open("3003", "1003");
        a.findViewById(R.id.playbtn).performClick();
        // Each poll makes a new detail request, until play_count is exactly one more than before
        // playback.
        waitFor(() -> detail("3003").optJSONObject("data").optInt("play_count") == film.optInt("play_count") + 1);
    }

    @Test
    public void longFilmSeeksWhereTheBarIsAndPausesForTheShareSheet() throws Exception {
        JSONObject film = detail("3003").getJSONObject("data");
        // 40 minutes = 2,400,000 ms.
        int duration = 40 * 60 * 1000;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(film.getString("film_url")), new ShadowMediaPlayer.MediaInfo(duration, 0));
        VideoDetailActivity a = open("3003", "1003");
        a.findViewById(R.id.playbtn).performClick();
        IjkVideoView player = a.findViewById(R.id.videoView);
        waitFor(player::isPlaying);

        SeekBar bar = a.findViewById(R.id.video_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // setProgress alone does not call the tracking callbacks, so the drag is simulated by
        // calling start and stop around it.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() * 9 / 10);
        drag.onStopTrackingTouch(bar);
        // Nine tenths of the duration is 2,400,000 * 9 / 10 = 2,160,000 ms. The product 21,600,000
        // stays well inside the int range.
        assertEquals(duration * 9 / 10, player.getCurrentPosition());

        a.findViewById(R.id.shareCount).performClick();
        assertFalse(player.isPlaying());
        // Besides stopping playback, the control icon must be the one created from all_icon_play.
        assertEquals(R.drawable.all_icon_play,
                shadowOf(((ImageView) a.findViewById(R.id.palyer_control_paly)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void afterADownloadBackLeavesTheFilmAndTheNextOne() {
        VideoDetailActivity a = open("3002", "1002");
        a.findViewById(R.id.shareCount).performClick();
        // The share button opens a popup whose download entry starts the download. Its success is
        // shown in a dialog.
        popup(R.id.download).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("作品下载成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContent)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        // After the dialog is confirmed, one back press must finish this screen, and a freshly
        // opened second film must also finish on one back press.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        VideoDetailActivity next = open("3003", "1003");
        next.onBackPressed();
        assertTrue(next.isFinishing());
    }

    @Test
    public void postedCommentIsListedFirstAndCanBeDeleted() throws Exception {
        TestSupport.register("13900000602", "abc123");
        VideoDetailActivity a = open("3001", "1001");
        int comments = Integer.parseInt(text(a, R.id.commentCount));
        // The comment count label is clicked before text is entered in commentEdit and sent.
        a.findViewById(R.id.commentCount).performClick();
        ((EditText) a.findViewById(R.id.commentEdit)).setText("地道的京腔 100%");
        a.findViewById(R.id.commentSend).performClick();
        waitFor(() -> text(a, R.id.commentCount).equals(String.valueOf(comments + 1)));
        // The new comment must appear as the first row, not merely somewhere in the list.
        waitFor(() -> "地道的京腔 100%".equals(firstCommentText(a)));

        firstComment(a).performClick();
        // Clicking the comment's row opens a popup. Its otherSubmit button deletes the comment.
        popup(R.id.otherSubmit).performClick();
        waitFor(() -> text(a, R.id.commentCount).equals(String.valueOf(comments)));
        // The non-empty check makes the test wait for the list to show another comment in row 1,
        // so it needs film 3001 to have one.
        waitFor(() -> firstCommentText(a).length() > 0 && !"地道的京腔 100%".equals(firstCommentText(a)));
        // The backend's comment_count is back to the starting value.
        assertEquals(comments, detail("3001").getJSONObject("data").getInt("comment_count"));
    }

    @Test
    public void loggedOutLikeShowsTheLoginPopupAndSendsNothing() throws Exception {
        // Clears the static user field directly, so no login is in effect for this test.
        DialectShowApplication.user = null;
        int before = detail("3002").getJSONObject("data").getInt("good_count");
        VideoDetailActivity a = open("3002", "1002");
        a.findViewById(R.id.likeCount).performClick();
        assertTrue(popup(R.id.login_phone) != null);
        waitFor(() -> true);
        // Neither the label nor the backend count may change.
        assertEquals(String.valueOf(before), text(a, R.id.likeCount));
        assertEquals(before, detail("3002").getJSONObject("data").getInt("good_count"));
    }

    @Test
    public void ownerDeletesTheFilmAndTheBackendNoLongerServesIt() throws Exception {
        String me = TestSupport.register("13900000603", "abc123").getUser_id();
        File wav = File.createTempFile("dub", ".wav");
        // Eight bytes: the RIFF tag followed by a zero size field.
        Files.write(wav.toPath(), new byte[]{'R', 'I', 'F', 'F', 0, 0, 0, 0});
        Map<String, String> map = new HashMap<>();
        map.put("fileId", "603");
        map.put("end", "1");
        map.put("sourceId", "2002");
        map.put("privacy", "1");
        // The upload answer names the film it created in data.film_id. The test then opens that
        // film as its owner.
        String filmId = call(HttpConfig.UPLOAD_AUDIO, map, wav).getJSONObject("data").getString("film_id");
        // The file URL is kept so the test can check after deletion that the backend no longer
        // serves it.
        String url = detail(filmId).getJSONObject("data").getString("film_url");

        VideoDetailActivity a = open(filmId, me);
        shadowOf(a).clickMenuItem(R.id.action_more);
        popup(R.id.delete).performClick();
        waitFor(a::isFinishing);
        // After deletion, detail answers with code 3001 instead of film data.
        assertEquals(3001, detail(filmId).getInt("code"));
        assertEquals(404, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void privateFilmIsShownToItsOwnerOnly() {
        TestSupport.login("13800138002", "abc123");
        VideoDetailActivity other = open("3006", "1001");
        // A user who is not the owner gets a screen that finishes at once, with the toast below.
        assertTrue(other.isFinishing());
        assertEquals("作品不存在或未公开", ShadowToast.getTextOfLatestToast());
        TestSupport.login("13800138000", "abc123");
        // The second login is expected to be the owner, who sees the private film's title.
        VideoDetailActivity owner = open("3006", "1001");
        assertEquals("报菜名·私房版", text(owner, R.id.title));
    }
}
