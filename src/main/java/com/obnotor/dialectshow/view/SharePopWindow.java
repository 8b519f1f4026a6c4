/*
 * Shows a share sheet over a dimming background view and sends the chosen item to WeChat chat or
 * timeline, QQ, QQ Zone, Sina Weibo, the clipboard, an in-app post composer or a download popup.
 * Callers build it with an activity, may set the film id and film user id, and then call show with
 * the page url, image url, content and title. show stores these in fields that every share path
 * reads later. The sheet and its click listeners are built only on the first show, so the film ids
 * and title in effect then decide which buttons appear. QQ, QQ Zone and Sina shares load the cover
 * image asynchronously before sending; a successful QQ Zone or Sina share is reported to the
 * server through postShare, and after QQ, QQ Zone and Sina success checkReprint runs. The host
 * activity must forward onActivityResult so the Share helper can finish its OAuth flows.
 */
package com.obnotor.dialectshow.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.config.Config;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.sns.Share;
import com.obnotor.dialectshow.sns.ShareDataManager;
import com.obnotor.dialectshow.sns.ShareOauthListener;
import com.obnotor.dialectshow.sns.ShareRequestListener;
import com.obnotor.dialectshow.ui.PostingActivity;
import com.obnotor.dialectshow.ui.VideoDetailActivity;
import com.obnotor.dialectshow.util.CommonUtils;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.Logger;
import com.obnotor.dialectshow.util.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePopWindow {
    public LoginPopWindow mLoginPopWindow;
    /**
     * Title sent to every target. Each show resets it from webViewTitle; only the first show in
     * film mode wraps it in the fixed sentence template.
     */
    private String title;
    /**
     * Unwrapped film title saved by the first show in film mode; the post button puts it in the
     * tag it builds.
     */
    private String mTitle;

    /**
     * Lets the host ask for login when the post button is pressed and no user is signed in.
     */
    public interface OnLoginClickListener {
        void onLoginClick();
    }

    /**
     * Set to true by shareWeixin for scene 1; nothing in this class resets it.
     */
    public boolean isShareTimeline = false;
    /**
     * Static, so every instance shares it. show resets it to false, and QQ, QQ Zone and Sina
     * success set it to true.
     */
    private static boolean isShareComplete = false;
    private Activity mActivity;
    private View view;
    private DialectShowApplication mDialectShowApplication;

    /**
     * WeChat API handle that both constructors create with the fixed app id. The WeChat buttons
     * check installation and API support through it before sharing.
     */
    private IWXAPI mIWXAPI;

    /**
     * Stays null with the two-argument constructor, which is why the post button checks it before
     * calling.
     */
    private OnLoginClickListener onLoginClickListener;

    /**
     * mUrl, content and mImgUrl are replaced on every show; the post button also overwrites
     * content.
     */
    private String mUrl;
    private String content;
    private String mImgUrl;

    /**
     * Both constructors get the shared Share instance and create the WeChat API. This one leaves
     * onLoginClickListener null.
     */
    public SharePopWindow(Activity activity, DialectShowApplication dialectShowApplication) {
        super();
        this.mActivity = activity;
        mDialectShowApplication = dialectShowApplication;
        mShare = Share.getInstance(mActivity, mDialectShowApplication);
        mIWXAPI = WXAPIFactory.createWXAPI(mActivity, "YOUR_WEIXIN_APP_ID", false);
    }

    public SharePopWindow(Activity activity, DialectShowApplication dialectShowApplication, OnLoginClickListener onLoginClickListener) {
        super();
        this.mActivity = activity;
        mDialectShowApplication = dialectShowApplication;
        mShare = Share.getInstance(mActivity, mDialectShowApplication);
        mIWXAPI = WXAPIFactory.createWXAPI(mActivity, "YOUR_WEIXIN_APP_ID", false);
        this.onLoginClickListener = onLoginClickListener;
    }

    /**
     * Unlike dismiss, this leaves the background view visible and also works before any show.
     */
    public void dismissSharePopWindow() {
        if (share_popupWindow != null && share_popupWindow.isShowing()) {
            share_popupWindow.dismiss();
        }
    }

    /**
     * Null until the end of the first show, so the dismiss helpers check for null.
     */
    private CustomPopWindow share_popupWindow;
    /**
     * Inflated once; a non-null value makes later show calls skip building the sheet and its
     * listeners.
     */
    private View share_view;
    private LayoutInflater layoutInflater;
    /**
     * Must be set before the first show to affect which buttons appear. It is also sent to the
     * server by postShare.
     */
    private String filmId;
    private String filmUserId;

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }

    public void setFilmUserId(String filmUserId) {
        this.filmUserId = filmUserId;
    }

    /**
     * The anonymous listeners created on the first call capture that call's bgView and
     * mVideoDetailActivity. Later calls update the stored url, image, content and title but keep
     * those captured views.
     */
    public void show(final VideoDetailActivity mVideoDetailActivity, final View bgView, final String url, final String imgUrl, String mContent, final String webViewTitle) {
        view = bgView;
        mUrl = url;
        content = mContent;
        mImgUrl = imgUrl;
        title = webViewTitle;
        if (share_view == null) {
            // LayoutInflater.from is static, so calling it through the unset layoutInflater field
            // works under Java rules.
            share_view = layoutInflater.from(mActivity).inflate(R.layout.share_view, null);
            TextView weixin = (TextView) share_view.findViewById(R.id.weixin);
            TextView friendcircle = (TextView) share_view.findViewById(R.id.friendcircle);
            TextView qq = (TextView) share_view.findViewById(R.id.qq);
            TextView copy = (TextView) share_view.findViewById(R.id.copy);
            TextView btnCancel = (TextView) share_view.findViewById(R.id.btnCancel);
            TextView sina = (TextView) share_view.findViewById(R.id.sina);
            TextView post = (TextView) share_view.findViewById(R.id.post);
            TextView qzone = (TextView) share_view.findViewById(R.id.qzone);
            TextView download = (TextView) share_view.findViewById(R.id.download);
            TextView weizhi = (TextView) share_view.findViewById(R.id.weizhi);
            // Film mode needs both ids non-empty. With filmId "12" and filmUserId "" the else
            // branch hides post and makes weizhi and download INVISIBLE, so they still take up
            // layout space.
            if (!TextUtil.isEmpty(filmId) && !TextUtil.isEmpty(filmUserId)) {
                mTitle = title;
                title = "#方言秀APP#这个视频叫[" + title + "]里面的配音实在太赞了！";
                download.setVisibility(View.VISIBLE);
                weizhi.setVisibility(View.GONE);
                post.setVisibility(View.VISIBLE);
            } else {
                post.setVisibility(View.GONE);
                weizhi.setVisibility(View.INVISIBLE);
                download.setVisibility(View.INVISIBLE);
            }


            // Cancel and a tap on the background both close the sheet and hide the dimming view.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (share_popupWindow.isShowing()) {
                        share_popupWindow.dismiss();
                        bgView.setVisibility(View.GONE);
                    }
                }
            });
            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (share_popupWindow.isShowing()) {
                        share_popupWindow.dismiss();
                        bgView.setVisibility(View.GONE);
                    }
                }
            });
            // Analytics events are recorded only in film mode. The sheet stays open until the QQ
            // Zone success callback calls dismiss.
            qzone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtil.isEmpty(filmId) && !TextUtil.isEmpty(filmUserId)) {
                        MobclickAgent.onEvent(mActivity, "share", "QQ空间");
                        Properties prop = new Properties();
                        prop.setProperty("name", "QQ空间");
                        StatService.trackCustomKVEvent(mActivity, "share", prop);
                    }
                    sharetoQQMethod(2);
                }
            });
            // Type 1 is the QQ friend branch in sharetoQQMethod; type 2 is QQ Zone.
            qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtil.isEmpty(filmId) && !TextUtil.isEmpty(filmUserId)) {
                        MobclickAgent.onEvent(mActivity, "share", "QQ好友");
                        Properties prop = new Properties();
                        prop.setProperty("name", "QQ好友");
                        StatService.trackCustomKVEvent(mActivity, "share", prop);
                    }
                    sharetoQQMethod(1);
                }
            });

            // Copying closes the sheet straight away, whether or not the clipboard confirms the
            // copy.
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtil.isEmpty(filmId) && !TextUtil.isEmpty(filmUserId)) {
                        MobclickAgent.onEvent(mActivity, "share", "复制链接");
                        Properties prop = new Properties();
                        prop.setProperty("name", "复制链接");
                        StatService.trackCustomKVEvent(mActivity, "share", prop);
                    }
                    copylink();
                    if (share_popupWindow.isShowing()) {
                        share_popupWindow.dismiss();
                        bgView.setVisibility(View.GONE);
                    }
                }
            });
            weixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtil.isEmpty(filmId) && !TextUtil.isEmpty(filmUserId)) {
                        MobclickAgent.onEvent(mActivity, "share", "微信");
                        Properties prop = new Properties();
                        prop.setProperty("name", "微信");
                        StatService.trackCustomKVEvent(mActivity, "share", prop);
                    }
                    // When WeChat is installed and supported, the share is sent as scene 0, a
                    // chat. Otherwise a missing app is reported before an unsupported version.
                    if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
                        shareWeixin(0);
                    } else if (!mIWXAPI.isWXAppInstalled()) {
                        Toast.makeText(mActivity, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
                    } else if (!mIWXAPI.isWXAppSupportAPI()) {
                        Toast.makeText(mActivity, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
                    }
                }
            });
            friendcircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtil.isEmpty(filmId) && !TextUtil.isEmpty(filmUserId)) {
                        MobclickAgent.onEvent(mActivity, "share", "朋友圈");
                        Properties prop = new Properties();
                        prop.setProperty("name", "朋友圈");
                        StatService.trackCustomKVEvent(mActivity, "share", prop);
                    }
                    if (mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI()) {
                        // Timeline sharing also needs the reported support level to be at least
                        // 0x21020001; a lower value only shows a toast.
                        if (mIWXAPI.getWXAppSupportAPI() >= 0x21020001) {
                            shareWeixin(1);
                        } else {
                            Toast.makeText(mActivity, R.string.save_share_weixin_timeline_not_support, Toast.LENGTH_LONG).show();
                        }
                    } else if (!mIWXAPI.isWXAppInstalled()) {
                        Toast.makeText(mActivity, R.string.save_share_weixin_install, Toast.LENGTH_LONG).show();
                    } else if (!mIWXAPI.isWXAppSupportAPI()) {
                        Toast.makeText(mActivity, R.string.save_share_weixin_version, Toast.LENGTH_LONG).show();
                    }
                }
            });
            sina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtil.isEmpty(filmId) && !TextUtil.isEmpty(filmUserId)) {
                        MobclickAgent.onEvent(mActivity, "share", "新浪微博");
                        Properties prop = new Properties();
                        prop.setProperty("name", "新浪微博");
                        StatService.trackCustomKVEvent(mActivity, "share", prop);
                    }
                    // An unbound Sina account first needs the network and then OAuth. On
                    // completion a message opens the compose box anchored at the view field;
                    // cancel and error do nothing. A bound account opens the box at once, anchored
                    // at bgView.
                    if (!mShare.isSnsBind("sina")) {
                        if (!CommonUtils.isNetworkAvailable(mActivity)) {
                            Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();

                        } else {
                            mShare.snsBind(mActivity, "sina", new ShareOauthListener() {
                                @Override
                                public void onOauthComplete(String mTag, Bundle mValues) {
                                    sharebombboxHandler.sendEmptyMessage(1);
                                }

                                @Override
                                public void onOauthCancel(String mTag, Bundle mValues) {
                                }

                                @Override
                                public void onOauthError(String mTag, String mError) {
                                }
                            });
                        }
                    } else {
                        shareBombBox(bgView, "sina");
                    }
                }
            });
            post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtil.isEmpty(filmId) && !TextUtil.isEmpty(filmUserId)) {
                        MobclickAgent.onEvent(mActivity, "share", "转至帖子");
                        Properties prop = new Properties();
                        prop.setProperty("name", "转至帖子");
                        StatService.trackCustomKVEvent(mActivity, "share", prop);
                    }
                    if (share_popupWindow.isShowing()) {
                        share_popupWindow.dismiss();
                        bgView.setVisibility(View.GONE);
                    }
                    // The shared content is replaced by an embed tag and stays replaced for later
                    // shares until the next show. With filmId "7", filmUserId "3" and mTitle "Cat"
                    // the tag is "\n[/fid:7,fuid:3,title:Cat/]\n".
                    content = "\n[/fid:" + filmId
                            + ",fuid:"
                            + filmUserId
                            + ",title:" + mTitle + "/]\n";
                    // With no signed-in user only the login callback runs. Otherwise
                    // PostingActivity opens in edit mode with an empty file list, the tag as
                    // content and post id "0".
                    if (DialectShowApplication.user == null) {
                        if (onLoginClickListener != null) {
                            onLoginClickListener.onLoginClick();
                        }
                    } else {
                        Intent intent = new Intent(mActivity, PostingActivity.class);
                        ArrayList<String> filelist = new ArrayList<String>();
                        intent.putStringArrayListExtra("filelist", filelist);
                        intent.putExtra("isedit", true);
                        intent.putExtra("content", content);
                        intent.putExtra("postid", "0");
                        mActivity.startActivity(intent);
                    }
                }
            });

            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtil.isEmpty(filmId) && !TextUtil.isEmpty(filmUserId)) {
                        MobclickAgent.onEvent(mActivity, "share", "下载视频");
                        Properties prop = new Properties();
                        prop.setProperty("name", "下载视频");
                        StatService.trackCustomKVEvent(mActivity, "share", prop);
                    }
                    // Download needs a connection. Without a VideoDetailActivity nothing happens,
                    // and the background view is left as it is in both branches.
                    if (CommonUtils.isNetworkConnect(mActivity)) {
                        if (mVideoDetailActivity != null) {
                            mVideoDetailActivity.showDownLoadPopWindow();
                            share_popupWindow.dismiss();
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            });
            // Built last; the listeners above only read it when clicked, which is after this
            // assignment.
            share_popupWindow = new CustomPopWindow();


        }
        // Runs on every call, including the first one right after building the sheet.
        share_popupWindow.showPopupWindow(share_view, bgView, 0, false, null);
        isShareComplete = false;
    }

    /**
     * The view field is set only by show, so show must have run at least once before this is
     * called.
     */
    public void dismiss() {
        if (share_popupWindow != null && share_popupWindow.isShowing()) {
            share_popupWindow.dismiss();
        }
        view.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        if (share_popupWindow != null && share_popupWindow.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Uses the older android.text.ClipboardManager API. The success toast shows only when the text
     * read back equals mUrl.
     */
    @SuppressWarnings("deprecation")
    private void copylink() {
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(mUrl);
        if (cmb.getText().equals(mUrl)) {
            Toast.makeText(mActivity, R.string.copysuccess, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A cancelled share is ignored and an error shows the SDK message. When the JSON response has
     * ret 0, the sheet closes and checkReprint runs; unlike QQ Zone, no postShare call is made.
     */
    private void sharetoqq(Tencent mTencent, Bundle params) {
        mTencent.shareToQQ(mActivity, params, new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError e) {
                Toast.makeText(mActivity, e.errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Object response) {
                JSONObject object = (JSONObject) response;
                try {
                    int ret = object.getInt("ret");
                    if (ret == 0) {
                        System.out.println(123);
                        Toast.makeText(mActivity, "QQ好友分享成功", Toast.LENGTH_SHORT).show();
                        isShareComplete = true;
                        dismiss();
                        checkReprint();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Token and expiry come from the stored "tencent" SNS info. The expiry is divided by 1000
     * before being passed as a string, so 1500000 becomes "1500".
     */
    private void sharetoQQMethod(final int type) {
        ShareDataManager mgr = new ShareDataManager(mActivity);
        Bundle snsInfo = mgr.getSnsInfo("tencent");
        final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity);
        mTencent.setAccessToken(snsInfo.getString("token"),
                String.valueOf(snsInfo.getLong("expire") / 1000));
        final Bundle params = new Bundle();
        // The share goes out only from onLoadingComplete with a non-null bitmap. A failed or
        // cancelled image load sends nothing and shows nothing.
        ImageLoader.getInstance().loadImage(mImgUrl, new ImageSize(30, 30), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    // Any earlier temp.png is deleted before the new one is written. PNG is
                    // lossless, so the quality value 20 does not change the output.
                    String mFilePath = Common.TEMP_DIR + "/temp.png";
                    File file = new File(mFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(mFilePath);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 20, out);
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The QQ friend request carries a single imageUrl string and the app name,
                    // while the QQ Zone request carries imageUrl as a list. The req_type and cflag
                    // values are passed to the SDK as given.
                    if (type == 1) {
                        params.putString("imageUrl", mImgUrl);
                        params.putString("appName", mActivity.getString(R.string.app_name));
                        params.putString("summary", content);
                        params.putString("title", title);
                        params.putString("targetUrl", mUrl);
                        params.putInt("req_type", 1);
                        params.putInt("cflag", 2);
                        sharetoqq(mTencent, params);
                    } else if (type == 2) {
                        params.putInt("req_type", 1);
                        params.putString("title", title);
                        params.putString("summary", content);
                        params.putString("targetUrl", mUrl);
                        ArrayList<String> imageUrls = new ArrayList<String>();
                        imageUrls.add(mImgUrl);
                        params.putStringArrayList("imageUrl", imageUrls);
                        params.putInt("cflag", 1);
                        sharetoQzone(mTencent, params);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

    /**
     * Assigned in both constructors. It serves Sina binding, Sina sharing and onActivityResult.
     */
    private Share mShare;

    /**
     * scene 1 shares to the timeline and 0 to a chat. The scene is written to the request only
     * for 1, so 0 relies on the request's default scene. shareType is stored on the application
     * object before the image is loaded.
     */
    private void shareWeixin(final int scene) {
        if (scene == 1) {
            isShareTimeline = true;
        }
        // The scene is also stored on the application object, where other code can read which
        // WeChat target was chosen.
        mDialectShowApplication.shareType = scene;
        final WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = mUrl;
        final WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = title;
        mediaMessage.description = content;

        // The static flag on Param is set before the image load starts, so it is set even if the
        // load never completes.
        Param.isWXShare = true;
        // Loads at full size; the thumbnail is made only when loading completes, and a failed load
        // sends no request.
        ImageLoader.getInstance().loadImage(mImgUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                mediaMessage.thumbData = getBitmapBytes(bitmap, false);
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction is "webpage" followed by the current milliseconds, such as
                // "webpage123".
                req.transaction = buildTransaction("webpage");
                req.message = mediaMessage;
                if (scene == 1) {
                    req.scene = scene;
                }
                mIWXAPI.sendReq(req);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });


    }

    /**
     * Builds the thumbnail bytes by cropping the top-left square whose side is the shorter edge
     * and scaling it to 80x80, then encoding as JPEG at quality 100. For a 300x200 source the crop
     * is the 200x200 square at the origin. When recycleSource is true the source bitmap is recycled
     * after drawing; every caller here passes false, so the image the loader handed over stays
     * usable.
     */
    private static byte[] getBitmapBytes(Bitmap bitmap, boolean recycleSource) {
        // The thumbnail canvas is always 80x80 in RGB_565, which has no alpha channel.
        Bitmap thumbBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(thumbBitmap);
        int cropWidth;
        int cropHeight;
        if (bitmap.getHeight() > bitmap.getWidth()) {
            cropWidth = bitmap.getWidth();
            cropHeight = bitmap.getWidth();
        } else {
            cropWidth = bitmap.getHeight();
            cropHeight = bitmap.getHeight();
        }
        // If close succeeds, the return ends the loop on the first pass.
        while (true) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, cropWidth, cropHeight), new Rect(0, 0, 80, 80), null);
            if (recycleSource == true) {
                Log.d("dialectshow", "DetailActivity.getBitmapBytes.bitmap");
                bitmap.recycle();
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            Log.d("dialectshow", "DetailActivity.getBitmapBytes.localBitmap");
            // The thumbnail is recycled only after its JPEG bytes are in the stream, so the
            // returned array does not depend on it.
            thumbBitmap.recycle();
            byte[] bytes = outputStream.toByteArray();
            try {
                outputStream.close();
                return bytes;
            } catch (Exception e) {
                e.printStackTrace();
                cropWidth = bitmap.getHeight();
                cropHeight = bitmap.getHeight();
            }
        }
    }

    /**
     * On ret 0 the share is reported when a user is signed in, a message runs checkReprint on the
     * handler's thread, a toast shows and the sheet closes.
     */
    private void sharetoQzone(Tencent mTencent, Bundle params) {
        mTencent.shareToQzone(mActivity, params, new IUiListener() {
            @Override
            public void onError(UiError e) {
                Toast.makeText(mActivity, e.errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Object response) {
                JSONObject object = (JSONObject) response;
                try {
                    int ret = object.getInt("ret");
                    if (ret == 0) {
                        if (DialectShowApplication.user != null) {
                            postShare(DialectShowApplication.user.getUser_id(), filmId, Config.QZONE);
                        }
                        postshareHandlerqzone.sendEmptyMessage(Config.QZONE);
                        Toast.makeText(mActivity, "QQ空间分享成功", Toast.LENGTH_SHORT).show();
                        dismiss();
                        isShareComplete = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * A null type gives only the milliseconds, such as "123"; otherwise the type is prefixed, such
     * as "webpage123".
     */
    private String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * builds this object, so the object must be built on a thread with a looper, such as the UI
     * thread.
     */
    Handler postshareHandlerqzone = new Handler() {
        public void handleMessage(Message msg) {
            checkReprint();
        }
    };

    /**
     * Runs after a successful QQ, QQ Zone or Sina share and calls login only when no user is
     * signed in.
     */
    private void checkReprint() {
        postReprint();
    }

    private LoginPopWindow loginPopWindow;

    private void postReprint() {
        if (DialectShowApplication.user == null) {
            login();
        }
    }

    /**
     * Only what == 1 sets the Sina label. The what == 2 message posted for "tencent" leaves the
     * text unchanged.
     */
    Handler setTextHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ((TextView) msg.obj).setText(R.string.sharetoSina);
            }
        }
    };

    /**
     * Posted after Sina OAuth completes, so the compose box is shown on the handler's thread and
     * anchored at the background view stored by the last show.
     */
    Handler sharebombboxHandler = new Handler() {
        public void handleMessage(Message msg) {
            shareBombBox(view, "sina");
        }
    };

    private TextView shareto;
    private EditText share_content;
    private PopupWindow sharebombbox_popupWindow;
    private View sharebombbox_view;
    private TextView textnum;

    /**
     * The share sheet is closed first. The compose popup, its image, its prefilled text and its
     * listeners are built only on the first call, and those listeners keep that call's anchorView
     * and type.
     */
    private void shareBombBox(final View anchorView, final String type) {
        if (share_popupWindow != null && share_popupWindow.isShowing()) {
            share_popupWindow.dismiss();
        }
        if (sharebombbox_view == null) {
            sharebombbox_view = layoutInflater.from(mActivity).inflate(R.layout.share_box_view, null);
            shareto = (TextView) sharebombbox_view.findViewById(R.id.share_to);
            final ImageView film_img = (ImageView) sharebombbox_view.findViewById(R.id.film_img);
            // Loaded at 80x80 and set as the view background only when a non-null bitmap arrives.
            // A failed load leaves the default background.
            ImageLoader.getInstance().loadImage(mImgUrl, new ImageSize(80, 80), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        film_img.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            textnum = (TextView) sharebombbox_view.findViewById(R.id.textnum);
            share_content = (EditText) sharebombbox_view.findViewById(R.id.share_content);
            share_content.addTextChangedListener(new TextWatcher() {
                private CharSequence temp;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    temp = s;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the current length against 100; 42 characters read "42/100". The
                    // counter does not limit the input length.
                    textnum.setText(String.valueOf(s.length()) + "/100");
                }
            });

            // Long titles are cut down to 72 characters plus an ellipsis
            String shareTitle;
            // The cut happens only above 75 characters, so an 80-character title becomes 72
            // characters plus "...", 75 in total, and a title of exactly 75 is kept.
            if (!TextUtil.isEmpty(title) && title.length() > 75) {
                shareTitle = title.substring(0, 72) + "...";
            } else {
                shareTitle = title;
            }
            String sharecontent = content;
            // In film mode the shortened title replaces the content, and the cursor is placed
            // after the last character.
            if (!TextUtil.isEmpty(filmId) && !TextUtil.isEmpty(filmUserId)) {
                sharecontent = shareTitle;
            }
            share_content.setText(sharecontent);
            share_content.setSelection(sharecontent.length());
            TextView cancel_share = (TextView) sharebombbox_view.findViewById(R.id.cancel_share);
            TextView confirmshare = (TextView) sharebombbox_view.findViewById(R.id.confirmshare);
            confirmshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection the popup closes, the anchor view is hidden, a toast
                    // shows and nothing is sent.
                    if (!CommonUtils.isNetworkConnect(mActivity)) {
                        if (sharebombbox_popupWindow != null && sharebombbox_popupWindow.isShowing()) {
                            sharebombbox_popupWindow.dismiss();
                            anchorView.setVisibility(View.GONE);
                        }
                        Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the "sina" type sends anything here.
                    if (type.equals("sina")) {
                        sendMsgToSina(share_content.getText().toString());
                    }
                }
            });
            cancel_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharebombbox_popupWindow != null && sharebombbox_popupWindow.isShowing()) {
                        sharebombbox_popupWindow.dismiss();
                        anchorView.setVisibility(View.GONE);
                    }
                }
            });
            System.out.println(mActivity.getResources().getDimension(R.dimen.share_bombbox_height));
            // The width and height dimensions are truncated to whole pixels by intValue, so 300.7
            // becomes 300.
            sharebombbox_popupWindow = new PopupWindow(sharebombbox_view, new Float(mActivity.getResources().getDimension(R.dimen.share_bombbox_width)).intValue(), new Float(mActivity.getResources().getDimension(R.dimen.share_bombbox_height)).intValue());
        }
        // The Share-to label is set through setTextHandler, so it changes on the handler's thread
        // after this method returns.
        if (type.equals("sina")) {
            Message msg = new Message();
            msg.obj = shareto;
            msg.what = 1;
            setTextHandler.sendMessage(msg);
        } else if (type.equals("tencent")) {
            Message msg = new Message();
            msg.obj = shareto;
            msg.what = 2;
            setTextHandler.sendMessage(msg);
        }
        // Adjust-resize lets the keyboard shrink the window so the popup stays visible. Focusable
        // is needed for share_content to accept keyboard input.
        sharebombbox_popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sharebombbox_popupWindow.setAnimationStyle(R.style.anim_report_dialog);
        sharebombbox_popupWindow.setFocusable(true);
        sharebombbox_popupWindow.setOutsideTouchable(true);
        sharebombbox_popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        // The keyboard is requested on the UI thread 200 ms after showAtLocation, giving the popup
        // window time to be attached so share_content can receive input.
        share_content.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) share_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(share_content, 0);
            }
        }, 200);

    }

    /**
     * Handles success from the Sina request listener, so the toast and checkReprint run on this
     * handler's thread.
     */
    Handler postshareHandlersina = new Handler() {
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, R.string.postsharesuccess, Toast.LENGTH_LONG).show();
            checkReprint();
        }
    };

    /**
     * Only the compose popup is closed here; the anchor background view is left visible.
     */
    private void sendMsgToSina(final String content) {
        if (sharebombbox_popupWindow != null && sharebombbox_popupWindow.isShowing()) {
            sharebombbox_popupWindow.dismiss();
        }
        final Bundle bundle = new Bundle();
        // The image is needed to write the cover file, so nothing is posted if the image load
        // fails or is cancelled.
        ImageLoader.getInstance().loadImage(mImgUrl, new ImageSize(80, 80), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The cover file is overwritten on each share. If writing fails the error is only
                // printed, and the share still goes out with the same path.
                String mFilePath = Common.TEMP_DIR + "/temp.png";
                File file = new File(mFilePath);
                if (file.exists()) {
                    file.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(mFilePath);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString("coverpath", mFilePath);
                // The url is appended with no separator, so content "Nice" with url "U" is sent as
                // "NiceU".
                bundle.putString("content", content + mUrl);
                mShare.snsShare(mActivity, "sina", bundle, new ShareRequestListener() {
                    @Override
                    public void onRequestComplete(String mTag, String mValues) {
                        Log.d("dubbingshow.share", "sina share success");
                        postshareHandlersina.sendEmptyMessage(Config.SINA);
                        isShareComplete = true;
                        if (DialectShowApplication.user != null) {
                            postShare(DialectShowApplication.user.getUser_id(), filmId, Config.SINA);
                        }
                    }

                    @Override
                    public void onRequestError(String mTag, String eMsg) {
                        // A locked account is recognised by this substring in the error and gets
                        // its own toast on the UI thread. All other errors are only logged.
                        if (eMsg.contains("account is locked")) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mActivity, R.string.save_share_sina_account_freeze, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        Log.d("dubbingshow.share", "post share fail" + eMsg);
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Creates the LoginPopWindow once and sets a listener whose callbacks are all empty; no show
     * method is called on it here.
     */
    private void login() {
        if (loginPopWindow == null) {
            loginPopWindow = new LoginPopWindow(mActivity, mDialectShowApplication);
        }
        loginPopWindow.setOnLoginListener(new LoginPopWindow.OnLoginListener() {
            @Override
            public void loginSuccess() {
            }

            @Override
            public void loginfail() {
            }

            @Override
            public void login_qq() {
            }

            @Override
            public void login_sina() {
            }
        });
    }

    /**
     * The host activity must forward its results here so Share can finish Sina binding.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mShare.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * All three values are sent as strings; the type becomes its decimal text, such as Config.SINA
     * written as a number.
     */
    private void postShare(String userId, String filmId, int type) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("filmId", filmId);
        paramsMap.put("type", "" + type);
        // The success handler updates the share counter only when this window was created by
        // VideoDetailActivity (InternetActivity has none).
        HttpClient.post(mActivity, HttpConfig.POST_SHARE, paramsMap, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int resultCode = response.getInt("code");
                    // Only code 0 counts as success; each one raises the page's share count by one.
                    if (resultCode == 0) {
                        Logger.i("分享", "分享成功");
                        // shareNum is increased before it is shown, so a count of 4 shows "5"
                        // after one success.
                        if (mActivity instanceof VideoDetailActivity) ((VideoDetailActivity) mActivity).shareCount.setText("" + (++((VideoDetailActivity) mActivity).shareNum));
                        dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e("分享", e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The parent handler runs first; the message is then logged only when the error
                // body has a "msg" field.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // No JSON body comes with a network failure
                if (errorResponse == null) {
                    return;
                }
                try {
                    Logger.e("分享", errorResponse.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures that come back as plain text are logged as they are.
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.e("分享", responseString);
            }
        }, true);
    }

}
