/*
 * Builds a user's space page from the spaceUserId argument, deciding once in onCreateView whether
 * it is the viewer's own space. Two SwipePintinterestBar lists share the tab area. The films list
 * pages by the smallest film id held so far, the likes list by page number, and showTab swaps
 * which one is visible. loadInfo fills the header and passes the user's head and name to the films
 * adapter. After that, relation and fansCount are kept here and adjusted after a follow or
 * unfollow without reloading. On one's own space, upload lets the user pick a video, copies it to
 * a file when needed and opens the clip screen.
 */
package com.obnotor.dialectshow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.FilmAdapter;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.config.Config;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.FilmCommonItem;
import com.obnotor.dialectshow.entity.ListInfo;
import com.obnotor.dialectshow.entity.UserInfo;
import com.obnotor.dialectshow.ui.LocationActivity;
import com.obnotor.dialectshow.ui.LoginActivity;
import com.obnotor.dialectshow.ui.RelationActivity;
import com.obnotor.dialectshow.ui.VideoClipAcitivty;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.ImageOpiton;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.SwipePintinterestBar;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * A user's space (argument spaceUserId): head, name, region, counts, the user's films and liked
 * films, fans and follows. Others' spaces have follow/unfollow; one's own space has the region
 * entry and the upload of a local video.
 */
public class SpaceFragment extends Fragment implements View.OnClickListener {
    /**
     * The request code that onActivityResult checks. No other result is handled there.
     */
    private static final int PICK_VIDEO = 1;
    private String spaceUserId;
    private boolean own;
    /**
     * 3 counts as not followed, so a tap before loadInfo returns sends a follow request.
     */
    private int relation = 3;
    /**
     * Kept here rather than read back from the label, so a follow or unfollow can add or remove
     * one and redraw.
     */
    private int fansCount;
    private View view;
    private TextView followBn;
    private FilmAdapter filmAdapter;

    /**
     * Create the fragment through this method. onCreateView reads spaceUserId from the arguments,
     * and arguments survive the fragment being recreated.
     */
    public static SpaceFragment newInstance(String spaceUserId) {
        SpaceFragment fragment = new SpaceFragment();
        Bundle args = new Bundle();
        args.putString("spaceUserId", spaceUserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_space, container, false);
        spaceUserId = getArguments().getString("spaceUserId");
        // True only when someone is logged in and the ids are equal as strings. It is decided
        // once, so a login while this view is shown does not change it.
        own = DialectShowApplication.user != null && DialectShowApplication.user.getUser_id().equals(spaceUserId);
        followBn = (TextView) view.findViewById(R.id.followBn);
        followBn.setVisibility(own ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.upload).setVisibility(own ? View.VISIBLE : View.GONE);
        // One listener serves all seven views, and onClick tells them apart by id.
        for (int id : new int[]{R.id.followBn, R.id.upload, R.id.region, R.id.fansCount, R.id.followCount, R.id.tabFilm, R.id.tabLike}) {
            view.findViewById(id).setOnClickListener(this);
        }
        initFilms();
        initLikes();
        // The films tab shows first. Both lists are already set up, and showTab only changes their
        // visibility.
        showTab(true);
        // Runs after initFilms, so filmAdapter already exists when the reply calls setParam.
        loadInfo();
        return view;
    }

    /** The user's films, by the smallest-id cursor. */
    private void initFilms() {
        SwipePintinterestBar<FilmCommonItem> swipeFilms = (SwipePintinterestBar<FilmCommonItem>) view.findViewById(R.id.swipeFilms);
        swipeFilms.setGsonType(new TypeToken<List<FilmCommonItem>>() {
        }.getType());
        // No page numbers here. The listener below supplies a filmId cursor instead.
        swipeFilms.setNeedPage(false);
        filmAdapter = new FilmAdapter(getActivity(), false, Config.screen_width);
        filmAdapter.setFilmUserId(spaceUserId);
        swipeFilms.setOnLoadingMoreDataListener(new SwipePintinterestBar.OnLoadingMoreDataListener() {
            @Override
            public boolean onLoadingMore(Map<String, String> urlMap, ListInfo listInfo, boolean isOnRefreshing) {
                // On refresh the cursor stays "0", the same value the first load sends.
                String cursor = "0";
                if (!isOnRefreshing) {
                    // Finds the smallest film id in the list. For example, ids 105, 98 and 120
                    // give 98, and the next request sends filmId 98. Every id must parse as a
                    // long.
                    for (FilmCommonItem item : filmAdapter.mList) {
                        if (cursor.equals("0") || Long.parseLong(item.getFilm_id()) < Long.parseLong(cursor)) {
                            cursor = item.getFilm_id();
                        }
                    }
                    // Stops paging when the list is empty, or when the smallest id equals the one
                    // sent last time, which means the previous request added nothing smaller.
                    // Returning false cancels the load.
                    if (cursor.equals("0") || cursor.equals(urlMap.get("filmId"))) {
                        listInfo.canLoadMore = false;
                        return false;
                    }
                }
                urlMap.put("filmId", cursor);
                return true;
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("spaceUserId", spaceUserId);
        // The first load sends filmId 0, the same as a refresh.
        map.put("filmId", "0");
        map.put("type", "0");
        map.put("status", "1");
        swipeFilms.initView(HttpConfig.GET_MYFILMS, map, R.string.no_myfilm, filmAdapter);
    }

    /** The films the user liked, page by page. */
    private void initLikes() {
        SwipePintinterestBar<FilmCommonItem> swipeLikes = (SwipePintinterestBar<FilmCommonItem>) view.findViewById(R.id.swipeLikes);
        swipeLikes.setGsonType(new TypeToken<List<FilmCommonItem>>() {
        }.getType());
        // Likes page by number and have no cursor listener.
        swipeLikes.setNeedPage(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("spaceUserId", spaceUserId);
        // A separate adapter that gets neither setFilmUserId nor setParam, unlike the films list.
        swipeLikes.initView(HttpConfig.GET_MYLIKE, map, R.string.no_like, new FilmAdapter(getActivity(), false, Config.screen_width));
    }

    private void loadInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("spaceUserId", spaceUserId);
        HttpClient.get(getActivity(), HttpConfig.GET_USER_INFO, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A reply after detach is dropped, because getString and the Toast need an
                // attached fragment.
                if (!isAdded()) {
                    return;
                }
                if (response.optInt("code", -1) != 0) {
                    Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                UserInfo info = new Gson().fromJson(response.optString("data"), UserInfo.class);
                ImageLoader.getInstance().displayImage(info.getUser_head(),
                        (ImageView) view.findViewById(R.id.userHead), ImageOpiton.getUserHead_26());
                ((TextView) view.findViewById(R.id.userName)).setText(info.getUser_name());
                String region = info.getLocal_name();
                // An empty region shows the set-region prompt only on one's own space, where
                // tapping it opens LocationActivity. Other viewers see the line blank.
                if (TextUtil.isEmpty(region) && own) {
                    region = getString(R.string.content_set_region);
                }
                ((TextView) view.findViewById(R.id.region)).setText(region);
                // The fans label is written in showRelation, not here, so a follow can redraw it
                // from this field.
                fansCount = info.getFans_count();
                ((TextView) view.findViewById(R.id.followCount)).setText(getString(R.string.content_follows, info.getFollow_count()));
                ((TextView) view.findViewById(R.id.tabFilm)).setText(getString(R.string.content_films, info.getFilm_count()));
                ((TextView) view.findViewById(R.id.tabLike)).setText(getString(R.string.content_likes, info.getLike_count()));
                // Stored so that follow() knows which request to send.
                relation = info.getRelation();
                filmAdapter.setParam(info.getUser_head(), info.getUser_name());
                showRelation();
            }
        });
    }

    /** Relation 0 or 1: followed; 2 or 3: not. */
    private void showRelation() {
        // The same test as in follow(). Any value other than 0 or 1 counts as not followed.
        boolean followed = relation == 0 || relation == 1;
        followBn.setText(followed ? R.string.content_followed : R.string.content_follow);
        ((TextView) view.findViewById(R.id.fansCount)).setText(getString(R.string.content_fans, fansCount));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tabFilm || id == R.id.tabLike) {
            // true shows films, false shows likes.
            showTab(id == R.id.tabFilm);
        } else if (id == R.id.fansCount || id == R.id.followCount) {
            Intent intent = new Intent(getActivity(), RelationActivity.class);
            intent.putExtra("spaceUserId", spaceUserId);
            // The type extra is 1 for the fans list and 2 for the follows list.
            intent.putExtra("type", id == R.id.fansCount ? 1 : 2);
            startActivity(intent);
        } else if (id == R.id.region && own) {
            Intent intent = new Intent(getActivity(), LocationActivity.class);
            intent.putExtra("startFrom", "personal");
            startActivity(intent);
        } else if (id == R.id.upload) {
            // Offers any app that can supply a video. The result comes back to onActivityResult
            // under PICK_VIDEO.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(intent, PICK_VIDEO);
        } else if (id == R.id.followBn) {
            follow();
        }
    }

    private void showTab(boolean films) {
        view.findViewById(R.id.swipeFilms).setVisibility(films ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.swipeLikes).setVisibility(films ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.tabFilm).setSelected(films);
        view.findViewById(R.id.tabLike).setSelected(!films);
    }

    private void follow() {
        // A logged-out viewer is sent to login. No request is made and relation is unchanged.
        if (DialectShowApplication.user == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        // final so the reply handler acts on the state at tap time, even if relation changes
        // meanwhile.
        final boolean followed = relation == 0 || relation == 1;
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", DialectShowApplication.user.getUser_id());
        map.put("friendUserId", spaceUserId);
        // A followed user gets the cancel call, any other gets the follow call.
        HttpClient.post(getActivity(), followed ? HttpConfig.USER_CANCEL_FOLLOW : HttpConfig.USER_FOLLOW, map,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (!isAdded()) {
                            return;
                        }
                        if (response.optInt("code", -1) == 0) {
                            // The reply gives no new relation, so it is set here: 3 after an
                            // unfollow, 0 after a follow. For example, following a user with 10
                            // fans shows 11 and the followed label.
                            relation = followed ? 3 : 0;
                            fansCount += followed ? -1 : 1;
                            showRelation();
                        }
                        // The server's msg is shown on success and on failure alike.
                        Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, true);
    }

    /** A picked video: its file (a copy under the temp folder for content URIs) goes to the clip screen. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Goes on only for this request code, a successful pick and a returned URI.
        if (requestCode != PICK_VIDEO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // A file URI already gives a usable path. Any other scheme is copied to a temporary file
        // below.
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme())) {
            // A single fixed name, so each pick overwrites the previous copy. If the folder is
            // missing, opening the stream fails and the toast shows.
            File file = new File(Common.TEMP_DIR, "picked_video.mp4");
            try {
                InputStream in = getActivity().getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB blocks until read returns no more bytes.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                Toast.makeText(getActivity(), R.string.cannot_find_file, Toast.LENGTH_SHORT).show();
                return;
            }
            path = file.getAbsolutePath();
        }
        // The clip screen gets a plain file path in either case.
        Intent intent = new Intent(getActivity(), VideoClipAcitivty.class);
        intent.putExtra("videoPath", path);
        startActivity(intent);
    }
}
