package com.obnotor.dialectshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.MyBaseAdapter;
import com.obnotor.dialectshow.entity.ListInfo;
import com.obnotor.dialectshow.util.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import grid.StaggeredGridView;

/**
 * Pull-to-refresh list over a StaggeredGridView, filled from the backend: GETs its url with the
 * given parameters, parses the answer's "data" array with the gson type into the adapter, and
 * loads the next page when the list is scrolled to its end (a FooterView shows meanwhile).
 * Pages go by the ListInfo page number ("page" parameter) when needPage is on, and by whatever
 * cursor the OnLoadingMoreDataListener puts into the parameters; the listener may refuse a load.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SwipePintinterestBar<T> extends SwipeRefreshLayout implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private StaggeredGridView gridView;
    private TextView emptyText;
    private FooterView footerView;

    private Type gsonType;
    private String url;
    private Map<String, String> urlMap;
    private int emptyTextResId;
    private MyBaseAdapter adapter;
    private ListInfo listInfo = new ListInfo();
    private boolean needPage = true;
    private boolean isLoading;
    /** Numbers the requests, so an answer meant for an earlier list is dropped. */
    private int requestCount;
    private OnLoadingMoreDataListener onLoadingMoreDataListener;

    public SwipePintinterestBar(Context context) {
        this(context, null);
    }

    public SwipePintinterestBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_swipe_pintinterest_bar, this, true);
        gridView = (StaggeredGridView) findViewById(R.id.staggeredGridView);
        // android:numColumns on the layout's tag sets the column count (default 2).
        gridView.setColumnCount(attrs == null ? 2 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 2));
        emptyText = (TextView) findViewById(R.id.emptyText);
        footerView = new FooterView(context);
        setOnRefreshListener(this);
        gridView.setOnScrollListener(this);
    }

    /**
     * Called before every request. isOnRefreshing is true for the first page; the listener may put
     * a cursor into urlMap and returns false to cancel the load.
     */
    public interface OnLoadingMoreDataListener {
        boolean onLoadingMore(Map<String, String> urlMap, ListInfo listInfo, boolean isOnRefreshing);
    }

    public void setOnLoadingMoreDataListener(OnLoadingMoreDataListener onLoadingMoreDataListener) {
        this.onLoadingMoreDataListener = onLoadingMoreDataListener;
    }

    /** The type of the answer's "data" list, e.g. new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType(). */
    public void setGsonType(Type gsonType) {
        this.gsonType = gsonType;
    }

    public void setNeedPage(boolean needPage) {
        this.needPage = needPage;
    }

    public ListInfo getListInfo() {
        return listInfo;
    }

    public void setListInfo(ListInfo listInfo) {
        this.listInfo = listInfo;
    }

    public StaggeredGridView getStaggeredGridView() {
        return gridView;
    }

    public void setChildItemMargin(int margin) {
        gridView.setChildItemMargin(margin);
    }

    public void addHeadView(View view) {
        gridView.addHeaderView(view);
    }

    public void setColumnCount(int count) {
        gridView.setColumnCount(count);
    }

    /** Shows the adapter and loads its list from the first page. */
    public void initView(String url, Map<String, String> urlMap, int emptyTextResId, MyBaseAdapter adapter) {
        setList(url, urlMap, emptyTextResId, adapter);
        if (isEnabled()) {
            setRefreshing(true);
        }
        refresh();
    }

    /** Shows an adapter whose list was loaded before (with its ListInfo), without loading. */
    public void resetView(String url, Map<String, String> urlMap, int emptyTextResId, MyBaseAdapter adapter) {
        setList(url, urlMap, emptyTextResId, adapter);
        showEmptyText();
    }

    @Override
    public void onRefresh() {
        if (url == null) {
            setRefreshing(false);
            return;
        }
        refresh();
    }

    @Override
    public boolean canChildScrollUp() {
        // The grid sits in a frame with the empty text: ask the grid itself.
        return gridView.canScrollVertically(-1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }

    private void setList(String url, Map<String, String> urlMap, int emptyTextResId, MyBaseAdapter adapter) {
        this.url = url;
        this.urlMap = urlMap;
        this.emptyTextResId = emptyTextResId;
        this.adapter = adapter;
        requestCount++;
        isLoading = false;
        setRefreshing(false);
        removeFooter();
        emptyText.setVisibility(View.GONE);
        gridView.setAdapter(adapter);
    }

    private void refresh() {
        listInfo.page = 1;
        listInfo.canLoadMore = true;
        if (onLoadingMoreDataListener != null
                && !onLoadingMoreDataListener.onLoadingMore(urlMap, listInfo, true)) {
            setRefreshing(false);
            return;
        }
        load(true);
    }

    private void loadMore() {
        // Without page numbers only the listener's cursor can move the list on.
        if (isLoading || adapter == null || adapter.mList.isEmpty() || !listInfo.hasSuccessGetData
                || !listInfo.canLoadMore || (!needPage && onLoadingMoreDataListener == null)) {
            return;
        }
        isLoading = true;
        if (gridView.getFooterViewsCount() == 0) {
            gridView.addFooterView(footerView);
        }
        if (onLoadingMoreDataListener != null
                && !onLoadingMoreDataListener.onLoadingMore(urlMap, listInfo, false)) {
            listInfo.canLoadMore = false;
            isLoading = false;
            removeFooter();
            return;
        }
        load(false);
    }

    private void load(final boolean isRefresh) {
        if (needPage) {
            urlMap.put("page", String.valueOf(listInfo.page));
        }
        isLoading = true;
        final int request = ++requestCount;
        HttpClient.get(getContext(), url, urlMap, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (request != requestCount) {
                    return;
                }
                finishLoading();
                if (response.optInt("code", -1) != 0) {
                    Toast.makeText(getContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                    showEmptyText();
                    return;
                }
                JSONArray data = response.optJSONArray("data");
                List list = data == null ? null : (List) new Gson().fromJson(data.toString(), gsonType);
                if (list == null) {
                    list = new ArrayList();
                }
                if (isRefresh) {
                    adapter.mList.clear();
                }
                adapter.updateListView(list);
                listInfo.hasSuccessGetData = true;
                if (list.isEmpty()) {
                    listInfo.canLoadMore = false;
                } else if (needPage) {
                    listInfo.page++;
                }
                showEmptyText();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                fail(request);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fail(request);
            }
        });
    }

    private void fail(int request) {
        if (request != requestCount) {
            return;
        }
        finishLoading();
        Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
        showEmptyText();
    }

    private void finishLoading() {
        isLoading = false;
        setRefreshing(false);
        removeFooter();
    }

    private void removeFooter() {
        if (gridView.getFooterViewsCount() > 0) {
            gridView.removeFooterView();
        }
    }

    private void showEmptyText() {
        boolean empty = emptyTextResId != 0 && adapter != null && adapter.mList.isEmpty()
                && listInfo.hasSuccessGetData;
        if (empty) {
            emptyText.setText(emptyTextResId);
        }
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
