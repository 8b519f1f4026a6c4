/*
 * Screen that hosts a SwipePintinterestBar and sets it up to load HttpConfig.GET_COMMUNITY_LIST
 * through a CommunityAdapter.
 */
package com.obnotor.dialectshow.ui;

import android.app.Activity;
import android.os.Bundle;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.CommunityAdapter;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.CommunityItem;
import com.obnotor.dialectshow.entity.TestItem;
import com.obnotor.dialectshow.view.SwipePintinterestBar;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestActivity extends Activity {
    private SwipePintinterestBar<TestItem> swipeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        swipeList = (SwipePintinterestBar<TestItem>)findViewById(R.id.swipeList);
        // No request parameters are added, so the map is passed empty.
        Map<String, String> map = new HashMap<String, String>();
        // The anonymous TypeToken subclass keeps the generic List<CommunityItem> type at runtime,
        // which a plain class literal loses to erasure; it is handed to the bar before initView.
        Type type = new TypeToken<List<CommunityItem>>(){}.getType();
        swipeList.setGsonType(type);
        swipeList.initView(HttpConfig.GET_COMMUNITY_LIST,map,0,new CommunityAdapter(this));
    }

}
