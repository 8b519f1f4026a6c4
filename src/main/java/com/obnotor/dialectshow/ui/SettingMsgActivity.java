package com.obnotor.dialectshow.ui;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.entity.CooperSettingItem;
import com.obnotor.dialectshow.entity.MsgPushItem;
import com.obnotor.dialectshow.util.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

import cz.msebera.android.httpclient.Header;

/**
 * Message settings kept at the backend (MSG_SETTING): whether others may invite the user to
 * cooperate (coopera_right 0 = yes) and a switch a push kind (status 1 = on). Each change is
 * saved at once; a failed save shows the backend's state again.
 */
public class SettingMsgActivity extends BaseActivity {

    private Switch cooperSwitch;
    private LinearLayout pushList;
    private CooperSettingItem setting;
    /** The settings as the backend last answered them. */
    private String answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_msg);
        setBackToolbar(getString(R.string.account_msg_title));
        cooperSwitch = (Switch) findViewById(R.id.cooper_switch);
        pushList = (LinearLayout) findViewById(R.id.push_list);
        request(new TreeMap<String, String>());
    }

    /** Loads the settings (no params) or saves them (coopera_right and push); both answer them. */
    private void request(Map<String, String> map) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                CommonResult cr = new Gson().fromJson(response.toString(), CommonResult.class);
                if (cr.getCode() != 0) {
                    Toast.makeText(SettingMsgActivity.this, cr.getMsg(), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        answered = response.getString("data");
                    } catch (JSONException e) {
                        Toast.makeText(SettingMsgActivity.this, R.string.jsonprasererror, Toast.LENGTH_SHORT).show();
                    }
                }
                show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(SettingMsgActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_SHORT).show();
                show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(SettingMsgActivity.this, "亲，请检查您的网络状况~", Toast.LENGTH_SHORT).show();
                show();
            }
        };
        if (map.isEmpty()) {
            HttpClient.get(this, HttpConfig.MSG_SETTING, map, handler);
        } else {
            HttpClient.post(this, HttpConfig.MSG_SETTING, map, handler, true);
        }
    }

    private void save() {
        Map<String, String> map = new TreeMap<>();
        map.put("coopera_right", String.valueOf(setting.getCoopera_right()));
        map.put("push", new Gson().toJson(setting.getPush()));
        request(map);
    }

    /** Shows the settings the backend last answered; nothing can be switched before. */
    private void show() {
        pushList.removeAllViews();
        cooperSwitch.setOnCheckedChangeListener(null);
        if (answered == null) {
            return;
        }
        setting = new Gson().fromJson(answered, CooperSettingItem.class);
        cooperSwitch.setEnabled(true);
        cooperSwitch.setChecked(setting.getCoopera_right() == 0);
        cooperSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.setCoopera_right(isChecked ? 0 : 1);
                save();
            }
        });
        if (setting.getPush() == null) {
            return;
        }
        for (final MsgPushItem item : setting.getPush()) {
            Switch itemSwitch = (Switch) getLayoutInflater().inflate(R.layout.setting_msg_push_item, pushList, false);
            itemSwitch.setText(item.getName());
            itemSwitch.setChecked(item.getStatus() == 1);
            itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setStatus(isChecked ? 1 : 0);
                    save();
                }
            });
            pushList.addView(itemSwitch);
        }
    }
}
