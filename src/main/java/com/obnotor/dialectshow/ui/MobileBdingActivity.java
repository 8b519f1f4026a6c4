package com.obnotor.dialectshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.entity.User;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.SettingUtil;
import com.obnotor.dialectshow.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

import cz.msebera.android.httpclient.Header;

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
        String code = codeEt.getText().toString().trim();
        if (TextUtil.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
            return;
        } else if (code.length() < 6) {
            Toast.makeText(this, "验证码格式不正确", Toast.LENGTH_LONG).show();
            return;
        }
        String phone = checkPhone();
        if (phone == null) {
            return;
        }
        Map<String, String> map = new TreeMap<>();
        map.put("mobile", phone);
        map.put("code", code);
        HttpClient.post(this, HttpConfig.POST_BINDMOBILE, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                CommonResult cr = new Gson().fromJson(response.toString(), CommonResult.class);
                Toast.makeText(MobileBdingActivity.this, cr.getMsg(), Toast.LENGTH_LONG).show();
                if (cr.getCode() == 0) {
                    try {
                        DialectShowApplication.user = new Gson().fromJson(response.getString("data"), User.class);
                        SettingUtil.setUser(MobileBdingActivity.this, DialectShowApplication.user);
                        Param.isPersonal = true;
                        finish();
                    } catch (JSONException e) {
                        Toast.makeText(MobileBdingActivity.this, R.string.jsonprasererror, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(MobileBdingActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(MobileBdingActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
            }
        }, true);
    }
}
