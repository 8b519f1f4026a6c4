/*
 * Shows a loading screen that makes sure a source's video, subtitle and audio files are on disk
 * before opening DubbingActivity. After reading parameters from saved state or intent extras,
 * process reuses a passed SourceDetailInfo, loads the cached record from the database when
 * offline, or requests the details from the server. checkDownloadFile then downloads missing files
 * one at a time, re-entering itself after each one, and goToDubbingActivity saves the details and
 * starts the dubbing screen. The three File fields and sourceDetailInfo are shared state filled in
 * along this path; progress comes either from download bytes or from a fixed two-second timer.
 */
package com.obnotor.dialectshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.entity.DubbingExtraPara;
import com.obnotor.dialectshow.entity.SourceDetailInfo;
import com.obnotor.dialectshow.orm.DatabaseHelper;
import com.obnotor.dialectshow.util.CommonUtils;
import com.obnotor.dialectshow.util.FileUtil;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.TextUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.rey.material.widget.ProgressView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个资料相关对象：
 * 资料id：sourceId   资料用户id：sourceUserId
 * 资料信息：sourceDetailInfo  配音信息：dubbingExtraPara
 */
public class CushionActivity extends BaseActivity{
	/**
	 * Download kinds passed to downFile; onProgress uses them to pick the video, subtitle or audio
	 * band of the bar. VIDEOTYPE has the same value as FILETYPE.
	 */
	public static final int FILETYPE = 0;
	public static final int SRTTYPE = 1;
	public static final int AUDIOTYPE = 2;
	public static final int VIDEOTYPE = 0;
	
	public static final int FROM_UPLOAD= 0;
	public static final int FROM_OFFLINE = 1;
	public static final int FROM_OTHER = 2;
	
	/**
	 * Only checked for emptiness: when set and no detail info was passed, process fetches the
	 * details from the server.
	 */
	private String uploadVideoUrl ;
	private String sourceId;
	private String sourceUserId;
	private String filmId ;
	private String coo_id;
	private boolean frompush ;

	
	/**
	 * Optional extra; goToDubbingActivity fills in file paths or creates it when absent.
	 */
	private DubbingExtraPara dubbingExtraPara ; 
	private String sourcetitle ;

	/**
	 * Local targets under SOURCE_DIR/sourceId, set by createFileBySourceInfo; each stays null
	 * unless its id passes the empty and "0" check.
	 */
	private File videoFile, audioFile, srtFile;
	
	private ProgressView progressView ;

	private ImageView back ;
	private TextView progressText ;
	private TextView tvContent ;
    /**
     * Eight tips, one of which initView shows at random while the files load.
     */
    private String[] tvContents ={"Tips:话筒距离要找好。亲，不要太近呦~",
                                  "Tips:安静的环境和轻柔的操作能够减少杂音~",
                                  "Tips:用纸巾或湿巾包住话筒，可以减少喷麦",
                                  "Tips:带上耳机，开启背景音乐，你就是主角",
                                  "Tips:来点带感的，加个混响吧",
                                  "Tips:叫上小伙伴，PIA戏更精彩！",
                                  "Tips:还在等什么，快向你的男神女神发起合作吧",
                                  "Tips:清理系统后台应用，可以防止卡顿、吞词"};

	/**
	 * Handle of the latest download started by downFile, cancelled by the back button; the details
	 * request from getSourceDetail is not kept here.
	 */
	private RequestHandle requestHandle ;
	/**
	 * Fake-progress countdown from startProgressTimer, cancelled in onDestroy.
	 */
	private CountDownTimer timer ;
	private SourceDetailInfo sourceDetailInfo ;
    private static final int FROM_TYPE = FROM_UPLOAD;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cushion);
        // initData must run before process, which reads sourceId, uploadVideoUrl and
        // sourceDetailInfo from the fields it sets.
        initView();
		initData(savedInstanceState);
		process();
		setListener();
		//创建资料目录
		File dir = new File(Common.SOURCE_DIR+"/"+sourceId);
		dir.mkdirs();
	}

	/**
	 * With passed details the paths are resolved first; offline only the timer runs, so the video
	 * check in goToDubbingActivity is the sole guard, while online the details are fetched again.
	 * Without details, an upload URL or a connection leads to a fetch; offline, the database
	 * record is used, and the screen finishes if there is none or the query fails.
	 */
	private void process() {
        if (sourceDetailInfo != null) {
            initFile(sourceDetailInfo);
            if(!CommonUtils.isNetworkConnect(this)){
                startProgressTimer();
            }else{
                getSourceDetail(FROM_OFFLINE);
            }
        }else if(!TextUtil.isEmpty(uploadVideoUrl)){
            getSourceDetail(FILETYPE);
        }else{
            if (!CommonUtils.isNetworkConnect(this)) {
                DatabaseHelper helper = DatabaseHelper.getHelper(this);
                try {
                    // Takes the first stored record whose sourceId matches; getSourceDetail sets
                    // sourceId before goToDubbingActivity stores the record, so earlier sources
                    // can be found.
                    sourceDetailInfo = helper.getDao(SourceDetailInfo.class).queryBuilder().where()
                            .eq("sourceId", sourceId).queryForFirst();
                    if (sourceDetailInfo != null) {
                        createFileBySourceInfo(sourceDetailInfo);
                        startProgressTimer();
                    }else {
                        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        finish() ;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    finish() ;
                }

            } else {
                getSourceDetail(AUDIOTYPE);
            }
        }
	}

	/**
	 * Saved state wins over intent extras; with neither, getPara would be handed null, so the
	 * launching intent must carry extras.
	 */
	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras() ;
		}
		getPara(savedInstanceState);
	}
	
	private void getPara(Bundle savedInstanceState) {
        uploadVideoUrl = savedInstanceState.getString("uploadVideoUrl");
        sourceId = savedInstanceState.getString("sourceId");
        sourceUserId = savedInstanceState.getString("sourceUserId");
        filmId = savedInstanceState.getString("filmId");
        coo_id = savedInstanceState.getString("coo_id");
        frompush = savedInstanceState.getBoolean("frompush",false) ;
        if(frompush){
            DialectShowApplication.startfrom = 0 ;
        }
		if (savedInstanceState.containsKey("sourceDetailInfo")) {
			sourceDetailInfo = (SourceDetailInfo) savedInstanceState.getSerializable("sourceDetailInfo") ;
		}
		if (savedInstanceState.containsKey("dubbingExtraPara")) {
			dubbingExtraPara = (DubbingExtraPara) savedInstanceState.getSerializable("dubbingExtraPara") ;
		}
		sourcetitle = savedInstanceState.getString("sourcetitle") ;
	}
	
	private void initView() {
		progressView = (ProgressView)findViewById(R.id.progressView) ;
		back = (ImageView)findViewById(R.id.back) ;
		progressText = (TextView)findViewById(R.id.progressText) ;
		tvContent = (TextView)findViewById(R.id.content) ;

		// Math.random() is below 1, so the cast yields 0 to 7, one index for each of the eight
		// tips.
		int i = (int)(Math.random()*8) ;
        tvContent.setText(tvContents[i]);
        Log.i("tvContent",tvContents[i]);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // cancel(true) may interrupt the download thread, which ends the read loop in
                // getResponseData.
                if (requestHandle != null) {
                    requestHandle.cancel(true);
                }
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void startProgressTimer(){
    	// Counts 2000 ms in 80 ms ticks; progress is 100 - (remaining / 80) * 4 with integer
    	// division, e.g. 1000 ms left gives 1000 / 80 = 12, 12 * 4 = 48, so 52%.
    	timer = new CountDownTimer(2000,80){

			@Override
			public void onTick(long millisUntilFinished) {
				long progress = 100 - millisUntilFinished / 80*4;
				progressView.setProgress(progress / 100f);
				progressText.setText("素材处理中... "+ progress + "%");
			}

			@Override
			public void onFinish() {
				// Reached without any download, so the video check in goToDubbingActivity decides
				// whether the screen can proceed.
				goToDubbingActivity() ;
			}
    		
    	}.start() ;
    }

    /**
     * Turns a missing file into an empty string, so DubbingExtraPara gets "" rather than null for
     * absent subtitles or audio.
     */
    private String getFilePath(File file){
		if (file == null) {
			return "";
		}
		return file.getAbsolutePath();
    }
    /**
     * 去配音界面时，进行视频、字幕、音频文件存在检测，构造dubbingExtraPara，当然sourceDetailInfo已经有了
     */
    private void goToDubbingActivity() {
		// Only the video is required; subtitle and audio may be absent and end up as empty paths.
		if (!checkFileExists(videoFile)) {
            Toast.makeText(this,"文件解析出错",Toast.LENGTH_SHORT).show();
            finish();
		}else {
			Intent intent = new Intent(this, DubbingActivity.class);
			// With a coo_uid, a given audio path is kept and only filled when empty, while
			// subtitle and video paths are overwritten and coo_type is set to 2. A passed object
			// without coo_uid goes on unchanged.
			if (dubbingExtraPara != null && !TextUtil.isEmpty(dubbingExtraPara.getCoo_uid())) {
				if(TextUtil.isEmpty(dubbingExtraPara.getAudioPath())){
					dubbingExtraPara.setAudioPath(getFilePath(audioFile));
				}
                dubbingExtraPara.setSrtPath(getFilePath(srtFile));
                dubbingExtraPara.setVideoPath(getFilePath(videoFile));
                dubbingExtraPara.setCoo_type(2);
			}else if (dubbingExtraPara == null) {
                dubbingExtraPara = new DubbingExtraPara(getFilePath(videoFile), getFilePath(srtFile),
                        getFilePath(audioFile), "", 0);
			}
            // Storing the details lets the offline branch of process find them by sourceId later;
            // a failure is only logged and the dubbing screen still opens.
            DatabaseHelper helper = DatabaseHelper.getHelper(this);
            try {
                helper.getDao(SourceDetailInfo.class).createOrUpdate(sourceDetailInfo);
            } catch (SQLException e) {
                e.printStackTrace();
            }
			intent.putExtra("sourceDetailInfo", sourceDetailInfo) ;
			intent.putExtra("dubbingExtraPara",dubbingExtraPara) ;
            startActivityForResult(intent, 10001);
		}
	}

	/**
	 * Hands FileUtil the ".temp" suffix that downFile uses for partial downloads, for SOURCE_DIR,
	 * before the paths are resolved.
	 */
	private void initFile(SourceDetailInfo info) {
            FileUtil.deleteSourceTempFileBySuffix(".temp",Common.SOURCE_DIR);
            createFileBySourceInfo(info);
    }
	
	/**
	 * The folder comes from the field sourceId and each file name from the info's own id: sourceId
	 * "42" with srt_id "7" gives SOURCE_DIR/42/7.srt. A field is left as it was when its id fails
	 * the check.
	 */
	private void createFileBySourceInfo(SourceDetailInfo info) {
		if (!TextUtil.isEmpty(info.getSourceId())&&!info.getSourceId().equals("0")) {
			videoFile = new File(Common.SOURCE_DIR + "/" + sourceId + "/" + info.getSourceId() +".mp4");
		}
		if (!TextUtil.isEmpty(info.getSrt_id())&&!info.getSrt_id().equals("0")) {
			srtFile = new File(Common.SOURCE_DIR + "/" + sourceId + "/" +info.getSrt_id() + ".srt");
		}
		if (!TextUtil.isEmpty(info.getAudio_id())&&!info.getAudio_id().equals("0")) {
			audioFile = new File(Common.SOURCE_DIR + "/" + sourceId + "/" +info.getAudio_id() +".mp3");
		}
	}

	private boolean checkFileExists(String path){
		File file = new File(path);
		return file.exists() ;
	}
	private boolean checkFileExists(File file) {
		return (file != null) && file.exists() ;
	}

	private void clear(String videoFile , String srtFile ,String audioFile) {
		File vfile = new File(videoFile) ;
		if (vfile.exists()) {
			vfile.delete() ;
		}
		File sfile = new File(srtFile) ;
		if (sfile.exists()) {
			sfile.delete() ;
		}
		File afile = new File(audioFile) ;
		if (afile.exists()) {
			afile.delete() ;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the fake progress must not go on to the dubbing screen once this screen is gone
		if (timer != null) {
			timer.cancel();
		}
	}

	private boolean mPaused = false;
	@Override
	protected void onPause() {
		mPaused = true ;
		super.onPause();
		
	}
	@Override
	protected void onResume() {
		mPaused = false ;
		super.onResume();
		
	}

	private boolean checkAllExists(SourceDetailInfo soInfo) {
		boolean checkVideo = false,checkSrt = false,checkAudio = false ;
		if (!TextUtil.isEmpty(soInfo.getVideo_url()) ) {
			if (!checkFileExists(videoFile)) {
				checkVideo = true ;
			}
		}
		if (!TextUtil.isEmpty(soInfo.getSrt_url())){
			if (!TextUtil.isEmpty(soInfo.getSrt_url()) && !checkFileExists(srtFile)) {
				checkSrt = true ;
			}
		}else {
			checkSrt = true ;
		}
		if (!TextUtil.isEmpty(soInfo.getAudio_url())){
			if (!TextUtil.isEmpty(soInfo.getAudio_url()) && !checkFileExists(audioFile)) {
				checkAudio = true ;
			}
		}else {
			checkAudio = true ;
		}
		return (checkAudio && checkSrt && checkVideo) ;
	}

    /**
     * Downloads the first missing file in the order video, subtitle, audio; each successful
     * download calls back here, so the files arrive one after another and the type argument does
     * not change the choice. When nothing is missing, a null videoFile only shows a toast,
     * otherwise the dubbing screen opens.
     */
    private void checkDownloadFile(int type) {
    	if (isFinishing()) {
			return;
		}
    	if (!TextUtil.isEmpty(sourceDetailInfo.getVideo_url()) && !checkFileExists(videoFile)) {
            downFile(this,sourceDetailInfo.getVideo_url(), videoFile,FILETYPE) ;
		}else if (!TextUtil.isEmpty(sourceDetailInfo.getSrt_url()) && !checkFileExists(srtFile)) {
            downFile(this,sourceDetailInfo.getSrt_url(), srtFile,SRTTYPE) ;
		}else if (!TextUtil.isEmpty(sourceDetailInfo.getAudio_url()) && !checkFileExists(audioFile)) {
            downFile(this,sourceDetailInfo.getAudio_url(), audioFile,AUDIOTYPE) ;
		} else {
			if (videoFile == null) {
				Toast.makeText(this, "素材出现未知错误，请重试", Toast.LENGTH_SHORT).show();
			}else {
				goToDubbingActivity() ;
			}
		}
	}

	private void downFile(final Activity activity, String url, final File targetFile, final int type) {
		// The handler appends, so a stale .temp from an earlier try is deleted first to keep old
		// bytes out; only a finished download is renamed to the real name.
		final File filetemp = new File(targetFile.getAbsolutePath()+".temp") ;
		
		if (filetemp.exists()) {
			filetemp.delete() ;
		}
		FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler = new FileAsyncHttpResponseHandler(filetemp,true) {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				Toast.makeText(CushionActivity.this, R.string.download_source_fail, Toast.LENGTH_SHORT).show();
                finish();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				// If the screen is closing, the temp file is left in place and nothing more is
				// fetched.
				if (isFinishing() || activity == null) {
                    finish();
					return;
				}
				filetemp.renameTo(targetFile) ;
				 checkDownloadFile(type);
			}

				@Override
				protected byte[] getResponseData(HttpEntity entity) throws IOException {
					if (entity != null){
						InputStream instream = entity.getContent();
						long contentLength = entity.getContentLength();
						FileOutputStream buffer = new FileOutputStream(getTargetFile(), append);
						if (instream != null) {
							try {
								byte[] tmp = new byte[4096];
								int l, count = 0;
								while ((l = instream.read(tmp)) != -1 && !Thread.currentThread().isInterrupted()) {
									count += l;
									buffer.write(tmp, 0, l);
									sendProgressMessage(count, contentLength);
								}
							} finally {
								AsyncHttpClient.silentCloseInputStream(instream);
								buffer.flush();
								AsyncHttpClient.silentCloseOutputStream(buffer);
							}
						}
					}
					return null;
				}

				@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
                if (isFinishing()) {
                    return ;
                }
				/* Video : 0-80     Srt : 80-90   Audio : 90-100 */
				int progress = 0 ;
				if (type == FILETYPE) {
					progress = (int) ((100 * bytesWritten / totalSize)/1.25) ;
				}else if (type == SRTTYPE) {
					progress = (int) (100*bytesWritten / totalSize/10 + 80);
					
				}else if (type == AUDIOTYPE) {
					progress = (int) (100*bytesWritten / totalSize/10 + 90);
				}
				
				progressView.setProgress(progress / 100f);
				progressText.setText("素材下载中... "+ progress + "%");
			}
			
		};
		
		// Kept so the back button can cancel it; each new download replaces the handle.
		requestHandle = HttpClient.getVideoFile(url, fileAsyncHttpResponseHandler) ;
	}

	/**
	 * TreeMap keeps the parameters ordered by key; filmId and coo_id are sent only when set, and
	 * type goes on unchanged to checkDownloadFile.
	 */
	private void getSourceDetail(final int type) {
		Map<String, String> params = new TreeMap<String, String>() ;
		params.put("sourceId",sourceId);
		params.put("sourceUserId",sourceUserId);
		if (!TextUtil.isEmpty(filmId)) {
			params.put("filmId",filmId);
		}
		if (!TextUtil.isEmpty(coo_id)) {
			params.put("coo_id",coo_id);
		}

		HttpClient.get(this, HttpConfig.GET_SOURCEDETAIL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (isFinishing()) {
					return;
				}
				CommonResult commonResult = new Gson().fromJson(response.toString(), CommonResult.class) ;
				// Code 0 means success; any other code shows the server message and closes the
				// screen.
				if (commonResult.getCode() == 0) {
					try {
						sourceDetailInfo = new Gson().fromJson(response.getString("data"), SourceDetailInfo.class) ;
						// The ids come from this screen's own values, so the record saved in
						// goToDubbingActivity matches the sourceId query in process.
						sourceDetailInfo.setSourceId(sourceId);
						sourceDetailInfo.setSourceUserId(sourceUserId);
						initFile(sourceDetailInfo) ;
						checkDownloadFile(type);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(CushionActivity.this, R.string.jsonprasererror, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(CushionActivity.this, commonResult.getMsg(), Toast.LENGTH_SHORT).show();
					finish() ;
				}
			}
        	// Both failure forms, plain text or JSON, close the screen after a toast.
        	@Override
        	public void onFailure(int statusCode, Header[] headers,
        			String responseString, Throwable throwable) {
        		super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(CushionActivity.this, R.string.download_source_fail, Toast.LENGTH_SHORT).show();
                finish();
        	}
        	
        	@Override
        	public void onFailure(int statusCode, Header[] headers,
        			Throwable throwable, JSONObject errorResponse) {
        		super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(CushionActivity.this, R.string.download_source_fail, Toast.LENGTH_SHORT).show();
                finish();
        	}
        });
	}
}
