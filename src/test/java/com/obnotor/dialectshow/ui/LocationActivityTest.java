package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.launch;
import static com.obnotor.dialectshow.TestSupport.nextStarted;
import static com.obnotor.dialectshow.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.SettingUtil;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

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

    @Test
    public void firstStartGoesToLocationThenPickedRegionIsStoredAndMainOpens() {
        StartActivity start = launch(StartActivity.class, new Intent());
        waitFor(start::isFinishing);
        Intent next = nextStarted();
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());

        LocationActivity activity = launch(LocationActivity.class, next);
        waitFor(() -> text(activity, R.id.locTv).length() > 0); // the GPS fix arrived
        pick(activity, R.id.rl_pro, 1);   // 上海市
        pick(activity, R.id.rl_area, 1);  // 徐汇区
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_finish));

        SharedPreferences sp = activity.getSharedPreferences(SettingUtil.DIALECTSHOW, Context.MODE_PRIVATE);
        assertEquals("上海市", sp.getString("province", null));
        assertEquals("徐汇区", sp.getString("area", null));
        assertEquals("310104", sp.getString("localCode", null));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loggedInRegionIsPostedAndReadBackOnNextStart() {
        TestSupport.register("13900000302", "abc123");
        Map<String, String> map = new HashMap<>();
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
        waitFor(() -> done[0]);
        LocationActivity activity = openFromMain();
        waitFor(() -> "西城区".equals(text(activity, R.id.tv_area))); // from GET_USER_INFO
        pick(activity, R.id.rl_pro, 2);   // 海南省, 海口市
        pick(activity, R.id.rl_area, 3);  // 美兰区
        shadowOf(activity).clickMenuItem(R.id.action_finish);
        waitFor(activity::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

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
        assertEquals("网络异常无法获取家乡位置，请联网后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The device's region, as the first start stores it, is shown and can be saved as it is.
        activity.getSharedPreferences(SettingUtil.DIALECTSHOW, Context.MODE_PRIVATE).edit().putString("province", "上海市")
                .putString("city", "上海市").putString("area", "徐汇区").putString("localCode", "310104").commit();
        LocationActivity again = openFromMain();
        waitFor(() -> "徐汇区".equals(text(again, R.id.tv_area)));
        shadowOf(again).clickMenuItem(R.id.action_finish);
        waitFor(again::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
