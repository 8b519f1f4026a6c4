/*
 * Drives the login, registration, password-reset and QQ sign-in screens under Robolectric against
 * the backend that TestSupport provides, and checks toasts, what SettingUtil and
 * DialectShowApplication hold afterwards, and the next activity started. setUp runs before each
 * test: it gets the backend, clears DialectShowApplication.num and stores region code 310104 in
 * the app's shared preferences. The helpers fill EditTexts by id and tap buttons, and waitFor is
 * given a condition to wait on because each answer arrives through an asynchronous HTTP handler.
 */
package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.launch;
import static com.obnotor.dialectshow.TestSupport.nextStarted;
import static com.obnotor.dialectshow.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.obnotor.dialectshow.backend.Backend;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.entity.User;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.SettingUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cz.msebera.android.httpclient.Header;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Backend backend;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // num is a static of the application class, so a value left by an earlier test is cleared
        // before each test.
        DialectShowApplication.num = null;
        // the region picked at first start
        app.getSharedPreferences(SettingUtil.DIALECTSHOW, 0).edit().putString("localCode", "310104").commit();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void toastIs(String text) {
        // Only the latest toast is compared, and waitFor keeps checking, so a toast raised once an
        // HTTP answer arrives is still seen.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code the backend answers to a GET made with that user id and token. */
    public static int code(String path, String userId, String token) {
        Map<String, String> map = new TreeMap<>();
        map.put("userId", userId);
        map.put("token", token);
        // A one-slot array holds the response because the anonymous handler can only reach
        // effectively final locals; waitFor watches the slot until onSuccess fills it.
        JSONObject[] answer = new JSONObject[1];
        HttpClient.get(RuntimeEnvironment.getApplication(), path, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answer[0] = response;
            }
        });
        waitFor(() -> answer[0] != null);
        // optInt yields 0 when the response has no code field, so a missing code and an explicit 0
        // look the same to callers.
        return answer[0].optInt("code");
    }

    private static LoginActivity logIn(String phone, String password) {
        LoginActivity a = launch(LoginActivity.class, new Intent());
        type(a, R.id.et_number, phone);
        type(a, R.id.et_password, password);
        // The activity is returned still open, so a test can read its views or wait for it to
        // finish.
        a.findViewById(R.id.tv_login).performClick();
        return a;
    }

    private RegisterActivity sendCode(String phone) {
        RegisterActivity r = launch(RegisterActivity.class, new Intent());
        type(r, R.id.et_number, phone);
        r.findViewById(R.id.send_code).performClick();
        return r;
    }

    @Test
    public void registerWithSmsCodeThenLogInAgain() {
        // This number already exists at the backend, so sending a code to it must only raise the
        // already-registered toast.
        sendCode("13800138001");
        toastIs("该手机号已注册");
        String phone = "13900000401";
        RegisterActivity r = sendCode(phone);
        waitFor(() -> backend.smsCode(phone) != null);
        type(r, R.id.et_password, "pass123");
        // The wrong code is chosen so it can never equal the real one: if the backend sent 000000
        // the test types 111111, otherwise 000000.
        type(r, R.id.et_code, backend.smsCode(phone).equals("000000") ? "111111" : "000000");
        r.findViewById(R.id.tv_login).performClick();
        toastIs("验证码错误");
        type(r, R.id.et_code, backend.smsCode(phone));
        r.findViewById(R.id.tv_login).performClick();
        // Finishing marks a completed registration; the stored user must carry the region code
        // stored in setUp, and the next start must open MainActivity on its space page.
        waitFor(r::isFinishing); // registered, picked region posted
        User registered = SettingUtil.getUser(app);
        assertEquals("310104", registered.getLocal_code());
        assertEquals(MainActivity.PAGE_SPACE, nextStarted().getIntExtra("index", -1));

        // Both the in-memory and the stored user are cleared, so the login below can only pass if
        // it stores a user again.
        DialectShowApplication.user = null;
        SettingUtil.setUser(app, null);
        logIn(phone, "pass123");
        waitFor(() -> SettingUtil.getUser(app) != null);
        User user = SettingUtil.getUser(app);
        assertEquals(registered.getUser_id(), user.getUser_id());
        // The token from this login is accepted (code 0) while the token issued at registration
        // now gets 1002, so a new login replaces the token.
        assertEquals(0, code(HttpConfig.GET_USER_INFO, user.getUser_id(), user.getToken()));
        assertEquals(1002, code(HttpConfig.GET_USER_INFO, user.getUser_id(), registered.getToken()));
    }

    @Test
    public void codeGoesToTheNumberTypedWhileTheCountdownRan() {
        RegisterActivity r = sendCode("13900000411");
        waitFor(() -> backend.smsCode("13900000411") != null); // the countdown runs
        // The number is changed while the countdown from the first send is still running.
        type(r, R.id.et_number, "13900000412");
        // Idling the main looper for Param.time lets that countdown run out, so send_code can be
        // tapped again and the code must reach the new number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Param.time));
        r.findViewById(R.id.send_code).performClick();
        waitFor(() -> backend.smsCode("13900000412") != null);
    }

    @Test
    public void wrongPasswordShowsBackendMessageAndStoresNothing() {
        logIn("13800138000", "wrong123");
        toastIs("密码错误");
        // A failed login leaves both the static user and the stored user null.
        assertNull(DialectShowApplication.user);
        assertNull(SettingUtil.getUser(app));
    }

    @Test
    public void emptyPhoneShowsMessageAndSendsNothing() {
        // Three spaces count as an empty number: the toast is checked at once without waiting, and
        // a loading view still GONE shows no request was started.
        LoginActivity a = logIn("   ", "abc123");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        // the mended eye: the first tap shows the password
        a.findViewById(R.id.login_eye_tv).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) a.findViewById(R.id.et_password)).getInputType());
    }

    @Test
    public void loginWithIncompleteProfileKeepsStoredRegionAndOpensOwnSpace() {
        // This user is registered without a region, so after login the region stored in setUp must
        // stay as it is.
        TestSupport.register("13900000402", "abc123"); // no region at the backend
        DialectShowApplication.user = null;
        logIn("13900000402", "abc123");
        waitFor(() -> DialectShowApplication.user != null);
        assertEquals("310104", app.getSharedPreferences(SettingUtil.DIALECTSHOW, 0).getString("localCode", null));
        assertEquals(MainActivity.PAGE_SPACE, nextStarted().getIntExtra("index", -1));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeSent() {
        String phone = "13900000404";
        TestSupport.register(phone, "abc123");
        DialectShowApplication.user = null;
        ForgetPwdActivity f = launch(ForgetPwdActivity.class, new Intent());
        // An unregistered number is tried first, which must only raise the not-registered toast.
        type(f, R.id.et_number, "13900000498");
        f.findViewById(R.id.send_code).performClick();
        toastIs("该手机号未注册");
        type(f, R.id.et_number, phone);
        f.findViewById(R.id.send_code).performClick();
        toastIs("验证码已发送");
        // The code can be read from the backend straight away because the sent toast already came.
        type(f, R.id.et_code, backend.smsCode(phone));
        type(f, R.id.et_password, "new456");
        f.findViewById(R.id.tv_submit).performClick();
        toastIs("密码已重置");
        // Logging in with the new password shows the reset reached the backend.
        logIn(phone, "new456");
        waitFor(() -> DialectShowApplication.user != null);
    }

    @Test
    public void qqSignInFromLoginPopupKeepsOneUserWithoutPhone() {
        Intent intent = new Intent(app, VideoDetailActivity.class);
        intent.putExtra("filmId", "3001");
        intent.putExtra("filmUserId", "1001");
        VideoDetailActivity v = launch(VideoDetailActivity.class, intent);
        String first = null;
        // Two rounds of the same QQ sign-in; the second must give back the user id of the first,
        // not make a new user.
        for (int i = 0; i < 2; i++) {
            DialectShowApplication.user = null;
            shadowOf(v).clickMenuItem(R.id.action_more);
            // The QQ button sits in the login popup the overflow menu opens, so it is reached
            // through the latest popup window.
            shadowOf(v.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.login_qq).performClick();
            waitFor(() -> DialectShowApplication.user != null);
            assertEquals("", DialectShowApplication.user.getPhone());
            // On the first round first is null; on the second the stored user's id must match the
            // one kept from the first.
            assertTrue(first == null || first.equals(SettingUtil.getUser(app).getUser_id()));
            first = DialectShowApplication.user.getUser_id();
        }
    }
}
