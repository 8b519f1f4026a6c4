/*
 * Shows one dubbed film: its author, title, play count, role credits, a 16:9 video player, like,
 * comment and share counters, and a paged comment list, all filled from HTTP calls. onCreate reads
 * the film and owner ids from the intent extras and builds the header view, then starts
 * loadFilmDetail and getCommentList. The detail response seeds the shared state (filmDetail,
 * isGood, goodNum, commentNum, shareNum, canFollow, roles) that the click handlers later read and
 * that the like, follow, comment and share requests update in place. Actions that need an account
 * check DialectShowApplication.user and show the login popup when it is null. Popups dim the
 * screen through bgView, a share-result receiver lives from onCreate to onDestroy, and a download
 * path saves the film to local storage behind a progress window.
 */
package com.obnotor.dialectshow.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.adapter.CommentAdapter;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.config.Config;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.config.StartFrom;
import com.obnotor.dialectshow.entity.CommentItem;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.entity.FilmDetail;
import com.obnotor.dialectshow.entity.ListInfo;
import com.obnotor.dialectshow.util.CommonUtils;
import com.obnotor.dialectshow.util.DateDistance;
import com.obnotor.dialectshow.util.DialogUtil;
import com.obnotor.dialectshow.util.DimenUtil;
import com.obnotor.dialectshow.util.FileUtil;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.JumpUtil;
import com.obnotor.dialectshow.util.Logger;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.CommentView;
import com.obnotor.dialectshow.view.DialectShowVideoView;
import com.obnotor.dialectshow.view.LoginPopWindow;
import com.obnotor.dialectshow.view.RoundImageView;
import com.obnotor.dialectshow.view.SetProgressView;
import com.obnotor.dialectshow.view.SharePopWindow;
import com.obnotor.dialectshow.view.SwipePintinterestBar;
import com.obnotor.dialectshow.view.TinyProgressWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.app.Dialog;
import com.rey.material.widget.ProgressView;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives three kinds of events: taps on the header and counter views through
 * onClick, comment taps from the adapter through onItemClick, and the share popup's login request
 * through onLoginClick.
 */
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener, CommentAdapter.OnItemClickListener, SharePopWindow.OnLoginClickListener {

    private final String TAG = getClass().getSimpleName();
    public static boolean isShareComplete = false;
    /**
     * Dialog built by showMyDialog2 and kept so its confirm callback and onBackPressed can dismiss
     * it; because it is not cancelable, one of those two has to close it.
     */
    private Dialog mAlertDialog;
    /**
     * Recreated on every share tap in showShareWindow; the share receiver, onActivityResult and
     * onBackPressed reach the latest instance through this field.
     */
    private SharePopWindow mSharePopWindow;
    /**
     * Created the first time a login-gated action finds no user, then reused by every such action;
     * onResume dismisses it if it is still showing.
     */
    private LoginPopWindow mLoginPopWindow;
    private DialectShowApplication mDialectShowApplication;

    private LinearLayout bgView;
    private ImageView back;
    private RoundImageView userHead;
    private TextView userName, time, playCount, title;
    private ImageButton followBn;
    private DialectShowVideoView dialectShowVideoView;
    private LinearLayout roleLayout;
    private ImageView expandableRoleIv;
    private Button dubbingBn;
    private TextView likeCount, commentCount, noCommentMsg;
    private CommentView writeCommentView;
    private Context mContext;

    /**
     * Identify the film and its owner, read from the intent extras and sent with the detail, like,
     * comment and report requests. Comparing filmUserId with the signed-in user's id decides
     * owner-only UI such as the hidden follow button and the delete menu.
     */
    private String filmId, filmUserId;
    private SwipePintinterestBar<CommentItem> commentListView;
    private Toolbar toolbar;
    /**
     * Paging cursor for comments: minCommentId is the smallest id currently loaded and
     * preMinCommentId the one sent with the previous page request; equal values mean the last page
     * brought nothing older, which stops paging.
     */
    private String minCommentId, preMinCommentId;
    private CommentAdapter commentAdapter;
    private View view, head, shareView;
    /**
     * Local counters seeded from the film detail and moved by one on each successful comment post,
     * comment delete, like or unlike, so the numbers change without reloading the detail.
     */
    private int commentNum, goodNum;
    /**
     * Handle of the running download; the progress window's cancel button and the back key use it
     * to stop the transfer.
     */
    private RequestHandle requestHandle;
    private ShareWechatReceiver mReceiver;
    private boolean isShareTimeline = false;
    private File videoFile;
    /**
     * These two flags keep the play-complete and play-success analytics events to at most one each
     * per activity instance, even when the video is replayed.
     */
    private boolean isComplete = false;
    private boolean isStarted = false;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * True means the next follow-button tap sends a follow request, false means it sends an
     * unfollow. It is set from the detail's user_relation and flipped only after the server
     * answers with code 0.
     */
    private boolean canFollow = true;
    /**
     * True while only the first role row is shown; the expand arrow toggles it together with the
     * rows it adds or removes.
     */
    private boolean isRoleExpand = true;
    /**
     * Role credits from the film detail; the entry at index 0 is rendered as soon as the detail
     * arrives, the others only while the list is expanded.
     */
    private List<FilmDetail.Roles> roles = new ArrayList<FilmDetail.Roles>();
    private ProgressView downLoadProgressView;
    private int replyCommentId = 0;
    private TinyProgressWindow tinyProgressWindow;
    /**
     * Set true when the share popup opens and false when the comment editor opens; while true, a
     * tap on the dimmed background leaves the background visible.
     */
    private boolean isBgClickFromShare = false;
    /**
     * True for the first paging call after a load or reload; onLoadingMore skips its end-of-list
     * test on that call because there is no previous cursor yet. Posting or deleting a comment
     * sets it back to true before reloading.
     */
    private boolean isFirst = true;
    private boolean fromLogin = false;

    private TextView progressText;
    private PopupWindow mDownLoadWindow;
    /**
     * Null until loadFilmDetail succeeds. The follow, dubbing, share and more-menu handlers check
     * it first; showDownLoadPopWindow and initFile require it to be set already.
     */
    private FilmDetail filmDetail;

    /**
     * Role row views in the order addRow created them; rows[0] is the first role's row, so
     * collapsing removes the rows from index 1 on.
     */
    private List<LinearLayout> rows = new ArrayList<>();

    public TextView shareCount;
    /**
     * Share counter, public together with shareCount; seeded from the detail and raised by one
     * after each successful postShare.
     */
    public int shareNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens and resizes the window when it does
        // appear, so the layout shrinks instead of being covered by the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_video_detail);
        mContext = this;
        mDialectShowApplication = (DialectShowApplication) getApplication();
        // The ids must be read before initView, which compares filmUserId with the signed-in user,
        // and before the two initial requests that send them.
        if (this.getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            filmId = bundle.getString("filmId");
            filmUserId = bundle.getString("filmUserId");
            fromLogin = getIntent().getBooleanExtra("fromLogin", false);
        }
        // Order matters: the views must exist before the detail and comment requests fill them,
        // and getCommentList creates the adapter that the paging listener installed by setListener
        // reads through getMinCommentId.
        setToolBar();
        initView();
        loadFilmDetail(filmId, filmUserId);
        getCommentList(filmId, "0");
        setListener();
        //register share to wechat receiver
        registerReceiver();

        // Small spinner used while a report request is in flight; sendContent hides it on every
        // outcome, including when there is no network.
        tinyProgressWindow = new TinyProgressWindow(this);

    }

    private ProgressView progressView;

    /**
     * Installs the toolbar as the action bar so the more item from onCreateOptionsMenu appears in
     * it, and makes its navigation arrow finish the screen.
     */
    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.video_detail));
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
     * Inflates the header that scrolls with the comment list (author, title, player, roles,
     * dubbing button) and finds the fixed bottom counters. The follow button is hidden when the
     * signed-in user owns the film, which works here because filmUserId is already read from the
     * intent.
     */
    private void initView() {
        head = getLayoutInflater().inflate(R.layout.video_detail_head, null);
        userHead = (RoundImageView) head.findViewById(R.id.userHead);
        userName = (TextView) head.findViewById(R.id.userName);
        time = (TextView) head.findViewById(R.id.time);
        followBn = (ImageButton) head.findViewById(R.id.followBn);
        if (DialectShowApplication.user != null
                && DialectShowApplication.user.getUser_id().equals(filmUserId)) {
            followBn.setVisibility(View.GONE);
        }
        title = (TextView) head.findViewById(R.id.title);
        playCount = (TextView) head.findViewById(R.id.playCount);

        dialectShowVideoView = (DialectShowVideoView) head.findViewById(R.id.dialectVideoView);
        // Sizes the player to a 16:9 box across the screen with integer math: a screen width of
        // 1080 gives 1080 * 9 / 16 = 607 pixels, with the fraction dropped.
        dialectShowVideoView.getLayoutParams().height = Config.screen_width * 9 / 16;
        roleLayout = (LinearLayout) head.findViewById(R.id.role_layout);
        expandableRoleIv = (ImageView) head.findViewById(R.id.expandRoleIv);
        dubbingBn = (Button) head.findViewById(R.id.dubbingBn);
        view = findViewById(R.id.view);
        commentListView = (SwipePintinterestBar<CommentItem>) findViewById(R.id.commentView);
        // With a single column and the header added as its first view, the grid shows the comments
        // as one plain list below the film details.
        commentListView.setEnabled(false);
        commentListView.getStaggeredGridView().setPadding(0, 0, 0, 0);
        commentListView.setNeedPage(false);
        commentListView.addHeadView(head);
        commentListView.setColumnCount(1);
        writeCommentView = (CommentView) findViewById(R.id.writeCommentView);
        // The editor starts in mode 1, and a tap on the background calls initView(1) again to put
        // it back in that state.
        writeCommentView.initView(1);
        bgView = (LinearLayout) findViewById(R.id.bgView);
        likeCount = (TextView) findViewById(R.id.likeCount);
        commentCount = (TextView) findViewById(R.id.commentCount);
        shareCount = (TextView) findViewById(R.id.shareCount);
        progressView = (ProgressView) findViewById(R.id.progressView);
    }

    /**
     * Each return to the screen clears the share flag and dismisses a login popup still left open.
     * The player resumes only when a network connection exists, so offline it stays paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Param.isWXShare = false;
        if (mLoginPopWindow != null && mLoginPopWindow.isShowing()) {
            mLoginPopWindow.dismiss();
        }
        if (CommonUtils.isNetworkConnect(this))
            dialectShowVideoView.onResume();
        Logger.d(TAG, "onResume------is");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate has to be unregistered here, or the framework
        // reports it as leaked; the player is also released.
        unregisterReceiver(mReceiver);
        dialectShowVideoView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground; onResume restarts it when
        // online.
        dialectShowVideoView.onPause();
        Logger.d(TAG, "onPause------");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_detail, menu);
        return true;
    }

    /**
     * The more item opens the login popup for guests and the owner or report menu for signed-in
     * users; other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_more) {
            if (DialectShowApplication.user == null) {
                if (mLoginPopWindow == null) {
                    mLoginPopWindow = new LoginPopWindow(this, (DialectShowApplication) getApplication());
                }
                mLoginPopWindow.show(bgView);
            } else {
                moreActionOnPage();
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Wires the player callbacks, the click targets and the comment paging listener; it runs after
     * initView and getCommentList, so the views and the adapter already exist.
     */
    private void setListener() {
        dialectShowVideoView.setOnEventListener(new DialectShowVideoView.OnEventListener() {
            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onStopTrackingTouch() {
            }

            @Override
            public void onCompletion() {
                // Completion is reported to the server only for signed-in users, and every such
                // completion sends a request; isComplete limits only the analytics event.
                if (DialectShowApplication.user != null) {
                    postPlayComplete(filmId, filmUserId);
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onDoubleClick() {
                // Double-tapping the video likes the film. With isGood 0 a guest gets the login
                // popup and a user sends a like flagged to play the like effect on success; with
                // isGood 1 only a toast appears. Other isGood values do nothing, and a double tap
                // never removes a like.
                if (isGood == 0) {
                    if (DialectShowApplication.user == null) {
                        if (mLoginPopWindow == null) {
                            mLoginPopWindow = new LoginPopWindow(VideoDetailActivity.this,
                                    (DialectShowApplication) getApplication());
                        }
                        mLoginPopWindow.show(bgView);
                    } else {
                        isLikeFromVideo = true;
                        postFilmFavorite(filmId, filmUserId);
                    }

                } else if (isGood == 1) {
                    Toast.makeText(mContext, "您已经喜欢该作品~~~", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPlay() {

            }

            @Override
            public void onStartToPlay() {
                // The play-success analytics event is recorded on the first start only; later
                // starts find isStarted already true.
                if (!isStarted) {
                    MobclickAgent.onEvent(VideoDetailActivity.this, "play_success", "播放成功");
                    Properties prop = new Properties();
                    prop.setProperty("name", "播放成功");
                    StatService.trackCustomKVEvent(VideoDetailActivity.this, "play_success", prop);
                    isStarted = true;
                }
            }
        });
        userHead.setOnClickListener(this);
        followBn.setOnClickListener(this);
        expandableRoleIv.setOnClickListener(this);
        dubbingBn.setOnClickListener(this);
        bgView.setOnClickListener(this);
        likeCount.setOnClickListener(this);
        commentCount.setOnClickListener(this);
        shareCount.setOnClickListener(this);

        commentListView.setOnLoadingMoreDataListener(new SwipePintinterestBar.OnLoadingMoreDataListener() {

            @Override
            public boolean onLoadingMore(Map<String, String> urlMap,
                                         ListInfo listInfo, boolean onRefresh) {
                // Runs before each page request. Example: loaded ids 30, 12 and 25 give the cursor
                // "12", sent as commentId; if the next call still finds "12", nothing older
                // arrived and canLoadMore turns false. An empty list gives "0", which also stops
                // paging, except on the first call after a reload, where isFirst skips the test.
                minCommentId = getMinCommentId();
                if (!isFirst) {
                    listInfo.canLoadMore = !(minCommentId.equals("0") || minCommentId.equals(preMinCommentId));
                }
                isFirst = false;
                urlMap.put("commentId", minCommentId);
                preMinCommentId = minCommentId;
                return listInfo.canLoadMore;
            }
        });
    }

    /**
     * Dispatches taps by view id. Actions that use the network check connectivity first and toast
     * when offline, and actions that need an account show the login popup for guests.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.userHead:
                if (!CommonUtils.isNetworkConnect(this)) {
                    Toast.makeText(this, "亲，请检查下您的网络状况~", Toast.LENGTH_SHORT).show();
                } else {
                    if (DialectShowApplication.user == null) {
                        if (mLoginPopWindow == null) {
                            mLoginPopWindow = new LoginPopWindow(VideoDetailActivity.this,
                                    (DialectShowApplication) getApplication());
                        }
                        mLoginPopWindow.show(bgView);
                    } else {
                        JumpUtil.goUserSpace(mContext, filmUserId);
                    }
                }
                break;
            // Following needs the detail for the author's id. canFollow picks follow or unfollow,
            // and the button art changes only after the server confirms.
            case R.id.followBn:
                if (!CommonUtils.isNetworkConnect(this)) {
                    Toast.makeText(this, "亲，请检查下您的网络状况~", Toast.LENGTH_SHORT).show();
                } else {
                    if (filmDetail != null) {
                        if (DialectShowApplication.user == null) {
                            if (mLoginPopWindow == null) {
                                mLoginPopWindow = new LoginPopWindow(VideoDetailActivity.this,
                                        (DialectShowApplication) getApplication());
                            }
                            mLoginPopWindow.show(bgView);
                        } else {
                            if (canFollow) {
                                postFollow(DialectShowApplication.user.getUser_id(), String.valueOf(filmDetail.getUser_id()));
                            } else {
                                cancelFollow(DialectShowApplication.user.getUser_id(), String.valueOf(filmDetail.getUser_id()));
                            }
                        }
                    }
                }
                break;
            case R.id.expandRoleIv:
                // The rows for roles 1 and on are added or removed together, and rows[0], the
                // first role, stays. With one role or none the arrow hides itself on the first
                // tap.
                if (roles.size() > 1) {
                    expandableRoleIv.setVisibility(View.VISIBLE);
                    if (isRoleExpand) {
                        showRoles(new ArrayList<FilmDetail.Roles>(roles.subList(1, roles.size())));
                        isRoleExpand = false;
                        expandableRoleIv.setImageResource(R.drawable.all_arrow_up_gray_big);
                    } else {
                        expandableRoleIv.setImageResource(R.drawable.all_arrow_down_gray_big);
                        collapseRoles(new ArrayList<LinearLayout>(rows.subList(1, rows.size())));
                        isRoleExpand = true;
                    }
                } else {
                    expandableRoleIv.setVisibility(View.GONE);
                }

                break;
            case R.id.dubbingBn:
                // The dubbing screen receives the film's source ids. Before leaving, playback is
                // paused and the origin plus this film's ids are stored on the application object,
                // so they remain available after this screen is gone.
                if (filmDetail != null) {
                    dialectShowVideoView.pauseToOtherActivity();
                    DialectShowApplication.startfrom = StartFrom.START_FROM_VIDEO_DETAIL;
                    mDialectShowApplication.startfrom_filmId = filmId;
                    mDialectShowApplication.startfrom_filmUserId = filmUserId;
                    JumpUtil.goDubbing(mContext, filmDetail.getSource_id(),
                            String.valueOf(filmDetail.getSource_user_id()),
                            StartFrom.START_FROM_VIDEO_DETAIL, filmId);
                }

                break;
            case R.id.likeCount:
                if (!CommonUtils.isNetworkConnect(this)) {
                    Toast.makeText(this, "亲，请检查下您的网络状况~", Toast.LENGTH_SHORT).show();
                } else {
                    //handle like
                    handleLike();
                }
                break;

            case R.id.commentCount://comment
                if (!CommonUtils.isNetworkConnect(this)) {
                    Toast.makeText(this, "亲，请检查下您的网络状况~", Toast.LENGTH_SHORT).show();
                } else {
                    if (DialectShowApplication.user == null) {
                        if (mLoginPopWindow == null) {
                            mLoginPopWindow = new LoginPopWindow(VideoDetailActivity.this,
                                    (DialectShowApplication) getApplication());
                        }
                        mLoginPopWindow.show(bgView);
                    } else {
                        // Opens the editor for a top-level comment: an empty CommentItem and the
                        // reply id "0" mark it as not a reply. Clearing isBgClickFromShare lets a
                        // background tap close the editor.
                        isBgClickFromShare = false;
                        bgView.setVisibility(View.VISIBLE);
                        CommentView.mode = 1;
                        writeCommentView.setText("");
                        writeCommentView.show(new CommentItem());
                        writeCommentView.clearHintReply();
                        writeCommentView.setPostListener(new CommentView.OnClickSubmitLisener() {
                            @Override
                            public void post(String content, CommentItem commentItem) {
                                postComment(filmId, content, "0");
                            }
                        });
                    }
                }
                break;
            case R.id.shareCount://share
                if (!CommonUtils.isNetworkConnect(this)) {
                    Toast.makeText(this, "亲，请检查下您的网络状况~", Toast.LENGTH_SHORT).show();
                } else {
                    // The flag is set before the detail check, so background taps do not hide the
                    // dimmer while sharing. Playback pauses, and the share view is inflated once
                    // and then kept.
                    isBgClickFromShare = true;
                    if (filmDetail != null) {
                        if (dialectShowVideoView != null) {
                            if (dialectShowVideoView.isPlaying()) {
                                dialectShowVideoView.pause();
                            }
                        }
                        if (shareView == null) {
                            shareView = getLayoutInflater()
                                    .inflate(R.layout.share_view, null);
                        }
                        showShareWindow(shareView);
                    }
                }
                break;
            case R.id.bgView:
                // A background tap hides the dimmer only when it was not opened for sharing; in
                // both cases it closes the keyboard and resets the editor.
                if (!isBgClickFromShare) {
                    bgView.setVisibility(View.GONE);
                }
                writeCommentView.closeSoftKeyBoard();
                writeCommentView.initView(1);
                break;
            default:
                break;
        }
    }

    /**
     * Starts saving the film locally. initFile picks a new target and deletes any file already at
     * that path, so the existence check below passes and the download begins whenever the film URL
     * is non-empty. filmDetail must already be loaded. The progress window's cancel button stops
     * the request through requestHandle.
     */
    public void showDownLoadPopWindow() {
        initFile();
        setProgressWindow = new SetProgressView(this, new SetProgressView.OnCancelListener() {
            @Override
            public void onCancel() {
                if (requestHandle != null) {
                    requestHandle.cancel(true);
                }
                setProgressWindow.hide();
            }
        });
        setProgressWindow.show(bgView);
        // Shows zero progress before the first progress callback arrives.
        setProgressWindow.setProgress(0, "作品下载进度0%");
        if (dialectShowVideoView.isPlaying()) {
            dialectShowVideoView.onPause();
        }
        if (!TextUtil.isEmpty(filmDetail.getFilm_url())) {
            if (!checkFileExists(videoFile)) {
                downFile(filmDetail.getFilm_url(), videoFile);
            }
        }
    }

    /**
     * Builds the target path in Common.SDCARD_DIR from the current time at one-second resolution,
     * with pattern yyyyMMddHHmmss plus ".mp4" in the default time zone, after deleting leftover
     * files there whose names end in ".temp". Both manufacturer branches do the same work.
     */
    private void initFile() {
        String brand = Build.MANUFACTURER;
        if (!TextUtil.isEmpty(filmDetail.getFilm_url())) {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String videoName = formatter.format(curDate);

            if (brand.equals("Xiaomi")) {
                FileUtil.deleteSourceTempFileBySuffix(".temp", Common.SDCARD_DIR);
                videoFile = new File(Common.SDCARD_DIR + "/" + videoName + ".mp4");
            } else {
                FileUtil.deleteSourceTempFileBySuffix(".temp", Common.SDCARD_DIR);
                videoFile = new File(Common.SDCARD_DIR + "/" + videoName + ".mp4");
            }
        }
        // A file that already exists under this name is removed first. When the film URL is empty,
        // videoFile keeps its earlier value, and null is handled by checkFileExists.
        if (checkFileExists(videoFile)) {
            videoFile.delete();
        }
    }

    /**
     * Downloads url through a handler bound to file and reports progress. A stale file.temp is
     * deleted first. On failure a toast appears and the activity closes. On success the temp file
     * is renamed onto the target while the activity is still alive, the media scanner is told
     * about the file, and a confirm dialog closes both itself and the progress window.
     */
    private void downFile(String url, final File file) {
        final File filetemp = new File(file.getAbsolutePath()+".temp");
        if(filetemp.exists()){
            filetemp.delete();
        }
        FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler = new FileAsyncHttpResponseHandler(file) {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, File file) {
                Toast.makeText(mContext, "下载作品失败", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (!isFinishing() && mContext != null) {
                    filetemp.renameTo(file);
                }
                scanPhoto(mContext, file.getAbsolutePath());
                showMyDialog2(VideoDetailActivity.this, "下载成功", "作品下载成功", "确定", new OnConfirmListener() {
                    @Override
                    public void onClick() {
                        mAlertDialog.dismiss();
                        setProgressWindow.hide();
                    }
                });
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Progress callbacks can still arrive while the screen is finishing; they are
                // ignored then.
                if(VideoDetailActivity.this.isFinishing())return;
                // Progress is scaled down by 1.25 before display. Example: 500 of 1000 bytes gives
                // 500 * 100 / 1000 = 50, and 50 / 1.25 = 40, shown as 0.4 and "40%", so the
                // complete file reads 80. The int cast truncates: 333 of 1000 gives 33 / 1.25 =
                // 26.4, shown as 26.
                int percent = (int) ((bytesWritten * 100L) / totalSize / 1.25);
                setProgressWindow.setProgress(percent / 100F, "作品下载中... " + percent + "%");
            }
        };
        // The handle is kept so the cancel button and the back key can stop this request.
        requestHandle = HttpClient.getVideoFile(mContext, url, fileAsyncHttpResponseHandler);
    }

    /**
     * Callback from the share popup: it shows the same login popup that the other login-gated
     * actions create and reuse.
     */
    @Override
    public void onLoginClick() {
        if (mLoginPopWindow == null) {
            mLoginPopWindow = new LoginPopWindow(VideoDetailActivity.this,
                    (DialectShowApplication) getApplication());
        }
        mLoginPopWindow.show(bgView);
    }

    /**
     * Shows a single-button dialog that cannot be cancelled. The title gets a trailing colon, or
     * is hidden when empty; the cancel button and divider are hidden; and the confirm button runs
     * the listener, which must dismiss mAlertDialog itself. The layout is set on the dialog window
     * after show(), with wrap-content params.
     */
    public void showMyDialog2(Context context, String txtTitle, CharSequence msg,
                              String confirmName, final OnConfirmListener listener) {
        mAlertDialog = new Dialog(context, R.style.Theme_Dialog);
        View layout = LayoutInflater.from(context).inflate(R.layout.alertdialog_view1, null);
        TextView title = (TextView) layout.findViewById(R.id.txtTitle);
        TextView content = (TextView) layout.findViewById(R.id.txtContent);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        Button btnConfirm = (Button) layout.findViewById(R.id.btnSubmit);

        if (TextUtil.isEmpty(txtTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(txtTitle + ":");
            title.setVisibility(View.VISIBLE);
        }
        content.setText(msg);
        layout.findViewById(R.id.midLine).setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        btnConfirm.setText(confirmName);
        layout.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        mAlertDialog.setCancelable(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mAlertDialog.show();
        mAlertDialog.getWindow().setContentView(layout, params);
    }

    /**
     * Callback for the single confirm button of showMyDialog2.
     */
    public interface OnConfirmListener {
        public void onClick();
    }

    /**
     * Asks the media scanner to index the file by broadcasting its file URI, so apps that list
     * media can find the saved video.
     */
    private static void scanPhoto(Context ctx, String imgFileName) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imgFileName);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }

    /**
     * Null-safe existence test; initFile relies on it because videoFile stays null until a film
     * URL has been seen.
     */
    private boolean checkFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Whether the pending like came from a double tap on the video; a successful like plays the
     * player's like effect only when this is true.
     */
    private boolean isLikeFromVideo;


    /**
     * Toggle for the like button: guests get the login popup, and users unlike when isGood is 1
     * and like when it is 0. The counter and icon change only in the response handlers.
     */
    public void handleLike() {
        if (DialectShowApplication.user == null) {
            if (mLoginPopWindow == null) {
                mLoginPopWindow = new LoginPopWindow(VideoDetailActivity.this, (DialectShowApplication) getApplication());
            }
            mLoginPopWindow.show(bgView);
        } else {
            if (isGood == 1) {
                deleteFilmFavorite(DialectShowApplication.user.getUser_id(), filmId, filmUserId);
            } else if (isGood == 0) {
                // a like from the button plays no effect on the video
                isLikeFromVideo = false;
                postFilmFavorite(filmId, filmUserId);
            }
        }
    }


    /**
     * A tap on a comment opens the reply, delete and report menu for signed-in users; the viewer's
     * id and the film owner's id decide which options appear.
     */
    @Override
    public void onItemClick(CommentItem item) {
        if (DialectShowApplication.user == null) {
            if (mLoginPopWindow == null) {
                mLoginPopWindow = new LoginPopWindow(VideoDetailActivity.this,
                        (DialectShowApplication) getApplication());
            }
            mLoginPopWindow.show(bgView);
        } else {
            moreActionOnComment(DialectShowApplication.user.getUser_id(), filmUserId, item);
        }

    }

    /**
     * Adds one horizontal row with the role name followed by a dash and the performer's name, both
     * at 14sp with 9dp of top padding; tapping the name opens that user's space. The row is
     * recorded in rows so collapseRoles can remove it later.
     */
    private void addRow(final FilmDetail.Roles role) {
        LinearLayout tableRow = new LinearLayout(this);
        tableRow.setOrientation(LinearLayout.HORIZONTAL);
        rows.add(tableRow);
        TextView roleTv = new TextView(this);
        TextView userTv = new TextView(this);
        roleTv.setPadding(0, DimenUtil.dip2px(mContext, 9F), 0, 0);
        userTv.setPadding(0, DimenUtil.dip2px(mContext, 9F), 0, 0);
        roleTv.setText(role.getRole() + " — ");
        roleTv.setTextColor(Color.parseColor("#58595b"));
        roleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        userTv.setText(role.getUser_name());
        userTv.setTextColor(Color.parseColor("#a2a7af"));
        userTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        userTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JumpUtil.goUserSpace(mContext, String.valueOf(role.getUser_id()));
            }
        });
        tableRow.addView(roleTv);
        tableRow.addView(userTv);
        roleLayout.addView(tableRow);
    }


    /**
     * Appends a row for each role in list order, below the rows already shown.
     */
    private void showRoles(List<FilmDetail.Roles> roles) {
        for (FilmDetail.Roles role : roles) {
            addRow(role);
        }
    }

    /**
     * Removes the given rows from the role layout and leaves the rows list itself as it is.
     */
    private void collapseRoles(List<LinearLayout> rows) {
        for (LinearLayout row : rows) {
            roleLayout.removeView(row);
        }
    }

    /**
     * Opens the editor aimed at item; the post listener receives that item and uses its comment id
     * as the reply target.
     */
    private void replyComment(CommentItem item) {
        writeCommentView.show(item);
    }


    /**
     * Builds a new share popup on each call, passing this activity as its login listener along
     * with the film's share URL, image, a fixed subtitle and the title.
     */
    private void showShareWindow(View v) {
        mSharePopWindow = new SharePopWindow(this, (DialectShowApplication) getApplication(), this);
        mSharePopWindow.setFilmId(filmId);
        mSharePopWindow.setFilmUserId(filmUserId);
        mSharePopWindow.show(this, bgView, filmDetail.getShare_url(), filmDetail.getImg_url(), "来自「方言秀APP」的个人配音作品", filmDetail.getTitle());
    }

    /**
     * Opens a bottom menu for the page. The owner gets delete and, when the film's privacy value
     * is 1, a make-public option that is hidden for 0. Other users get four report reasons: three
     * send a type 3 report with remark "ownerId|filmId", and the fourth opens the feedback screen
     * with the same remark. It reads user.getUser_id(), so a signed-in user is required.
     */
    private void moreActionOnPage() {
        if (filmDetail != null) {
            // The dimmed background shows under the menu, and each dismiss listener hides it again
            // however the menu is closed.
            bgView.setVisibility(View.VISIBLE);
            if (DialectShowApplication.user.getUser_id().equals(filmUserId)) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.pop_video_detail_delete, null);
                final PopupWindow morePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView divider = (ImageView) view.findViewById(R.id.iv_divider);
                TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
                TextView delete = (TextView) view.findViewById(R.id.delete);
                TextView allPublic = (TextView) view.findViewById(R.id.publicAll);
                if (filmDetail.getPrivacy() == 0) {
                    allPublic.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                } else if (filmDetail.getPrivacy() == 1) {
                    allPublic.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
                allPublic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postPrivacy(filmId);
                        if (morePop != null) {
                            morePop.dismiss();
                            bgView.setVisibility(View.GONE);
                        }
                    }
                });


                delete.setOnClickListener(new View.OnClickListener() {//delete
                    @Override
                    public void onClick(View v) {
                        deleteVideo(filmId);
                        if (morePop != null) {
                            morePop.dismiss();
                            bgView.setVisibility(View.GONE);
                        }
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (morePop != null) {
                            morePop.dismiss();
                            bgView.setVisibility(View.GONE);
                        }
                    }
                });
                morePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        bgView.setVisibility(View.GONE);
                    }
                });
                morePop.setAnimationStyle(R.style.anim_report_dialog);
                morePop.setFocusable(true);
                morePop.setOutsideTouchable(true);
                // The background drawable together with outside-touchable lets a tap outside the
                // popup dismiss it, which then hides bgView through the dismiss listener.
                morePop.setBackgroundDrawable(new BitmapDrawable());
                morePop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                morePop.showAtLocation(bgView, Gravity.BOTTOM, 0, 0);
            } else {
                View view = LayoutInflater.from(mContext).inflate(R.layout.pop_video_detail_more, null);
                final PopupWindow morePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
                TextView pronR = (TextView) view.findViewById(R.id.reasonA);
                TextView adR = (TextView) view.findViewById(R.id.reasonB);
                TextView dontKnowR = (TextView) view.findViewById(R.id.reasonC);
                TextView otherR = (TextView) view.findViewById(R.id.reasonD);

                pronR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spinner is shown before sendContent, which hides it again on every
                        // outcome.
                        tinyProgressWindow.show(bgView);
                        sendContent(3, filmUserId + "|" + filmId, "色情暴力");
                        morePop.dismiss();
                    }
                });

                adR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tinyProgressWindow.show(bgView);
                        sendContent(3, filmUserId + "|" + filmId, "虚假广告");
                        morePop.dismiss();
                    }
                });

                dontKnowR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tinyProgressWindow.show(bgView);
                        sendContent(3, filmUserId + "|" + filmId, "听不懂");
                        morePop.dismiss();
                    }
                });

                otherR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpUtil.goFeedback(mContext, 3, filmUserId + "|" + filmId);
                        morePop.dismiss();
                    }
                });


                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (morePop != null) {
                            morePop.dismiss();
                            bgView.setVisibility(View.GONE);
                        }
                    }
                });
                morePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        bgView.setVisibility(View.GONE);
                    }
                });
                morePop.setAnimationStyle(R.style.anim_report_dialog);
                morePop.setFocusable(true);
                morePop.setOutsideTouchable(true);
                morePop.setBackgroundDrawable(new BitmapDrawable());
                morePop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                morePop.showAtLocation(bgView, Gravity.BOTTOM, 0, 0);
            }

        }
    }

    /**
     * Builds the comment menu. Reply is offered for every comment. The film owner sees delete,
     * plus report unless the comment is the owner's own. Other viewers see delete and no report on
     * their own comments, and report and no delete on anyone else's.
     */
    private void moreActionOnComment(String userId, String filmUserId,
                                     final CommentItem item) {
        bgView.setVisibility(View.VISIBLE);

        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_video_detail_comment_more, null);
        final PopupWindow morePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView submit = (TextView) view.findViewById(R.id.submit);
        TextView otherSubmit = (TextView) view.findViewById(R.id.otherSubmit);
        TextView feedbackSubmit = (TextView) view.findViewById(R.id.feedbackSubmit);
        TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
        View line = view.findViewById(R.id.line);
        if (userId.equals(filmUserId)) {//作者处
            otherSubmit.setVisibility(View.VISIBLE);
            if (userId.equals(item.getUser_id())) {
                feedbackSubmit.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                feedbackSubmit.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            }
        } else {//非作者处
            feedbackSubmit.setVisibility(View.VISIBLE);
            if (userId.equals(item.getUser_id())) {
                otherSubmit.setVisibility(View.VISIBLE);
                feedbackSubmit.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                otherSubmit.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
        }

        submit.setOnClickListener(new View.OnClickListener() {//回复
            @Override
            public void onClick(View v) {
                bgView.setVisibility(View.VISIBLE);
                writeCommentView.setText("");
                replyComment(item);
                writeCommentView
                        .setPostListener(new CommentView.OnClickSubmitLisener() {
                            @Override
                            public void post(String content, CommentItem commentItem) {
                                // A reply posts with the target comment's id in place of "0".
                                postComment(filmId, content, commentItem.getComment_id());
                            }
                        });
                if (morePop != null) {
                    morePop.dismiss();
                    bgView.setVisibility(View.GONE);
                }
            }
        });

        otherSubmit.setOnClickListener(new View.OnClickListener() {//delete
            @Override
            public void onClick(View v) {
                deleteComment(item.getComment_id(), filmId);
                if (morePop != null) {
                    morePop.dismiss();
                    bgView.setVisibility(View.GONE);
                }
            }
        });

        feedbackSubmit.setOnClickListener(new View.OnClickListener() {//report
            @Override
            public void onClick(View v) {
                // Reports on a comment go to the feedback screen as type 4 with the remark
                // "filmId|commentId".
                JumpUtil.goFeedback(mContext, 4, filmId + "|" + item.getComment_id());
                if (morePop != null) {
                    morePop.dismiss();
                    bgView.setVisibility(View.GONE);
                }
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (morePop != null) {
                    morePop.dismiss();
                    bgView.setVisibility(View.GONE);
                }
            }
        });
        morePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgView.setVisibility(View.GONE);
            }
        });
        morePop.setAnimationStyle(R.style.anim_report_dialog);
        morePop.setFocusable(true);
        morePop.setOutsideTouchable(true);
        morePop.setBackgroundDrawable(new BitmapDrawable());
        morePop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        morePop.showAtLocation(bgView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends a like for the film. On code 0 the icon turns filled, isGood becomes 1 and the counter
     * rises by one, for example 7 to 8, and the video plays its like effect if the like came from
     * a double tap. Other codes toast the server's msg, and HTTP failures change nothing on
     * screen.
     */
    private void postFilmFavorite(String filmId, String filmUserId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("filmId", filmId);
        map.put("filmUserId", filmUserId);
        HttpClient.post(mContext, HttpConfig.USER_FAVORITE, map,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            int resultCode = response.getInt("code");
                            if (resultCode == 0) {
                                likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_icon_like_choosen, 0, 0, 0);
                                isGood = 1;
                                goodNum+=1;
                                likeCount.setText(goodNum + "");
                                if (isLikeFromVideo) {
                                    dialectShowVideoView.showLike();
                                }
                            } else {
                                String errorMsg = response.getString("msg");
                                Toast.makeText(VideoDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                    }

                }, true);
    }

    /**
     * Removes the like. On code 0 the icon, isGood and counter revert, for example 8 to 7; other
     * codes toast the server's message.
     */
    private void deleteFilmFavorite(String userId, String filmId, String filmUserId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("filmId", filmId);
        map.put("filmUserId", filmUserId);
        HttpClient.post(mContext, HttpConfig.DELETE_FAVORITE, map,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            int resultCode = response.getInt("code");
                            if (resultCode == 0) {
                                likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_icon_like, 0, 0, 0);
                                isGood = 0;
                                goodNum-=1;
                                likeCount.setText(goodNum + "");
                            } else {
                                String errorMsg = response.getString("msg");
                                Toast.makeText(VideoDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                    }

                }, true);
    }

    /**
     * Follows the film's author. Only code 0 switches the button to its followed art and sets
     * canFollow to false; error codes and HTTP failures leave both unchanged and show a toast.
     */
    private void postFollow(String userId, String friendUserId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("friendUserId", friendUserId);
        HttpClient.post(mContext, HttpConfig.USER_FOLLOW, map,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            int resultCode = response.getInt("code");
                            if (resultCode == 0) {
                                followBn.setBackgroundResource(R.drawable.detail_button_followed);
                                canFollow = false;
                            } else {
                                Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();

                    }

                }, true);
    }

    /**
     * Reverse of postFollow: code 0 restores the follow art and sets canFollow back to true.
     */
    private void cancelFollow(String userId, String friendUserId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("friendUserId", friendUserId);
        HttpClient.post(mContext, HttpConfig.USER_CANCEL_FOLLOW, map,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            int resultCode = response.getInt("code");
                            if (resultCode == 0) {
                                followBn.setBackgroundResource(R.drawable.detail_button_follow);
                                canFollow = true;
                            } else {
                                Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_SHORT).show();

                    }

                }, true);
    }

    /**
     * Deletes a comment, then rebuilds the list. Resetting canLoadMore and isFirst means that when
     * the paging listener next runs on the new, empty adapter, it sends cursor "0" without the
     * end-of-list test. The comment counter drops by one locally, and the editor and background
     * are closed.
     */
    private void deleteComment(String commentId, final String objectId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("commentId", commentId);
        map.put("objectId", objectId);
        HttpClient.post(mContext, HttpConfig.DELETE_VIDEO_COMMENT, map,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            int resultCode = response.getInt("code");
                            Logger.i(TAG, resultCode + "");
                            if (resultCode == 0) {
                                Toast.makeText(mContext, "删除评论成功", Toast.LENGTH_SHORT)
                                        .show();
                                commentListView.getListInfo().canLoadMore = true;
                                isFirst = true;
                                getCommentList(objectId, "0");
                                bgView.setVisibility(View.GONE);
                                writeCommentView.hide();
                                commentNum-=1;
                                commentCount.setText(commentNum+"");
                            } else {
                                Toast.makeText(mContext, "删除评论失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, "删除评论失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(mContext, "删除评论失败", Toast.LENGTH_SHORT).show();
                    }

                }, true);
    }


    /**
     * Posts a comment or a reply. The content is URL-encoded before it goes into the form map, and
     * reply_comment_id "0" marks a top-level comment. Success refreshes the list the same way
     * deleteComment does and adds one to the counter.
     */
    private void postComment(final String object_id, String content, String reply_comment_id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("object_id", object_id);
        map.put("content", URLEncoder.encode(content));
        map.put("reply_comment_id", reply_comment_id);
        HttpClient.post(mContext, HttpConfig.POST_VIDEO_COMMENT, map,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            int resultCode = response.getInt("code");
                            Logger.i(TAG, resultCode + "");
                            if (resultCode == 0) {
                                Toast.makeText(mContext, "提交评论成功", Toast.LENGTH_SHORT)
                                        .show();
                                commentListView.getListInfo().canLoadMore = true;
                                isFirst = true;
                                getCommentList(object_id, "0");
                                bgView.setVisibility(View.GONE);
                                writeCommentView.hide();
                                commentNum+=1;
                                commentCount.setText(commentNum+"");
                            } else {
                                Toast.makeText(mContext, "提交评论失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, "提交评论失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(mContext, "提交评论失败", Toast.LENGTH_SHORT).show();

                    }

                }, false);
    }

    /**
     * Relationship to the author from the detail: 2 or 3 mean not following yet, 0 or 1 mean
     * following; any other value leaves the follow state as it was.
     */
    private int relation;
    /**
     * Like state from the server: 1 means liked and 0 not liked; the like handlers act on exactly
     * these two values.
     */
    private int isGood;

    /**
     * Fetches the film detail and fills the header. On code 0 the data object is parsed with Gson
     * into filmDetail; on any other code the server message is toasted and the activity finishes.
     * The counters and the like, follow and role state set here are what the action handlers later
     * change.
     */
    private void loadFilmDetail(String filmId, String filmUserId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("filmId", filmId);
        map.put("filmUserId", filmUserId);
        HttpClient.get(mContext, HttpConfig.GET_FILM_DETAIL, map,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            int resultCode = response.getInt("code");
                            if (resultCode == 0) {
                                JSONObject jo = response.getJSONObject("data");
                                Gson gson = new Gson();
                                filmDetail = gson.fromJson(jo.toString(),
                                        FilmDetail.class);
                                // The author avatar is cached in memory and on disk, and shows the
                                // default head while loading, on failure and for an empty URL.
                                ImageLoader.getInstance().displayImage(
                                        filmDetail.getUser_head(), userHead,
                                        new DisplayImageOptions.Builder()
                                                .cacheInMemory(true).cacheOnDisc(true)
                                                .resetViewBeforeLoading(true)
                                                .showImageForEmptyUri(R.drawable.default_all_head_26)
                                                .showImageOnFail(R.drawable.default_all_head_26)
                                                .showStubImage(R.drawable.default_all_head_26).build());
                                userName.setText(filmDetail.getUser_name());
                                time.setText(DateDistance.getSimpleDistanceTime(
                                        VideoDetailActivity.this, DateDistance
                                                .convertDateStringToLong(filmDetail
                                                        .getTime())));

                                //play vedio
                                dialectShowVideoView.setPara(
                                        filmDetail.getFilm_url(), filmDetail.getVideo_scale(), true,"");
                                title.setText(filmDetail.getTitle());
                                playCount.setText(filmDetail.getPlay_count() + "");

                                likeCount.setText(filmDetail.getGood_count() + "");
                                commentCount.setText(filmDetail.getComment_count() + "");
                                shareCount.setText(filmDetail.getShare_count() + "");
                                // Only the first role is shown at first; keeping the whole list
                                // lets the expand arrow add the rest.
                                if (filmDetail.getRoles().size() > 0) {
                                    roles = filmDetail.getRoles();
                                    addRow(roles.get(0));
                                }

                                relation = filmDetail.getUser_relation();
                                if (relation == 2 || relation == 3) {
                                    canFollow = true;
                                    followBn.setBackgroundResource(R.drawable.detail_button_follow);
                                } else if (relation == 0 || relation == 1) {
                                    canFollow = false;
                                    followBn.setBackgroundResource(R.drawable.detail_button_followed);
                                }
                                goodNum = filmDetail.getGood_count();
                                isGood = filmDetail.getIs_good();
                                if (isGood == 1) {
                                    likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_icon_like_choosen, 0, 0, 0);
                                } else if (isGood == 0) {
                                    likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_icon_like, 0, 0, 0);
                                }


                                commentNum = filmDetail.getComment_count();
                                shareNum = filmDetail.getShare_count();
                            } else {
                                String msg = response.getString("msg");
                                Toast.makeText(VideoDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            progressView.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        progressView.setVisibility(View.GONE);
                    }


                });

    }

    /**
     * Asks the server to make the film public; success toasts the server's own message, and
     * anything else shows a fixed failure text.
     */
    private void postPrivacy(String filmId) {
        Map<String, String> map = new HashMap<>();
        map.put("filmId", filmId);
        HttpClient.post(mContext, HttpConfig.VIDEO_POST_PRIVACY, map,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            int resultCode = response.getInt("code");
                            if (resultCode == 0) {
                                Toast.makeText(mContext, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "公开失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, "公开失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(mContext, "公开失败", Toast.LENGTH_SHORT).show();
                    }

                }, true);
    }

    /**
     * Deletes the film and closes the screen on code 0; otherwise the screen stays open with a
     * failure toast.
     */
    private void deleteVideo(String filmId) {
        Map<String, String> map = new HashMap<>();
        map.put("filmId", filmId);
        HttpClient.post(mContext, HttpConfig.VIDEO_DELETE, map,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            int resultCode = response.getInt("code");
                            if (resultCode == 0) {
                                Toast.makeText(mContext, "成功删除视频", Toast.LENGTH_SHORT).show();

                                finish();
                            } else {
                                Toast.makeText(mContext, "删除视频失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(mContext, "删除视频失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(mContext, "删除视频失败", Toast.LENGTH_SHORT).show();
                    }

                }, true);
    }


    /**
     * Reports a finished playback. Each call posts, but the analytics event is sent only for the
     * first successful response, guarded by isComplete.
     */
    private void postPlayComplete(String filmId, String filmUserId) {
        Map<String, String> map = new HashMap<>();
        map.put("filmId", filmId);
        map.put("filmUserId", filmUserId);
        HttpClient.post(mContext, HttpConfig.VIDEO_COMPLETION, map,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            int resultCode = response.getInt("code");
                            if (resultCode == 0) {
                                Logger.i(TAG, "视频播放完成");
                                if (!isComplete) {
                                    MobclickAgent.onEvent(VideoDetailActivity.this, "play_complete", "播放完成");
                                    Properties prop = new Properties();
                                    prop.setProperty("name", "播放完成");
                                    StatService.trackCustomKVEvent(VideoDetailActivity.this, "play_complete", prop);
                                    isComplete = true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                }, true);
    }

    /**
     * Starts a fresh comment list: a new adapter replaces the old one, so getMinCommentId reads an
     * empty list until the first page arrives. The list gets the comment URL, the base parameters
     * and the Gson type for a List of CommentItem. The commentId argument is the initial cursor in
     * the map, and the paging listener puts its own cursor under the same key.
     */
    private void getCommentList(String objectId, String commentId) {
        Map<String, String> map = new HashMap<>();
        map.put("objectId", objectId);
        map.put("commentId", commentId);
        commentListView.setGsonType(new TypeToken<List<CommentItem>>() {
        }.getType());
        commentAdapter = new CommentAdapter(this, 1);
        commentListView.initView(HttpConfig.GET_VIDEO_COMMENT, map, 0, commentAdapter);
        commentAdapter.setOnItemClickListener(this);
    }

    /**
     * Scans the adapter's list for the smallest id, comparing as long values so that "9" counts as
     * lower than "12"; an empty list yields "0". Every id must parse as a long, or parseLong
     * throws NumberFormatException.
     */
    private String getMinCommentId() {
        String minCommentId;
        if (commentAdapter.mList.size() == 0) {
            minCommentId = "0";
        } else {
            minCommentId = commentAdapter.mList.get(0).getComment_id();
            for (int i = 0; i < commentAdapter.mList.size(); i++) {
                String commentId = commentAdapter.mList.get(i).getComment_id();
                if (Long.parseLong(commentId) < Long.parseLong(minCommentId)) {
                    minCommentId = commentId;
                }
            }
        }

        return minCommentId;
    }

    /**
     * Only results with RESULT_OK and request code 32973 are passed on, and only when a share
     * popup exists; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 32973 && mSharePopWindow!=null) {
                mSharePopWindow.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Listens for Param.SHARE_WECHAT_ACTION; paired with unregisterReceiver in onDestroy.
     */
    private void registerReceiver() {
        mReceiver = new ShareWechatReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Param.SHARE_WECHAT_ACTION);
        registerReceiver(mReceiver, mFilter);
    }

    /**
     * An inner class, so it reads this activity's film id, application object and share popup
     * directly.
     */
    public class ShareWechatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A successful result with shareType 1 and a signed-in user is recorded on the server
            // as a FRIENDCIRCLE share, and any successful result closes the share popup. Failed
            // results are ignored.
            if (Param.SHARE_WECHAT_ACTION.equals(action)) {
                boolean success = intent.getBooleanExtra("result", false);
                if (success) {
                    if (DialectShowApplication.user != null && mDialectShowApplication.shareType == 1) {
                        postShare(DialectShowApplication.user.getUser_id(), filmId, Config.FRIENDCIRCLE);
                    }
                    if (mSharePopWindow != null) {
                        mSharePopWindow.dismissSharePopWindow();
                    }
                }
            }
        }
    }


    /**
     * Records a share; on code 0 the local share counter rises by one. Failures are only logged,
     * using the server msg when a JSON body came back and the throwable otherwise.
     */
    private void postShare(final String userId, String filmId, int type) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("filmId", filmId);
        map.put("type", type + "");
        HttpClient.post(mContext, HttpConfig.POST_SHARE, map,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            int resultCode = response.getInt("code");
                            if (resultCode == 0) {
                                Logger.i("分享", "分享成功");
                                shareNum+=1;
                                shareCount.setText(shareNum+"");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.e("分享", e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        try {
                            Logger.e("分享", errorResponse == null ? String.valueOf(throwable) : errorResponse.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Logger.e("分享", responseString);
                    }

                }, true);
    }

    /**
     * Sends a report together with device details. When offline it toasts and hides the spinner
     * without sending. The device string joins the release, model and SDK and replaces spaces with
     * underscores: release "9", model "A 1" and SDK "28" give "android9;A_1;28". The TreeMap keeps
     * its keys sorted as content, deviceinfo, devicetoken, remark, type.
     */
    private void sendContent(int type, String remark,
                             String content) {
        if (!CommonUtils.isNetworkConnect(this)) {
            Toast.makeText(this, "亲，请检查您的网络状况~", Toast.LENGTH_SHORT).show();
            tinyProgressWindow.hide();
        } else {
            String sdk = android.os.Build.VERSION.SDK;// 设备SDK版本
            String model = android.os.Build.MODEL;// 设备型号
            String release = android.os.Build.VERSION.RELEASE;// 设备Android版本号

            String deviceinfo = ("android" + release + ";" + model + ";" + sdk)
                    .replace(" ", "_");
            String devicetoken = CommonUtils.getImei(this);// 设备唯一标识码

            TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
            treeMap.put("deviceinfo", deviceinfo);
            treeMap.put("devicetoken", devicetoken);
            treeMap.put("type", type);
            // An empty remark is sent as an empty string; the remark and the content are
            // URL-encoded.
            treeMap.put("remark", TextUtil.isEmpty(remark) ? "" : URLEncoder.encode(remark));
            treeMap.put("content", URLEncoder.encode(content));
            HttpClient.post(this, HttpConfig.POST_REPORT, treeMap,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            tinyProgressWindow.hide();
                            try {
                                // The response is parsed again into CommonResult: code 0 shows a
                                // thank-you dialog, other codes show a failure toast, and any
                                // exception is only printed.
                                CommonResult commonResult = new Gson().fromJson(response.toString(), CommonResult.class);
                                if (commonResult.getCode() == 0) {
                                    DialogUtil.showMyDialog2(VideoDetailActivity.this, "提示",
                                            "谢谢反馈", "确定", new DialogUtil.OnConfirmListener() {

                                                @Override
                                                public void onClick() {
                                                    DialogUtil.dismiss();
                                                }
                                            });
                                } else {
                                    Toast.makeText(VideoDetailActivity.this,
                                            R.string.sendfail, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            tinyProgressWindow.hide();
                            Toast.makeText(VideoDetailActivity.this,
                                    R.string.network_not_good, Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            // Text failures reuse the JSON failure path, so the spinner is hidden
                            // and the same toast appears.
                            onFailure(statusCode, headers, throwable, (JSONObject) null);
                        }


                    }, false);
        }

    }

    @Override
    public void onBackPressed() {
        // Back is handled by the first branch that matches. Only when there is no share window,
        // alert dialog or progress window showing and no download running does back close the
        // comment editor or finish the activity.
        if(mSharePopWindow != null && mSharePopWindow.isShowing()) {
            mSharePopWindow.dismiss();
        } else if (requestHandle != null && !requestHandle.isFinished()) {
            // A running download is cancelled without closing the screen; the progress window
            // stays until a later back press reaches its branch.
            requestHandle.cancel(true);
        } else if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        } else if(setProgressWindow !=null && setProgressWindow.isShowing()) {
            setProgressWindow.hide();
        }else {
            if (writeCommentView.isShow()) {
                if (bgView.getVisibility() == View.VISIBLE) {
                    bgView.setVisibility(View.GONE);
                }
                writeCommentView.hide();
            } else {
                finish();
            }
        }


    }

    /**
     * Restarts this screen with its original intent. Transitions are zeroed around finish(), and
     * the intent carries FLAG_ACTIVITY_NO_ANIMATION, so the reload is not animated.
     */
    public void reLaunch() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
    /**
     * Download progress window, created by showDownLoadPopWindow and hidden by its cancel button,
     * by the success dialog or by the back key.
     */
    private SetProgressView setProgressWindow;
}
