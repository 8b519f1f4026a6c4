package com.obnotor.dialectshow.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.util.CommonUtils;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.MD5Util;
import com.obnotor.dialectshow.util.TextUtil;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

import cz.msebera.android.httpclient.Header;

/**
 * Forgotten password: the phone gets a code (GET_REGISTCODE, type "reset"), then phone, code and
 * the MD5 of the new password go to POST_RESETPWD.
 */
public class ForgetPwdActivity extends BaseActivity {

    protected EditText numberEt;
    protected EditText codeEt;
    private EditText pswEt;
    private TextView sendCode;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        setBackToolbar(getString(title()));
        numberEt = (EditText) findViewById(R.id.et_number);
        codeEt = (EditText) findViewById(R.id.et_code);
        pswEt = (EditText) findViewById(R.id.et_password);
        sendCode = (TextView) findViewById(R.id.send_code);
        if (!TextUtil.isEmpty(DialectShowApplication.num)) {
            numberEt.setText(DialectShowApplication.num);
        }
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    protected int layout() {
        return R.layout.activity_forget_pwd;
    }

    protected int title() {
        return R.string.account_forget_title;
    }

    /** The purpose of the code asked for (GET_REGISTCODE's type). */
    protected String codeType() {
        return "reset";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    protected String checkPhone() {
        String phone = numberEt.getText().toString().trim();
        if (TextUtil.isEmpty(phone)) {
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
        map.put("type", codeType());
        HttpClient.get(this, HttpConfig.GET_REGISTCODE, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                CommonResult cr = new Gson().fromJson(response.toString(), CommonResult.class);
                Toast.makeText(ForgetPwdActivity.this, cr.getMsg(), Toast.LENGTH_LONG).show();
                if (cr.getCode() == 0) {
                    countDown();
                } else {
                    sendCode.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(ForgetPwdActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                sendCode.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ForgetPwdActivity.this, "发送失败", Toast.LENGTH_LONG).show();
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

    /** The code typed, or null after the code's message when it is missing or short. */
    protected String checkCode() {
        String code = codeEt.getText().toString().trim();
        if (TextUtil.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
            return null;
        } else if (code.length() < 6) {
            Toast.makeText(this, "验证码格式不正确", Toast.LENGTH_LONG).show();
            return null;
        }
        return code;
    }

    /**
     * The answer to a submit: the backend's message is shown, and onDone runs when its code is 0;
     * a failed request asks to check the network.
     */
    protected abstract class SubmitHandler extends JsonHttpResponseHandler {
        protected abstract void onDone(JSONObject response);

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            CommonResult cr = new Gson().fromJson(response.toString(), CommonResult.class);
            Toast.makeText(ForgetPwdActivity.this, cr.getMsg(), Toast.LENGTH_LONG).show();
            if (cr.getCode() == 0) {
                onDone(response);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Toast.makeText(ForgetPwdActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(ForgetPwdActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_LONG).show();
        }
    }

    /** Resets the password with the code. */
    protected void submit() {
        String code = checkCode();
        if (code == null) {
            return;
        }
        String psw = pswEt.getText().toString().trim();
        if (TextUtil.isEmpty(psw)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
            return;
        } else if (!TextUtil.isPwd(psw)) {
            Toast.makeText(this, "密码格式不正确", Toast.LENGTH_LONG).show();
            return;
        }
        final String phone = checkPhone();
        if (phone == null) {
            return;
        }
        Map<String, String> map = new TreeMap<>();
        map.put("mobile", phone);
        map.put("code", code);
        map.put("password", MD5Util.MD5(psw));
        HttpClient.post(this, HttpConfig.POST_RESETPWD, map, new SubmitHandler() {
            @Override
            protected void onDone(JSONObject response) {
                // the login screen shows this phone
                DialectShowApplication.num = phone;
                finish();
            }
        }, true);
    }
}
