/*
 * Shows the user's cooperation invitations in a paged, single-column list loaded from the backend,
 * and handles the adapter's three events. Deleting posts the notice id and, on success, removes
 * the item from the list. Accepting posts the notice id and downloads the inviter's audio take to
 * a temp file when one is given. It then opens CushionActivity with the source ids and a
 * DubbingExtraPara. The accepting flag lets only one accept run at a time and is cleared on every
 * failure and when dubbing starts.
 */
package com.obnotor.dialectshow.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.CooperInviterItemAdapter;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.StartFrom;
import com.obnotor.dialectshow.entity.CooperInviterItem;
import com.obnotor.dialectshow.entity.DubbingExtraPara;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.SwipePintinterestBar;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * The user's cooperation invitations: accept one (dub the other role over the inviter's take),
 * delete one, or open its source.
 */
public class CooperInviterActivity extends BaseActivity implements CooperInviterItemAdapter.OnEventListener {
    private CooperInviterItemAdapter adapter;
    /**
     * Set while an accept is in flight. Every exit of startCooper's request chain must clear it,
     * or further taps are ignored until the screen is recreated.
     */
    private boolean accepting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooper_inviter);
        setBackToolbar(getString(R.string.content_cooper_inviter));

        SwipePintinterestBar<CooperInviterItem> swipeList = (SwipePintinterestBar<CooperInviterItem>) findViewById(R.id.swipeList);
        // The anonymous TypeToken subclass keeps the generic List<CooperInviterItem> type, so the
        // list can parse its responses into items.
        swipeList.setGsonType(new TypeToken<List<CooperInviterItem>>() {
        }.getType());
        swipeList.setNeedPage(true);
        swipeList.setColumnCount(1);
        adapter = new CooperInviterItemAdapter(this, this);
        // Loads from GET_COOPER_INVITATIONS with no extra parameters, using the adapter that
        // reports its events back to this activity.
        swipeList.initView(HttpConfig.GET_COOPER_INVITATIONS, new HashMap<String, String>(), R.string.no_cooper, adapter);
    }

    @Override
    public void deleteCooper(final CooperInviterItem item, String notice_id, final List<CooperInviterItem> listItems) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("noticeId", notice_id);
        HttpClient.post(this, HttpConfig.POST_COOPER_DELETE, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // optInt defaults to -1, so a response without a code counts as a failure and
                // leaves the list untouched; the server's msg is shown either way.
                if (response.optInt("code", -1) == 0) {
                    // Removes the item from the list passed in with the event, then asks the
                    // adapter to redraw.
                    listItems.remove(item);
                    adapter.notifyDataSetChanged();
                }
                Toast.makeText(CooperInviterActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
            }

            // Two failure overloads cover an error body that parsed as JSON and one that did not,
            // and both show the same network error.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(CooperInviterActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(CooperInviterActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    /** Accepts at the backend, fetches the inviter's take, then prepares the source for dubbing. */
    @Override
    public void startCooper(View v) {
        final CooperInviterItem item = (CooperInviterItem) v.getTag();
        // A second tap while an accept is pending returns here without sending a request.
        if (accepting) {
            return;
        }
        accepting = true;
        Map<String, String> map = new HashMap<String, String>();
        map.put("noticeId", item.getNotice_id());
        HttpClient.post(this, HttpConfig.POST_COOPER_ACCEPT, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A non-zero or missing code, or a missing data object, ends the accept here and
                // clears the flag.
                if (response.optInt("code", -1) != 0 || data == null) {
                    accepting = false;
                    Toast.makeText(CooperInviterActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                final String cooId = data.optString("coo_id");
                final String role = data.optString("rec_role");
                String audioUrl = data.optString("audio_url");
                if (TextUtil.isEmpty(audioUrl)) {
                    // With no inviter take, dubbing starts with an empty audio path.
                    goDubbing(item, cooId, role, "");
                    return;
                }
                // The file name joins coo_id and the URL's last path segment: coo_id 42 and a URL
                // ending in take.mp3 give cooper_42_take.mp3 in Common.TEMP_DIR.
                File file = new File(Common.TEMP_DIR, "cooper_" + cooId + "_" + Uri.parse(audioUrl).getLastPathSegment());
                HttpClient.getVideoFile(CooperInviterActivity.this, audioUrl, new FileAsyncHttpResponseHandler(file) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        goDubbing(item, cooId, role, response.getAbsolutePath());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                        // A failed download clears the flag and does not start dubbing.
                        accepting = false;
                        Toast.makeText(CooperInviterActivity.this, R.string.download_source_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                accepting = false;
                Toast.makeText(CooperInviterActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                accepting = false;
                Toast.makeText(CooperInviterActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    private void goDubbing(CooperInviterItem item, String cooId, String role, String audioPath) {
        // The flag is cleared before leaving, so coming back to this screen allows another accept.
        accepting = false;
        // This value is stored in a static field of the application class that all screens share.
        DialectShowApplication.startfrom = StartFrom.START_FROM_COOPER;
        Intent intent = new Intent(this, CushionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("sourceId", item.getSource_info().getSource_id());
        bundle.putString("sourceUserId", item.getSource_info().getSource_user_id());
        bundle.putString("coo_id", cooId);
        // The extra carries the inviter's name and id, the cooperation id, the role from the
        // accept response, and the downloaded take's path, which is empty when there is none.
        bundle.putSerializable("dubbingExtraPara",
                new DubbingExtraPara(2, item.getUser_name(), item.getUser_id(), cooId, role, audioPath));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void startToSource(String source_id, String userId) {
        // Uses the same extras keys as the source action handled by Util.processWebJson.
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("sourceId", source_id);
        intent.putExtra("sourceUserId", userId);
        startActivity(intent);
    }
}
