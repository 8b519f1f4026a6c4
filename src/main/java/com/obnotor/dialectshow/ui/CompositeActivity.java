/*
 * Shows one kind of notice list, chosen by the int "type" extra. Likes, comments, shares and
 * replies share one request path keyed by that number, while system notices use their own request
 * and item type. onCreate reads the type, then initView finds the views, picks the JSON item type
 * and lets initType title the toolbar and start the matching request. For the four notice kinds,
 * paging uses a notice-id cursor: the smallest id already loaded is sent to fetch older items, and
 * loading stops once that id stops changing.
 */
package com.obnotor.dialectshow.ui;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.CompositeAdapter;
import com.obnotor.dialectshow.adapter.SystemMsgListAdapter;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.CompositeItem;
import com.obnotor.dialectshow.entity.ListInfo;
import com.obnotor.dialectshow.entity.SystemMsgItem;
import com.obnotor.dialectshow.view.SwipePintinterestBar;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeActivity extends BaseActivity{
    private Toolbar                     toolbar;
    private SwipePintinterestBar<CompositeItem> swipeList;
    private Map<String,String>          httpMap;
    /**
     * noticeId is the cursor sent with each request and is "0" on first load and on refresh.
     * oldNoticeId holds the cursor of the previous load-more, so a repeat can be detected.
     */
    private String                      noticeId,oldNoticeId;
    private CompositeAdapter            compositeAdapter;
    private int                         type;
    /**
     * These values are also sent as the request's type parameter. A missing extra gives 0, and
     * then no list is started.
     */
    private final int                   LIKETYPE = 1;
    private final int                   COMMENTTYPE = 2;
    private final int                   SHARETYPE = 3;
    private final int                   OBRAINYPE = 4;
    private final int                   SYSTEMTYPE = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composite);
        initData();
        initView();
    }

    private void initData(){
        type = getIntent().getIntExtra("type",0);
    }

    private void setToolBar(){
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.all_arrow_left_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(){
        httpMap = new HashMap<>();
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        swipeList = (SwipePintinterestBar)findViewById(R.id.swipeList);
        // System notices parse into SystemMsgItem; every other type uses CompositeItem.
        if(type == SYSTEMTYPE) {
            swipeList.setGsonType(new TypeToken<List<SystemMsgItem>>() {}.getType());
        }else{
            swipeList.setGsonType(new TypeToken<List<CompositeItem>>() {}.getType());
        }

        if(type>0) {
            initType(type);
        }
    }

    /**
     * Scans the loaded rows for the numerically smallest notice id, starting from the last row.
     * For the ids "105", "98" and "120" it starts at "120", takes "105", then "98", and returns
     * "98". It needs at least one row, and each id must parse as a long.
     */
    private String getNoticeId(){
        String minNoticeId = compositeAdapter.mList.get(compositeAdapter
                .mList.size()-1).getNotice_id();
        for(int i=0; i < compositeAdapter.mList.size(); i++){
            String noticeId = compositeAdapter.mList.get(i).getNotice_id();
            if(Long.parseLong(noticeId)<Long.parseLong(minNoticeId)){
                minNoticeId = noticeId;
            }
        }

        return minNoticeId;
    }

    private void initType(int type){
        // Each case titles the toolbar before setToolBar installs it. Positive types outside these
        // five, such as 5, start no list.
        switch(type){
            case LIKETYPE:
                toolbar.setTitle("喜欢");
                setToolBar();
                initHttp(type);
                break;

            case COMMENTTYPE:
                toolbar.setTitle("评论");
                setToolBar();
                initHttp(type);
                break;

            case SHARETYPE:
                toolbar.setTitle("分享");
                setToolBar();
                initHttp(type);
                break;

            case OBRAINYPE:
                toolbar.setTitle("回帖");
                setToolBar();
                initHttp(type);
                break;

            case SYSTEMTYPE:
                toolbar.setTitle("系统通知");
                setToolBar();
                getSystemMsgList();
                break;

            default:
                break;
        }
    }

    private void initHttp(int type){
        httpMap.clear();
        // The first call creates the adapter and starts from cursor "0". A later call with rows
        // already loaded resumes from the smallest id.
        if(compositeAdapter == null){
            compositeAdapter = new CompositeAdapter(this,type);
            noticeId = "0";
            oldNoticeId = "0";
        }else{
            if(compositeAdapter.getCount()>0) {
                noticeId = getNoticeId();
            }
        }

        httpMap.put("userId",DialectShowApplication.user.getUser_id());
        httpMap.put("type",type+"");
        httpMap.put("noticeId",noticeId);
        // The listener below moves the noticeId cursor in the request map on each refresh or
        // load-more.
        swipeList.setNeedPage(false);
        swipeList.setChildItemMargin(0);
        swipeList.getStaggeredGridView().setPadding(0, 0, 0, 0);
        swipeList.initView(HttpConfig.GET_MYNOTICES,httpMap,R.string.no_msg,compositeAdapter);
        swipeList.setOnLoadingMoreDataListener(new SwipePintinterestBar
                .OnLoadingMoreDataListener() {
            @Override
            public boolean onLoadingMore(Map<String, String> urlMap,
                                         ListInfo listInfo,
                                         boolean isOnRefreshing) {
                // A refresh restarts at "0". A load-more sends the smallest loaded id, and it goes
                // ahead only if that id differs from "0" and from the last one sent. With a
                // previous cursor of "98", a new minimum of "80" loads older items, while a
                // minimum still at "98" means nothing older arrived, so loading stops.
                if(isOnRefreshing) {
                    noticeId = "0";
                    oldNoticeId = noticeId;
                    urlMap.put("noticeId", noticeId);
                }else{
                    noticeId = getNoticeId();
                    listInfo.canLoadMore = noticeId.equals("0")||noticeId
                                                   .equals(oldNoticeId)?
                                                   false:true;
                    urlMap.put("noticeId", noticeId);
                    oldNoticeId = noticeId;
                    return listInfo.canLoadMore;
                }
                return true;
            }
        });
    }

    private void getSystemMsgList(){
        httpMap.clear();
        httpMap.put("userId",DialectShowApplication.user.getUser_id());
        httpMap.put("date","");
        swipeList.setNeedPage(false);
        swipeList.setChildItemMargin(0);
        swipeList.getStaggeredGridView().setPadding(0, 0, 0, 0);
        swipeList.initView(HttpConfig.GET_SYSTEMMSGLIST, httpMap, R.string.no_cooper, new SystemMsgListAdapter(this));
        swipeList.setOnLoadingMoreDataListener(new SwipePintinterestBar
                .OnLoadingMoreDataListener() {
            @Override
            public boolean onLoadingMore(Map<String, String> urlMap,
                                         ListInfo listInfo,
                                         boolean isOnRefreshing) {
                // System notices load a single page: a load-more removes the footer and returns
                // false, while a refresh returns true.
                if(!isOnRefreshing){
                    swipeList.getStaggeredGridView().removeFooterView();
                    return false;
                }
                return true;
            }
        });
    }
}
