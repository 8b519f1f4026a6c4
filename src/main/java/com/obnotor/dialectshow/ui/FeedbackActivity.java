package com.obnotor.dialectshow.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.util.CommonUtils;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.TextUtil;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.TreeMap;

import cz.msebera.android.httpclient.Header;

/**
 * Feedback and reports: extra "type" 1 feedback, 2 a source ("remark" sourceUserId|sourceId),
 * 3 a film (filmUserId|filmId), 4 a comment (filmId|commentId). The text goes to POST_REPORT
 * as VideoDetailActivity.sendContent sends it.
 */
public class FeedbackActivity extends BaseActivity {
    private static final int[] TITLES = {R.string.account_feedback_title, R.string.account_report_source,
            R.string.account_report_film, R.string.account_report_comment};

    private int type;
    private String remark;
    private EditText contentEt;
    private TextView submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        type = getIntent().getIntExtra("type", 1);
        remark = getIntent().getStringExtra("remark");
        setBackToolbar(getString(type >= 1 && type <= 4 ? TITLES[type - 1] : TITLES[0]));
        contentEt = (EditText) findViewById(R.id.feedback_content);
        submit = (TextView) findViewById(R.id.feedback_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String content = contentEt.getText().toString().trim();
        if (TextUtil.isEmpty(content)) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtils.isNetworkConnect(this)) {
            Toast.makeText(this, "亲，请检查您的网络状况~", Toast.LENGTH_SHORT).show();
            return;
        }
        String deviceinfo = ("android" + android.os.Build.VERSION.RELEASE + ";" + android.os.Build.MODEL
                + ";" + android.os.Build.VERSION.SDK).replace(" ", "_");
        TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
        treeMap.put("deviceinfo", deviceinfo);
        treeMap.put("devicetoken", CommonUtils.getImei(this));
        treeMap.put("type", type);
        treeMap.put("remark", TextUtil.isEmpty(remark) ? "" : URLEncoder.encode(remark));
        treeMap.put("content", URLEncoder.encode(content));
        submit.setEnabled(false);
        HttpClient.post(this, HttpConfig.POST_REPORT, treeMap, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                submit.setEnabled(true);
                CommonResult cr = new Gson().fromJson(response.toString(), CommonResult.class);
                if (cr.getCode() == 0) {
                    Toast.makeText(FeedbackActivity.this, "谢谢反馈", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(FeedbackActivity.this, cr.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                submit.setEnabled(true);
                Toast.makeText(FeedbackActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                submit.setEnabled(true);
                Toast.makeText(FeedbackActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }
}
