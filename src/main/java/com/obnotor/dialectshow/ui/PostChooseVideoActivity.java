/*
 * Lets the user pick a film for a post from one of three lists: their own films, films they liked,
 * or keyword search results. All three lists share one SwipePintinterestBar, and each keeps its
 * own FilmAdapter and ListInfo, which are swapped in as the tab changes. A tab change runs
 * updateListInfo to save the outgoing state, then selectTab to restyle, then initHttp to rebuild
 * the shared httpMap and attach the incoming state, and finally loads or resets the list.
 * getFilmDetail fetches a film and plays it in an overlay, and the select button returns that film
 * to the caller as the activity result.
 */
package com.obnotor.dialectshow.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.FilmAdapter;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.FilmCommonItem;
import com.obnotor.dialectshow.entity.FilmDetail;
import com.obnotor.dialectshow.entity.ListInfo;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.ClearEditText;
import com.obnotor.dialectshow.view.DialectShowVideoView;
import com.obnotor.dialectshow.view.SearchBar;
import com.obnotor.dialectshow.view.SwipePintinterestBar;
import com.obnotor.dialectshow.view.TitleBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择视频
 */
public class PostChooseVideoActivity  extends BaseActivity {

    private TitleBar titleBar ;

    /**
     * One request-parameter map shared by all three lists; initHttp clears and refills it on every
     * switch, so the list only ever sees the current tab's parameters.
     */
    private Map<String, String> httpMap ;

    /**
     * Tab ids compared with curTab; its starting value of -1 matches none of them, so the first
     * myFilm click always passes the tab-change check.
     */
    private final int TAB_MYFILM = 0 ;
    private final int TAB_MYLIKE = 1 ;
    private final int TAB_SEARCHRESULT = 2 ;
    private int curTab = -1 ;

    private String userId ;

    /**
     * Paging cursor for the my-films tab: the smallest film id loaded so far and the one sent by
     * the previous request, with "0" meaning start from the beginning.
     */
    private String minFilmId ;
    private String preMinFilmId ;

    private SwipePintinterestBar<FilmCommonItem> swipeList ;

    /**
     * Per-tab paging state; updateListInfo stores the outgoing tab's state here and initHttp hands
     * the incoming tab's state back to swipeList.
     */
    private ListInfo myFilmInfo ;
    private ListInfo myLikeInfo ;
    private ListInfo resultInfo ;

    /**
     * Created lazily by initHttp on a tab's first visit and then kept, so loaded items survive
     * switching away and back.
     */
    private FilmAdapter myFilmAdapter ;
    private FilmAdapter myLikeAdapter ;
    private FilmAdapter resultAdapter ;

    private SearchBar searchBar ;

    private TextView myFilm ;
    private TextView myLike ;

    private TextView btnSearch ;
    private TextView btnCancelSelect ;
    private TextView btnSelect ;

    private View tabContainer ;
    private View indicator ;
    /**
     * Reused by selectTab to read the indicator's on-screen position.
     */
    private Rect visibleRect ;

    private View videoContainer ;
    private DialectShowVideoView videoView ;

    /**
     * filmId is set as soon as details are requested, while filmDetail is replaced only by a
     * successful response; btnSelect reads both.
     */
    private String filmId ;
    private FilmDetail filmDetail ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_choose_video);

        findViewById();
        initView();
        setListener();

        // The first load goes through the same click handler as a user tap, posted 500 ms after
        // the views are set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myFilm.performClick();  //打开页面，首先选中myFilm
            }
        }, 500);
    }


    private void findViewById() {
        titleBar = (TitleBar) findViewById(R.id.titlebar) ;
        swipeList = (SwipePintinterestBar) findViewById(R.id.swipeList) ;
        myFilm = (TextView) findViewById(R.id.myFilm) ;
        myLike = (TextView) findViewById(R.id.myLike) ;
        btnCancelSelect = (TextView) findViewById(R.id.btnCancelSelect) ;
        btnSelect = (TextView) findViewById(R.id.btnSelect) ;
        videoContainer = findViewById(R.id.videoContainer) ;
        videoView = (DialectShowVideoView) findViewById(R.id.dialectVideoview) ;

        tabContainer = findViewById(R.id.tabContainer) ;
        indicator = findViewById(R.id.indicator) ;
        // The indicator is one tab wide, half the screen, and selectTab slides it between x = 0
        // and x = mScreenWidth / 2.
        indicator.getLayoutParams().width = mScreenWidth / 2 ;

        searchBar = (SearchBar) findViewById(R.id.searchBar) ;
        btnSearch = searchBar.getBtnSearch() ;

    }

    private void initView() {
        titleBar.setTitle(getString(R.string.choose_video));

        httpMap = new HashMap<>();

        // With no logged-in user, userId stays null and that null is what gets sent as
        // spaceUserId.
        if (DialectShowApplication.user != null) {
            userId = DialectShowApplication.user.getUser_id();
        }

        // Tells the list how to parse each page's JSON into FilmCommonItem objects.
        swipeList.setGsonType(new TypeToken<List<FilmCommonItem>>(){}.getType());

        visibleRect = new Rect() ;
        myFilmInfo = new ListInfo() ;
        myLikeInfo = new ListInfo() ;
        resultInfo = new ListInfo() ;
    }

    private void setListener() {

        // Having a click listener makes the overlay consume taps, so they do not reach the list
        // underneath while a video is shown.
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击空白区域什么也不做
            }
        });

        myFilm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already active tab does nothing; the first visit loads with
                // initView, and later visits use resetView with the kept adapter and state.
                if (curTab != TAB_MYFILM) {
                    updateListInfo();
                    curTab = TAB_MYFILM;
                    selectTab();
                    initHttp() ;
                    if (!myFilmInfo.hasSuccessGetData) {
                        swipeList.initView(HttpConfig.GET_MYFILMS, httpMap, R.string.no_myfilm, myFilmAdapter);
                    } else {
                        swipeList.resetView(HttpConfig.GET_MYFILMS, httpMap, R.string.no_myfilm, myFilmAdapter);
                    }
                }
            }
        });

        myLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curTab != TAB_MYLIKE) {
                    updateListInfo();
                    curTab = TAB_MYLIKE;
                    selectTab();
                    initHttp();
                    if (!myLikeInfo.hasSuccessGetData) {
                        swipeList.initView(HttpConfig.GET_MYLIKE, httpMap, R.string.no_like, myLikeAdapter) ;
                    }  else {
                        swipeList.resetView(HttpConfig.GET_MYLIKE, httpMap, R.string.no_like, myLikeAdapter) ;
                    }

                }
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a query of only spaces counts as empty.
                String keywords = searchBar.getEditContent().trim() ;
                //搜索内容为空时提示
                if (TextUtil.isEmpty(keywords)) {
                    Toast.makeText(PostChooseVideoActivity.this, R.string.search_content_cannot_empty, Toast.LENGTH_LONG).show();
                } else {
                    // Hiding the tabs and indicator puts the screen into search mode until the
                    // search text is cleared.
                    tabContainer.setVisibility(View.GONE);
                    indicator.setVisibility(View.GONE);

                    closeSoftKeyBoard();   //关闭键盘
                    // updateListInfo must run before curTab changes, because it uses curTab to
                    // decide which tab's state to save.
                    updateListInfo();
                    curTab = TAB_SEARCHRESULT ;
                    selectTab() ;
                    initHttp() ;

                    //搜索，直接刷新
                    swipeList.initView(HttpConfig.GET_SEARCH_FILMS, httpMap, R.string.no_search_video, resultAdapter) ;
                }
            }
        });


        btnCancelSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback and hides the overlay; filmId and filmDetail keep their values
                // until the next detail request.
                if (videoView != null) {
                    videoView.stopPlayback();
                    videoContainer.setVisibility(View.GONE);
                }
            }
        });

        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen film goes back to the caller under the keys "filmid", "filmuserid"
                // and "filmtitle".
                Intent intent = new Intent() ;
                intent.putExtra("filmid", filmId) ;
                intent.putExtra("filmuserid", filmDetail.getUser_id()) ;
                intent.putExtra("filmtitle", filmDetail.getTitle()) ;
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

        swipeList.setOnLoadingMoreDataListener(new SwipePintinterestBar.OnLoadingMoreDataListener() {
            @Override
            public boolean onLoadingMore(Map<String, String> urlMap, ListInfo listInfo, boolean isOnRefreshing) {
                // Only the my-films tab pages by a film-id cursor. A refresh restarts from "0".
                // Loading more sends the smallest loaded id and stops when it is "0" or equals the
                // previous request's id. For example, if ids 105, 98 and 120 are loaded, "98" is
                // sent; if the next attempt still yields 98, canLoadMore becomes false.
                if (curTab == TAB_MYFILM) {
                    if (isOnRefreshing) {
                        minFilmId = "0";
                        preMinFilmId = "0";
                        urlMap.put("filmId", minFilmId);
                        return true;
                    } else {
                        minFilmId = getMinFilmId();
                        listInfo.canLoadMore = !minFilmId.equals("0") && !minFilmId.equals(preMinFilmId);

                        urlMap.put("filmId", minFilmId);
                        // Saved after the comparison, so the next load-more compares against this
                        // request's id.
                        preMinFilmId = minFilmId;
                    }
                }
                // On the other tabs nothing is changed here, and the list's existing canLoadMore
                // flag alone decides whether another page is fetched.
                return listInfo.canLoadMore;
            }
        });

        searchBar.getClearEditText().setOnClearListener(new ClearEditText.OnClearListener() {
            @Override
            public void onClear() {
                tabContainer.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.VISIBLE);

                // Returns to the tab that was last selected, found by its text color; after a
                // search curTab is TAB_SEARCHRESULT, so the click passes the tab check and reloads
                // that tab.
                if (myFilm.getCurrentTextColor() == getResources().getColor(R.color.tab_select_text_color))
                    myFilm.performClick();
                else
                    myLike.performClick();
            }
        });
    }

    /**
     * Search state is never kept: leaving a search, or running a new one, replaces resultInfo with
     * a fresh ListInfo.
     */
    private void updateListInfo() {
        if (curTab == TAB_MYFILM) {
            myFilmInfo = swipeList.getListInfo() ;
        } else if (curTab == TAB_MYLIKE) {
            myLikeInfo = swipeList.getListInfo() ;
        } else {
            resultInfo = new ListInfo() ;
        }
    }

    /**
     * 初始化接口的http参数
     */
    private void initHttp() {
        httpMap.clear();

        if (curTab == TAB_MYFILM) {
            // On the first visit the cursor starts at "0"; on a later visit with items loaded,
            // both cursor fields take the smallest loaded id, so a later load-more yielding that
            // same id stops paging.
            if (myFilmAdapter == null) {
                myFilmAdapter = new FilmAdapter(PostChooseVideoActivity.this, false, mScreenWidth);
                myFilmAdapter.setParam(DialectShowApplication.user.getUser_head(),
                        DialectShowApplication.user.getUser_name());
                minFilmId = "0";
                preMinFilmId = "0";
            } else if (myFilmAdapter.getCount() > 0) {
                minFilmId = getMinFilmId();
                preMinFilmId = minFilmId;
            }

            // The my-films request carries the owner id, the cursor and two fixed filter values.
            httpMap.put("spaceUserId", userId);
            httpMap.put("filmId", minFilmId) ;
            httpMap.put("type", "0");
            httpMap.put("status", "1");

            // My-films pages by the filmId cursor instead of page numbers, so the list's own
            // paging is off here and on for the other two lists.
            swipeList.setNeedPage(false);
            swipeList.setListInfo(myFilmInfo);
        } else if (curTab == TAB_MYLIKE) {
            if (myLikeAdapter == null) {
                myLikeAdapter = new FilmAdapter(PostChooseVideoActivity.this, false, mScreenWidth);
            }

            httpMap.put("spaceUserId", userId);

            swipeList.setNeedPage(true);
            swipeList.setListInfo(myLikeInfo);
        } else {
            if (resultAdapter == null) {
                resultAdapter = new FilmAdapter(PostChooseVideoActivity.this, false, mScreenWidth);
            }

            // The keywords are URL-encoded before they go into the map.
            httpMap.put("keywords", URLEncoder.encode(searchBar.getEditContent().trim())) ;

            swipeList.setNeedPage(true);
            // Emptied on every search, so new results never append to the previous query's
            // results.
            resultAdapter.mList.clear();
            swipeList.setListInfo(resultInfo);
        }
    }


    private void selectTab() {
        if (curTab == TAB_MYFILM) {
            myFilm.setTextColor(getResources().getColor(R.color.tab_select_text_color));
            myLike.setTextColor(getResources().getColor(R.color.tab_unselect_text_color));

            indicator.getGlobalVisibleRect(visibleRect) ;
            // The position of 100 px decides which side the indicator is on; for example, on a
            // 1080 px screen it sits at 540 under myLike, so its left edge is over 100 and it
            // slides back to 0.
            if (visibleRect.left > 100) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(indicator, "x", 0) ;
                animator.setDuration(300) ;
                animator.start() ;
            }
        } else if (curTab == TAB_MYLIKE) {
            myFilm.setTextColor(getResources().getColor(R.color.tab_unselect_text_color));
            myLike.setTextColor(getResources().getColor(R.color.tab_select_text_color));

            indicator.getGlobalVisibleRect(visibleRect) ;
            if (visibleRect.left < 100) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(indicator, "x", mScreenWidth/2) ;
                animator.setDuration(300) ;
                animator.start() ;
            }
        }
    }

    /**
     * Sends the film id and its owner, falling back to the current user's id when the item has no
     * owner. A response with code 0 is parsed into FilmDetail and opens the overlay player, any
     * other code shows the server's msg as a toast, and JSON errors are only printed.
     */
    public void getFilmDetail(FilmCommonItem filmItem) {
        Map<String, String> map = new HashMap<>();
        map.put("filmId", filmItem.getFilm_id());
        map.put("filmUserId", TextUtil.isEmpty(filmItem.getUser_id()) ? userId : filmItem.getUser_id());

        filmId = filmItem.getFilm_id();

        HttpClient.get(PostChooseVideoActivity.this, HttpConfig.GET_FILM_DETAIL, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String msg = response.getString("msg");
                    int code = response.getInt("code");
                    if (code == 0) {
                        filmDetail = new Gson().fromJson(response.getJSONObject("data").toString(), FilmDetail.class);
                        if (filmDetail != null) {
                            videoContainer.setVisibility(View.VISIBLE);
                            videoView.setPara(filmDetail.getFilm_url(), filmDetail.getVideo_scale(), true, "");
                        }
                    } else {
                        Toast.makeText(PostChooseVideoActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 从列表中找出filmId最小的那个
     */
    private String getMinFilmId() {
        // Scans every item and compares ids as longs, not strings, so "98" beats "105"; for ids
        // 105, 98 and 120 the result is "98". The list must be non-empty and hold numeric ids.
        String minFilmId = myFilmAdapter.mList.get(0).getFilm_id();
        for (int i = 0; i < myFilmAdapter.mList.size(); i++) {
            String item_filmId = myFilmAdapter.mList.get(i).getFilm_id() ;
            if (Long.parseLong(item_filmId) < Long.parseLong(minFilmId)) {
                minFilmId = item_filmId;
            }
        }

        return minFilmId;
    }

    /**
     * 搜索时，关闭软键盘
     */
    private void closeSoftKeyBoard() {
        // Hides the keyboard attached to the search bar's window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open video overlay, pausing rather than stopping playback, and only
        // a second press leaves the screen.
        if (videoContainer.getVisibility() == View.VISIBLE) {
            videoView.pause();
            videoContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused with the activity and resumed in onRestart, that is, only when the
        // activity comes back from being stopped.
        videoView.onPause() ;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        videoView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the activity's own teardown.
        videoView.onDestroy();  //销毁播放器
        super.onDestroy();
    }
}
