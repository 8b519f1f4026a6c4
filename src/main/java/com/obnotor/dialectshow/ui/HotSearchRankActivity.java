package com.obnotor.dialectshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.HotSearchRankAdapter;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.util.HttpClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * The hot search keywords by rank; a tap returns the keyword ("keyword") to the caller.
 */
public class HotSearchRankActivity extends BaseActivity {
    private HotSearchRankAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_search_rank);
        setBackToolbar(getString(R.string.content_hot_rank));

        adapter = new HotSearchRankAdapter(this);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("keyword", adapter.getItem(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        HttpClient.get(this, HttpConfig.GET_HOT_KEYWORDS, new HashMap<String, String>(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optInt("code", -1) == 0) {
                    List<String> list = new Gson().fromJson(response.optString("data"), new TypeToken<List<String>>() {
                    }.getType());
                    adapter.updateListView(list);
                } else {
                    Toast.makeText(HotSearchRankActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(HotSearchRankActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(HotSearchRankActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
