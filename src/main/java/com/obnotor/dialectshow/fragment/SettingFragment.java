/*
 * Builds the settings page, where each row opens another screen, plus three actions handled in
 * place: clearing cached files, logging out, and showing a new-version dot. onCreateView inflates
 * the layout, initView sums the sizes of the temp and source folders for the cache row and starts
 * a version check, and setListener wires the rows. Clearing the cache goes through a popup that is
 * built once and reused; it deletes files with FileUtils and, when its box is checked, also
 * deletes every SourceDetailInfo row. Logout sends a request when the device is online and then
 * always clears the shared user in DialectShowApplication. The dot follows the static
 * Param.hasNewVersion flag, which getNewVersion sets.
 */
package com.obnotor.dialectshow.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.entity.SourceDetailInfo;
import com.obnotor.dialectshow.entity.VersionInfo;
import com.obnotor.dialectshow.orm.DatabaseHelper;
import com.obnotor.dialectshow.ui.AboutActivity;
import com.obnotor.dialectshow.ui.AccountBindActivity;
import com.obnotor.dialectshow.ui.FeedbackActivity;
import com.obnotor.dialectshow.ui.MainActivity;
import com.obnotor.dialectshow.ui.SettingMsgActivity;
import com.obnotor.dialectshow.ui.SettingVideoActivity;
import com.obnotor.dialectshow.util.CommonUtils;
import com.obnotor.dialectshow.util.FileUtils;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.Logger;
import com.obnotor.dialectshow.util.SettingUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rey.material.widget.CheckBox;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @effect 设置fragment
 */
public class SettingFragment extends Fragment {
    private View view;
    private RelativeLayout setAbout, setBangding, setFeedback, setCache, setPlay,
            setMsg;
    /**
     * point is the new-version dot; refreshNewVerPoint sets its visibility from
     * Param.hasNewVersion.
     */
    private TextView setCacheTv, setQuitLogin, point;
    private Context mContext;
    // 提示对话框
    private PopupWindow alertdialog_popupWindow;
    /**
     * Inflated together with the popup on its first show, and kept so later shows can update the
     * size label.
     */
    private View alertdialog_view;

    /**
     * Backdrop shown behind the clear-cache popup and hidden again by the popup's buttons.
     */
    private View dialogBgView;

    /**
     * Kept as a field because the source folder is measured again on every popup show and after a
     * partial clear.
     */
    private File folderSource;
    private String folderSourceStr;
    /**
     * Installed version name, which getNewVersion compares with the server's.
     */
    private String version;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting,null);
        // The host activity; toGoOut casts it to MainActivity, so this fragment must be hosted
        // there.
        mContext = getActivity();
        initView();
        setListener();
        return view;
    }

    private void initView() {
        setBangding = (RelativeLayout) view.findViewById(R.id.rl_set_bangding);
        setPlay = (RelativeLayout) view.findViewById(R.id.rl_set_play);
        setMsg = (RelativeLayout) view.findViewById(R.id.rl_set_msg);
        setFeedback = (RelativeLayout) view.findViewById(R.id.rl_set_feedback);
        setCache = (RelativeLayout) view.findViewById(R.id.rl_set_cache);
        setAbout = (RelativeLayout) view.findViewById(R.id.rl_set_about);
        setQuitLogin = (TextView) view.findViewById(R.id.set_quit_login);
        setCacheTv = (TextView) view.findViewById(R.id.tv_set_cache);
        point = (TextView) view.findViewById(R.id.point);

        dialogBgView = view.findViewById(R.id.dialogBgView);

        File folderTemp = new File(Common.TEMP_DIR);
        folderSource = new File(Common.SOURCE_DIR);

        long tempSize = getFolderSize(folderTemp);
        long sourceSize = getFolderSize(folderSource);
        // The row shows the total of both folders, while the popup label shows the source folder
        // alone.
        setCacheTv.setText(formatFileSize(tempSize+sourceSize));

        version = CommonUtils.getVersionName(mContext);
        // Posting runs the dot refresh on the UI thread after the current pass, using the flag
        // value from before the request below answers.
        point.post(new Runnable() {
            @Override
            public void run() {
                refreshNewVerPoint();
            }
        });
        // The reply arrives asynchronously and calls refreshNewVerPoint again.
        getNewVersion();
    }

    private void setListener() {
        setBangding.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,
                        AccountBindActivity.class));
            }
        });

        setPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,
                        SettingVideoActivity.class));
            }
        });

        setMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,
                        SettingMsgActivity.class));
            }
        });

        setFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, FeedbackActivity.class);
                i.putExtra("type",1);
                startActivity(i);
            }
        });

        setCache.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The keyboard is hidden and the backdrop shown before the popup appears.
                closeSoftKeyBoard();
                dialogBgView.setVisibility(View.VISIBLE);
                showAlertDialogWindow(v);
            }
        });

        setAbout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,
                        AboutActivity.class));
            }
        });

        setQuitLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // When online, notifies the server and then logs out locally. When offline, only
                // the local logout runs. Nobody logged in: nothing to log out.
                if (DialectShowApplication.user == null) return;
                if (CommonUtils.isNetworkConnect(mContext))//是否联网判断
                {
                    logout();
                }else {
                    toGoOut();
                }
            }
        });
    }



    /**
     * Blanks the token and id on the shared user object before the static reference is dropped, so
     * any other holder of that object also sees it as logged out. It then saves the null user,
     * raises the login-changed and reload flags for other screens, and asks MainActivity to
     * refresh its data.
     */
    private void toGoOut(){
        //注销信鸽推送
        XGPushManager.registerPush(mContext, "*");
        DialectShowApplication.user.setToken("");
        DialectShowApplication.user.setUser_id("");

        DialectShowApplication.user = null;
        DialectShowApplication.num = null;
        // The user is null by now, so the stored user is overwritten with null.
        SettingUtil.setUser(mContext, DialectShowApplication.user);
        Param.loginStateChanged = true;
        Param.needMainChangeData = true;
        ((MainActivity) mContext).notifyHotDataChanged();
    }
    
    /**
     * 退出登录请求
     */
    private void logout(){
        // TreeMap sends the parameters sorted by key, with "token" before "userId".
        Map<String,String> map = new TreeMap<String, String>();
        map.put("userId", DialectShowApplication.user.getUser_id());
        map.put("token", DialectShowApplication.user.getToken());
        // Both values are read into the map here, before toGoOut clears them on the same object.
        HttpClient.post(mContext, HttpConfig.POST_LOGOUT, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                System.out.println(response.toString());
                CommonResult commonResult = new Gson().fromJson(response.toString(), CommonResult.class);
                if (commonResult.getCode() == 0 ){
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        }, true);
        // Local logout runs right after the request is sent, not from its callbacks, so it happens
        // whatever the server answers or whether it answers at all.
        toGoOut();
    }

    /**
     * Returns the no_cache text when len is zero or less. Otherwise it prints KB below one MB and
     * M from one MB up, with at most two decimals: 524288 gives "512KB", 1572864 gives "1.5M" and
     * 3145728 gives "3M".
     */
    private String formatFileSize(long len) {
        String fileSize;
        if (len <= 0) {
            fileSize = mContext.getString(R.string.no_cache);
        } else {
            DecimalFormat df = new DecimalFormat("###.##");
            float sizeInMb = ((float) len / (float)(1024 * 1024));
            if (sizeInMb < 1.0) {
                float sizeInKb = ((float) len / (float) (1024));
                fileSize = df.format(new Float(sizeInKb).doubleValue()) + "KB";
            } else {
                fileSize =df.format(new Float(sizeInMb).doubleValue()) + "M";
            }
        }
        return fileSize;
    }

    /**
     * Adds up file lengths under the folder, recursing into subfolders.
     */
    private long getFolderSize(java.io.File file) {

        long size = 0;
        try {
            java.io.File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            // A missing folder makes listFiles return null, and reading its length throws, so that
            // folder counts as 0. A subfolder that fails catches the error in its own call and
            // counts 0 only for itself, while any throw caught at this level zeroes the whole sum.
            size = 0;
        }
        return size;
    }

    /**
     * Measures the source folder again on each show, so the label stays current after files
     * change.
     */
    private void showAlertDialogWindow(View view) {
        dialogBgView.setVisibility(View.VISIBLE);
        folderSourceStr = formatFileSize(getFolderSize(folderSource));

        // The popup and its listeners are built once, on the first show, and later shows reuse
        // them. The label names the source folder's size on every show.
        if (alertdialog_popupWindow == null) {
            alertdialog_view = LayoutInflater.from(mContext).inflate(
                    R.layout.alertdialog_view, null);
            final CheckBox checkBox = (CheckBox) alertdialog_view.findViewById(R.id.check);
            Button btnCancel_alertdialog = (Button) alertdialog_view
                    .findViewById(R.id.btnCancel);
            Button btnSubmit_alertdialog = (Button) alertdialog_view
                    .findViewById(R.id.btnSubmit);

            final TextView source = (TextView) alertdialog_view
                    .findViewById(R.id.source);

            btnCancel_alertdialog.setOnClickListener(new OnClickListener() {// 关闭提示框
                        public void onClick(View v) {
                            if (alertdialog_popupWindow != null) {
                                alertdialog_popupWindow.dismiss();
                                dialogBgView.setVisibility(View.GONE);
                            }
                        }
                    });
            // 提交按钮
            btnSubmit_alertdialog.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion runs only when the cache row has text other than the
                            // no_cache string; in every case the popup then closes and the
                            // backdrop hides.
                            if (setCacheTv.getText().length() > 0) {
                                if (!setCacheTv.getText().equals(
                                        mContext.getString(R.string.no_cache))) {
                                    // The check box comes from the first inflation and keeps its
                                    // state between shows. When it is checked, both folders are
                                    // emptied and the database rows that point to source files are
                                    // deleted too.
                                    if (checkBox.isChecked()) {
                                        FileUtils.deleteFolderFile(
                                                Common.TEMP_DIR, false);
                                        FileUtils.deleteFolderFile(
                                                Common.SOURCE_DIR, false);

                                        DatabaseHelper mDbHelper = DatabaseHelper
                                                .getHelper(mContext);
														/* 删除源文件引用 */
                                        try {
                                            // Every SourceDetailInfo row is loaded and passed to a
                                            // single delete call. On SQLException the rows stay,
                                            // but the folders are already cleared and the row
                                            // still shows no_cache.
                                            List<SourceDetailInfo> queryForAll = mDbHelper
                                                    .getDao(SourceDetailInfo.class)
                                                    .queryForAll();
                                            mDbHelper
                                                    .getDao(SourceDetailInfo.class)
                                                    .delete(queryForAll);
                                            source.setText("(0M)");
                                        } catch (SQLException e) {
                                            System.out.println(123);
                                            e.printStackTrace();
                                        }
                                        setCacheTv
                                                .setText(mContext
                                                        .getString(R.string.no_cache));
                                    } else {
                                        // Unchecked clears only the temp folder, so the row drops
                                        // to the source folder's size, e.g. 2M temp plus 3M source
                                        // becomes "3M".
                                        FileUtils.deleteFolderFile(
                                                Common.TEMP_DIR, false);
                                        setCacheTv
                                                .setText(formatFileSize(getFolderSize(folderSource)));
                                    }
                                }
                            }
                            alertdialog_popupWindow.dismiss();
                            dialogBgView.setVisibility(View.GONE);

                        }
                    });
            alertdialog_popupWindow = new
                    PopupWindow(alertdialog_view,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

        }
        ((TextView) alertdialog_view.findViewById(R.id.source)).setText("(" + folderSourceStr + ")");
        // Not focusable, so the popup does not take key input from the window behind it.
        alertdialog_popupWindow.setFocusable(false);
        alertdialog_popupWindow.setOutsideTouchable(true);
        alertdialog_popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 关闭输入法
     */
    private void closeSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window supplies a valid token; the backdrop view is used here.
        imm.hideSoftInputFromWindow(dialogBgView.getWindowToken(), 0);
    }

    /**
     * 获取版本更新信息
     */
    private void getNewVersion() {
        // No parameters are sent; the reply's data field is parsed as a VersionInfo.
        HashMap<String, String> params = new HashMap<String, String>();
        HttpClient.get(mContext, HttpConfig.UPGRADE_INFO, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        CommonResult commonResult = new Gson().fromJson(
                                response.toString(), CommonResult.class);
                        if (commonResult.getCode() == 0) {
                            try {
                                VersionInfo versionInfo = new Gson()
                                        .fromJson(
                                                response.getString("data"),
                                                VersionInfo.class);
                                String ignoreVer = (String) SettingUtil
                                        .getParam(mContext, "ignore_ver",
                                                "");
                                // The dot is raised only when the server version differs from both
                                // the installed and the ignored version. With installed "1.2",
                                // server "1.3" and ignore_ver "", the flag is set; with ignore_ver
                                // "1.3", it is not.
                                if (!version.equals(versionInfo.getVersion())
                                        && !ignoreVer.equals(versionInfo
                                        .getVersion())) {
                                    // This method only ever sets the flag to true, so once raised
                                    // it stays raised for as long as Param holds it.
                                    Param.hasNewVersion = true;
                                    Param.needAllPoint = true;
                                }
                                refreshNewVerPoint();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext,R.string.jsonprasererror,Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A non-zero code is only logged, and the dot keeps its current state.
                            Logger.d("settingfragment", commonResult.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }
                });
    }

    private void refreshNewVerPoint() {
        // Guards the case where the dot view has not been found yet.
        if (point != null) {
            point.setVisibility(Param.hasNewVersion ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Runs on each return to the page, so a flag changed by another screen shows here as well.
        refreshNewVerPoint();
        super.onResume();
        MobclickAgent.onPageStart("SettingFragment"); //统计页面
        StatService.trackBeginPage(mContext, "SettingFragment");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingFragment");
        StatService.trackEndPage(mContext, "SettingFragment");
    }
}
