/*
 * Robolectric tests of the dubbing flow, from the source preview through CushionActivity, which
 * downloads or reuses a source's files, to DubbingActivity and DubbingPreviewActivity. A typical
 * test registers a user and calls prepare to get the DubbingActivity intent. It then builds the
 * activity with dubbing, which first tells the shadow player and metadata retriever the clip
 * length, and drives recording with record and roles. Subtitle parsing in SRTUtil is tested
 * directly. Results from the preview are fed back with receiveResult between pause/stop and
 * restart/start/resume, as happens when the preview covers the dubbing screen and returns.
 */
package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.*;
import com.obnotor.dialectshow.entity.*;
import com.obnotor.dialectshow.util.FileUtil;
import com.obnotor.dialectshow.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.lang.reflect.Method;
import java.nio.file.*;
import java.time.Duration;
import java.util.List;

/** Preview, prepare and dub a source. */
@RunWith(RobolectricTestRunner.class)
public class DubbingActivityTest {

    /** CushionActivity prepares the source: the DubbingActivity intent. */
    static Intent prepare(String sourceId, String sourceUserId) {
        // The source id and its owner's id are the only extras CushionActivity needs to start
        // preparing.
        CushionActivity cushion = launch(CushionActivity.class, new Intent(getApplication(), CushionActivity.class)
                .putExtra("sourceId", sourceId).putExtra("sourceUserId", sourceUserId));
        // Blocks until the cushion has started DubbingActivity, failing if some other screen
        // starts first.
        Intent dubbing = started(DubbingActivity.class);
        // The cushion is finished so it does not remain open under the next screen of the test.
        cushion.finish();
        return dubbing;
    }

    /**
     * The lambda cannot assign a local, so a one-element array carries the polled intent out;
     * polling stops at the first non-null intent, whose class must be cls.
     */
    static Intent started(Class<?> cls) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Item i of a list bar, null until loaded. */
    static View cell(SwipePintinterestBar<?> bar, int i) {
        // Rows of the staggered grid each hold several cells; cell i lives in row i / cols at
        // child i % cols.
        ListAdapter rows = bar.getStaggeredGridView().getAdapter();
        // No adapter, no rows, or a first row of negative view type all mean the list has not
        // loaded yet.
        if (rows == null || rows.getCount() == 0 || rows.getItemViewType(0) < 0) return null;
        // The column count is taken from the children of row 0; for example, with 2 columns cell 2
        // is child 0 of row 1.
        int cols = ((ViewGroup) rows.getView(0, null, bar.getStaggeredGridView())).getChildCount();
        if (rows.getCount() <= i / cols || rows.getItemViewType(i / cols) < 0) return null;
        View item = ((ViewGroup) rows.getView(i / cols, null, bar.getStaggeredGridView())).getChildAt(i % cols);
        // A Space fills an empty place in a row, so it counts as no cell.
        return item instanceof Space ? null : item;
    }

    /** Player and metadata stand-ins learn the clip's length. */
    static DubbingActivity openDubbing(Intent intent, int ms) {
        return dubbing(intent, ms).get();
    }

    static ActivityController<DubbingActivity> dubbing(Intent intent, int ms) {
        // The video path comes from the DubbingExtraPara that CushionActivity put in the intent.
        String path = ((DubbingExtraPara) intent.getSerializableExtra("dubbingExtraPara")).getVideoPath();
        // Registers the length with both shadows, so the player and the duration query report ms
        // for this path; without this the shadows know nothing of the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(DubbingActivity.class, intent).setup();
    }

    /** Records the whole clip (after picking the role) and completes. */
    static Intent record(DubbingActivity activity, String role) {
        // A role is chosen by the tag of its view in the role popup; null skips the choice.
        if (role != null) roles().findViewWithTag(role).performClick();
        NewDubbingBottomView bottom = activity.findViewById(R.id.bottom_content);
        bottom.ivDubbing.performClick();                 // 3-2-1, then recording
        waitFor(() -> activity.isComplete);              // the clip played to its end
        bottom.btnComplete.performClick();
        // Completing starts DubbingPreviewActivity, whose intent is returned for the caller to
        // launch or inspect.
        return started(DubbingPreviewActivity.class);
    }

    /** The role chooser. */
    static View roles() {
        View[] v = new View[1];
        // Waits for a popup whose content has the first role check, so an earlier unrelated popup
        // is not taken for the chooser.
        waitFor(() -> shadowOf(getApplication()).getLatestPopupWindow() != null && (v[0] = shadowOf(getApplication())
                .getLatestPopupWindow().getContentView()).findViewById(R.id.check_role_1) != null);
        return v[0];
    }

    @Test
    public void subtitleTimesPastOneHourAndCuesOfTwoLinesParse() throws Exception {
        File srt = new File(getApplication().getCacheDir(), "long.srt");
        Files.writeString(srt.toPath(), "1\n01:02:03,500 --> 01:02:05,000\n旁白：开始\n\n"
                + "2\n01:02:06,000 --> 01:02:08,000\n旁白：第一行\n第二行\n");
        List<SRTEntity> cues = SRTUtil.processSrtFilemore(srt);
        SRTEntity cue = cues.get(0);
        // 01:02:03,500 is 3600000 + 120000 + 3000 + 500 = 3723500 ms, so hours past one are kept.
        assertEquals(3723500, cue.getStarttime());
        assertEquals(2, cues.size());
        // The second cue's two lines join with a space, and the 旁白： speaker prefix is not part of
        // the content.
        assertEquals("第一行 第二行", cues.get(1).getContent());
        // parseTime is private, so it is called by reflection; without milliseconds, 01:02:03
        // gives 3723000.
        Method parse = SRTUtil.class.getDeclaredMethod("parseTime", String.class);
        parse.setAccessible(true);
        assertEquals(3723000, parse.invoke(null, "01:02:03"));
    }

    @Test
    public void previewPrepareDownloadsAndCachesOfflineUsesCache() {
        register("13900000801", "abc123");
        // Removing the source's folder makes the later preparation download every file.
        FileUtil.deleteFolderFile(Common.SOURCE_DIR + "/2001", true);
        VideoPreviewActivity preview = launch(VideoPreviewActivity.class, new Intent(getApplication(),
                VideoPreviewActivity.class).putExtra("sourceId", "2001").putExtra("sourceUserId", "1002"));
        TextView title = preview.findViewById(R.id.sourcename);
        waitFor(() -> "开国大典·旁白".equals(title.getText().toString()));
        // The account count shown must be at least 3.
        assertTrue(Integer.parseInt(((TextView) preview.findViewById(R.id.account)).getText().toString()) >= 3);
        preview.findViewById(R.id.more).performClick();
        FilmListActivity films = launch(FilmListActivity.class, nextStarted());
        // The film list is ready once a third cell (index 2) exists.
        waitFor(() -> cell(films.findViewById(R.id.swipeList), 2) != null);
        preview.findViewById(R.id.peiyin).performClick();
        Intent cushion = started(CushionActivity.class);
        Intent dubbing = prepare(cushion.getStringExtra("sourceId"), cushion.getStringExtra("sourceUserId"));
        DubbingExtraPara para = (DubbingExtraPara) dubbing.getSerializableExtra("dubbingExtraPara");
        String dir = Common.SOURCE_DIR + "/2001/";
        // Video, subtitle and audio are kept under the source's folder with their own ids:
        // 2001.mp4, 2011.srt and 2021.mp3.
        assertEquals(dir + "2001.mp4|" + dir + "2011.srt|" + dir + "2021.mp3",
                para.getVideoPath() + "|" + para.getSrtPath() + "|" + para.getAudioPath());
        // The three downloaded files must hold 5569 + 115 + 2421 = 8105 bytes in all.
        assertEquals(5569 + 115 + 2421, new File(para.getVideoPath()).length() + new File(para.getSrtPath()).length()
                + new File(para.getAudioPath()).length());

        // With no active network, the second preparation below must work from what the first one
        // stored.
        shadowOf((ConnectivityManager) getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent offline = prepare("2001", "1002");
        // Offline, the cushion still passes the stored source details and the same audio path.
        assertEquals("2021", ((SourceDetailInfo) offline.getSerializableExtra("sourceDetailInfo")).getAudio_id());
        assertEquals(para.getAudioPath(), ((DubbingExtraPara) offline.getSerializableExtra("dubbingExtraPara")).getAudioPath());
    }

    @Test
    public void wideVideoThatCannotBeOpenedGetsTheDefaultHeight() {
        register("13900000806", "abc123");
        Intent intent = prepare("2003", "1003");
        Gson gson = new Gson();
        // The details are round-tripped through Gson to set video_scale to 16:9.
        JsonObject wide = gson.toJsonTree(intent.getSerializableExtra("sourceDetailInfo")).getAsJsonObject();
        wide.addProperty("video_scale", "16:9");
        intent.putExtra("sourceDetailInfo", gson.fromJson(wide, SourceDetailInfo.class));
        String path = ((DubbingExtraPara) intent.getSerializableExtra("dubbingExtraPara")).getVideoPath();
        // as on a device, the retriever cannot open the file
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(getApplication(), Uri.parse(path)),
                new IllegalArgumentException("cannot open " + path));
        DubbingActivity activity = openDubbing(intent, 2600);
        // Height is width * 9 / 16 in integer arithmetic; for example, 1080 gives 9720 / 16 = 607.
        assertEquals(activity.mScreenWidth * 9 / 16, activity.findViewById(R.id.videoView).getLayoutParams().height);
    }

    @Test
    public void backDuringTheOfflineProgressStartsNoDubbing() {
        register("13900000807", "abc123");
        Intent online = prepare("2003", "1003");          // the source's details and files are kept
        shadowOf((ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The cushion is built offline, so it works from the kept files.
        ActivityController<CushionActivity> cushion = Robolectric.buildActivity(CushionActivity.class,
                new Intent(getApplication(), CushionActivity.class).putExtra("sourceId", "2003").putExtra("sourceUserId", "1003")).setup();
        cushion.get().onBackPressed();
        // The cushion is destroyed after back, before any delayed start could fire.
        cushion.pause().stop().destroy();
        // Three seconds of main-looper time let any pending start happen, so a null next intent is
        // meaningful.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted());
    }

    @Test
    public void turnedScreenKeepsTheSource() {
        register("13900000809", "abc123");
        ActivityController<DubbingActivity> dubbing = dubbing(prepare("2002", "1001"), 3000);
        // recreate stands for a turned screen; the new instance must still know the source and its
        // roles.
        dubbing.recreate();
        assertEquals("王掌柜", ((TextView) roles().findViewById(R.id.check_role_1)).getText().toString());
    }

    @Test
    public void dubbingTheOtherRoleYourselfLabelsTheSecondTakeWithIt() {
        register("13900000808", "abc123");
        ActivityController<DubbingActivity> dubbing = dubbing(prepare("2002", "1001"), 3000);
        DubbingActivity activity = dubbing.get();
        Intent first = record(activity, "王掌柜");
        DubbingPreviewActivity preview = launch(DubbingPreviewActivity.class, first);
        // The other-role button of the preview sets the result delivered below.
        preview.findViewById(R.id.btn_dub_other).performClick();   // 我自己来
        // Stopped first, as when the preview screen covers it, so the result arrives to a stopped
        // activity as on a device.
        dubbing.pause().stop();
        shadowOf(activity).receiveResult(first, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        dubbing.restart().start().resume();
        // One second of looper time lets the resumed screen settle before recording again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No role is picked: the second take must already carry the other role.
        Intent second = record(activity, null);
        DubbingExtraPara para = (DubbingExtraPara) second.getSerializableExtra("dubbingExtraPara");
        // The second take carries coo_type 4 and the role not dubbed in the first take.
        assertEquals(4, para.getCoo_type());
        assertEquals("常四爷", para.getRole());
    }

    @Test
    public void twoRoleSourceOffersBothRoles() {
        register("13900000802", "abc123");
        openDubbing(prepare("2002", "1001"), 3000);
        View roles = roles();
        assertEquals("王掌柜", ((TextView) roles.findViewById(R.id.check_role_1)).getText().toString());
        assertEquals("常四爷", ((TextView) roles.findViewById(R.id.check_role_2)).getText().toString());
    }

    @Test
    public void withdrawAfterTheEndRecordsAgainFromTheLine() {
        register("13900000804", "abc123");
        DubbingActivity activity = openDubbing(prepare("2001", "1002"), 2000);
        NewDubbingBottomView bottom = activity.findViewById(R.id.bottom_content);
        bottom.ivDubbing.performClick();
        waitFor(() -> activity.isComplete);
        // Withdraw after the clip has ended, then dub again: the bottom view must enter status 2,
        // and the at-end toast must not be the latest toast.
        bottom.btnWithdraw.performClick();
        bottom.ivDubbing.performClick();
        assertEquals(2, bottom.status);
        assertNotEquals(activity.getString(R.string.dubbing_at_end), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromThePreviewRecordsAgainFromTheLine() {
        register("13900000805", "abc123");
        // The controller is kept so the activity can be stopped and resumed around the preview.
        ActivityController<DubbingActivity> dubbing = dubbing(prepare("2001", "1002"), 2000);
        DubbingActivity activity = dubbing.get();
        Intent preview = record(activity, null);
        dubbing.pause().stop();                          // the preview screen covers it, then goes back
        // A cancelled result with no data is what returning from the preview by back delivers.
        shadowOf(activity).receiveResult(preview, Activity.RESULT_CANCELED, null);
        dubbing.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NewDubbingBottomView bottom = activity.findViewById(R.id.bottom_content);
        bottom.btnWithdraw.performClick();
        bottom.ivDubbing.performClick();
        assertEquals(2, bottom.status);
        waitFor(() -> bottom.status == 5);               // recorded on to the end of the clip
    }

    @Test
    public void recordThenCompleteLeavesWavAsLongAsClip() {
        register("13900000803", "abc123");
        Intent preview = record(openDubbing(prepare("2001", "1002"), 2000), null);
        // The WAV must match the 2000 ms clip: 44100 samples a second × 2 channels × 2 bytes × 2 s
        // = 352800 bytes, after a 44-byte header.
        DubbingExtraPara para = (DubbingExtraPara) preview.getSerializableExtra("dubbingExtraPara");
        // 2 s, stereo, 16 bit, 44100 Hz
        assertEquals(44 + 352800, new File(para.getUserPath()).length());
    }
}
