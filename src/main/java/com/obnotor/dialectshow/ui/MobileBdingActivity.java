package com.obnotor.dialectshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.entity.User;
import com.obnotor.dialectshow.util.CommonUtils;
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
public class MobileBdingActivity extends BaseActivity {

    private EditText numberEt;
    private EditText codeEt;
    private TextView sendCode;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_bding);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.account_bind_mobile_title));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.all_arrow_left_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if ("FromVideoClip".equals(getIntent().getStringExtra("type"))) {
            findViewById(R.id.bind_hint).setVisibility(View.VISIBLE);
        }
        numberEt = (EditText) findViewById(R.id.et_number);
        codeEt = (EditText) findViewById(R.id.et_code);
        sendCode = (TextView) findViewById(R.id.send_code);
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /** The phone typed, once the user is logged in, the number valid and the network up. */
    private String checkPhone() {
        String phone = numberEt.getText().toString().trim();
        if (DialectShowApplication.user == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, LoginActivity.class));
        } else if (TextUtil.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
        } else if (!TextUtil.isMobile(phone)) {
            Toast.makeText(this, "无效号码，请重新输入", Toast.LENGTH_LONG).show();
        } else if (!CommonUtils.isNetworkConnect(this)) {
            Toast.makeText(this, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
        } else {
            return phone;
        }
        return null;
    }

    private void getCode() {
        String phone = checkPhone();
        if (phone == null) {
            return;
        }
        sendCode.setEnabled(false);
        Map<String, String> map = new TreeMap<>();
        map.put("mobile", phone);
        map.put("type", "bind");
        HttpClient.get(this, HttpConfig.GET_REGISTCODE, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                CommonResult cr = new Gson().fromJson(response.toString(), CommonResult.class);
                Toast.makeText(MobileBdingActivity.this, cr.getMsg(), Toast.LENGTH_LONG).show();
                if (cr.getCode() == 0) {
                    countDown();
                } else {
                    sendCode.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(MobileBdingActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                sendCode.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(MobileBdingActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                sendCode.setEnabled(true);
            }
        });
    }

    /** The code can be asked again after Param.time. */
    private void countDown() {
        timer = new CountDownTimer(Param.time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCode.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                sendCode.setText(R.string.account_send_code);
                sendCode.setEnabled(true);
            }
        };
        timer.start();
    }

    private void bind() {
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
