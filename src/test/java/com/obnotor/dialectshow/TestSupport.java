package com.obnotor.dialectshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.backend.Backend;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.User;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.MD5Util;
import com.obnotor.dialectshow.util.SettingUtil;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cz.msebera.android.httpclient.Header;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the stand-in backend started once on a free port, and looper pumping. */
public final class TestSupport {
    private static Backend backend;

    private TestSupport() {
    }

    /** Starts the backend (once per JVM) and points the app's backend setting at it. */
    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        System.setProperty("dialectshow.server", backend.url());
        return backend;
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs a user in at the backend through the app's HttpClient and stores it as the app does. */
    public static User login(String phone, String password) {
        backend();
        Map<String, String> map = new TreeMap<>();
        map.put("oauthUid", phone);
        map.put("oauthToken", MD5Util.MD5(password));
        map.put("type", "4");
        map.put("deviceInfo", "");
        final JSONObject[] answer = new JSONObject[1];
        HttpClient.post(RuntimeEnvironment.getApplication(), HttpConfig.POST_LOGIN, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answer[0] = response;
            }
        }, true);
        waitFor(() -> answer[0] != null);
        User user = new Gson().fromJson(answer[0].optString("data"), User.class);
        DialectShowApplication.user = user;
        SettingUtil.setUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Registers a new user at the backend with the code it sends, and logs it in. */
    public static User register(String phone, String password) {
        Backend backend = backend();
        final JSONObject[] answer = new JSONObject[1];
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answer[0] = response;
            }
        };
        Map<String, String> map = new TreeMap<>();
        map.put("mobile", phone);
        HttpClient.get(RuntimeEnvironment.getApplication(), HttpConfig.GET_REGISTCODE, map, handler);
        waitFor(() -> answer[0] != null);
        answer[0] = null;
        map.put("password", MD5Util.MD5(password));
        map.put("code", backend.smsCode(phone));
        map.put("deviceInfo", "");
        HttpClient.post(RuntimeEnvironment.getApplication(), HttpConfig.POST_REGISTCODE, map, handler, true);
        waitFor(() -> answer[0] != null);
        return login(phone, password);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds and shows the activity an intent names. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
