/*
 * Checks how MainActivity chooses its page and title from the index extra, how it reloads when
 * Param.needMainChangeData is set, and what its region menu entry shows and opens. The first test
 * drives one activity through setup, pause/resume and a new intent; the second logs in through
 * LoginActivity while MainActivity is running and expects the region entry to switch from the
 * device's stored area to the user's own on resume.
 */
package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.launch;
import static com.obnotor.dialectshow.TestSupport.nextStarted;
import static com.obnotor.dialectshow.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.fragment.DraftFragment;
import com.obnotor.dialectshow.fragment.HomeFragment;
import com.obnotor.dialectshow.util.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void indexChoosesPageAndRegionEntryOpensLocation() {
        TestSupport.backend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // PAGE_DRAFT must put a DraftFragment in main_content and set the drafts title.
        intent.putExtra("index", MainActivity.PAGE_DRAFT);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // The condition is always true, so this only lets waitFor do whatever it does before it
        // checks.
        waitFor(() -> true);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DraftFragment);
        assertEquals("草稿箱", activity.getTitle().toString());

        // a changed region reloads the pages on resume
        Param.needMainChangeData = true;
        controller.pause().resume();
        // Resuming with the flag set must clear it, which is how the reload is seen to have run.
        assertEquals(false, Param.needMainChangeData);

        // Activities started earlier are dropped so nextStarted returns the intent from the region
        // entry.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.action_region);
        Intent next = nextStarted();
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        // LocationActivity is told it was opened from MainActivity through the startFrom extra.
        assertEquals("MainActivity", next.getStringExtra("startFrom"));

        // A new intent on the running activity must switch to the home page without making a new
        // activity.
        controller.newIntent(new Intent().putExtra("index", MainActivity.PAGE_HOME));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomeFragment);
        assertEquals("首页", activity.getTitle().toString());
    }

    @Test
    public void regionEntryNamesTheRegionOfTheLoggedInUsersFeed() {
        TestSupport.backend();
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingUtil.DIALECTSHOW, 0).edit()
                .putString("area", "东城区").putString("localCode", "110101").commit(); // the device's region
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Menu menu = ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu();
        // Before any login the entry shows the area stored in preferences.
        waitFor(() -> menu.findItem(R.id.action_region) != null && "东城区".equals(menu.findItem(R.id.action_region).getTitle()));
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_number)).setText("13800138004"); // home 上海市徐汇区
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        // The pause and resume after the login finishes make the entry show the logged-in user's
        // region instead of the device's.
        controller.pause().resume();
        waitFor(() -> "徐汇区".equals(menu.findItem(R.id.action_region).getTitle()));
    }
}
