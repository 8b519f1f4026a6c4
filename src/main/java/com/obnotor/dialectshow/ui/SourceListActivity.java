/*
 * Picks one of two lists by network state, once, at creation. Online, it shows a paged one-column
 * list loaded from the backend's source-list path. Offline, it shows a plain list built from the
 * local SourceDetailInfo rows. Both lists use one SourceAdapter, which reports taps to
 * onSourceClick. That method records in the application-wide startfrom field where dubbing began,
 * then opens CushionActivity with the source's ids.
 */
package com.obnotor.dialectshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.SourceAdapter;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.StartFrom;
import com.obnotor.dialectshow.entity.SourceDetailInfo;
import com.obnotor.dialectshow.entity.SourceInfo;
import com.obnotor.dialectshow.orm.DatabaseHelper;
import com.obnotor.dialectshow.util.CommonUtils;
import com.obnotor.dialectshow.view.SwipePintinterestBar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The sources one can dub, newest first; offline, the sources already downloaded (cached in
 * SQLite). A source opens its preparation for dubbing, and the upload comes back here.
 */
public class SourceListActivity extends BaseActivity implements SourceAdapter.OnSourceClickListener {
    /**
     * Set once in onCreate; a connection gained or lost later changes neither the visible list nor
     * the start marker.
     */
    private boolean offline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_list);
        setBackToolbar(getString(R.string.content_source_list));

        SourceAdapter adapter = new SourceAdapter(this, this);
        SwipePintinterestBar<SourceInfo> swipeList = (SwipePintinterestBar<SourceInfo>) findViewById(R.id.swipeList);
        ListView offlineList = (ListView) findViewById(R.id.offlineList);
        offline = !CommonUtils.isNetworkConnect(this);
        if (offline) {
            swipeList.setVisibility(View.GONE);
            offlineList.setVisibility(View.VISIBLE);
            adapter.updateListView(cachedSources());
            offlineList.setAdapter(adapter);
            // The toast shows when the cache query found no rows or failed.
            if (adapter.getCount() == 0) {
                Toast.makeText(this, R.string.no_cache, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The anonymous TypeToken keeps the generic List<SourceInfo> type, so the list knows
            // what each fetched page holds.
            swipeList.setGsonType(new TypeToken<List<SourceInfo>>() {
            }.getType());
            swipeList.setNeedPage(true);
            swipeList.setColumnCount(1);
            swipeList.initView(HttpConfig.GET_SOURCE_LIST, new HashMap<String, String>(),
                    R.string.content_no_source, adapter);
        }
    }

    /** The downloaded sources, last cached first. */
    private List<SourceInfo> cachedSources() {
        List<SourceInfo> list = new ArrayList<SourceInfo>();
        try {
            Gson gson = new Gson();
            // Each cached row is turned into JSON with the backend's item keys and parsed by Gson,
            // so offline items are SourceInfo objects like online ones; only these four fields are
            // filled.
            for (SourceDetailInfo info : DatabaseHelper.getHelper(this).getDao(SourceDetailInfo.class).queryForAll()) {
                JsonObject o = new JsonObject();
                o.addProperty("source_id", info.getSourceId());
                o.addProperty("source_user_id", info.getSourceUserId());
                o.addProperty("title", info.getTitle());
                o.addProperty("img_url", info.getImg_url());
                // Inserting at index 0 reverses the query order: rows A, B, C become C, B, A.
                list.add(0, gson.fromJson(o, SourceInfo.class));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onSourceClick(SourceInfo source) {
        // Set before starting CushionActivity, which goes on to read it.
        DialectShowApplication.startfrom = offline ? StartFrom.START_FROM_OFFLINE : StartFrom.START_FROM_SOURCELIST;
        Intent intent = new Intent(this, CushionActivity.class);
        intent.putExtra("sourceId", source.getSource_id());
        intent.putExtra("sourceUserId", source.getSource_user_id());
        startActivity(intent);
    }
}
