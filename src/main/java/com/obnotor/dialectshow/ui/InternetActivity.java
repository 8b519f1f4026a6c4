/*
 * Shows a web page in a WebView with a title bar, back and close buttons and an optional share
 * button, and links the page to native code. initData builds two URLs from the intent: a share
 * link with the isshare flag removed, and a load URL that adds the app version, plus uid and token
 * for a logged-in user. initWebView then loads the load URL. When a page finishes, the code
 * updates the title, shows either share or close depending on whether the page URL has isshare=1,
 * and asks the page script to pass shareDataStr to showSource, which overwrites the share fields
 * that showShareWindow reads. Page scripts can also call invokeClient, which acts only while the
 * page URL starts with the server address.
 */
package com.obnotor.dialectshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.config.StartFrom;
import com.obnotor.dialectshow.sns.api.Util;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.Logger;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.SharePopWindow;
import com.obnotor.dialectshow.view.TabLoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetActivity extends BaseActivity {
  private WebView webView;
  private TabLoadingView loading;
  private String webTitle;
  private String title;
  private String url;
  /**
   * Stays empty until showSource fills it; once it is non-empty, showShareWindow uses it in place
   * of the page title.
   */
  private String shareTitle = "";
  private TextView btnBack;
  private ImageView btnClose;
  private TextView titleBar;
  private LayoutInflater layoutInflater;

  /**
   * Static, so the flag can be set while this activity is in the background; onResume then
   * rebuilds the URL from the intent, reloads it and clears the flag.
   */
  protected static Boolean ifRefresh = false;
  private View view;
  private SharePopWindow mSharePopWindow;
  private String mUrl; // 分享的网页url
  private TextView share;
  private String content = ""; // 分享的内容
  private String imgUrl = "http://img2.example/local/images/logo_fy.png"; // 分享的图片

  /**
   * Order matters: initView shows the title that initData reads, and initWebView loads the URL
   * that initData builds.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_internet);
    layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    initData();
    initView();
    initWebView();
  }

  private void initData() {
    url = getIntent().getStringExtra("url");
    title = getIntent().getStringExtra("title");

    // The url extra must be non-null here. Example: "a?isshare=1&b=2" becomes "a?b=2",
    // "a?isshare=1" becomes "a", and "a?b=2&isshare=1" becomes "a?b=2". The first replacement runs
    // first so that a following parameter keeps its "?".
    mUrl = url.replace("?isshare=1&", "?").replace("?isshare=1", "").replace("&isshare=1", "");

    // Credentials are added only when a user is logged in and the URL contains neither "uid" nor
    // "token" anywhere as substrings; otherwise only v is added. The load URL keeps isshare, so
    // onPageFinished can still detect it.
    if (mDialectShowApplication.user != null && !url.contains("uid") && !url.contains("token")) {
      if (url.contains("?")) {
        url = url + "&uid=" + mDialectShowApplication.user.getUser_id() + "&token=" + mDialectShowApplication.user.getToken()
        +"&v="+ DialectShowApplication.version;
      } else {
        url = url + "?uid=" + mDialectShowApplication.user.getUser_id() + "&token=" + mDialectShowApplication.user.getToken()
                +"&v="+ DialectShowApplication.version;
      }
    } else {
      if (url.contains("?")) {
        url = url + "&v="+ DialectShowApplication.version;
      } else {
        url = url + "?v="+ DialectShowApplication.version;
      }
    }

    Logger.d("shareurl",mUrl+"----------------------------------");
  }

  private void initView() {
    titleBar = (TextView) findViewById(R.id.titlebar);
    btnBack = (TextView) findViewById(R.id.btnBack);
    btnClose = (ImageView) findViewById(R.id.btnClose);
    webView = (WebView) findViewById(R.id.webview);
    loading = (TabLoadingView) findViewById(R.id.loading);
    share = (TextView) findViewById(R.id.share);
    view = findViewById(R.id.view);
    btnBack.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        back();
      }
    });
    btnClose.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    share.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showShareWindow(view);
      }
    });
    // The loading indicator runs until onPageFinished calls LoadingComplete.
    loading.startLoading();
    titleBar.setText(title);
    // webTitle starts as the intent title and is replaced by each page title through
    // onReceivedTitle.
    webTitle = title;
  }

  /**
   * Builds a new popup on every call. It shares mUrl, imgUrl and content, with webTitle as the
   * heading.
   */
  private void showShareWindow(View v) {
    v.setVisibility(View.VISIBLE);
    if (mSharePopWindow == null)
      mSharePopWindow = new SharePopWindow(this, (DialectShowApplication) getApplication());
    else
      mSharePopWindow = new SharePopWindow(this, (DialectShowApplication) getApplication());
    // This runs before webTitle is replaced by shareTitle, so an empty content falls back to the
    // page title, not the share title.
    if (TextUtil.isEmpty(content)) {
      content = webTitle;
    }
    if (!TextUtil.isEmpty(shareTitle)) {
      webTitle = shareTitle;
    }
    mSharePopWindow.show(null, v, mUrl, imgUrl, content, webTitle);
  }

  /**
   * Hides both buttons; the next onPageFinished shows one of them again.
   */
  private void back() {
    btnClose.setVisibility(View.GONE);
    share.setVisibility(View.GONE);
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      finish();
    }
  }

  protected void initWebView() {
    WebSettings setting = webView.getSettings();
    setting.setJavaScriptEnabled(true);
    setting.setLoadsImagesAutomatically(true);
    setting.setUseWideViewPort(true);
    setting.setLoadWithOverviewMode(false);
    setting.setSaveFormData(true);
    setting.setSavePassword(true);
    setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    CookieManager.getInstance().setAcceptCookie(true);// 设置支持cookie
    // The plugin setting is applied only above SDK level 8.
    if (Build.VERSION.SDK_INT > 8) {
      setting.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }
    setting.setSupportZoom(true);
    webView.setLongClickable(true);
    webView.setScrollbarFadingEnabled(true);
    webView.setDrawingCacheEnabled(true);

    setting.setSupportMultipleWindows(true);
    setting.setAppCacheEnabled(true);
    setting.setDatabaseEnabled(true);
    setting.setDomStorageEnabled(true);
    webView.setWebChromeClient(new WebChromeClient() {

      public void onReceivedTitle(WebView view, String title) {
        Log.d("dubbingshow.ad", "onReceivedTitle");
        // The arriving title hides both buttons; onPageFinished later decides which button to
        // show.
        InternetActivity.this.onReceivedTitle(view, title);
        btnClose.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
      }
    });
    // The bridge is registered under the name used by the script injected in onPageFinished.
    webView.addJavascriptInterface(new JSNotify(), "dialectshow");
    webView.setWebViewClient(new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every navigation stays in this WebView, and returning true skips the default handling.
        // mUrl is only updated once the page finishes.
        view.loadUrl(url);
        Logger.d("shareurl",mUrl+"----------------------------------1");
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        Log.d("dubbingshow.ad", "onPageFinished");
        Log.d("dubbingshow.ad", "onPageFinished title:" + view.getTitle());
        InternetActivity.this.onReceivedTitle(view, view.getTitle());

        // Checks the finished page's own URL, which may differ from the initial load URL after
        // navigation.
        if (url.contains("isshare=1")) {
          btnClose.setVisibility(View.GONE);
          share.setVisibility(View.VISIBLE);
        } else {
          btnClose.setVisibility(View.VISIBLE);
          share.setVisibility(View.GONE);
        }
        // Resets the share link to this page with isshare stripped, the same way as initData;
        // showSource may then replace it.
        mUrl = url.replace("?isshare=1&", "?").replace("?isshare=1", "").replace("&isshare=1", "");
        Logger.d("shareurl",mUrl+"----------------------------------2");
        loading.LoadingComplete();
        // Share data arrives only from pages that define a global shareDataStr; otherwise the
        // fields set above remain.
        view.loadUrl("javascript:window.dialectshow.showSource(shareDataStr)");
      }

      @Override
      public void onFormResubmission(WebView view, Message dontResend,
                                     Message resend) {
        // Resubmits the form without asking the user.
        resend.sendToTarget();
      }

      @Override
      public void onReceivedError(WebView view, int errorCode,
                                  String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

      }

    });
    // No cache is used, so every load fetches from the network.
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    // Download requests reach an empty listener, so nothing is downloaded.
    webView.setDownloadListener(new DownloadListener() {

      @Override
      public void onDownloadStart(String url, String userAgent,
                                  String contentDisposition, String mimetype, long contentLength) {
      }
    });

    webView.loadUrl(url);
  }

  /**
   * Loads and consumes the URL only when it exactly equals the built load URL; returning false
   * leaves the URL to the caller.
   */
  protected boolean shouldOverrideUrlByDuiba(WebView view, String url) {
    if (this.url.equals(url)) {
      view.loadUrl(url);
      return true;
    }
    return false;
  }

  protected void onReceivedTitle(WebView view, String title) {
    ((TextView) findViewById(R.id.titlebar)).setText(title);
    // Keeps the share heading in step with the latest page title, unless showShareWindow later
    // overrides it with shareTitle.
    webTitle = title;

  }

  @Override
  public void onBackPressed() {
    back();
  }

  @Override
  public void onPause() {
    super.onPause();
    webView.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // This relies on showShareWindow having created the popup earlier. The flag is cleared so the
    // popup is dismissed only once.
    if (Param.isWXShare) {
      mSharePopWindow.dismiss();
      Param.isWXShare = false;
    }
    if(ifRefresh){
      // Rerunning initData rebuilds the URL, so uid and token reflect the current user.
      initData();
      webView.loadUrl(url);
      ifRefresh = false;

    }
    webView.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    webView.destroy();
  }

  /**
   * Only results with RESULT_OK and request code 32973 are forwarded to the share popup, and only
   * if it exists.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      // 分享结果回调
      if (requestCode == 32973) {
        if (mSharePopWindow != null)
          mSharePopWindow.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  /**
   * native webview 交互
   *
   */
  private class JSNotify{
    /**
     * 网页调用客户端功能的回调
     */
    @JavascriptInterface
    public void invokeClient(String jsonStr) {
      // Bridge calls arrive off the UI thread, but WebView.getUrl and the app processing must run
      // on the UI thread.
      runOnUiThread(new Runnable(){
        @Override
        public void run() {
          // 只有本应用服务器上的网页可以调用客户端功能
          if (!String.valueOf(webView.getUrl()).startsWith(HttpClient.getServerAddress())) {
            return;
          }
          try {
            // Records that the action started from this web page before Util.processWebJson
            // handles it.
            mDialectShowApplication.startfrom = StartFrom.START_FROM_WEBVIEW;
            mDialectShowApplication.startfrom_title = title;
            mDialectShowApplication.startfrom_url = url;

            JSONObject jsonObject = new JSONObject(jsonStr);
            Util.processWebJson(jsonObject,InternetActivity.this);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      });
    }

    /**
     * 分享回调
     */
    @JavascriptInterface
    public void showSource(String jsonStr) {
      // Runs on the bridge thread.
      Logger.d("sharestr",TextUtil.isEmpty(jsonStr)? "null str":jsonStr);
      try {
        // Malformed text throws JSONException, which is caught below, leaving the share fields
        // unchanged.
        JSONObject jsonObject = new JSONObject(jsonStr);
        if (jsonObject != null) {
          // 四项都读到后才在主线程中一起更新；缺一项则都不改
          final String[] share = {jsonObject.getString("title"), jsonObject.getString("desc"),
                  jsonObject.getString("imgUrl"), jsonObject.getString("link")};
          // The assignments run on the UI thread, where showShareWindow reads these fields.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              shareTitle = share[0];
              content = share[1];
              imgUrl = share[2];
              mUrl = share[3];
              Logger.d("sharestr",shareTitle+"------"+content+"------"+imgUrl+"------"+mUrl);
            }
          });
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
