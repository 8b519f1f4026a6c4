/*
 * Shows one scrolling list of users, picked by the intent's int "type": 1 lists fans, 2 lists
 * follows, and any other value lists users found by a keyword search. onCreate must run initData
 * first, because the toolbar title, the request map and the list setup all depend on the type,
 * spaceUserId and keywords it reads. initView builds the request parameters and passes the
 * endpoint, those parameters, an empty-list message and a FansListAdapter to the swipe list
 * widget, along with the Gson type for a list of FansListItem.
 */
package com.obnotor.dialectshow.ui;

import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.FansListAdapter;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.FansListItem;
import com.obnotor.dialectshow.view.SwipePintinterestBar;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 不同的用户
 */
public class RelationActivity extends BaseActivity {

    private Toolbar toolbar;
    private SwipePintinterestBar<FansListItem> swipeList;

    private int spaceUserId;
    private int type;
    private String keywords;

    private Map<String, String> httpMap;


    // 关注，粉丝和相关用户，三个页面一样，只是加载数据不一样。
    // 类型，1：粉丝，2：关注，其他：相关用户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation);

        initData();
        setToolBar();
        initView();
    }

    private void initData() {
        // The related-users type sends no "spaceUserId" extra: it stays 0.
        String userId = getIntent().getStringExtra("spaceUserId");
        // Integer.parseInt throws NumberFormatException if the extra is not a number, so callers
        // must send digits, for example "42".
        spaceUserId = userId == null ? 0 : Integer.parseInt(userId);
        // With no "type" extra the value defaults to 1, so the screen shows the fans list.
        type = getIntent().getIntExtra("type", 1);
        keywords = getIntent().getStringExtra("keywords");
    }

    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (type == 1) {
            toolbar.setTitle("粉丝");
        } else if (type == 2) {
            toolbar.setTitle("关注");
        } else {
            toolbar.setTitle("相关用户");
        }

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.all_arrow_left_white);
        // The back arrow finishes this activity, returning to whatever screen started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        swipeList = (SwipePintinterestBar<FansListItem>) findViewById(R.id.swipeList);
        // Clears the grid's padding and item margin so the rows fill the full width.
        swipeList.getStaggeredGridView().setPadding(0,0,0,0);
        swipeList.getStaggeredGridView().setGridPadding(0,0,0,0);
        swipeList.getStaggeredGridView().setChildItemMargin(0);

        // The anonymous TypeToken subclass keeps the generic type List<FansListItem>, which a
        // plain class literal would lose.
        swipeList.setGsonType(new TypeToken<List<FansListItem>>() {
        }.getType());

        if (type == 1) {
            httpMap = new HashMap<>();
            httpMap.put("spaceUserId", spaceUserId + "");
            initFansList();
        } else if (type == 2) {
            httpMap = new HashMap<>();
            httpMap.put("spaceUserId", spaceUserId + "");
            initFollowList();
        } else {
            httpMap = new HashMap<>();
            // The search keywords are URL-encoded before they go into the request parameters.
            httpMap.put("keywords", Uri.encode(keywords));
            initRelativeUserList();
        }
    }

    private void initRelativeUserList() {
        // The adapter's second argument is 3 here, 2 for follows and 1 for fans; only the fans
        // list passes the real spaceUserId, and the other two pass 0.
        swipeList.initView(HttpConfig.GET_SEARCHUSERS, httpMap, R.string.no_relative_user, new FansListAdapter(RelationActivity.this, 3, 0));
    }

    private void initFollowList() {
        swipeList.initView(HttpConfig.GET_FOLLOWS, httpMap, R.string.no_follow, new FansListAdapter(RelationActivity.this, 2, 0));
    }

    private void initFansList() {
        swipeList.initView(HttpConfig.GET_GETFANS, httpMap, R.string.no_fans, new FansListAdapter(RelationActivity.this, 1, spaceUserId));
    }
}
