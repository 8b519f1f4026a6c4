/*
 * Previews an uploaded source clip. Using the sourceId and sourceUserId extras, it requests the
 * clip's data, fills the uploader header, plays the clip in a DialectShowVideoView sized 16:9, and
 * lists up to four dubbed entries that open VideoDetailActivity. Other buttons open the uploader's
 * space, start dubbing through CushionActivity, or list all films through FilmListActivity. For
 * the uploader, the toolbar menu raises a bottom popup over the dim viewBg overlay; its delete
 * button posts a delete request and closes the screen on success. Lifecycle calls are passed on to
 * the video view.
 */
package com.obnotor.dialectshow.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Config;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.config.StartFrom;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.entity.FilmItem;
import com.obnotor.dialectshow.entity.FilmUser;
import com.obnotor.dialectshow.util.DateDistance;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.JumpUtil;
import com.obnotor.dialectshow.view.DialectShowVideoView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPreviewActivity extends BaseActivity {
    /**
     * Both values come from the launch intent. They key the preview request, the dubbing, delete
     * and user-space actions, and the uploader check in the menu.
     */
    private String sourceId;
    private String sourceUserId;

    private ImageView imgUser;
    private TextView tvUserName;
    private TextView tvAccount;
    private TextView tvPeiyin;
    private TextView tvSourceName;
    private TextView tvTime;
    /**
     * Null until the preview request succeeds, and the more button reads its title.
     */
    private FilmUser mFilmUser;
    private LinearLayout llSourceVideo;
    private LinearLayout llSourceVideoContain;
    private RelativeLayout more;
    private Toolbar toolbar;
    private View report_more_view;
    /**
     * Built on the first menu tap and reused after that, so its button listeners are attached only
     * once.
     */
    private PopupWindow report_more_popupWindow;
    /**
     * Dimming overlay shown together with the popup; each path in this class that dismisses the
     * popup also hides it.
     */
    private View viewBg;
    private DialectShowVideoView dialectVideoview;

    /**
     * Replaced by the film list from the response once the preview loads.
     */
    private List<FilmItem> filmItems = new ArrayList<FilmItem>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        initData();
        setToolBar();
        initView();
        setListener();
    }

    private void initData(){
        sourceId = getIntent().getStringExtra("sourceId");
        sourceUserId = getIntent().getStringExtra("sourceUserId");
    }

    private void setToolBar(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.video_preview));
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
        imgUser = (ImageView)findViewById(R.id.img_user);
        tvUserName = (TextView)findViewById(R.id.username);
        tvAccount = (TextView)findViewById(R.id.account);
        tvPeiyin = (TextView)findViewById(R.id.peiyin);
        tvSourceName = (TextView)findViewById(R.id.sourcename);
        tvTime = (TextView)findViewById(R.id.date);
        llSourceVideo = (LinearLayout)findViewById(R.id.source_video_ll);
        llSourceVideoContain = (LinearLayout)findViewById(R.id.source_video_contain);
        more = (RelativeLayout)findViewById(R.id.more);
        viewBg = findViewById(R.id.dialogBgView);
        // Its height is set below from the stored screen width at 9/16. For example, a width of
        // 1080 gives 1080 * 9 / 16 = 9720 / 16, which is 607 in integer division.
        dialectVideoview = (DialectShowVideoView)findViewById(R.id.dialectVideoview);
        // 视频高度按16:9计算
        dialectVideoview.getLayoutParams().height = Config.screen_width * 9 / 16;
        // The request is sent last, after every view that its callbacks fill has been looked up.
        getSourcePreview();
    }

    /**
     * The video view receives this activity's destroy, pause and resume calls, so playback follows
     * the screen's lifecycle.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialectVideoview.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dialectVideoview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dialectVideoview.onResume();
    }

    private void getSourcePreview(){
        // A TreeMap keeps the request parameters sorted by key.
        Map<String,String> map = new TreeMap<String,String>();
        map.put("sourceId",sourceId);
        map.put("sourceUserId",sourceUserId);
        HttpClient.get(this,HttpConfig.GET_SOURCEPREVIEW,map,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // The reply is first read as a CommonResult for its code and message, and the
                // payload is then parsed separately from the "data" field.
                CommonResult commonResult = new Gson().fromJson(jsonObject.toString(),CommonResult.class);
                if(commonResult.getCode()==0){
                    try {
                        // getString throws JSONException when "data" is missing; that exception
                        // lands in the catch below, which shows the parse-error toast.
                        mFilmUser = new Gson().fromJson(jsonObject.getString("data"),FilmUser.class);
                        ImageLoader.getInstance().displayImage(mFilmUser.getUser_head(),imgUser,new DisplayImageOptions.Builder()
                                .cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).showStubImage(R.drawable.default_all_head_small)
                                .showImageOnFail(R.drawable.default_all_head_small).showImageForEmptyUri(R.drawable.default_all_head_small)
                                .build());
                        // The empty-string prefix turns the count into text, so setText gets a
                        // string rather than a number that an int overload would treat as a
                        // resource id.
                        tvAccount.setText(""+mFilmUser.getUse_count());
                        tvUserName.setText(mFilmUser.getUser_name());
                        tvTime.setText(DateDistance.getSimpleDistanceTime(VideoPreviewActivity.this,mFilmUser.getTime()));
                        tvSourceName.setText(mFilmUser.getTitle());
                        filmItems = mFilmUser.getFilm_users();
                        // With no dubbed films the strip container is hidden; otherwise it is
                        // shown and filled.
                        if(filmItems.size()>0){
                            llSourceVideoContain.setVisibility(View.VISIBLE);
                            initSourceVideo(filmItems);
                        }else{
                            llSourceVideoContain.setVisibility(View.GONE);
                        }
                        // The main clip reaches the video view only after the header and strip are
                        // filled, so a JSONException thrown above skips playback.
                        dialectVideoview.setPara(mFilmUser.getVideo_url(),mFilmUser.getVideo_scale(),true,"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(VideoPreviewActivity.this,R.string.jsonprasererror,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // A nonzero code shows the server's own message.
                    Toast.makeText(VideoPreviewActivity.this,commonResult.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            // loopj calls this overload when the error body is plain text and the next one when
            // the body is a JSON object; both show the same toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(VideoPreviewActivity.this,"获取素材信息失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(VideoPreviewActivity.this,"获取素材信息失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds one fixed-width cell per dubbed film to llSourceVideo, at most four, and each cell
     * opens that film's detail screen. Cells are appended without clearing the row, and this runs
     * once per successful preview reply.
     */
    private void initSourceVideo(List<FilmItem> filmItems){
        if(filmItems == null||filmItems.size() == 0 ){
            return;
        }
        // 设备信息
        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // This also overwrites the shared Config.screen_width with the current display width.
        Config.screen_width = manager.getDefaultDisplay().getWidth();
        // 单个View的宽度
        double itemWidth = Config.screen_width / 4.22;
        // For example, a 1080-pixel display gives 1080 / 4.22 ≈ 255.9, which is rounded to 256
        // when the cell is added, so four cells take 1024 pixels of the row.
        int size = filmItems.size();
        for (int i = 0; i < size; i++) {
            // 只显示4个配音
            if (i > 3){
                // Indices 0 to 3 pass, so the fourth cell is the last one; the loop stops here
                // rather than skipping further items.
                break;
            }
            FilmItem filmItem = filmItems.get(i);
            // Inflated without a parent, so the cell's layout parameters come only from lp when it
            // is added to the row.
            View convertView = LayoutInflater.from(this).inflate(R.layout.source_preview_bottom_item, null);
            ImageView userhead = (ImageView) convertView.findViewById(R.id.userhead);
            TextView video_user = (TextView) convertView.findViewById(R.id.video_user);
            TextView praise = (TextView) convertView.findViewById(R.id.praise);
            ImageLoader.getInstance().displayImage(filmItem.getUser_head(), userhead, new DisplayImageOptions.Builder().cacheInMemory(true)
                    .showStubImage(R.drawable.default_all_head_middle)
                    .showImageOnFail(R.drawable.default_all_head_middle)
                    .showImageForEmptyUri(R.drawable.default_all_head_middle)
                    .cacheOnDisc(true).resetViewBeforeLoading(true).build());
            video_user.setText(filmItem.getUser_name());
            praise.setText(""+filmItem.getFilm_good());
            // The tag carries the film, so the click handler reads which film was tapped from the
            // view itself.
            convertView.setTag(filmItems.get(i));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilmItem filmItem = (FilmItem) v.getTag();
                    //友盟统计代码 播放短视频按钮
                    String eventId = "play_video";
                    // The tap is recorded with both analytics services under the same event id
                    // before the detail screen opens.
                    MobclickAgent.onEvent(VideoPreviewActivity.this, eventId, "视频预览");
                    //TA统计代码 播放短视频按钮
                    Properties prop = new Properties();
                    prop.setProperty("name", "视频预览");
                    StatService.trackCustomKVEvent(VideoPreviewActivity.this, eventId, prop);
                    Intent intent = new Intent(VideoPreviewActivity.this, VideoDetailActivity.class);
                    // The detail screen receives the film id and the id of the user who dubbed it.
                    intent.putExtra("filmId", filmItem.getFilm_id());
                    intent.putExtra("filmUserId",filmItem.getUser_id());
                    startActivity(intent);
                }
            });
            // Only the width is fixed; the height wraps the cell's content.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) Math.round(itemWidth), LinearLayout.LayoutParams.WRAP_CONTENT);
            llSourceVideo.addView(convertView, lp);
        }
    }

    private void setListener(){
        // The avatar and the name both open the uploader's user space, keyed by the sourceUserId
        // extra rather than by the loaded data.
        imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.goUserSpace(VideoPreviewActivity.this,sourceUserId);
            }
        });
        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.goUserSpace(VideoPreviewActivity.this,sourceUserId);
            }
        });
        tvPeiyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //友盟统计代码 配音按钮
                String eventId = "dubbing";
                // The dubbing tap is logged with both analytics services, like the film cells
                // above.
                MobclickAgent.onEvent(VideoPreviewActivity.this, eventId, "视频预览");
                //TA统计代码
                Properties prop = new Properties();
                prop.setProperty("name", "视频预览");
                StatService.trackCustomKVEvent(VideoPreviewActivity.this, eventId, prop);
                Intent intent = new Intent(VideoPreviewActivity.this,CushionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("sourceId",sourceId);
                bundle.putString("sourceUserId",sourceUserId);
                intent.putExtras(bundle);
                // The origin is stored on the shared application object before CushionActivity
                // starts, and the source ids travel in the bundle.
                mDialectShowApplication.startfrom = StartFrom.START_FROM_VIDEOPREVIEW;
                startActivity(intent);
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists all films for this source; the title comes from mFilmUser, so this depends
                // on the preview having loaded.
                Intent intent = new Intent(VideoPreviewActivity.this,FilmListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("sourceId",sourceId);
                bundle.putString("title",mFilmUser.getTitle());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Tapping the overlay dismisses the popup if it exists, and it hides the overlay in either
        // case.
        viewBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (report_more_popupWindow != null) {
                    report_more_popupWindow.dismiss();
                }
                viewBg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The null check on user comes first, so a viewer with no logged-in user gets an empty menu
     * and cannot reach action_more or the delete popup.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 只有素材上传者本人才显示删除菜单
        if(mDialectShowApplication.user != null && sourceUserId.equals(mDialectShowApplication.user.getUser_id())) {
            getMenuInflater().inflate(R.menu.delete, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_more) {
            // The keyboard is hidden using the overlay's window token before the popup appears.
            closeSoftKeyBoard();
            showVideoWindow(viewBg);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void closeSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewBg.getWindowToken(), 0);
    }

    private void showVideoWindow(View v){
        viewBg.setVisibility(View.VISIBLE);
        // The view, its listeners and the popup are created only on the first call; later calls
        // reuse them and only reapply the settings below.
        if(report_more_popupWindow==null){
            report_more_view = getLayoutInflater().inflate(R.layout.delete_proview_view, null);
            Button btnDelete = (Button)report_more_view.findViewById(R.id.btnDelete);
            Button btnCancel= (Button)report_more_view.findViewById(R.id.btnCancel);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (report_more_popupWindow != null) {
                        report_more_popupWindow.dismiss();
                        viewBg.setVisibility(View.GONE);
                    }
                }
            });

            //删除素材
            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(report_more_popupWindow !=null){
                        // The delete request is sent and the popup is closed at once; the outcome
                        // arrives later in the handler inside deleteSource.
                        deleteSource();
                        report_more_popupWindow.dismiss();
                        viewBg.setVisibility(View.GONE);
                    }
                }
            });

            // The popup spans the full width, and its height wraps the delete and cancel buttons.
            report_more_popupWindow = new PopupWindow(report_more_view, ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
        }
        // 设置动画效果
        report_more_popupWindow.setAnimationStyle(R.style.anim_report_dialog);
        // A non-focusable popup leaves key events with the activity, which is why onBackPressed
        // handles dismissing it.
        report_more_popupWindow.setFocusable(false);
        report_more_popupWindow.setOutsideTouchable(true);
        report_more_popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown at the bottom edge of the overlay's window, with no offset.
        report_more_popupWindow.showAtLocation(viewBg, Gravity.BOTTOM, 0, 0);
    }

    private void deleteSource(){
        // Only the source id is sent, and the server's code decides success.
        Map<String,String> map = new TreeMap<String,String>();
        map.put("sourceId",sourceId);

        HttpClient.post(this, HttpConfig.POST_DELETESOURCE, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                CommonResult commonResult = new Gson().fromJson(response.toString(),CommonResult.class);
                // Code 0 marks personal data as changed and closes the screen. Any other code, and a
                // transport failure, only shows a toast.
                if(commonResult.getCode()==0){
                    Toast.makeText(VideoPreviewActivity.this,"删除成功",Toast.LENGTH_LONG).show();
                    Param.isPersonal = true;
                    finish();
                }else{
                    Toast.makeText(VideoPreviewActivity.this,"删除失败",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(VideoPreviewActivity.this,"删除失败",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(VideoPreviewActivity.this,"删除失败",Toast.LENGTH_LONG).show();
            }
        },true);
    }
    /**
     * Back first closes an open popup and its overlay; only a back press with no popup showing
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (report_more_popupWindow != null && report_more_popupWindow.isShowing()) {
            report_more_popupWindow.dismiss();
            viewBg.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
