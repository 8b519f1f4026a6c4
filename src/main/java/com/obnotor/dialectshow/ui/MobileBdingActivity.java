package com.obnotor.dialectshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.entity.User;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.SettingUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Binds a phone to the logged-in user: a code (GET_REGISTCODE, type "bind"), then phone and code
 * to POST_BINDMOBILE, which answers the user with the phone. Extra "type" "FromVideoClip": opened
 * before a video upload, which needs the phone.
 */
public class MobileBdingActivity extends ForgetPwdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("FromVideoClip".equals(getIntent().getStringExtra("type"))) {
            findViewById(R.id.bind_hint).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int layout() {
        return R.layout.activity_mobile_bding;
    }

    @Override
    protected int title() {
        return R.string.account_bind_mobile_title;
    }

    @Override
    protected String codeType() {
        return "bind";
    }

    /** The phone typed, once the user is logged in, the number valid and the network up. */
    @Override
    protected String checkPhone() {
        if (DialectShowApplication.user == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, LoginActivity.class));
            return null;
        }
        return super.checkPhone();
    }

    /** Binds the phone with the code. */
    @Override
    protected void submit() {
        String code = checkCode();
        if (code == null) {
            return;
        }
        String phone = checkPhone();
        if (phone == null) {
            return;
        }
        Map<String, String> map = new TreeMap<>();
        map.put("mobile", phone);
        map.put("code", code);
        HttpClient.post(this, HttpConfig.POST_BINDMOBILE, map, new SubmitHandler() {
            @Override
            protected void onDone(JSONObject response) {
                try {
                    DialectShowApplication.user = new Gson().fromJson(response.getString("data"), User.class);
                    SettingUtil.setUser(MobileBdingActivity.this, DialectShowApplication.user);
                    Param.isPersonal = true;
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(MobileBdingActivity.this, R.string.jsonprasererror, Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
    }
}
