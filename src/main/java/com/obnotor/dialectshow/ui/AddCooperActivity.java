/*
 * Lets the user pick a cooperator and hands that choice back to the calling screen. On open, a
 * list fed by the GET_FOLLOWSFORCOOPERA request is shown. Typing a keyword and pressing Enter or
 * the search button swaps in a second list fed by SEARCH_FOLLOWSFORCOOPERA, and clearing the text
 * swaps back. Both adapters report a tap through their listener callbacks, which lead into
 * setResultBack, so a selection always ends the screen with RESULT_OK and the chosen id and name.
 */
package com.obnotor.dialectshow.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.AddCooperAdapter;
import com.obnotor.dialectshow.adapter.SearchCooperAdapter;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.SocialCooper;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.SearchBar;
import com.obnotor.dialectshow.view.SwipePintinterestBar;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both adapters' event interfaces, so rows of either list report their selection
 * straight back to this activity.
 */
public class AddCooperActivity extends BaseActivity implements AddCooperAdapter
        .OnEventListener, SearchCooperAdapter.OnEventListener {
    private final String TAG = this.getClass()
            .getSimpleName();
    private Context mContext;
    private Toolbar toolbar;
    private SearchBar searchBar;
    private LinearLayout bgView;
    private SwipePintinterestBar followSwipBar, searchSwipBar;
    private List<SocialCooper> followList,searchList;
    private AddCooperAdapter followAdapter;
    private SearchCooperAdapter searchAdapter;
    /**
     * Holds the last non-empty text read from the search bar; getSearchList encodes it into the
     * request, so it must be set before that call.
     */
    private String keyword;
    private TextView btnSearch;
    private int search_page=1,follow_page=1;

    private String SEARCH_HINT = "搜索昵称或ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cooper);
        mContext = this;
        setToolBar();
        findViewById();
        initView();
        setListener();
        initData();
    }

    private void initView() {
        followList = new ArrayList<>();
        searchList = new ArrayList<>();
        followAdapter = new AddCooperAdapter(mContext,
                this);
        searchAdapter = new SearchCooperAdapter(mContext, this);
    }

    @Override
    public void onSearchCooperChoosed(String coo_uid, String coo_uname) {
        setResultBack(coo_uid, coo_uname);
    }

    private void initData(){
        // Starts the follow list with no extra parameters; no_follow is the text shown for an
        // empty result.
        followSwipBar.initView(HttpConfig.GET_FOLLOWSFORCOOPERA, new
                HashMap<String, String>(), R.string.no_follow,
                followAdapter);
    }

    private void findViewById() {
        searchBar = (SearchBar) findViewById(R.id.searchBar);
        searchBar.setHintText(SEARCH_HINT);
        searchSwipBar = (SwipePintinterestBar) findViewById(R.id
                .swipeList2);
        followSwipBar = (SwipePintinterestBar) findViewById(R.id
                .swipeList);
        // Both lists get zero padding and item margins, and each is told to parse responses into
        // List<SocialCooper>; the anonymous TypeToken subclass keeps the generic type available at
        // runtime.
        followSwipBar.getStaggeredGridView().setPadding(0, 0, 0, 0);
        followSwipBar.getStaggeredGridView().setGridPadding(0, 0, 0, 0);
        followSwipBar.getStaggeredGridView().setChildItemMargin(0);
        followSwipBar.setGsonType(new TypeToken<List<SocialCooper>>() {}.getType());

        searchSwipBar.getStaggeredGridView().setPadding(0, 0, 0, 0);
        searchSwipBar.getStaggeredGridView().setGridPadding(0, 0, 0, 0);
        searchSwipBar.getStaggeredGridView().setChildItemMargin(0);
        searchSwipBar.setGsonType(new TypeToken<List<SocialCooper>>() {}.getType());

        bgView = (LinearLayout)findViewById(R.id.dialogBgView);

        btnSearch = searchBar.getBtnSearch();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        searchBar.getClearEditText()
                .setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the key-up of Enter is handled, so one press does not search twice,
                        // and returning false lets the edit text still process the key. An empty
                        // keyword leaves the current list as it is.
                        if (keyCode == KeyEvent.KEYCODE_ENTER && event
                                .getAction() == KeyEvent.ACTION_UP) {
                            hideSoftKeyBoard();
                            keyword = searchBar.getEditContent();
                            if(!keyword.equals("")) {
                                search_page = 1;
                                getSearchList();
                            }
                        }
                        return false;
                    }
                });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                keyword = searchBar.getEditContent();
                // Unlike the Enter path, the button also empties the search adapter's list before
                // the new request.
                if(!keyword.equals("")) {
                    search_page = 1;
                    searchAdapter.mList.clear();
                    getSearchList();
                }
            }

        });

        searchBar.getClearEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int
                    before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int
                    count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the text, by typing or by clearing, switches back to the follow list
                // and drops old search results, so the next search starts from an empty list.
                if(TextUtil.isEmpty(s.toString())) {
                    showListview(false);
                    if (searchAdapter != null) {
                        searchAdapter.mList.clear();
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    private void setToolBar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.add_cooper));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.all_arrow_left_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 选中联系人事件
     */
    @Override
    public void onCooperChoosed(String coo_uid,String coo_uname) {
        setResultBack(coo_uid,coo_uname);
    }

    /**
     * Packs the chosen id and name as the coo_uid and coo_uname extras, sets RESULT_OK and closes
     * the screen; both row callbacks end up here.
     */
    public void setResultBack(String coo_uid, String coo_uname) {
        Intent intent = new Intent();
        intent.putExtra("coo_uid", coo_uid);
        intent.putExtra("coo_uname", coo_uname);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getSearchList(){
        showListview(true);
        Map<String,String> urlMap = new HashMap<>();
        // A fresh map is built for each search, and the keyword is percent-encoded before it goes
        // into it; for example, "a b" becomes "a%20b".
        urlMap.put("keywords", Uri.encode(keyword));
        searchSwipBar.initView(HttpConfig.SEARCH_FOLLOWSFORCOOPERA, urlMap, R
                .string.search_no_cooper_user, searchAdapter);
    }

    private void showListview(boolean isSearchList){
        // Keeps exactly one of the two lists visible: true shows the search results, false shows
        // the follow list.
        searchSwipBar.setVisibility(isSearchList?View.VISIBLE:View.GONE);
        followSwipBar.setVisibility(isSearchList?View.GONE:View.VISIBLE);
    }

    private void hideSoftKeyBoard() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both search paths call this before reading the keyword, so the keyboard is down while
        // results load; the search bar's isOnTouched flag is reset as well.
        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        searchBar.isOnTouched = false;
    }

}
