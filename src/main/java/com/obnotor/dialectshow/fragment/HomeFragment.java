/*
 * Shows a two-column staggered grid of local films with ads at its head, both fetched for the
 * region code saved in shared preferences. refresh() requests the ads and the first film page
 * together. The scroll listener requests the next page when any column's last visible position
 * reaches the final adapter item. The ads and films lists are owned here and given to the adapter,
 * and show() hands both back after each reply. loading blocks a second film request while one is
 * in flight, and the adapter's canLoadmore stops paging after a short page.
 */
package com.obnotor.dialectshow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.MainPageLocalAdapter;
import com.obnotor.dialectshow.config.Config;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.Ad;
import com.obnotor.dialectshow.entity.MainPageLocalItem;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.SettingUtil;
import com.obnotor.dialectshow.view.FooterView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * The home feed: the films of the stored region in two columns, the region's ads on top; pull to
 * refresh, the next page at the end.
 */
public class HomeFragment extends Fragment {
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyText;
    private MainPageLocalAdapter adapter;
    private final List<Ad> ads = new ArrayList<Ad>();
    private final List<MainPageLocalItem> films = new ArrayList<MainPageLocalItem>();
    /**
     * Read once in onCreateView. An unset region sends an empty localCode, and a new region takes
     * effect only when the view is created again.
     */
    private String localCode;
    /**
     * The next page to fetch: 2 after the first page arrives, then 3, and so on.
     */
    private int page = 1;
    /**
     * Set at the start of each film request and cleared in onSuccess and failed(). The ads request
     * never touches it.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        localCode = getActivity().getSharedPreferences(SettingUtil.DIALECTSHOW, Context.MODE_PRIVATE)
                .getString("localCode", "");
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.localRecyclerView);
        // Two columns, so findLastVisibleItemPositions returns one position per column.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MainPageLocalAdapter(getActivity(), Config.screen_width, ads, films,
                new FooterView(getActivity()), swipeRefresh);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Skips while a page is loading or after a short page, so further scrolling does
                // not pile up requests.
                if (loading || !adapter.canLoadmore) {
                    return;
                }
                for (int position : layoutManager.findLastVisibleItemPositions(null)) {
                    // For example, with 21 adapter items, any column showing position 20 starts
                    // the next page. The early return sends only one request even if both columns
                    // qualify.
                    if (position >= adapter.getItemCount() - 1) {
                        loadFilms(false);
                        return;
                    }
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Loads at once when the view is made. Pull-to-refresh calls the same method.
        refresh();
        return view;
    }

    private void refresh() {
        loadAds();
        loadFilms(true);
    }

    /**
     * Returns a new map each call, so loadFilms can add page without changing the ads request.
     */
    private Map<String, String> params() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("localCode", localCode);
        return map;
    }

    private void loadAds() {
        HttpClient.get(getActivity(), HttpConfig.GET_ADS, params(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A reply that arrives after the fragment has left its activity, or that has a
                // non-zero code, is dropped silently. Ads have no failure handler, so a network
                // error also leaves the old ads in place.
                if (!isAdded() || response.optInt("code", -1) != 0) {
                    return;
                }
                List<Ad> list = new Gson().fromJson(response.optString("data"), new TypeToken<List<Ad>>() {
                }.getType());
                // Cleared and refilled in place, because the adapter was given this same list
                // object.
                ads.clear();
                ads.addAll(list);
                show();
            }
        });
    }

    /** The first page (refresh) or the next one. */
    private void loadFilms(final boolean refresh) {
        // Set first, so the scroll listener cannot start the same page again before this reply
        // arrives.
        loading = true;
        Map<String, String> map = params();
        // A refresh always asks for page 1 and leaves page alone until the reply comes. For
        // example, after two pages page is 3. A refresh then sends 1, and on success page becomes
        // 2.
        map.put("page", String.valueOf(refresh ? 1 : page));
        HttpClient.get(getActivity(), HttpConfig.GET_LOCAL_FILMS, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (!isAdded()) {
                    return;
                }
                // Cleared only while the fragment is still added, because the view it would update
                // belongs to that fragment.
                loading = false;
                swipeRefresh.setRefreshing(false);
                // On a server error the msg is shown, and the current films and page are kept.
                if (response.optInt("code", -1) != 0) {
                    Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<MainPageLocalItem> list = new Gson().fromJson(response.optString("data"),
                        new TypeToken<List<MainPageLocalItem>>() {
                        }.getType());
                // The old list is reset only after a good reply, so a failed refresh keeps the
                // films already shown.
                if (refresh) {
                    films.clear();
                    page = 1;
                }
                films.addAll(list);
                page++;
                // A page of fewer than 10 films is taken as the last one. A page of exactly 10
                // allows one more request, which may return none.
                adapter.canLoadmore = list.size() >= 10;
                // The empty text shows only when no films are held at all, not when a later page
                // comes back empty.
                emptyText.setVisibility(films.isEmpty() ? View.VISIBLE : View.GONE);
                show();
            }

            // Both failure forms, a JSON body and a plain-text body, end in failed().
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                failed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failed();
            }
        });
    }

    /**
     * Clears loading and the spinner so paging or refresh can be tried again. page and films stay
     * as they were.
     */
    private void failed() {
        if (isAdded()) {
            loading = false;
            swipeRefresh.setRefreshing(false);
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the same two lists to the adapter after any change to the ads or the films.
     */
    private void show() {
        adapter.refreshAdapter(ads, films);
    }
}
