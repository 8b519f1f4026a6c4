package com.obnotor.dialectshow.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.CommentAdapter;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.CommentItem;
import com.obnotor.dialectshow.entity.CommunityItem;
import com.obnotor.dialectshow.util.DateUtils;
import com.obnotor.dialectshow.util.DimenUtil;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.ImageOpiton;
import com.obnotor.dialectshow.util.JumpUtil;
import com.obnotor.dialectshow.util.TextUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * A community post (extras postid, postuserid): its author, text, images, attached film and the
 * replies.
 */
public class PostDetailActivity extends BaseActivity {
    private View head;
    private CommentAdapter replyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        setBackToolbar(getString(R.string.content_post_detail));
        ListView listView = (ListView) findViewById(R.id.listview);
        head = getLayoutInflater().inflate(R.layout.post_detail_head, listView, false);
        listView.addHeaderView(head, null, false);
        replyAdapter = new CommentAdapter(this, 1);
        listView.setAdapter(replyAdapter);

        Map<String, String> map = new HashMap<String, String>();
        map.put("postId", getIntent().getStringExtra("postid"));
        map.put("postUserId", getIntent().getStringExtra("postuserid"));
        HttpClient.get(this, HttpConfig.GET_COMMUNITY_DETAIL, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (response.optInt("code", -1) != 0 || data == null) {
                    Toast.makeText(PostDetailActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                showPost(new Gson().fromJson(data.toString(), CommunityItem.class),
                        data.optString("film_id"), data.optString("film_user_id"));
                List<CommentItem> replies = new Gson().fromJson(data.optString("replies", "[]"),
                        new TypeToken<List<CommentItem>>() {
                        }.getType());
                replyAdapter.updateListView(replies != null ? replies : new ArrayList<CommentItem>());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(PostDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(PostDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showPost(final CommunityItem post, final String filmId, final String filmUserId) {
        ImageLoader.getInstance().displayImage(post.getUser_head(), (ImageView) head.findViewById(R.id.userHead),
                ImageOpiton.getUserHead_26());
        ((TextView) head.findViewById(R.id.userName)).setText(post.getUser_name());
        ((TextView) head.findViewById(R.id.time)).setText(DateUtils.getSimpleDistanceTime(this, post.getDate()));
        ((TextView) head.findViewById(R.id.title)).setText(post.getTitle());
        ((TextView) head.findViewById(R.id.content)).setText(post.getContent());
        View.OnClickListener toUser = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.goUserSpace(PostDetailActivity.this, post.getUser_id());
            }
        };
        head.findViewById(R.id.userHead).setOnClickListener(toUser);
        head.findViewById(R.id.userName).setOnClickListener(toUser);

        LinearLayout imgContainer = (LinearLayout) head.findViewById(R.id.imgContainer);
        int size = DimenUtil.dip2px(this, 80);
        for (CommunityItem.File_list file : post.getFile_list()) {
            if (file.getType() == 1 && !TextUtil.isEmpty(file.getUrl())) {
                ImageView img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = DimenUtil.dip2px(this, 8);
                imgContainer.addView(img, params);
                ImageLoader.getInstance().displayImage(file.getUrl(), img, ImageOpiton.getMovie_172());
            } else if (file.getType() == 2) {
                ((TextView) head.findViewById(R.id.filmTitle)).setText(file.getTitle());
            }
        }
        View filmContainer = head.findViewById(R.id.filmContainer);
        filmContainer.setVisibility(TextUtil.isEmpty(filmId) ? View.GONE : View.VISIBLE);
        filmContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.goVideoDetail(PostDetailActivity.this, filmId, filmUserId);
            }
        });
    }
}
