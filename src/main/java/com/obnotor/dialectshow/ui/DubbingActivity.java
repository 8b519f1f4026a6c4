/*
 * Records a user's voice over a source video and hands the take to DubbingPreviewActivity. It
 * works in three modes held in the static MODE: preview plays the video with sound, dubbing plays
 * it muted while the recorder captures, and review plays it muted with the background track and
 * the recorded voice. Taps from the bottom view reach preview, dubbing or review with a status
 * code; those start or stop the video, recorder and background audio and a 100 ms handler loop
 * (setProgress) that moves the progress bar, subtitles and waveform cursor. progressTemp,
 * bottomView.status and STATUS carry state between these calls. Finishing runs CreateWavTask off
 * the main thread, then starts the preview screen for request 1030.
 */
package com.obnotor.dialectshow.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.audio.DubbingshowAudioRecoder;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.config.Config;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.entity.DubbingExtraPara;
import com.obnotor.dialectshow.entity.SRTEntity;
import com.obnotor.dialectshow.entity.SRTSubtitleEntity;
import com.obnotor.dialectshow.entity.SRTUtil;
import com.obnotor.dialectshow.entity.SourceDetailInfo;
import com.obnotor.dialectshow.soundfile.CheapSoundFile;
import com.obnotor.dialectshow.util.AudioMedia;
import com.obnotor.dialectshow.util.DialogUtil;
import com.obnotor.dialectshow.util.FileUtil;
import com.obnotor.dialectshow.util.Logger;
import com.obnotor.dialectshow.util.MediaUtil;
import com.obnotor.dialectshow.util.SettingUtil;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.CheckRoleWindow;
import com.obnotor.dialectshow.view.DubbingSubtitleView;
import com.obnotor.dialectshow.view.DubbingWaveform;
import com.obnotor.dialectshow.view.NewDubbingBottomView;
import com.obnotor.dialectshow.view.ProgressWindow;
import com.obnotor.dialectshow.view.TinyProgressWindow;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import tv.danmaku.ijk.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 配音
 */
public class DubbingActivity extends BaseActivity implements
		DubbingshowAudioRecoder.OnEventListener,DubbingSubtitleView.OnEventListener  {
	/**
	 * Values for the static MODE. Because MODE is static, every instance shares it and it keeps
	 * its last value after the activity finishes.
	 */
	public static final int MODE_PREVIEW = 0;
	public static final int MODE_DUBBING = 1;
	public static final int MODE_REVIEW = 2;
	public static int MODE;
	/**
	 * Mirrors bottomView.status after each action. Codes used here: 0 idle before a pass, 1
	 * playing or recording, 2 paused mid-way, 5 cursor at or near the end. Preview and review
	 * treat 5 as "restart from time 0".
	 */
	private int STATUS;// 状态，默认点击配音按钮后，状态变为1，再次点击配音，状态变为2.
	public ImageView btn_back, btn_choose_role, btn_more;
	private RelativeLayout rlDelete;
	private FrameLayout video_container;
	private RelativeLayout bottom_container;
	private IjkVideoView videoView;
	private ImageView thumb;
	private ProgressBar progress;
	// 视频数据

	
	private File videoFile;
	private File audioFile;
	private File srtFile;
	
	// 配音数据
	private DubbingExtraPara dubbingExtraPara;
	private SourceDetailInfo sourceDetailInfo;

/**
 * Bound to the recorder in processSourceFile. Its record position (the recorded length) is
 * compared directly with video positions, so both are in the same time unit.
 */
public DubbingWaveform dubbingWaveform;
private NewDubbingBottomView bottomView;
private DubbingSubtitleView subtitleView;
private ProgressWindow progressWindow;
private TinyProgressWindow tinyProgressWindow;
private CheckRoleWindow checkRoleWindow;

/**
 * Video length read from the file. Progress values are time*1000/duration, so the bar runs
 * 0..1000. stopPreview, stopReview and onWaveformProgressChanged divide by it without a check;
 * syncAll catches whatever its own division throws.
 */
private long duration;
 DubbingshowAudioRecoder dubbingshowAudioRecoder;

	/**
	 * First two distinct subtitle roles found by checkRoles. Both non-empty means a two-role
	 * dialogue.
	 */
	String role1str="";
	String role2str="";

	public boolean isMove = true;
	/**
	 * Set when the video ends during dubbing. It lets the complete button finish without a confirm
	 * dialog. switchRole and resetAll clear it.
	 */
	public boolean isComplete=false;
	/**
	 * Cursor position saved when a preview or review pass starts. stopPreview and stopReview seek
	 * back to it and then clear it to 0.
	 */
	private long progressTemp;
	private final int SHOW_PROGRESS = 0x1024;

	DisplayMetrics metric;


	/**
	 * Refresh loop. Each SHOW_PROGRESS message calls setProgress and reposts itself after 100 ms
	 * for as long as setProgress returns true. startPlay and dubbing(2) send the first message;
	 * every pause path removes pending messages to stop the loop.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				if (setProgress(false)) {
					msg = obtainMessage(SHOW_PROGRESS);
					sendMessageDelayed(msg, 100/* delayMillis */);

				}
				break;
			default:

				break;
			}
		}

	};
	
	/**
	 * Reapplies the hide flags. The visibility listener in onCreate posts it whenever the system
	 * bars reappear, so the bars are hidden again.
	 */
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			int flags;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
			} else {
				flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	};


	/**
	 * Background track for review. It is created lazily from the audio path when missing, and
	 * replaced (after release) in resetAll(String).
	 */
	private AudioMedia bgAudioMedia;
	private long filePointerWhenPause;
	/**
	 * Set by the waveform's over-eight-seconds callback. It enables the complete button and makes
	 * that button ask for confirmation.
	 */
	public  boolean isOverEight = false;
	/**
	 * An AsyncTask instance can run only once, so complete() swaps in a new one after the previous
	 * one has finished.
	 */
	private CreateWavTask createWavTask=new CreateWavTask();
	private boolean needGuideStep2 = false;
	private boolean needGuideStep3 = false;
	private boolean isFirstRun=true;
	private boolean isDubbing=false;
	private String role="";
	private Bitmap bitmap;
	/**
	 * Position captured in onPause. onResume moves the recorder there; onActivityResult seeks the
	 * video there when no new role is taken.
	 */
	private int seekTimeWhenResume;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys control the media stream during playback.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
// 隐藏状态
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideNavigationBar();
		setContentView(R.layout.activity_dubbing);
		initView();
		tinyProgressWindow = new TinyProgressWindow(this);
		setListener();
		// initData must run before processSourceFile, which reads sourceDetailInfo and
		// dubbingExtraPara.
		initData(savedInstanceState);
		processSourceFile();
		if (savedInstanceState != null) {
			reset();
		}
		registerReceiver();

		View decorView = getWindow().getDecorView();
		// Whenever system UI visibility changes (for example, the user swipes the bars in), the
		// hide runnable is posted again.
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				new Handler().post(mHideRunnable);
			}
		});
	}

	private void postHideNavigationBar() {
		new Handler().post(mHideRunnable);
	}

	private void initView() {

		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		video_container = (FrameLayout) findViewById(R.id.video_container);
		// mScreenWidth comes from the base activity. Using it as the height makes the video
		// container square.
		video_container.getLayoutParams().height=mScreenWidth;
	
		videoView = (IjkVideoView) findViewById(R.id.videoView);
		// The player starts muted; startPlay raises the volume only for preview.
		videoView.setVolumn(0, 0);
		thumb =  (ImageView) findViewById(R.id.thumb);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_choose_role = (ImageView) findViewById(R.id.btn_choose_role);
		btn_more = (ImageView) findViewById(R.id.btn_more);

		bottom_container = (RelativeLayout) findViewById(R.id.bottom_container);
		dubbingWaveform = (DubbingWaveform) findViewById(R.id.dubbingWaveform);
		
		bottomView = (NewDubbingBottomView) findViewById(R.id.bottom_content);
		subtitleView = (DubbingSubtitleView) findViewById(R.id.subtitleView);
		subtitleView.setOnEventListener(this);
		subtitleView.setNeedWaitingProgress(false);

		progress = (ProgressBar) findViewById(R.id.progress);
		progressWindow = new ProgressWindow(this);
		
		rlDelete = (RelativeLayout) findViewById(R.id.rlDelete);
		
		// 等待数字
		waitingNum = (TextView) findViewById(R.id.waitintNum);
		subtitleView.setNeedWaitingProgress(true);
	}

	@Override
	public void onBackPressed() {
		processBack();
	}

	private void setListener() {

		bottomView.btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap during the countdown is handed to the dubbing button. A tap during
				// playback pauses in whatever mode is active before deciding how to finish.
				if (isWaitingAniRunning) {
					bottomView.ivDubbing.performClick();
				} else if (videoView != null && videoView.isPlaying()) {
					handler.removeMessages(SHOW_PROGRESS);
					pausePlaying();
					bottomView.setBtnDubbingImg();
				}
				// A record position of 44 or less counts as nothing recorded. The permission hint
				// is shown instead of finishing.
				if(dubbingWaveform.getRecordPosition()<=44){
					DialogUtil.showMyDialog3(DubbingActivity.this, "提示", "未检测到声音录入，请在系统权限管理或360手机卫士等应用开启“录音”权限，然后重新进行录制。如仍有问题，请至“设置→意见反馈”告知开发人员哦！", "确定",
							new DialogUtil.OnConfirmListener() {
								@Override
								public void onClick() {
									DialogUtil.dismiss3();
								}
							});
				}else if( isOverEight && !isComplete){
					DialogUtil.showMyDialog(DubbingActivity.this, "完成",
							getString(R.string.switchrole_sure), "取消", "确定",
							new DialogUtil.OnConfirmListener() {
								@Override
								public void onClick() {
									DialogUtil.dismiss();
									complete();
								}
							});

				}else {
					if(isComplete){
						complete();
					}



					Log.d("dubbingshow.dubbing", "pausePlaying");
				}
			}
		});

		// The enable call goes through runOnUiThread, so it runs on the main thread whichever
		// thread fires the callback.
		dubbingWaveform.setOver8SecListener(new DubbingWaveform.Over8SecListener() {
			@Override
			public void onOver8Sec() {
				isOverEight = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bottomView.btnComplete.setEnabled(true);
					}
				});

			}
		});

		// Tapping the video hides the disclaimer entry opened by the more button.
		video_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rlDelete.getVisibility() == View.VISIBLE) {
					rlDelete.setVisibility(View.GONE);
				}
			}
		});
		
	

		// 退出
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processBack();
			}
		});
		// checkRoles makes this button visible only in the branch where it also creates
		// checkRoleWindow. Every other path hides it.
		btn_choose_role.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
						checkRoleWindow.show(video_container, false,role);
			
			}
		});

		// 更多
		btn_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rlDelete.setVisibility(View.VISIBLE);
			}
		});
		// 免责

		rlDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The feedback screen receives "sourceUserId|sourceId" as the remark and type 2.
				Intent intent = new Intent(DubbingActivity.this,
						FeedbackActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("remark", sourceDetailInfo.getSourceUserId() + "|"
						+ sourceDetailInfo.getSourceId());
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				
				// Review: hold the last frame at the end. Preview: return to the saved cursor.
				// Dubbing: stop recording and mark the take complete with status 5, and limit
				// subtitle scrolling to the recorded length.
				if (MODE == MODE_REVIEW) {
					videoView.pause();
					videoView.seekTo(videoView.getDuration());
					Log.d("mytest.review", "video Complete...................");
				} else if (MODE == MODE_PREVIEW) {
					stopPreview();
				} else if (MODE == MODE_DUBBING) {
					dubbingshowAudioRecoder.pauseRecord();


					isComplete=true;
					bottomView.status=5;
					dubbingWaveform.setIsRecording(false);
					handler.removeMessages(SHOW_PROGRESS);
					bottomView.setBtnDubbingImg();
					bottomView.setCanScroll(true);
					bottomView.isWaitAnimationFinished=false;
					subtitleView.setModeAndLimitTime(MODE_DUBBING,dubbingWaveform.getRecordPosition());
					subtitleView.setCanScroll(true);
				}
				dubbingWaveform.setForbidTouch(false);
				bottomView.toggleBottomView(true);
			}
		});
		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {

			}});


		bottomView.btnWithdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same event is reported to both analytics services.
				MobclickAgent.onEvent(DubbingActivity.this, "dubbing_progress", "回撤按钮");
				Properties prop = new Properties();
				prop.setProperty("name", "回撤按钮");
				StatService.trackCustomKVEvent(DubbingActivity.this, "dubbing_progress", prop);
				// subtitleView decides how far back to go from the cursor.
				// onWaveformProgressChanged then moves the recorder, video, subtitles and buttons
				// to that time together.
				int time = (int) dubbingWaveform.getIndicatorPosition();
				long retracedTime = subtitleView.retracementTime(time);
				dubbingWaveform.seekTo(retracedTime);
				onWaveformProgressChanged(retracedTime);
			}
		});
	}

	/**
	 * Starts the finishing task. A tap while the task is RUNNING matches neither branch and is
	 * ignored. A finished task is replaced because calling execute again on it would throw.
	 */
	private void complete() {
		Log.d("dubbingshow.dubbing", "stopLookOriginalPromptAnim");
		if (createWavTask.getStatus() == AsyncTask.Status.PENDING) {
			createWavTask.execute();
			Log.d("dubbingshow.dubbing", "createWavTask execute");
		} else if (createWavTask.getStatus() == AsyncTask.Status.FINISHED) {
			createWavTask = new CreateWavTask();
			createWavTask.execute();
		}
	}

	/**
	 * The complete button ignores the argument and depends only on isOverEight or isComplete. The
	 * withdraw button is enabled only when enable is true, the mode is not preview and the cursor
	 * is past 0. It is disabled at 0, and left as it was in preview with a non-zero cursor.
	 */
	public void setButtonEnable(boolean enable) {
		bottomView.btnComplete.setEnabled(isOverEight || isComplete);
		btn_choose_role.setEnabled(enable);
		btn_more.setEnabled(enable);
		bottomView.btnWithdraw.setVisibility(View.VISIBLE);
		if (enable) {
			if (MODE != MODE_PREVIEW && dubbingWaveform.getIndicatorPosition() != 0) {
				bottomView.btnWithdraw.setEnabled(true);
			} else if (dubbingWaveform.getIndicatorPosition() == 0) {
				bottomView.btnWithdraw.setEnabled(false);
			}
		}else {
			bottomView.btnWithdraw.setEnabled(false);
		}
	}

	/**
	 * Dispatches the pause to the active mode's stop or pause method. It then copies the bottom
	 * view status into STATUS.
	 */
	private void pausePlaying() {
		Log.d("dialectshow.dubbing", "mode:" + MODE);
		if (MODE == MODE_PREVIEW) {
			Log.d("dialectshow.dubbing", "stopPreview()");
			stopPreview();

		} else if (MODE == MODE_DUBBING) {
			Log.d("dialectshow.dubbing", "pauseDubbing()");
			pauseDubbing();

		} else if (MODE == MODE_REVIEW) {
			Log.d("dialectshow.dubbing", "stopReview()");
			stopReview();
		}
		bottomView.toggleBottomView(true);
		STATUS = bottomView.status;
	}

	/**
	 * Both extras come from the launching intent the first time and from the saved bundle after
	 * recreation, where onSaveInstanceState put them.
	 */
	private void initData(Bundle savedInstanceState) {
		Bundle bundle = null;

		if (savedInstanceState == null) {
			bundle = getIntent().getExtras();
		} else {
			bundle = savedInstanceState;
		}
		
		sourceDetailInfo = (SourceDetailInfo) bundle
				.getSerializable("sourceDetailInfo");
		dubbingExtraPara = (DubbingExtraPara) bundle.getSerializable("dubbingExtraPara");
	}

	
	
	/**
	 * Sizes the views, then builds the recorder, waveform, player and thumbnail from the paths in
	 * dubbingExtraPara.
	 */
	private void processSourceFile() {
	
		Logger.d("dialectshow.videoview",sourceDetailInfo.getVideo_scale());
		// Height selection: 1:1 sources get a square view. Others use the height MediaUtil
		// measures; when it returns 0 or -1 the view falls back to 16:9. For example, a 1080 px
		// width gives 1080*9/16 = 607.
		if(!TextUtil.isEmpty(sourceDetailInfo.getVideo_scale())&&sourceDetailInfo.getVideo_scale().equals(Config.SCALE_1_1)){
			Logger.d("dialectshow.videoview","1:1");
			videoView.getLayoutParams().height=mScreenWidth;
			thumb.getLayoutParams().height=mScreenWidth;
		}else {
			Logger.d("dialectshow.videoview","16:9 or default");
			int height=MediaUtil.getVideoViewHeight(dubbingExtraPara.getVideoPath(),this);
			if(height!=0&&height!=-1) {
				videoView.getLayoutParams().height=height;
				thumb.getLayoutParams().height=height;
			}else {
				videoView.getLayoutParams().height=mScreenWidth*9/16;
				thumb.getLayoutParams().height=mScreenWidth*9/16;
			}

		}
		// Subtitle area is 7/16 of the width, for example 1080*7/16 = 472 px.
		subtitleView.getLayoutParams().height=mScreenWidth*7/16;

		// Any exception during setup ends the activity with RESULT_CANCELED.
		try {
			videoFile = new File(dubbingExtraPara.getVideoPath());

			if (!TextUtil.isEmpty(dubbingExtraPara.getSrtPath())) {
				srtFile = new File(dubbingExtraPara.getSrtPath());
				checkRoles(srtFile);
			} else {
				btn_choose_role.setVisibility(View.GONE);
			}
			if (!TextUtil.isEmpty(dubbingExtraPara.getAudioPath())) {
				audioFile = new File(dubbingExtraPara.getAudioPath());
				// The background player is only built here if the file exists; setMode and
				// startPlay create it later when needed.
				if (audioFile.exists())
					bgAudioMedia = new AudioMedia(dubbingExtraPara.getAudioPath());

			}

			duration = MediaUtil.getFileDuration(videoFile.getAbsolutePath());
			// The recorder needs the source id and the video duration. It must exist before the
			// waveform reads its output path and binds to it.
			dubbingshowAudioRecoder =new DubbingshowAudioRecoder(this,this,sourceDetailInfo.getSourceId(), duration);
		 
			
			dubbingWaveform.setSoundFile(CheapSoundFile.create(dubbingshowAudioRecoder.getOutPath(), null));
			dubbingWaveform.bindRecorder(dubbingshowAudioRecoder);
			dubbingWaveform.reDraw();
			// Device models listed in Config.M3_STR get play type 2 before the URI is set.
			if(checkisM3()){
				videoView.setPlaytype(2);
			}
			videoView.setVideoURI(Uri.parse(videoFile.getAbsolutePath()));
			// Frame at 1000 ms, shown until playback starts and shown again on later resumes.
			bitmap= MediaUtil.getThumbnail(this,1000L,videoFile.getAbsolutePath());
			thumb.setImageBitmap(bitmap);
	
		} catch (Exception e) {
			e.printStackTrace();

			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		checkGuide();

	}

	/**
	 * Exact, case-sensitive match of Build.MODEL against each entry.
	 */
	private boolean checkisM3(){
		boolean result=false;
		for(String model:Config.M3_STR){
			if(android.os.Build.MODEL.equals(model)){
				result=true;
				break;
			}
		}
		return  result;
	}
	
	private void checkGuide() {
	}

	private void checkGuideStep2(boolean delayed) {
	}


	private void checkGuideStep3() {
		// Shows the third guide only while the stored flag is false (the default).
		if (!(Boolean) SettingUtil.getParam(this, "guide_step3", false)) {
			bottomView.guideStep3.setVisibility(View.VISIBLE);
			needGuideStep3 = true;
		}
	}

	private void stopRolePrompt() {
	}

	/**
	 * Called from onCreate. On API 21+ setSDKVer later replaces these flags in onResume, because
	 * setSystemUiVisibility sets the whole flag set.
	 */
	public void hideNavigationBar() {
		int uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= 0x00001000;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }


		getWindow().getDecorView().setSystemUiVisibility(uiFlags);
	}

	public void hideNavigationBar1() {
		int uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= 0x00001000;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
		getWindow().getDecorView().setSystemUiVisibility(uiFlags);
	}

	@Override
	protected void onResume() {

		// The first resume follows onCreate, which has already set everything up. Later resumes
		// restore the thumbnail and move the recorder back to the position saved in onPause. The
		// single resume that follows a self-invite in onActivityResult skips this; inviteSelf is
		// cleared every time.
		if(isFirstRun){
			isFirstRun=false;
		}else if(!inviteSelf) {
			thumb.setVisibility(View.VISIBLE);
			if (dubbingshowAudioRecoder != null) {
				dubbingshowAudioRecoder.onResume();
				dubbingshowAudioRecoder.moveToPrevious(seekTimeWhenResume);

			}
		}
		inviteSelf = false;
		setSDKVer();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// Coming back from another screen, the file that CreateWavTask stored as the user path is
		// renamed with a .temp suffix.
		if (!TextUtil.isEmpty(dubbingExtraPara.getUserPath())) {
			File file = new File(dubbingExtraPara.getUserPath());
			if (file.exists()) {
				file.renameTo(new File(dubbingExtraPara.getUserPath()+".temp"));
				file.delete();
			}
		}
		super.onRestart();
	}

	// 调整系统UI SDK 21及以上
	private void setSDKVer() {
		
		// Reads the legacy string SDK field. Immersive-sticky flags are applied only on API 21 and
		// above.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 21) {
			int uiOpts = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(uiOpts);
		}
	}

	@Override
	protected void onPause() {
		// Playback in any mode is paused through pausePlaying, so the recorder stops too.
		if (videoView != null && videoView.isPlaying()) {
			handler.removeMessages(SHOW_PROGRESS);

			isDubbing = true;
			pausePlaying();
			bottomView.setBtnDubbingImg();
		}
		// Saves the video position, or the waveform cursor when the video reports 0 or less, so
		// onResume and onActivityResult can restore it.
		if(videoView!=null&&videoView.getCurrentPosition()>0){
			seekTimeWhenResume=videoView.getCurrentPosition();
			Logger.d("dialectshow.dubbing","videoView.getCurrentPosition:"+seekTimeWhenResume);
		}else {
			seekTimeWhenResume=(int)dubbingWaveform.getIndicatorPosition();
			Logger.d("dialectshow.dubbing","dubbingWaveform.getIndicatorPosition:"+seekTimeWhenResume);
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Picks the first two distinct roles. role1str is the first non-empty role; role2str is the
	 * first role different from it; any later roles are ignored. For example, entries A, A, B, C
	 * give role1str=A and role2str=B.
	 */
	private void checkRoles(File srtFile) {
		role1str="";
		role2str="";
		srtEntityList = SRTUtil.processSrtFilemore(srtFile);
		List<SRTSubtitleEntity> srtSubtitleEntityList = SRTUtil.processToSubtitleList(srtEntityList);
		for (SRTSubtitleEntity srtSubtitleEntity : srtSubtitleEntityList) {
			if (TextUtil.isEmpty(role1str)) {
				role1str = srtSubtitleEntity.getRole();
			} else if (!role1str.equals(srtSubtitleEntity.getRole())) {
				if (TextUtil.isEmpty(role2str)) {
					role2str = srtSubtitleEntity.getRole();
				}
			}
		}
		// One role or none: the full subtitle list is shown and role choice is hidden.
		if (TextUtil.isEmpty(role1str)||TextUtil.isEmpty(role2str)) {	
			//单人对白
			btn_choose_role.setVisibility(View.GONE);
			subtitleView.initnew(srtSubtitleEntityList, metric);
		}else {
			//多人对白..还是原来的分角色
			if(!TextUtil.isEmpty(dubbingExtraPara.getRec_role())){
				if(role1str.equals(dubbingExtraPara.getRec_role())){
					role=role1str;
				}else{
					role=role2str;
				}
				dubbingExtraPara.setRole(role);
			}
			
			refreshSrt(role);
			if(TextUtil.isEmpty(role)){
				btn_choose_role.setVisibility(View.VISIBLE);
				
				checkRoleWindow=new CheckRoleWindow(this,role1str , role2str, switchRoleClickListener);
				// With no role chosen, the role picker opens itself after 1000 ms, anchored at the
				// back button.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						checkRoleWindow.show(btn_back, true,role);
					}
				},1000);
			}else{
				btn_choose_role.setVisibility(View.GONE);
			}
	
		}
	}
public void refreshSrt(String role){
	// A non-empty role shows only the entries filterSNList keeps for it; null or empty shows the
	// whole list.
	if (role != null&&!role.equals("")) {
		tempsrtEntityList = SRTUtil.filterSNList(srtEntityList, role);
		subtitleView.init(tempsrtEntityList, metric);
	} else {
		subtitleView.init(srtEntityList, metric);
	}
}
	private List<SRTEntity> srtEntityList;
	private List<SRTEntity> tempsrtEntityList;
	private void reset() {
		
	}

	/**
	 * Moves every part to a new time: progress bar, recorder, video, subtitles, and the background
	 * track in review. It then sets status 5 if checkForbid sees no room to play, else 2. For
	 * example, time 15000 of duration 60000 gives progress 250.
	 */
	public void onWaveformProgressChanged(long time) {
		tinyProgressWindow.show(bottomView);

		if(time==0){
			bottomView.btnWithdraw.setEnabled(false);
		}else if(MODE!=MODE_PREVIEW) {
			bottomView.btnWithdraw.setEnabled(true);
		}

		progress.setProgress((int) (time * 1000 / duration));
		dubbingshowAudioRecoder.moveToPrevious(time);
		videoView.seekTo((int) time);
		subtitleView.processJumpTime((int)time);
		if (MODE == MODE_REVIEW && bgAudioMedia != null) {
			bgAudioMedia.seekTo((int) time);
		}
		if(!checkForbid()){
			bottomView.status=2;
			STATUS=2;
		}else {
			bottomView.status = 5;
			STATUS=5;
		}
		if(MODE==MODE_DUBBING){
			bottomView.setBtnDubbingImg();
		}
		tinyProgressWindow.hide();
		Log.d("mytest.onProChanged", "changed time:" + time);

	}

	// 设置界面模式
	public void setMode(int mode) {
		// Every branch locks bottom scrolling first and unlocks it at the end. All of it is
		// skipped before bottomView exists.
		MODE = mode;
		if (bottomView != null) {
			bottomView.setCanScroll(false);
			if (MODE == MODE_PREVIEW) {
				dubbingWaveform.setMode(1);
				subtitleView.setNeedWaitingProgress(false);
				subtitleView.setCanScroll(true);
				subtitleView.setModeAndLimitTime(MODE, dubbingWaveform.getRecordPosition());
				bottomView.status = 0;
			
			} else if (MODE == MODE_DUBBING) {
					if(checkForbid()) {
                        bottomView.status = 5;
                        STATUS=5;
                    }else {
                        bottomView.status = 2;
                        STATUS=2;
                    }

				subtitleView.setNeedWaitingProgress(true);
				bottomView.setBtnDubbingImg();
				dubbingWaveform.setMode(0);

			} else if (MODE == MODE_REVIEW) {
				// Entering review saves the cursor. It builds the background player if needed and
				// seeks it to the cursor. Status 5 when the cursor already sits at the recorded
				// end, so the next tap restarts from 0.
				progressTemp = dubbingWaveform.getIndicatorPosition();
				dubbingWaveform.setMode(0);
        		if(bgAudioMedia == null){
					bgAudioMedia = new AudioMedia(dubbingExtraPara.getAudioPath());
        		}
        		bgAudioMedia.seekTo((int) dubbingWaveform.getIndicatorPosition());
				if(dubbingWaveform.getIndicatorPosition() == dubbingWaveform.getRecordPosition()){
					bottomView.status = 5;
				}else{
					bottomView.status = 0;
				}
				bottomView.buttonAudition.setImageResource(R.drawable.dubbing_btn_review);
				subtitleView.setNeedWaitingProgress(false);
				subtitleView.setCanScroll(true);
				subtitleView.setModeAndLimitTime(MODE, dubbingWaveform.getRecordPosition());
		
				stopRolePrompt();
			}
			bottomView.setCanScroll(true);
		}
	}
	/**
	 * True when playback cannot continue from the current video position: the duration is unknown
	 * (negative), or the position is within 500 ms of the end, or (in review) at or past the
	 * recorded length. For example, position 29600 of 30000 gives 30100 >= 30000, so it is
	 * forbidden.
	 */
	private boolean checkForbid(){
		boolean isForbid=false;
		int pos = videoView.getCurrentPosition()+500;
		int duration = videoView.getDuration();
		long recordPosition = dubbingWaveform.getRecordPosition();
		Logger.d("dialectshow.review","pos:"+pos+"recordpostion:"+recordPosition);
		if (videoView.getDuration()<0 || pos >= duration || (MODE == MODE_REVIEW && pos >= dubbingWaveform.getRecordPosition())) {
			isForbid=true;
		}
		return isForbid;
	}

	public void preview(int status) {
		rlDelete.setVisibility(View.GONE);
				thumb.setVisibility(View.GONE);
		// Any status other than 1 becomes 5 when checkForbid is true, so the pass restarts from 0.
		if(status!=1 && checkForbid()){
			status=5;
			bottomView.status=status;
		}
		// 1 (playing) stops the pass. 0 or 2 play with sound from the cursor. 5 rewinds the
		// subtitles and plays from 0. While playing, the waveform and both scroll views are
		// locked.
		if (status == 1) {
			stopPreview();
		} else if (status == 0 || status == 2) {
			progressTemp = dubbingWaveform.getIndicatorPosition();
			startPlay(false, false, status);
			dubbingWaveform.setForbidTouch(true);
			bottomView.setCanScroll(false);
			bottomView.status = 1;
			subtitleView.setCanScroll(false);
		} else if (status == 5) {
			progressTemp = dubbingWaveform.getIndicatorPosition();
			subtitleView.processJumpTime( 0);
			startPlay(false, false, status);
			dubbingWaveform.setForbidTouch(true);
			bottomView.setCanScroll(false);
			bottomView.status = 1;
			subtitleView.setCanScroll(false);
		}

		STATUS=bottomView.status;
	}

	private void stopPreview() {
		// Preview never moves the editing position: everything seeks back to the cursor saved at
		// start. For example, a start at 12000 in a 48000 video restores progress 250.
		long time = progressTemp;
		progressTemp = 0;
		handler.removeMessages(SHOW_PROGRESS);
		videoView.pause();
		videoView.seekTo((int) time);
		Log.d("dialectshow.dubbing", "current:" + videoView.getCurrentPosition());
		int progre = (int) (time * 1000 / duration);

		Log.d("dialectshow.dubbing", String.valueOf(progre));
		progress.setProgress(progre);
		dubbingWaveform.setReviewStartTime(-1);
		dubbingWaveform.seekToForceDraw(time);
		dubbingWaveform.setForbidTouch(false);
		subtitleView.processJumpTime( (int) time);
		subtitleView.setCanScroll(true);
		subtitleView.setModeAndLimitTime(MODE, dubbingWaveform.getRecordPosition());

		bottomView.setCanScroll(true);
		bottomView.status = 0;
		bottomView.buttonOriginal.setImageResource(R.drawable.dubbing_btn_preview);
	}
	
	private void clearGuideBeforeDubbing() {

	}

	public void dubbing(int status) {
		rlDelete.setVisibility(View.GONE);

		thumb.setVisibility(View.GONE);

		// Marks that dubbing has begun, so a role switch afterwards asks to discard the take.
		isStartDubbing = true;
		
		if(status!=1 && checkForbid()){
			status=5;
			bottomView.status=status;
		}
		// 0 starts the recorder and muted playback from the cursor. 1 pauses. 2 resumes the
		// recorder and video from where they stopped, without seeking. Status 5 matches no branch,
		// so nothing starts and STATUS just records 5.
		if (status == 0) {// 正在预览

			clearGuideBeforeDubbing();
			dubbingshowAudioRecoder.startRecording();

			startPlay(true, false, status);
			dubbingWaveform.setIsRecording(true);
			dubbingWaveform.setIsTimeTextSolid(true);
			subtitleView.setCanScroll(false);
			bottomView.setCanScroll(false);
			bottomView.setCanPreview(true);
			bottomView.status = 1;
		
			stopRolePrompt();
		} else if (status == 1) {// 正在录音
			videoView.setVolumn(0, 0);
			pauseDubbing();
			
		} else if (status == 2) {// 停留，录制

			clearGuideBeforeDubbing();
	
			handler.sendEmptyMessage(SHOW_PROGRESS);
			videoView.setVolumn(0, 0);
			videoView.start();
			dubbingshowAudioRecoder.resumeRecord();
			dubbingWaveform.setIsRecording(true);
			dubbingWaveform.setIsTimeTextSolid(true);
			bottomView.status = 1;
			bottomView.setCanScroll(false);
			bottomView.setCanPreview(true);
			subtitleView.setCanScroll(false);
		
		} 
		STATUS=bottomView.status;
	}

	/**
	 * Stops the refresh loop, video and recorder together. Subtitle scrolling is limited to the
	 * recorded length and the status becomes 2.
	 */
	private void pauseDubbing() {
		
		handler.removeMessages(SHOW_PROGRESS);
		videoView.pause();
		dubbingshowAudioRecoder.pauseRecord();
		bottomView.setCanScroll(true);
		subtitleView.setCanScroll(true);
		subtitleView.setModeAndLimitTime(MODE, dubbingWaveform.getRecordPosition());
		dubbingWaveform.setIsRecording(false);
		bottomView.isWaitAnimationFinished = false;
		bottomView.status = 2;

	}

	public  boolean isStartDubbing = false;

	public void review(int status) {
		rlDelete.setVisibility(View.GONE);
		thumb.setVisibility(View.GONE);
		// Same end check as preview: a non-1 status becomes 5 when there is no room to play.
		if(status!=1 && checkForbid()){
			status=5;
			bottomView.status=status;
		}
		if (status == 1) {
			stopReview();
	
	
		} else if (status == 2) {
			progressTemp = dubbingWaveform.getIndicatorPosition();
			startPlay(true, true, status);
			subtitleView.setCanScroll(false);
			dubbingshowAudioRecoder.startReview(true);
			bottomView.status = 1;
			bottomView.setCanScroll(false);
			subtitleView.setCanScroll(false);
		
			dubbingWaveform.setForbidTouch(true);
		} else if (status == 5) {
			progressTemp = dubbingWaveform.getIndicatorPosition();
			subtitleView.processJumpTime( 0);
			dubbingshowAudioRecoder.moveToPrevious(0);

			dubbingWaveform.seekToForceDraw(0);
			startPlay(true, true, status);
			subtitleView.setCanScroll(false);
			dubbingshowAudioRecoder.startReview(true);
			bottomView.status = 1;
			bottomView.setCanScroll(false);
		
			dubbingWaveform.setForbidTouch(true);
		}else if (status == 0) {
			startPlay(true, true, status);
			subtitleView.setCanScroll(false);
			dubbingshowAudioRecoder.startReview(true);
			bottomView.status = 1;
			bottomView.setCanScroll(false);
		
			dubbingWaveform.setForbidTouch(true);
		}
		STATUS=bottomView.status;
	}

	/**
	 * Ends a review pass. The recorder, waveform, video, background track, progress bar and
	 * subtitles all go back to the position saved when the pass began. Status becomes 2.
	 */
	private void stopReview() {
		long time = progressTemp;
		Logger.d("dialectshow.dubbing", "stopReview:" + time);
		progressTemp = 0;
		
		dubbingshowAudioRecoder.pauseReview();
		dubbingWaveform.setReviewStartTime(-1);
		dubbingWaveform.seekToForceDraw(time);
		dubbingWaveform.setForbidTouch(false);
		videoView.pause();
		videoView.seekTo((int) time);
		if (bgAudioMedia != null) {
			bgAudioMedia.pause();
			bgAudioMedia.seekTo((int) time);
		}
		progress.setProgress((int) (time * 1000 / duration));
		dubbingshowAudioRecoder.moveToPrevious(time);
		handler.removeMessages(SHOW_PROGRESS);
		bottomView.setCanScroll(true);
		bottomView.status = 2;
		bottomView.buttonAudition.setImageResource(R.drawable.dubbing_btn_review);
		bottomView.setCanScroll(true);
		subtitleView.processJumpTime( (int) time);
		subtitleView.setModeAndLimitTime(MODE, dubbingWaveform.getRecordPosition());
	}

	/**
	 * Seeks to the waveform cursor, or to 0 for status 5. Silent passes mute the video; review
	 * passes also start the background track at the same time and mark the review start.
	 * Non-silent passes play at volume 0.7. The refresh loop is started last.
	 */
	private void startPlay(boolean isSilent, boolean isReview, int status) {
		
		thumb.setVisibility(View.GONE);
	
		long p = dubbingWaveform.getIndicatorPosition();
		if (status == 5) {
			p = 0;
		}


		videoView.seekTo((int) p);
		Logger.d("dialectshow.dubbing", "postion:" + videoView.getCurrentPosition());
		if (isSilent) {
			videoView.setVolumn(0, 0);
			if (isReview) {
				dubbingWaveform.setReviewStartTime(p);
				if(bgAudioMedia == null){
					bgAudioMedia =new AudioMedia(dubbingExtraPara.getAudioPath());
				}
				bgAudioMedia.seekTo((int)p);
				bgAudioMedia.play();
			}
		} else {
			videoView.setVolumn(0.7f, 0.7f);
			dubbingWaveform.setReviewStartTime(p);
		}
		videoView.start();
	
		handler.sendEmptyMessage(SHOW_PROGRESS);

	}

	// 返回是否需要继续刷新进度
	private boolean setProgress(boolean readOnly) {
		int pos = videoView.getCurrentPosition();
		int duration = videoView.getDuration();
		// Skips the update while the position or duration is not yet positive but still returns
		// true, so polling continues after a seek to 0. For example, 12000 of 48000 gives
		// 1000*12000/48000 = 250.
		if (duration > 0 && pos > 0) {
			subtitleView.processTime(pos);
			long progressValue = 1000L * pos / duration;
			progress.setProgress((int) progressValue);

			// 移动界面上的游标
			if (MODE ==MODE_PREVIEW) {
				dubbingWaveform.seekToWithoutRecorder(pos);
			} else if (MODE == MODE_DUBBING) {
				Log.d("mytest.setprogress", "video curtime=" + pos + ",recorder time="
						+ dubbingWaveform.getCurTime());
						
			}

			else if (MODE == MODE_REVIEW) {
				// 移动界面上游标
				dubbingWaveform.seekToWithoutRecorder(pos);
				Logger.d(
						"review",
						String.format(
								"pos=%d, duration=%d,  dubbingWaveform.getRecordPosition()=%d",
								pos, duration, dubbingWaveform.getRecordPosition()));
				// Review stops itself at the end of the recorded voice or of the video. Returning
				// false ends the handler loop.
				if (pos >= dubbingWaveform.getRecordPosition() || pos>=duration) {					
					bottomView.toggleBottomView(true);
					stopReview();
					Log.d("mytest.review",
							String.format("cur time=%d, duration=%d, progress=%d", pos,
									duration, progressValue));
					return false;
				}
				Log.d("mytest.review", String.format("cur time=%d, duration=%d, progress=%d",
						pos, duration, progressValue));
			}
		}

		return true;
	}

/*  开启等待动画START  */
	private boolean isWaitingAniRunning = false;
	private TextView waitingNum;
	/**
	 * Countdown tick. The current number is read back from the text view each time: "3", then "2"
	 * after 700 ms, "1" after 1400 ms, and at 2100 ms the count ends. At the end it marks the wait
	 * finished and taps the dubbing button to start recording.
	 */
	private Handler waitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int num = Integer.parseInt(waitingNum.getText().toString());
			if (num > 1) {
				waitingNum.setText(--num + "");
				waitHandler.sendEmptyMessageDelayed(0, 700);
			} else {
				waitingNum.setVisibility(View.GONE);
				isWaitingAniRunning = false;
				bottomView.isWaitAnimationFinished = true;
				bottomView.ivDubbing.performClick();
				isDubbing = true;
			}
		}
	};

	public void waitingAnimation() {
		rlDelete.setVisibility(View.GONE);
		// Ignored while the bottom view's animator runs. The first call starts the countdown and
		// locks the controls; a second call during the countdown cancels it and unlocks them.
		if(bottomView.objectAnimator == null || !bottomView.objectAnimator.isRunning()) {
			if (!isWaitingAniRunning) {
				setButtonEnable(false);
				bottomView.setCanScroll(false);
				dubbingWaveform.setForbidTouch(true);
				isWaitingAniRunning = true;
				waitingNum.setVisibility(View.VISIBLE);
				waitingNum.setText("3");
				subtitleView.setNeedWaitingProgress(true);
				subtitleView.invalidate();
				bottomView.ivDubbing.setImageResource(R.drawable.dubbing_btn_record_pause);
				waitHandler.sendEmptyMessageDelayed(0, 700);
			} else {
				setButtonEnable(true);
				bottomView.setCanScroll(true);
				dubbingWaveform.setForbidTouch(false);
				isWaitingAniRunning = false;
				waitHandler.removeMessages(0);
				waitingNum.clearAnimation();
				waitingNum.setVisibility(View.GONE);
				bottomView.ivDubbing.setImageResource(R.drawable.dubbing_btn_record);
			}
		}
	}
	/*  开启等待动画END  */

	@Override
	public void onError(String msg) {

	}

	public void onVolumeChanged(double volume) {

	}

	public void onRecordComplete() {
		
	}

	public class CreateWavTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... arg) {
			Log.d("dubbingshow.dubbing", "doInBackground");
			dubbingshowAudioRecoder.stopRecord();
			dubbingshowAudioRecoder.fillFileIfNotComplete();
			dubbingshowAudioRecoder.createStereoFile();
	
			dubbingExtraPara.setUserPath(dubbingshowAudioRecoder.getOutPath());
			
			// Cooperation type 4 (set by resetAll after a self-invite) is left untouched.
			// Otherwise: 1 when a role was chosen in a two-role file with no rec_role; 2 when a
			// role was chosen and coo_id is set; 0 in every other case.
			if(dubbingExtraPara.getCoo_type()!=4){
				if(!TextUtil.isEmpty(role)&&!TextUtil.isEmpty(role1str)&&!TextUtil.isEmpty(role2str)&&TextUtil.isEmpty(dubbingExtraPara.getRec_role())){
					//有多角色，且没有交互，
					dubbingExtraPara.setCoo_type(1);
					dubbingExtraPara.setRole(role);
				}else if(!TextUtil.isEmpty(role)&&!TextUtil.isEmpty(dubbingExtraPara.getCoo_id())){
					//没有多角色，但是有分享参与方式
					dubbingExtraPara.setCoo_type(2);
					dubbingExtraPara.setRole(role);
				}else{
					dubbingExtraPara.setCoo_type(0);
				}
			}

			Log.d("dubbingshow.dubbing", "createFile");
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if(videoView!=null)
				videoView.stopPlayback();
			Log.d("dubbingshow.dubbing", "onPostExecute start");
			Intent intent = new Intent(DubbingActivity.this, DubbingPreviewActivity.class);
			intent.putExtra("sourceDetailInfo", sourceDetailInfo);
			intent.putExtra("dubbingExtraPara",dubbingExtraPara);
			startActivityForResult(intent, 1030);
			Log.d("dubbingshow.dubbing", "onPostExecute end");

		}
	}

	@Override
	public void onSyncTimeEvent(int time) {
	}

	/**
	 * Truncates to whole seconds. For example, 3725000 gives "01:02:05" and 65000 gives "01:05".
	 */
	public static String generateTime(long position) {
		int totalSeconds = (int) (position / 1000.0);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return hours > 0 ? String.format(Locale.US,
				"%02d:%02d:%02d", hours, minutes, seconds).toString() : String.format(
				Locale.US, "%02d:%02d", minutes, seconds).toString();
	}

 /**
  * Set after taking the other role so the next onResume does not restore the recorder.
  */
 boolean inviteSelf=false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On an OK result from the preview, the returned audio is copied to mybg.wav in the temp
		// directory and becomes the background for the other role. The subtitles switch at once;
		// the reset waits 300 ms. Any other result only seeks the video back to the position saved
		// in onPause.
		if(resultCode== RESULT_OK  && requestCode==1030){
			btn_choose_role.setVisibility(View.GONE);
			final File file=new File(Common.TEMP_DIR+"/mybg.wav");
			MobclickAgent.onEvent(this, "dubbing_progress", "我自己来");
			Properties prop = new Properties();
			prop.setProperty("name", "我自己来");
			StatService.trackCustomKVEvent(this, "dubbing_progress", prop);
			FileUtil.copyfile(new File(data.getStringExtra("audioPath")),file,true);
			//当前角色
			//当前选中的角色dubbingExtraPara.getRole()，如果跟role1str相等，就去role2str，否则就roel1str;
				role = dubbingExtraPara.getRole().equals(role1str) ? role2str:role1str;
			// coo_type 4 keeps CreateWavTask from setting the role, so the take's role is set here
			dubbingExtraPara.setRole(role);
			refreshSrt(role);//切换角色
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					resetAll(file.getAbsolutePath());
				}
			},300);
			inviteSelf=true;
		}else if(videoView!=null){
			videoView.seekTo(seekTimeWhenResume);
		}
	}

	/**
	 * Sets the new background path and cooperation type 4 before the general reset. It then
	 * replaces the background player with one for the new file.
	 */
	private void resetAll(String audioPath) {
		dubbingExtraPara.setAudioPath(audioPath);
		dubbingExtraPara.setCoo_type(4);
		resetAll();
		
		if (bgAudioMedia != null) {
			bgAudioMedia.release();
		}
		bgAudioMedia = new AudioMedia(audioPath);
	}

	private String otherRole;
	/**
	 * The clicked view's tag holds the role name. After dubbing has begun, choosing a different
	 * role asks first and, on confirm, discards the take; otherwise the role is switched directly.
	 */
	View.OnClickListener switchRoleClickListener=new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			checkRoleWindow.hide();
			if(isStartDubbing && role != null &&!role.equals(view.getTag())) {
			DialogUtil.showMyDialog(DubbingActivity.this, "提示",getString(R.string.switchrole_msg), "取消", getString(R.string.re_record),
					new DialogUtil.OnConfirmListener() {

						@Override
						public void onClick() {
							switchRole(view);
							dubbingshowAudioRecoder.stopRecord();
							resetAll();
							DialogUtil.dismiss();
						}
					});
			}else{
				checkRoleWindow.hide();
				switchRole(view);
			}
		}
	};

	private void switchRole(View view){
		// Does nothing when the tapped role is already current. Otherwise it records the other
		// role, filters the subtitles and returns the controls to status 0.
		if (!view.getTag().equals(role)) {
			role=(String)view.getTag();
			if (role.equals(role1str)) {
				otherRole=role2str;
			} else if(role.equals(role2str)){
				otherRole=role1str;		
			}
			refreshSrt(role);
			
			isComplete=false;
			bottomView.status=0;
			STATUS=0;
			bottomView.setCurrentItem(1);

		}
	}

	//在切换角色，或者重录的时候，重新开始
	private void resetAll() {
		// Returns the screen to a fresh take: flags cleared, buttons disabled, everything synced
		// to time 0, mode set to dubbing with status 0. Then the recorder is reinitialised and the
		// waveform cleared.
		isDubbing=false;
		videoView.pause();
		if (MODE == MODE_REVIEW && bgAudioMedia != null) {
			bgAudioMedia.pause();
		}
		isComplete=false;
		isOverEight=false;
		bottomView.btnComplete.setEnabled(false);
		bottomView.btnWithdraw.setEnabled(false);
		isStartDubbing = false;
		isWaitingAniRunning=false;
		bottomView.isWaitAnimationFinished=false;
		bottomView.setCanPreview(false);
		syncAll(0);
		MODE=MODE_DUBBING;
		bottomView.status=0;
		bottomView.setBtnDubbingImg();
		bottomView.setCurrentItem(1);
		dubbingshowAudioRecoder.initRecorder(true);
		isMove=true;
		dubbingWaveform.reset();

	}
	private void syncAll(int time) {
		// Exceptions are printed and swallowed, so a failure in one step skips the remaining
		// steps.
		try {

			dubbingshowAudioRecoder.moveToPrevious(time);
			progress.setProgress((int) (time * 1000 / duration));
			videoView.seekTo(time);
			if (bgAudioMedia != null) {
				bgAudioMedia.seekTo(time);
			}
			subtitleView.processJumpTime(time);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void processBack() {
		// Pauses any countdown or playback before asking. Confirming releases the recorder and
		// sets Param.isPersonal before finishing.
		if (isWaitingAniRunning) {
			bottomView.ivDubbing.performClick();
		} else if (videoView != null && videoView.isPlaying()) {
			handler.removeMessages(SHOW_PROGRESS);
			pausePlaying();
			bottomView.setBtnDubbingImg();
		}
		DialogUtil.showMyDialog(DubbingActivity.this, "提示",
				"放弃当前配音？", "取消", "确定",
				new DialogUtil.OnConfirmListener() {

					@Override
					public void onClick() {
						DialogUtil.dismiss();

						if (dubbingshowAudioRecoder != null) {
							dubbingshowAudioRecoder.release();
						}
						Param.isPersonal = true;
						finish();
					}
				});

	}

	private NoisyAudioStreamReceiver noisyAudioStreamReceiver;
	/**
	 * Listens for audio becoming noisy and for headset plugs. onDestroy unregisters it.
	 */
	private void registerReceiver() {
		noisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
		IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(noisyAudioStreamReceiver, intentFilter);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same keys that initData reads back after recreation.
		outState.putSerializable("sourceDetailInfo", sourceDetailInfo);
		outState.putSerializable("dubbingExtraPara", dubbingExtraPara);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(noisyAudioStreamReceiver != null)
			unregisterReceiver(noisyAudioStreamReceiver);
		if (bgAudioMedia != null)
			bgAudioMedia.release();
		if (videoView != null)
			videoView.stopPlayback();
	}

	public class NoisyAudioStreamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				// Only the becoming-noisy action is handled, and only while recording. Tapping the
				// dubbing button pauses the take. Headset plug broadcasts arrive but are ignored.
				if(MODE == MODE_DUBBING && bottomView.status == 1){
					bottomView.ivDubbing.performClick();
				}
			}
		}
	}
}
