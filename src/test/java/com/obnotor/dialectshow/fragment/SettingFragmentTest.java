/*
 * Robolectric tests of the settings page that MainActivity shows when launched with the setting
 * page index. They cover clearing the cache with and without the source box checked, logging out,
 * the new-version dot, and the rows that open other screens, including binding then unbinding
 * Qzone. They also cover the push switches of SettingMsgActivity, which are read back from the
 * backend. Every test starts from setUp and most reach the page through openSettings. State
 * carried between tests lives in static Param flags, DialectShowApplication.user, the shared cache
 * folders and the SourceDetailInfo table.
 */
package com.obnotor.dialectshow.fragment;

import static com.obnotor.dialectshow.TestSupport.launch;
import static com.obnotor.dialectshow.TestSupport.nextStarted;
import static com.obnotor.dialectshow.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obnotor.dialectshow.ui.LoginActivityTest.code;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.entity.SourceDetailInfo;
import com.obnotor.dialectshow.orm.DatabaseHelper;
import com.obnotor.dialectshow.sns.Share;
import com.obnotor.dialectshow.ui.AccountBindActivity;
import com.obnotor.dialectshow.ui.LoginActivity;
import com.obnotor.dialectshow.ui.MainActivity;
import com.obnotor.dialectshow.ui.SettingMsgActivity;
import com.obnotor.dialectshow.ui.UnBindingActivity;
import com.obnotor.dialectshow.util.FileUtils;
import com.obnotor.dialectshow.util.SettingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * The Robolectric application, used for the database helper, SettingUtil, the package manager
     * and Share.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.backend();
        // These Param fields are static, so one test's value would reach the next; both start
        // false so that only the version test can make the dot appear.
        Param.hasNewVersion = false;
        Param.needAllPoint = false;
    }

    /**
     * Launches MainActivity on its settings page and returns only once the cache size view exists,
     * so callers can read and click it at once.
     */
    private static MainActivity openSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("index", MainActivity.PAGE_SETTING);
        MainActivity main = launch(MainActivity.class, intent);
        waitFor(() -> main.findViewById(R.id.tv_set_cache) != null);
        return main;
    }

    /**
     * Creates the parent folders, then writes size zero bytes to path, replacing any file already
     * there; the result is the File of that path.
     */
    private static File file(String path, int size) throws Exception {
        new File(path).getParentFile().mkdirs();
        return Files.write(Paths.get(path), new byte[size]).toFile();
    }

    /** Clears the cache, box checked or not; answers the settings screen. */
    private MainActivity clearCache(boolean checked) throws Exception {
        // the folders are shared by every test of the run: start from empty ones
        FileUtils.deleteFolderFile(Common.TEMP_DIR, false);
        // Sizes are chosen so the label is predictable: 2048 bytes of temp plus 4096 of source
        // make 6144 bytes, which the page must show as 6KB.
        FileUtils.deleteFolderFile(Common.SOURCE_DIR, false);
        File temp = file(Common.TEMP_DIR + "/t.tmp", 2048);
        file(SOURCE, 4096);
        SourceDetailInfo info = new SourceDetailInfo();
        info.setSourceId("2001");
        // A cached source row with the same id as the folder under SOURCE, so each test can check
        // whether clearing removed it along with the files.
        DatabaseHelper.getHelper(app).getDao(SourceDetailInfo.class).createOrUpdate(info);
        MainActivity main = openSettings();
        assertEquals("6KB", ((TextView) main.findViewById(R.id.tv_set_cache)).getText().toString());
        main.findViewById(R.id.rl_set_cache).performClick();
        // The confirmation is the latest popup window; its check box decides whether downloaded
        // sources are cleared as well as the temp folder.
        View dialog = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        ((CheckBox) dialog.findViewById(R.id.check)).setChecked(checked);
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertFalse(temp.exists());
        // Checked, nothing is left and the label reads 暂无缓存; unchecked, only the 4096-byte source
        // remains, so the label reads 4KB.
        assertEquals(checked ? "暂无缓存" : "4KB", ((TextView) main.findViewById(R.id.tv_set_cache)).getText().toString());
        return main;
    }

    /**
     * The video of source 2001, matching the database row that clearCache creates.
     */
    private static final String SOURCE = Common.SOURCE_DIR + "/2001/2001.mp4";

    @Test
    public void clearingWithBoxCheckedEmptiesBothFoldersAndCachedSources() throws Exception {
        MainActivity main = clearCache(true);
        assertFalse(new File(SOURCE).exists());
        // Clearing with the box checked also empties the SourceDetailInfo table, not just the
        // files.
        assertEquals(0, DatabaseHelper.getHelper(app).getDao(SourceDetailInfo.class).countOf());
        // a source downloaded since: the dialog shown again names its size
        file(SOURCE, 2048);
        // Reopening the dialog after a 2048-byte source appears shows (2KB), so the dialog
        // measures the source folder each time it opens.
        main.findViewById(R.id.rl_set_cache).performClick();
        View dialog = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("(2KB)", ((TextView) dialog.findViewById(R.id.source)).getText().toString());
    }

    @Test
    public void clearingWithBoxUncheckedEmptiesOnlyTheTempFolder() throws Exception {
        clearCache(false);
        assertTrue(new File(SOURCE).exists());
        // The one row created by clearCache survives an unchecked clear.
        assertEquals(1, DatabaseHelper.getHelper(app).getDao(SourceDetailInfo.class).countOf());
    }

    @Test
    public void logOutClearsStoredUserAndTheOldTokenIsRefused() {
        // the logout blanks the user object: keep its id and token
        String id = TestSupport.login("13800138002", "abc123").getUser_id(), token = DialectShowApplication.user.getToken();
        // The quit row logs out at once, with no confirmation to answer.
        openSettings().findViewById(R.id.set_quit_login).performClick();
        assertNull(DialectShowApplication.user);
        assertNull(SettingUtil.getUser(app));
        // Polls a request to the message-setting endpoint with the kept id and token until the
        // backend answers code 1002.
        waitFor(() -> code(HttpConfig.MSG_SETTING, id, token) == 1002);
        // logging in again right away: the login screen stays open
        assertFalse(launch(LoginActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void newerVersionAtTheBackendShowsTheDot() {
        // the backend answers version 1.0: install an older one
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        MainActivity main = openSettings();
        waitFor(() -> main.findViewById(R.id.point).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rowsOpenTheirScreensAndQzoneBindsThenUnbinds() {
        MainActivity main = openSettings();
        // Parallel arrays: clicking rows[i] must start the activity named
        // com.obnotor.dialectshow.ui plus screens[i] plus Activity.
        int[] rows = {R.id.rl_set_play, R.id.rl_set_msg, R.id.rl_set_feedback, R.id.rl_set_about, R.id.rl_set_bangding};
        String[] screens = {"SettingVideo", "SettingMsg", "Feedback", "About", "AccountBind"};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            next = nextStarted();
            assertEquals("com.obnotor.dialectshow.ui." + screens[i] + "Activity", next.getComponent().getClassName());
            // Only the feedback row (i == 2) passes a type extra of 1; the others pass none or 0.
            assertEquals(i == 2 ? 1 : 0, next.getIntExtra("type", 0));
        }
        // After the loop, next holds the intent of the last row, the account-binding screen.
        AccountBindActivity a = launch(AccountBindActivity.class, next);
        a.findViewById(R.id.bind_qzone).performClick();
        // The first click binds; the test waits until the state label starts with 已绑定.
        waitFor(() -> ((TextView) a.findViewById(R.id.bind_qzone_state)).getText().toString().startsWith("已绑定"));
        // Clicking an already bound item opens the unbinding screen for qzone rather than binding
        // again.
        a.findViewById(R.id.bind_qzone).performClick();
        next = nextStarted();
        assertEquals("qzone", next.getStringExtra("type"));
        launch(UnBindingActivity.class, next).findViewById(R.id.unbinding).performClick();
        // Unbinding clears the stored Qzone binding that Share reports.
        assertFalse(Share.getInstance(a, (DialectShowApplication) app).isSnsBind("qzone"));
    }

    /**
     * Opens the message settings and waits until the push list has built its six children.
     */
    private static LinearLayout pushList() {
        SettingMsgActivity a = launch(SettingMsgActivity.class, new Intent());
        LinearLayout push = a.findViewById(R.id.push_list);
        waitFor(() -> push.getChildCount() == 6);
        return push;
    }

    @Test
    public void messageSettingsAreKeptAtTheBackend() {
        TestSupport.register("13900001301", "abc123");
        LinearLayout push = pushList();
        // The child is kept so that a rebuilt list can be detected by identity once the saved
        // settings come back.
        View shown = push.getChildAt(0);
        ((Switch) push.getRootView().findViewById(R.id.cooper_switch)).setChecked(false);
        waitFor(() -> push.getChildAt(0) != shown); // saved, shown again
        View saved = push.getChildAt(0);
        ((Switch) push.getChildAt(1)).setChecked(false);
        waitFor(() -> push.getChildAt(0) != saved);
        // A fresh screen reads the settings again, so the asserts check what the backend kept, not
        // the old views.
        LinearLayout again = pushList();
        assertFalse(((Switch) again.getRootView().findViewById(R.id.cooper_switch)).isChecked());
        assertFalse(((Switch) again.getChildAt(1)).isChecked());
    }
}
