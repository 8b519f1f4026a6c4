package com.obnotor.dialectshow.ui;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.FilmListAdapter;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.FilmListItem;
import com.obnotor.dialectshow.view.SwipePintinterestBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The films dubbed on one source (extras sourceId, title), page by page.
 */
public class FilmListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_list);
        setBackToolbar(getIntent().getStringExtra("title"));

        SwipePintinterestBar<FilmListItem> swipeList = (SwipePintinterestBar<FilmListItem>) findViewById(R.id.swipeList);
        swipeList.setGsonType(new TypeToken<List<FilmListItem>>() {
        }.getType());
        swipeList.setNeedPage(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("sourceId", getIntent().getStringExtra("sourceId"));
        swipeList.initView(HttpConfig.GET_SOURCE_FILMS, map, R.string.content_no_film,
                new FilmListAdapter(this, false, mScreenWidth));
    }
}
