/*
 * Final step of the dubbing flow. The user sets a title (capped at 30 characters, with the
 * source's title as hint and fallback), a privacy switch and an optional partner, then uploads the
 * recorded file through a SegmentUpload subclass whose hooks read this activity's fields. Launch
 * extras or saved state supply the source info, extra parameters, upload path and optional draft,
 * and onSaveInstanceState writes the same keys back. After a successful upload the draft and its
 * files are deleted and the checked Sina and WeChat shares run; clearActivityByStart then returns
 * to the screen named by the application's startfrom value, and the isReceiver flag lets the
 * second of two shares to finish do that navigation.
 */
package com.obnotor.dialectshow.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.config.Config;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.config.StartFrom;
import com.obnotor.dialectshow.entity.Draft;
import com.obnotor.dialectshow.entity.DubbingExtraPara;
import com.obnotor.dialectshow.entity.SourceDetailInfo;
import com.obnotor.dialectshow.orm.DatabaseHelper;
import com.obnotor.dialectshow.sns.Share;
import com.obnotor.dialectshow.sns.ShareOauthListener;
import com.obnotor.dialectshow.sns.ShareRequestListener;
import com.obnotor.dialectshow.util.CommonUtils;
import com.obnotor.dialectshow.util.DialogUtil;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.SegmentUpload;
import com.obnotor.dialectshow.util.StaticTools;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.ProgressWindow;
import com.obnotor.dialectshow.view.SetProgressView;
import com.obnotor.dialectshow.view.TinyProgressWindow;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.rey.material.widget.Button;
import com.sevenheaven.iosswitch.ShSwitchView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONObject;

public class UploadAcitivty extends BaseActivity {
	private Toolbar toolbar;
	private RelativeLayout coocontainer;
	private TextView cooname;
	private ShSwitchView privacyswitch;
	private LinearLayout shareWechat, shareSina;
	private CheckBox shareWechatCb, shareSinaCb;
	private EditText title;
	private TextView title_count;
	private Button upload;
	private View share_ll;
	/**
	 * Upper bound on title length, enforced by the text watcher and shown in the counter as n/30.
	 */
	private final static int MAX_TITLE_COUNT = 30;

	/**
	 * True when the screen was opened from the draft box; it hides the save-as-draft menu item,
	 * since the work is already a draft.
	 */
	private boolean fromdraft;
	/**
	 * Draft this upload was opened from, or null; clearTempFile deletes its database row and files
	 * once the upload succeeds.
	 */
	private Draft draft;
	private SourceDetailInfo sourceDetailInfo;
	private DubbingExtraPara dubbingExtraPara;
	private String uploadPath;
	private TinyProgressWindow tinyProgressWindow;

	Share mShare;
	IWXAPI mIWXAPI;
	private ShareWechatReceiver mReceiver;
	/**
	 * Set by whichever share result arrives first when both Sina and WeChat are checked, so that
	 * the second result to arrive is the one that leaves the screen.
	 */
	private boolean isReceiver = false;

	/**
	 * Set when a WeChat request is sent, so onResume can leave the screen once the user comes back
	 * from WeChat after the upload finished.
	 */
	private boolean isToShareWechat = false;
	/**
	 * Filled from the upload response; an empty share_url makes toShare skip both shares.
	 */
	private String share_url = "";
	/**
	 * Film id from the upload response; postShare sends nothing while it is empty.
	 */
	private String filmid = "";

	/**
	 * Message typed in the partner dialog before upload; it is URL-encoded into the request with
	 * the other cooperation fields.
	 */
	private String cooMessage = "";

	private static String WAVPATH = "/data/data/com.obnotor.dialectshow/result.wav";
	
	/**
	 * Becomes true in onUploadSuccess; onResume checks it before navigating after a WeChat share.
	 */
	private boolean uploadComplete = false;

	private ProgressWindow progressWindow;
	private SetProgressView setProgressWindow;

	/**
	 * Built anew on each upload click, so its hooks see the current field values; onDestroy clears
	 * it if one was created.
	 */
	private SegmentUpload segmentUpload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		setToolBar();
		// initView must run before initData, which sets hints, visibility and text on the views it
		// finds; listeners are attached once the data they read is loaded.
		initView();
		initData(savedInstanceState);
		setListener();
		// The receiver stays registered until onDestroy unregisters it.
		registerReceiver();
	}

	/**
	 * Listens for the WeChat share-result broadcast; its boolean "result" extra says whether the
	 * share went through.
	 */
	private void registerReceiver() {
		mReceiver = new ShareWechatReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Param.SHARE_WECHAT_ACTION);
		registerReceiver(mReceiver, mFilter);
	}

	public class ShareWechatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Param.SHARE_WECHAT_ACTION.equals(action)) {
				// A missing extra counts as failure. Only a success posts the FRIENDCIRCLE share
				// record and logs analytics; either way the navigation check below runs.
				boolean code = intent.getBooleanExtra("result", false);
				if (code) {
					postShare(Config.FRIENDCIRCLE);
					MobclickAgent.onEvent(UploadAcitivty.this, "dubbing_progress", "同步朋友圈");
					Properties prop = new Properties();
					prop.setProperty("name", "同步朋友圈");
					StatService.trackCustomKVEvent(UploadAcitivty.this, "dubbing_progress", prop);
				}

				// If Sina is unchecked, or its share already finished and set isReceiver, this
				// WeChat result is the last one and the screen is left. Otherwise the flag is set
				// and the later Sina callback navigates.
				if (isReceiver || !shareSinaCb.isChecked()) {
					clearActivityByStart();
				} else {
					if (shareSinaCb.isChecked()) {
						isReceiver = true;
					}
				}

			}
		}

	}

	/**
	 * Maps a null or empty id to "0" for the upload request. Example: null and "" both become "0";
	 * "37" stays "37".
	 */
	private String processId(String id) {
		return id == null || id.equals("") ? "0" : id;
	}

	private void setListener() {
		coocontainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1031 is matched in onActivityResult to read the chosen partner's id
				// and name.
				startActivityForResult(new Intent(UploadAcitivty.this, AddCooperActivity.class),
						1031);
			}
		});

		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a connection nothing is built or sent; the user gets a toast and can tap
				// again.
				if (!CommonUtils.isNetworkConnect(UploadAcitivty.this)) {
					Toast.makeText(UploadAcitivty.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				} else {

					segmentUpload = new SegmentUpload(UploadAcitivty.this, UploadAcitivty.this, uploadPath, title,
							privacyswitch) {
						@Override
						public void setExtraPara(TreeMap treeMap, String methodName, String mimetype) {
							String s = HttpConfig.UPLOAD_AUDIO;
							// An empty title falls back to the hint, which initData sets to the
							// source title; the same fallback appears in checkPara, the draft and
							// both shares.
							String temp = UploadAcitivty.this.title.getText().toString();
							if (TextUtils.isEmpty(temp)) {
								temp = UploadAcitivty.this.title.getHint().toString();
							}

							treeMap.put("title", URLEncoder.encode(temp));
							treeMap.put("sourceId", UploadAcitivty.this.sourceDetailInfo.getSourceId());
							treeMap.put("privacy", UploadAcitivty.this.privacyswitch.isOn() ? 1 : 0);
							// Missing subtitle and audio ids are sent as "0" through processId.
							treeMap.put("srtId", processId(UploadAcitivty.this.sourceDetailInfo.getSrt_id()));
							treeMap.put("audioId", processId(UploadAcitivty.this.sourceDetailInfo.getAudio_id()));

							if (!TextUtil.isEmpty(UploadAcitivty.this.dubbingExtraPara.getRole())) {
								treeMap.put("cooUserId", UploadAcitivty.this.dubbingExtraPara.getCoo_uid());
								treeMap.put("role", URLEncoder.encode(UploadAcitivty.this.dubbingExtraPara.getRole()));
								treeMap.put("cooperaId", UploadAcitivty.this.dubbingExtraPara.getCoo_id());
								treeMap.put("cooMessage", URLEncoder.encode(UploadAcitivty.this.cooMessage));
							}

						}

						@Override
						public boolean checkPara() {
							boolean res = false;
							String temp = UploadAcitivty.this.title.getText().toString();
							if (TextUtils.isEmpty(temp)) {
								temp = UploadAcitivty.this.title.getHint().toString();
							}

							if (TextUtil.isEmpty(temp)) {
								Toast.makeText(UploadAcitivty.this, R.string.need_title, Toast.LENGTH_SHORT).show();
								res = false;
							} else {
								res = true;
							}
							return res;
						}

						@Override
						public void onUploadSuccess(JSONObject response) {
							DialogUtil.dismiss();

							// Set before sharing starts so that onResume, after the user comes
							// back from WeChat, knows it may leave the screen.
							uploadComplete = true;
							JSONObject data = response.optJSONObject("data");

							if (privacyswitch.isOn()) {
								MobclickAgent.onEvent(UploadAcitivty.this, "dubbing_progress",
										"私密上传成功");
								Properties prop = new Properties();
								prop.setProperty("name", "私密上传成功");
								StatService.trackCustomKVEvent(UploadAcitivty.this, "dubbing_progress", prop);
							}

							MobclickAgent.onEvent(UploadAcitivty.this, "dubbing_progress", "上传成功");
							Properties prop = new Properties();
							prop.setProperty("name", "上传成功");
							StatService.trackCustomKVEvent(UploadAcitivty.this, "dubbing_progress", prop);

							MobclickAgent.onEvent(UploadAcitivty.this, "dubbing_success", "配音上传成功");
							prop = new Properties();
							prop.setProperty("name", "配音上传成功");
							StatService.trackCustomKVEvent(UploadAcitivty.this, "dubbing_success", prop);

							// optString returns "" for a missing key, which later disables sharing
							// or the share record.
							share_url = data.optString("share_url");
							filmid = data.optString("film_id");

							// The progress window stays up while shares run; clearActivityByStart
							// hides it before navigating.
							tinyProgressWindow.show(title);

							// Draft cleanup happens before sharing, so the draft is gone even if a
							// share fails.
							clearTempFile();
							toShare();

							// With no share box checked nothing else will navigate, so the screen
							// is left here; otherwise the share callbacks make that call.
							if (shareSinaCb.isChecked() || shareWechatCb.isChecked()) {
							} else {
								clearActivityByStart();
							}

						}

						@Override
						public void onErrorResultReturn(int code) {
							// Only these two error codes leave the screen; for any other code the
							// user stays and can retry.
							if (code == 21897 || code == 21898) {
								clearActivityByStart();
							}
						}

					};

					// A role with no existing cooperation id ("0") and a coo_type other than 4
					// asks first for an optional message to the partner; every other case uploads
					// at once.
					if (!TextUtil.isEmpty(dubbingExtraPara.getRole()) && dubbingExtraPara.getCoo_id().equals("0")
							&& dubbingExtraPara.getCoo_type()!=4) {
						DialogUtil.showEditDialog(UploadAcitivty.this, UploadAcitivty.this.dubbingExtraPara.getCoo_uname(),
								"选填,跟Ta说些什么", "取消", "发送", new DialogUtil.onEditDialogConfirmListener() {

									@Override
									public void onEditDialogClick(View v, EditText e) {
										DialogUtil.dismiss();
										DialogUtil.closeSoftKeyBoard(UploadAcitivty.this, v);
										cooMessage = e.getText().toString();
										// The upload starts only from the Send button, after the
										// message is stored in cooMessage for setExtraPara.
										segmentUpload.startUpload();
									}
								});
					} else {
						segmentUpload.startUpload();
					}
				}
			}
		});

		shareSina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row toggles its checkbox, which fires the checked-change listeners
				// further down.
				shareSinaCb.setChecked(!shareSinaCb.isChecked());
			}
		});

		shareWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWechatCb.setChecked(!shareWechatCb.isChecked());
			}
		});

		title.addTextChangedListener(new TextWatcher() {
			// Guards against re-entry: the setText call below fires this watcher again while the
			// flag is still true.
			boolean isChange = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isChange == false && title.getText().toString().length() > MAX_TITLE_COUNT) {
					isChange = true;
					// Example: pasting until the text reaches 35 characters keeps the first 30 and
					// moves the cursor to the end, because setText would otherwise leave it at the
					// start.
					title.setText(s.toString().substring(0, MAX_TITLE_COUNT));
					title.setSelection(title.getText().toString().length());
					isChange = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Caps the counter, so a brief overflow before truncation still shows 30/30.
				if (s.toString().length() > MAX_TITLE_COUNT) {
					title_count.setText(MAX_TITLE_COUNT + "/" + MAX_TITLE_COUNT);
				} else {
					title_count.setText(s.toString().length() + "/" + MAX_TITLE_COUNT);
				}
			}
		});

		shareSinaCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Only checking starts a Sina binding; unchecking needs no action.
					checkSinaBind();
				}
			}
		});

		shareWechatCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checking WeChat verifies the app is installed and supports the API, and
					// unticks the box if not.
					checkWechat();
				}
			}
		});
	}

	private void clearTempFile() {
		// Runs only for uploads opened from a draft; a fresh recording has nothing to delete.
		if (draft != null) {
			DatabaseHelper databaseHelper = DatabaseHelper.getHelper(UploadAcitivty.this);
			try {
				// A database failure is logged and the file deletion below still goes ahead.
				databaseHelper.getDao(Draft.class).delete(draft);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// The user, background-music and subtitle files are each deleted only when a path is
			// set and the file exists.
			if (!TextUtil.isEmpty(draft.getUserPath())) {
				File userfile = new File(draft.getUserPath());
				if (userfile != null && userfile.exists()) {
					userfile.delete();
				}
			}

			if (!TextUtil.isEmpty(draft.getBgmPath())) {
				File bgmfile = new File(draft.getBgmPath());
				if (bgmfile != null && bgmfile.exists()) {
					bgmfile.delete();
				}
			}

			if (!TextUtil.isEmpty(draft.getSrtPath())) {
				File srtfile = new File(draft.getSrtPath());
				if (srtfile != null && srtfile.exists()) {
					srtfile.delete();
				}
			}
		}
	}

	/**
	 * Leaves the upload screen for the one recorded in the application's startfrom value, passing
	 * the extras that screen needs; unknown values and 0 land on MainActivity.
	 */
	private void clearActivityByStart() {
		Intent intent = null;
		Bundle bundle = new Bundle();
		if (mDialectShowApplication.startfrom == StartFrom.START_FROM_DETAIL
				|| mDialectShowApplication.startfrom == StartFrom.START_FROM_VIDEO_DETAIL) {
			// Each branch resets startfrom to 0, so a repeat call falls through to the default
			// MainActivity branch.
			mDialectShowApplication.startfrom = 0;
			intent = new Intent(UploadAcitivty.this, VideoDetailActivity.class);
			// With CLEAR_TOP, if the target is already in the task, the activities above it, this
			// one included, are finished and it comes to the front; otherwise a new instance
			// starts.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			intent.putExtra("filmId", mDialectShowApplication.startfrom_filmId);
			intent.putExtra("filmUserId", mDialectShowApplication.startfrom_filmUserId);
		} else if (mDialectShowApplication.startfrom == StartFrom.START_FROM_OFFLINE) {
			mDialectShowApplication.startfrom = 0;
			intent = new Intent(UploadAcitivty.this, SourceListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
		} else if (mDialectShowApplication.startfrom == StartFrom.START_FROM_SOURCELIST) {
			mDialectShowApplication.startfrom = 0;
			intent = new Intent(UploadAcitivty.this, SourceListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
		} else if (mDialectShowApplication.startfrom == StartFrom.START_FROM_VIDEOPREVIEW) {
			mDialectShowApplication.startfrom = 0;
			intent = new Intent(UploadAcitivty.this, VideoPreviewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The preview screen is reopened with the source ids taken from this upload's source
			// info.
			bundle.putString("sourceId", sourceDetailInfo.getSourceId());
			bundle.putString("sourceUserId", sourceDetailInfo.getSourceUserId());
			intent.putExtras(bundle);
		} else if (mDialectShowApplication.startfrom == StartFrom.START_FROM_UPLOADVIDEO
				|| mDialectShowApplication.startfrom == StartFrom.START_FROM_ATTENTION) {
			mDialectShowApplication.startfrom = 0;
			intent = new Intent(UploadAcitivty.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
		} else if (mDialectShowApplication.startfrom == StartFrom.START_FROM_WEBVIEW) {
			mDialectShowApplication.startfrom = 0;
			intent = new Intent(UploadAcitivty.this, InternetActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			bundle.putString("title", mDialectShowApplication.startfrom_title);
			bundle.putString("url", mDialectShowApplication.startfrom_url);
			intent.putExtras(bundle);
		} else if (mDialectShowApplication.startfrom == StartFrom.START_FROM_COOPER) {
			mDialectShowApplication.startfrom = 0;
			intent = new Intent(UploadAcitivty.this, CooperInviterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
		} else if (mDialectShowApplication.startfrom == StartFrom.START_FROM_OTHERUSERSPACE) {
			mDialectShowApplication.startfrom = 0;
			intent = new Intent(UploadAcitivty.this, UserActivity.class);
			// The other user's space needs the stored user id; the own-space and draft branches
			// below instead pick a MainActivity page through the "index" extra.
			intent.putExtra("spaceUserId", mDialectShowApplication.startfrom_spaceUserId);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
		} else if (mDialectShowApplication.startfrom == StartFrom.START_FROM_USERSPACE) {
			mDialectShowApplication.startfrom = 0;
			intent = new Intent(UploadAcitivty.this, MainActivity.class);
			intent.putExtra("index", MainActivity.PAGE_SPACE);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
		} else if (mDialectShowApplication.startfrom == StartFrom.START_FROM_DRAFT) {
			mDialectShowApplication.startfrom = 0;
			intent = new Intent(UploadAcitivty.this, MainActivity.class);
			intent.putExtra("index", MainActivity.PAGE_DRAFT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
		} else if (mDialectShowApplication.startfrom == StartFrom.START_FROM_SOURCE_SEARCH) {
			mDialectShowApplication.startfrom = 0;
			intent = new Intent(UploadAcitivty.this, SearchSourceActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
		} else {
			// Default route for 0 or any value not listed above.
			mDialectShowApplication.startfrom = 0;
			intent = new Intent(UploadAcitivty.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
		}

		// Hidden before leaving so the progress window does not outlive this screen's visible
		// state.
		tinyProgressWindow.hide();
		startActivity(intent);
	}

	private void initView() {
		title = (EditText) findViewById(R.id.title);
		title_count = (TextView) findViewById(R.id.title_count);
		privacyswitch = (ShSwitchView) findViewById(R.id.privacyswitch);
		coocontainer = (RelativeLayout) findViewById(R.id.coocontainer);
		cooname = (TextView) findViewById(R.id.coo_name);
		shareSina = (LinearLayout) findViewById(R.id.share_sina);
		shareWechat = (LinearLayout) findViewById(R.id.share_wechat);
		shareWechatCb = (CheckBox) findViewById(R.id.share_wechat_cb);
		shareSinaCb = (CheckBox) findViewById(R.id.share_sina_cb);
		upload = (Button) findViewById(R.id.upload);
		share_ll = findViewById(R.id.share_ll);
		// Small progress overlay shown during Sina binding, draft saving and post-upload sharing.
		tinyProgressWindow = new TinyProgressWindow(this);
	}

	/**
	 * A saved-state bundle takes precedence over the launch extras. sourceDetailInfo and
	 * dubbingExtraPara are dereferenced below, so the bundle must carry both; onSaveInstanceState
	 * puts them there.
	 */
	private void initData(Bundle bundle) {
		if (bundle == null) {
			bundle = getIntent().getExtras();
		}

		sourceDetailInfo = (SourceDetailInfo) bundle.getSerializable("sourceDetailInfo");
		dubbingExtraPara = (DubbingExtraPara) bundle.getSerializable("dubbingExtraPara");
		uploadPath = bundle.getString("uploadPath");
		fromdraft = bundle.getBoolean("fromdraft", false);
		draft = (Draft) bundle.getSerializable("draft");

		// The partner row is shown only when a partner user is set (coo_uid not "0") and no
		// cooperation id exists yet (coo_id "0"); the share panel is then hidden. Example: coo_uid
		// "15", coo_id "0" shows the row; coo_uid "0" shows sharing.
		if (dubbingExtraPara.getCoo_uid().equals("0") || !dubbingExtraPara.getCoo_id().equals("0")) {
			coocontainer.setVisibility(View.GONE);
			share_ll.setVisibility(View.VISIBLE);
		} else {
			coocontainer.setVisibility(View.VISIBLE);
			cooname.setText(dubbingExtraPara.getCoo_uname());
			share_ll.setVisibility(View.GONE);
		}

		// The hint doubles as the default title wherever the field is empty.
		title.setHint(sourceDetailInfo.getTitle());
		title_count.setText("0/" + MAX_TITLE_COUNT);
		// The Sina share helper and the WeChat API client are created here, after the views exist,
		// because the listeners and onResume use them.
		mShare = Share.getInstance(getApplicationContext(), mDialectShowApplication);
		mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
	}

	private void setToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.work_upload));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.all_arrow_left_white);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The draft menu is skipped for drafts, so saving again is not offered.
		if (!fromdraft) {
			getMenuInflater().inflate(R.menu.menu_draft, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bRet = false;
		switch (item.getItemId()) {
		case R.id.action_draft:
			saveToDraftBox();
			bRet = true;
			break;

		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}

		return bRet;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hidden for any result, covering a Sina binding that was started with the window visible.
		tinyProgressWindow.hide();
		// Result of the partner picker started with 1031; it replaces the partner id and name used
		// by setExtraPara and shown in the row.
		if (resultCode == RESULT_OK && requestCode == 1031) {
			dubbingExtraPara.setCoo_uid(data.getStringExtra("coo_uid"));
			dubbingExtraPara.setCoo_uname(data.getStringExtra("coo_uname"));
			cooname.setText(dubbingExtraPara.getCoo_uname());
		} else if (resultCode == RESULT_OK) {
			// Other successful results are passed to the share helper, which handles the Sina
			// binding flow it started.
			mShare.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void saveToDraftBox() {
		// Saving waits for the user to confirm in the dialog; cancelling leaves the screen
		// unchanged.
		DialogUtil.showMyDialog(this, "温馨提示", "确认将其添加到草稿箱吗？", "取消", "确定", new DialogUtil.OnConfirmListener() {
			@Override
			public void onClick() {
				DialogUtil.dismiss();
				tinyProgressWindow.show(title);
				String temp = UploadAcitivty.this.title.getText().toString();
				if (TextUtils.isEmpty(temp)) {
					temp = UploadAcitivty.this.title.getHint().toString();
				}
				// Packs the extras, title or hint, current user id and upload path into a Draft; a
				// null result skips saving and navigation.
				Draft draft = StaticTools.infoToDraft(dubbingExtraPara, sourceDetailInfo, temp, UploadAcitivty.this,
						mDialectShowApplication.user.getUser_id(), uploadPath);
				if (draft != null) {
					DatabaseHelper databaseHelper = DatabaseHelper.getHelper(UploadAcitivty.this);
					try {
						// createOrUpdate writes a new row or replaces one with the same id.
						databaseHelper.getDao(Draft.class).createOrUpdate(draft);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					tinyProgressWindow.hide();

					MobclickAgent.onEvent(UploadAcitivty.this, "dubbing_progress", "存草稿箱成功");
					Properties prop = new Properties();
					prop.setProperty("name", "存草稿箱成功");
					StatService.trackCustomKVEvent(UploadAcitivty.this, "dubbing_progress", prop);

					Toast.makeText(UploadAcitivty.this, "保存成功", Toast.LENGTH_SHORT).show();
					// After saving, the screen is left the same way as after an upload.
					clearActivityByStart();
				}
			}
		});
	}

	private void back() {
		// Toolbar back finishes without saving a draft or uploading.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void toShare() {
		// Without a share URL neither share runs. Sina starts before WeChat, and each result
		// reports back through the isReceiver logic.
		if (!TextUtils.isEmpty(share_url)) {
			if (shareSinaCb.isChecked()) {
				shareSina();
			}
			if (shareWechatCb.isChecked()) {
				shareWechat();
			}
		}
	}

	private void checkSinaBind() {
		// Binding starts only when Sina is unbound and the network is up; if already bound the
		// checked box is left as it is.
		if (!mShare.isSnsBind("sina") && CommonUtils.isNetworkConnect(this)) {
			shareSinaCb.setChecked(true);
			tinyProgressWindow.show(title);
			mShare.snsBind(this, "sina", new ShareOauthListener() {

				@Override
				public void onOauthComplete(String mTag, Bundle mValues) {
					tinyProgressWindow.hide();
					// A completed binding keeps the box ticked; an error or cancel unticks it so
					// no share is attempted.
					shareSinaCb.setChecked(true);
				}

				@Override
				public void onOauthError(String mTag, String mError) {
					tinyProgressWindow.hide();
					shareSinaCb.setChecked(false);
					Toast.makeText(UploadAcitivty.this, R.string.sina_auth_error, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onOauthCancel(String mTag, Bundle mValues) {
					tinyProgressWindow.hide();
					shareSinaCb.setChecked(false);
				}
			});
		}
	}

	protected void checkWechat() {
		// An older WeChat that lacks the needed API is treated like a missing app: toast and
		// untick.
		if (!mIWXAPI.isWXAppInstalled()) {
			Toast.makeText(this, R.string.save_share_weixin_install, Toast.LENGTH_SHORT).show();
			shareWechatCb.setChecked(false);
		} else if (!mIWXAPI.isWXAppSupportAPI()) {
			Toast.makeText(this, R.string.save_share_weixin_version, Toast.LENGTH_SHORT).show();
			shareWechatCb.setChecked(false);
		}
	}

	private void shareSina() {
		// Loads the source cover at 60x60; the share is sent only once the image has loaded.
		ImageLoader.getInstance().loadImage(sourceDetailInfo.getImg_url(), new ImageSize(60, 60),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						// nothing is posted without the cover; the screen moves on as after a failed share
						if (isReceiver || !shareWechatCb.isChecked()) {
							clearActivityByStart();
						} else {
							isReceiver = true;
						}
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						String temp = UploadAcitivty.this.title.getText().toString();
						if (TextUtils.isEmpty(temp)) {
							temp = UploadAcitivty.this.title.getHint().toString();
						}
						String sharecontent = getResources().getString(R.string.share_content1) + temp
								+ getResources().getString(R.string.share_content2);
						Bundle bundle = new Bundle();
						// A single temp file is reused, so any earlier cover is deleted before
						// this one is written.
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
						// The post text is the share phrase around the title, followed by the
						// film's share URL.
						bundle.putString("content", sharecontent + share_url);
						mShare.snsShare(UploadAcitivty.this, "sina", bundle, new ShareRequestListener() {
							@Override
							public void onRequestComplete(String mTag, final String mValues) {
								Log.d("dubbingshow.share", "sina share success");
								// The result is handled through runOnUiThread because it shows
								// toasts and may start an activity.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(UploadAcitivty.this, R.string.postsharesuccess,
												Toast.LENGTH_LONG).show();
										MobclickAgent.onEvent(UploadAcitivty.this, "dubbing_progress",
												"同步微博");
										Properties prop = new Properties();
										prop.setProperty("name", "同步微博");
										StatService.trackCustomKVEvent(UploadAcitivty.this, "dubbing_progress",
												prop);
										postShare(Config.SINA);

										if (isReceiver || !shareWechatCb.isChecked()) {
											clearActivityByStart();
										} else {
											if (shareWechatCb.isChecked()) {
												isReceiver = true;
											}
										}
									}
								});
							}

							@Override
							public void onRequestError(String mTag, final String eMsg) {
								Log.d("dubbingshow.share", "onRequestError" + eMsg);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A locked account gets its own message; any other error
										// shows the generic Sina error.
										if (eMsg.contains("account is locked")) {
											Toast.makeText(UploadAcitivty.this, R.string.save_share_sina_account_freeze,
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(UploadAcitivty.this, R.string.sina_auth_error,
													Toast.LENGTH_SHORT).show();
										}

										if (isReceiver || !shareWechatCb.isChecked()) {
											clearActivityByStart();
										} else {
											if (shareWechatCb.isChecked()) {
												isReceiver = true;
											}
										}

									}
								});
							}

							public void onIOException(String mTag, IOException e) {
								Log.d("dubbingshow.share", "onIOException");

								if (isReceiver || !shareWechatCb.isChecked()) {
									clearActivityByStart();
								} else {
									if (shareWechatCb.isChecked()) {
										isReceiver = true;
									}
								}
							}
						});
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
					}
				});
	}

	private void shareWechat() {
		// Flags the WeChat round trip so onResume can leave the screen when the user returns.
		isToShareWechat = true;
		mDialectShowApplication.shareType = 1;
		final WXWebpageObject webpageObject = new WXWebpageObject();
		// The shared object is a web page pointing at the upload's share URL, with the share
		// phrase as title.
		webpageObject.webpageUrl = share_url;
		final WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);

		String temp = title.getText().toString();
		if (TextUtils.isEmpty(temp)) {
			temp = title.getHint().toString();
		}
		String sharecontent = getResources().getString(R.string.share_content1) + temp
				+ getResources().getString(R.string.share_content2);

		mediaMessage.title = sharecontent;
		mediaMessage.description = getResources().getString(R.string.fromdubbingshow);
		// Loaded without a target size; the thumbnail is cut down later by getBitmapBytes.
		ImageLoader.getInstance().loadImage(sourceDetailInfo.getImg_url(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {
				System.out.println(s);
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				System.out.println(failReason);
				// A failed cover load still sends the share, just without a thumbnail, by passing
				// a null bitmap on.
				onLoadingComplete(s, view, null);
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				if (bitmap != null) {
					// recycleSource is false, so the loaded cover is not recycled here.
					mediaMessage.thumbData = UploadAcitivty.getBitmapBytes(bitmap, false);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// 构造一个唯一标识
				req.transaction = buildTransaction("webpage");
				req.message = mediaMessage;
				// Scene 1 is the WeChat SDK's timeline scene, which matches the FRIENDCIRCLE type
				// the receiver posts.
				req.scene = 1;
				mIWXAPI.sendReq(req);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
			}
		});
	}

	private String buildTransaction(final String type) {
		// Example: "webpage" gives "webpage" followed by the current millisecond count; a null
		// type gives the bare count.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void postShare(int type) {
		// Records a finished share on the server only for a logged-in user and a known film id;
		// type is a Config share code such as SINA or FRIENDCIRCLE.
		if (mDialectShowApplication.user != null && !TextUtil.isEmpty(filmid)) {
			Map<String, String> treeMap = new HashMap<String, String>();
			treeMap.put("filmId", filmid);
			treeMap.put("type", "" + type);
			// Success and failure are both ignored, so a failed record does not affect navigation.
			HttpClient.post(this, HttpConfig.POST_SHARE, treeMap, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				}
			}, true);
		}
	}

	/**
	 * Makes a WeChat thumbnail. It takes the top-left square whose side is the shorter edge and
	 * scales it to 80x80 RGB_565, then encodes it as JPEG at quality 100. Example: a 120x90 cover
	 * uses source rect (0,0,90,90). When recycleSource is true, the input bitmap is recycled and
	 * must not be used by the caller afterwards.
	 */
	private static byte[] getBitmapBytes(Bitmap bitmap, boolean recycleSource) {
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
		while (true) {
			canvas.drawBitmap(bitmap, new Rect(0, 0, cropWidth, cropHeight), new Rect(0, 0, 80, 80), null);
			if (recycleSource) {
				Log.d("Dubbingshow", "DetailActivity.getBitmapBytes.bitmap");
				bitmap.recycle();
			}
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			Log.d("Dubbingshow", "DetailActivity.getBitmapBytes.localBitmap");
			// The thumbnail is recycled only after compress has written its bytes into the stream.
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

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from WeChat after a finished upload leaves the screen even if no result
		// broadcast arrived.
		if (isToShareWechat) {
			if (uploadComplete) {
				clearActivityByStart();
			}
		}
		// If the Sina account is still unbound on return, for example after an abandoned binding,
		// a ticked Sina box is cleared so no share is tried.
		if (mShare != null && !mShare.isSnsBind("sina")) {
			if (shareSinaCb != null) {
				if (shareSinaCb.isChecked()) {
					shareSinaCb.setChecked(false);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the same keys that initData reads, so a recreated activity restores its source
		// info, parameters, path, draft flag and draft.
		outState.putSerializable("sourceDetailInfo", sourceDetailInfo);
		outState.putSerializable("dubbingExtraPara", dubbingExtraPara);
		outState.putString("uploadPath", uploadPath);
		outState.putBoolean("fromdraft", fromdraft);
		outState.putSerializable("draft", draft);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration done in onCreate.
		unregisterReceiver(mReceiver);
		if (segmentUpload != null) {
			// Lets the upload helper release what it holds; it is null if upload was never tapped.
			segmentUpload.clear();
		}
		super.onDestroy();
	}
}
