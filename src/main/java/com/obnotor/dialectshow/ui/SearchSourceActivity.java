package com.obnotor.dialectshow.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.FilmCommonAdapter;
import com.obnotor.dialectshow.adapter.HotSearchAdapter;
import com.obnotor.dialectshow.adapter.SourceAdapter;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.FilmListItem;
import com.obnotor.dialectshow.entity.SourceInfo;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.SwipePintinterestBar;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import grid.StaggeredGridView;

/**
 * Search: the hot keywords two to a row (the last cell opens the ranking), a search box, and the
 * results as two tabs: sources (each opens its preview) and films (each opens its detail page).
 */
public class SearchSourceActivity extends BaseActivity implements HotSearchAdapter.OnHotItemClickListener,
        SourceAdapter.OnSourceClickListener {
    private EditText searchEdit;
    private ListView hotList;
    private View resultContainer;
    private TextView tabSource, tabFilm;
    private SwipePintinterestBar<SourceInfo> sourceList;
    private SourceAdapter sourceAdapter;
    private StaggeredGridView filmGrid;
    private FilmCommonAdapter filmAdapter;
    private final List<FilmListItem> films = new ArrayList<FilmListItem>();
    private String keywords = "";
    private int filmPage = 1;
    private boolean loadingFilms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_source);
        setBackToolbar(getString(R.string.content_search));

        searchEdit = (EditText) findViewById(R.id.searchEdit);
        hotList = (ListView) findViewById(R.id.hotList);
        resultContainer = findViewById(R.id.resultContainer);
        tabSource = (TextView) findViewById(R.id.tabSource);
        tabFilm = (TextView) findViewById(R.id.tabFilm);
        sourceList = (SwipePintinterestBar<SourceInfo>) findViewById(R.id.sourceList);
        sourceList.setGsonType(new TypeToken<List<SourceInfo>>() {
        }.getType());
        sourceList.setNeedPage(true);
        sourceList.setColumnCount(1);
        sourceAdapter = new SourceAdapter(this, this);
        filmGrid = (StaggeredGridView) findViewById(R.id.filmGrid);
        filmAdapter = new FilmCommonAdapter(this, films, filmGrid);
        filmGrid.setAdapter(filmAdapter);
        filmGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadFilms();
                }
            }
        });

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString().trim());
            }
        });
        tabSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        tabFilm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        loadHotKeywords();
    }

    private void loadHotKeywords() {
        HttpClient.get(this, HttpConfig.GET_HOT_KEYWORDS, new HashMap<String, String>(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optInt("code", -1) != 0) {
                    return;
                }
                List<String> words = new Gson().fromJson(response.optString("data"), new TypeToken<List<String>>() {
                }.getType());
                if (words == null || words.isEmpty()) {
                    return;
                }
                // Two to a row, the last cell being the link to the ranking: an odd number of keywords.
                if (words.size() % 2 == 0) {
                    words.remove(words.size() - 1);
                }
                hotList.setAdapter(new HotSearchAdapter(SearchSourceActivity.this, words,
                        SearchSourceActivity.this, "SearchSourceActivity"));
            }
        });
    }

    @Override
    public void onItemClick(String keyword) {
        searchEdit.setText(keyword);
        search(keyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1024 && resultCode == RESULT_OK && data != null) {
            onItemClick(data.getStringExtra("keyword"));
        }
    }

    private void search(String words) {
        if (TextUtil.isEmpty(words)) {
            Toast.makeText(this, R.string.search_content_cannot_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        keywords = words;
        hotList.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("keywords", Uri.encode(keywords));
        sourceList.initView(HttpConfig.SEARCH_SOURCES, map, R.string.content_no_source, sourceAdapter);
        films.clear();
        filmPage = 1;
        loadingFilms = false;
        filmAdapter.setCanLoadMore(true);
        filmAdapter.notifyDataSetChanged();
        loadFilms();
        showTab(true);
    }

    private void showTab(boolean source) {
        sourceList.setVisibility(source ? View.VISIBLE : View.GONE);
        filmGrid.setVisibility(source ? View.GONE : View.VISIBLE);
        tabSource.setSelected(source);
        tabFilm.setSelected(!source);
    }

    /** The next page of films for the keywords, 10 a page. */
    private void loadFilms() {
        if (loadingFilms || !filmAdapter.isCanLoadMore() || TextUtil.isEmpty(keywords)) {
            return;
        }
        loadingFilms = true;
        final String words = keywords;
        Map<String, String> map = new HashMap<String, String>();
        map.put("keywords", Uri.encode(words));
        map.put("page", String.valueOf(filmPage));
        HttpClient.get(this, HttpConfig.GET_SEARCH_FILMS, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (!words.equals(keywords)) {
                    return;
                }
                loadingFilms = false;
                if (response.optInt("code", -1) != 0) {
                    filmAdapter.setCanLoadMore(false);
                    Toast.makeText(SearchSourceActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<FilmListItem> list = new Gson().fromJson(response.optString("data"), new TypeToken<List<FilmListItem>>() {
                }.getType());
                films.addAll(list);
                filmPage++;
                filmAdapter.setCanLoadMore(list.size() >= 10);
                filmAdapter.notifyDataSetChanged();
                if (films.isEmpty()) {
                    Toast.makeText(SearchSourceActivity.this, R.string.no_search_video, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                failed(words);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failed(words);
            }
        });
    }

    private void failed(String words) {
        if (words.equals(keywords)) {
            loadingFilms = false;
            filmAdapter.setCanLoadMore(false);
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSourceClick(SourceInfo source) {
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("sourceId", source.getSource_id());
        intent.putExtra("sourceUserId", source.getSource_user_id());
        startActivity(intent);
    }
}
