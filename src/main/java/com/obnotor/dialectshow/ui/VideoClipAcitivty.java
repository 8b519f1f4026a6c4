/*
 * Lets a signed-in user give a local video a title and upload it to the server in 128 KB pieces,
 * then opens the next screen with the result. The video path comes from the launch extras or from
 * saved state. Tapping the complete action checks login, phone binding, network and title.
 * SegmentFileTask then splits the file into numbered files under the temp source directory on a
 * worker thread. On success, segment 0 is queued to the Handler; each successful answer queues the
 * next index until the last piece goes out with end set to 1, and its returned source id names a
 * local copy of the video.
 */
package com.obnotor.dialectshow.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.StartFrom;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.util.CommonUtils;
import com.obnotor.dialectshow.util.CustomLengthFilter;
import com.obnotor.dialectshow.util.DialogUtil;
import com.obnotor.dialectshow.util.FileUtil;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.util.MediaUtil;
import com.obnotor.dialectshow.util.TextUtil;
import com.obnotor.dialectshow.view.CustomVideoView;
import com.obnotor.dialectshow.view.LoginPopWindow;
import com.obnotor.dialectshow.view.ProgressWindow;
import com.obnotor.dialectshow.view.SetProgressView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Implements SetProgressView.OnCancelListener so that the cancel control on the upload progress
 * view stops the upload through onCancel.
 */
public class VideoClipAcitivty extends BaseActivity implements SetProgressView.OnCancelListener {

    private LoginPopWindow loginPopWindow;
    private EditText title;
    private EditText from;
    private TextView info;
    private CustomVideoView customVideoView;
    private Typeface typeFace;
    private Toolbar toolbar;
    private ProgressWindow progressWindow;
    private SetProgressView setProgressWindow;
    private View back;
    private String path;
    private long wholeFileLength;//需要上传的文件大小
    /**
     * Highest percentage shown so far; a progress report at or below it is dropped, and cancel()
     * sets it back to 0.
     */
    private int preProgress;
    /**
     * Number of segment files, set by segmentation; uploadVideo compares fileIndex with
     * segmentCount - 1 to find the last piece.
     */
    private int segmentCount;
    /**
     * Size of the last segment; when the file length is an exact multiple of SEGMENT_SIZE (e.g.
     * 262144 bytes) it is a full 131072.
     */
    private long lastFileLength;
    private File videoFile;
    private TextView cliptime;
    private final int SEGMENT_SIZE=128*1024; //分段大小128K
    private String strUrl;
    /**
     * 1 while the last segment is being sent, else 0; the success callback reads it to choose
     * between queuing the next index and finishing.
     */
    private int end;
    /**
     * Index of the segment now being sent; it only advances on a successful answer with code 0,
     * and cancel() resets it to 0.
     */
    private int fileIndex;
    /**
     * Path of the original video: it is split, copied under the source id after upload, and passed
     * to the next screen.
     */
    private String filePath;
    /**
     * Directory of segment files named 0, 1, 2, ...; it is set during segmentation, so it is null
     * until a split has run.
     */
    private File tempDir;
    private AsyncHttpRequest uploadVideoHttpRequest;
    /**
     * Handle of the latest segment request; cancel() aborts it.
     */
    private RequestHandle requestHandle;
    private String[] suffix={".mp4",".mkv"};

    /**
     * Created while the activity is constructed on the main thread, so messages run there; each
     * UPLOAD_FILE message carries a segment index in obj and drives one step of the upload.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // a segment answer that was already on its way when the screen closed uploads no more
            if(msg.what==UPLOAD_FILE&&!isFinishing()){
                // Matches fileIndex, because the success callback increments fileIndex before it
                // sends the index here.
                int index=(int)msg.obj;
                File temp=new File(tempDir+"/"+index);
                // Polls until segment file index exists and, unless it is the last segment, holds
                // a full SEGMENT_SIZE bytes. The last segment may be shorter. Otherwise it posts a
                // delayed message for the same index after 250 ms instead of uploading.
                if(!temp.exists()||( index!=(segmentCount-1)&&temp.length()<SEGMENT_SIZE)){//未达到一个分段的大小，继续查询分段
                    handler.sendMessageDelayed(handler.obtainMessage(UPLOAD_FILE,index),250);
                }else{//达到分段大小，上传
                    // Network is checked before every segment; without it the whole upload is
                    // cancelled rather than retried.
                    if(CommonUtils.isNetworkConnect(VideoClipAcitivty.this)){
                        uploadVideo(tempDir+"/"+index);
                    }else{
                        Toast.makeText(VideoClipAcitivty.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        cancel();
                    }
                }
            }
        }
    };
    private final int SHOW_PROGRESS = 4132;
    private final int UPLOAD_FILE = 4132*2;
    private final int SEGMENT_FILE = 12438;
    private final int REQUEST_CLIPAUDIO = 1000;
    /**
     * 8000 and 180000 milliseconds.
     */
    public static final int MIN_TIME = 4000 * 2;
    public static int MAX_TIME = 60000 * 3;
    private String sourceId;
    private boolean isFileChanged=false;
    private boolean isPlaying = false;
    /**
     * Key of one upload attempt: the time in milliseconds when segmentation finished, sent with
     * every segment of that attempt.
     */
    private String fileid;
    private String strMd5;
    /**
     * Stays true after a complete split, and cancel() does not clear it, so a retry reuses the
     * existing segment files and counts.
     */
    boolean isFileSegmented = false;
    String titlepara;
    String frompara;
    private long fixstartTime;
    boolean needGetStartTime = false;
    boolean needfixStartTime = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_clip_video);
        typeFace = Typeface.createFromAsset(getBaseContext().getAssets(), "newFont-Regular.ttf");
        setToolBar();
        // First launch reads videoPath from the intent extras; after a recreation it reads the
        // value saved by onSaveInstanceState.
        if(savedInstanceState==null) {
            initDataBeforeView(this.getIntent().getExtras());//在View渲染前准备数据
            Log.d("dubbinghow.preview", "savedInstanceState is null");
        }
        else {
            initDataBeforeView(savedInstanceState);//在View渲染前准备数据
            Log.d("dubbinghow.preview", "savedInstanceState is not  null");
        }
        // initView plays path, so the data must be read first.
        initView();
        setListener();
        // Built after the views; back() calls cancel(), which uses setProgressWindow, only when
        // this has been set.
        progressWindow=new ProgressWindow(this);
        setProgressWindow=new SetProgressView(this,this);
    }

    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.video_upload));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.all_arrow_left_white);
        // The toolbar arrow behaves the same as the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.complete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if (id == R.id.action_complete) {
            // Playback is paused before any popup or upload starts.
            if(customVideoView.isPlaying()) customVideoView.pause();
            if (mDialectShowApplication.user == null) {
                // 未登录：登录弹窗（手机号登录的结果由 onActivityResult 交给它）
                loginPopWindow = new LoginPopWindow(this, mDialectShowApplication);
                loginPopWindow.show(findViewById(R.id.bgView));
                return ret;
            }
            // Reached only with a user; without a bound phone number the binding screen opens
            // instead of the upload.
            if (mDialectShowApplication.user==null|| TextUtil.isEmpty(mDialectShowApplication.user.getPhone())) {
                //未登录或未绑定手机号，打开手机绑定页面
                Intent intent = new Intent(this, MobileBdingActivity.class);
                intent.putExtra("type", "FromVideoClip");
                startActivity(intent);
            } else {
                closeSoftKeyBoard();
                if(!CommonUtils.isNetworkConnect(this)){
                    Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    return ret;
                }
                // A blank title stops here with a toast, and the processing window never opens.
                if (checkPara()) {
                    progressWindow.show(title, getString(R.string.process_video));
                    // An AsyncTask can run only once, so a task that has left PENDING is replaced
                    // by a new one before execute.
                    if (segmentFileTask.getStatus() == AsyncTask.Status.PENDING) {
                        segmentFileTask.execute();
                    } else {
                        segmentFileTask = new SegmentFileTask();
                        segmentFileTask.execute();
                    }
                }
            }
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    /**
     * 得到播放时间字符串
     *
     * @param time 传入时间毫秒
     */

    private static String generateTime(long time) {
        // Rounds to whole seconds: 3723456 ms gives 3723.956 and then 3723 s, so hours 1, minutes
        // 2, seconds 3, and the result is "01:02:03". Without hours, 65400 ms gives "01:05".
        int totalSeconds = (int) (time / 1000.0 + 0.5);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours,
                minutes, seconds).toString() : String.format(Locale.US,
                "%02d:%02d", minutes, seconds).toString();
    }
    /**
     * The part before the dot is passed to the millisecond version: "125.5" gives
     * generateTime(125) = "00:00", then ".5". A null, empty or non-numeric part throws
     * NumberFormatException from Integer.valueOf.
     */
    private static String generateTime(String time) {
        String itemtime ;
        if(!TextUtils.isEmpty(time)&&time.contains(".")){
            String[] timespan=time.split("\\.");
            itemtime=generateTime(Integer.valueOf(timespan[0]))+"."+timespan[1];
        }else{
            itemtime=generateTime(Integer.valueOf(time));
        }
        return itemtime;
    }
    /**
     * 在View渲染前准备数据
     */
    private void initDataBeforeView(Bundle bundle) {
        path = bundle.getString("videoPath");
        filePath=path;
        videoFile=new File(path);
        // finish() does not return from this method or from onCreate, so duration and the views
        // are still set up for the missing file.
        if(!videoFile.exists()){
            Toast.makeText(this,R.string.cannot_find_file,Toast.LENGTH_SHORT).show();
            finish();
        }
        duration= MediaUtil.getFileDuration(path);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initDataBeforeView reads it back after a recreation
        outState.putString("videoPath", path);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // a running upload and its queued segments stop with the screen
        if(setProgressWindow!=null)cancel();
        // The launch intent is handed back unchanged with the cancelled result.
        setResult(RESULT_CANCELED,getIntent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1028 results belong to the login popup, which handles phone login itself.
        if(requestCode==1028&&loginPopWindow!=null) loginPopWindow.onActivityResult(requestCode,resultCode,data);

        if(resultCode == RESULT_CANCELED){
            // 1026 is the request code of startDubbingActivity; when that screen comes back
            // cancelled, this one closes too.
            if (requestCode == 1026) {
                finish();
            }
        }

    }
    private boolean checkPara() {
        boolean ret = false;
        titlepara = title.getText().toString();
        // The title is trimmed before the check, so "   " is rejected; the untrimmed text stays in
        // titlepara for the upload and the next screen.
        if (TextUtil.isEmpty(titlepara.trim())) {
            Toast.makeText(this, "请填写素材标题", Toast.LENGTH_SHORT).show();
        }else {
            ret = true;
        }
        return ret;
    }

    private void setListener() {
        setBarListener();
    }

    private void initView() {
        back = findViewById(R.id.back);
        info = (TextView) findViewById(R.id.info);
        title = (EditText) findViewById(R.id.title);
        // Title input is limited through CustomLengthFilter with 60.
        title.setFilters(new InputFilter[]{new CustomLengthFilter(60)});
        customVideoView=(CustomVideoView)findViewById(R.id.customVideoView);
        customVideoView.setVideoPath(path);
        // Height is set to the screen width, so the video area is as tall as the screen is wide.
        customVideoView.getLayoutParams().height=mScreenWidth;
    }


    private void cancel() {
        // true lets the running request be interrupted.
        if(requestHandle!=null) requestHandle.cancel(true);
        setProgressWindow.hide();
        // Drops queued segment polls, so no further piece is sent after a cancel.
        handler.removeMessages(UPLOAD_FILE);
        // The next attempt starts again at segment 0 with a fresh fileid.
        fileIndex=0;
        preProgress=0;
    }

    /**
     * 隐藏状态栏并进入沉浸模式
     */
    public void hideNavigationBar() {
        int uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (android.os.Build.VERSION.SDK_INT >= 19) {
            uiFlags |= 0x00001000;    //SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            // Below API 19 the bars are only dimmed.
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }



    /**
     * Result codes of segmentFileSync. They are compared only with its return value, never with
     * message codes, so sharing 4132 with SHOW_PROGRESS does not clash.
     */
    private int UPLOAD_FILE_NOT_EXISTS=4132;
    private int STORAGE_IS_FULL=4134;
    private int FILE_NOT_FOUND=4135;
    private int SEGMENT_OK=4136;
    /**
     * Splits the file into SEGMENT_SIZE pieces written as tempDir/0, tempDir/1, ... and returns
     * one of the result codes; SegmentFileTask runs it on its worker thread.
     */
    private int segmentFileSync(String uploadFilePath){
        File uploadfile = new File(uploadFilePath);
        if (!uploadfile.exists()) {
            return UPLOAD_FILE_NOT_EXISTS;
        }
        // Reuses the earlier split without reading the file again.
        if (isFileSegmented) {
            return SEGMENT_OK;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            Log.d("dubbing.updatetime", "文件大小为" + uploadfile.length());
            long starttime = System.currentTimeMillis();

            fis = new FileInputStream(uploadfile);//读取文件
            tempDir = new File(Common.TEMP_DIR, "source");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            long accSize = 0;
            wholeFileLength = uploadfile.length();
            // Example: 300000 bytes gives 2 full pieces and a remainder of 37856, so segmentCount
            // becomes 3 and the last piece is 37856 bytes. An empty file gives 0 segments, writes
            // nothing and still returns SEGMENT_OK.
            segmentCount = (int) (wholeFileLength / (SEGMENT_SIZE));
            lastFileLength = wholeFileLength % (SEGMENT_SIZE);
            if (lastFileLength != 0) segmentCount++; else if (segmentCount > 0) lastFileLength = SEGMENT_SIZE;
            // 4096-byte reads; 32 full reads fill one 131072-byte segment.
            byte[] buffer = new byte[4096];
            for (int i = 0; i < segmentCount; i++) {
                String segFilePath = tempDir.getAbsolutePath() + "/" + i;
                fos = new FileOutputStream(segFilePath);//分段存放在temp
                long endSize;
                if (i != (segmentCount - 1)) {
                    endSize = accSize + (SEGMENT_SIZE);
                } else {
                    endSize = accSize + lastFileLength;
                }
                while (accSize < endSize) {
                    int len = fis.read(buffer);
                    // End of file ends the current segment early, leaving it shorter.
                    if (len == -1) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                    accSize += len;
                }
                fos.flush();
                fos.close();
            }
            fis.close();
            isFileSegmented = true;
            long segmentTime = (System.currentTimeMillis() - starttime);
            Log.d("dubbing.updatetime", "文件分段时间=" + segmentTime);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            return STORAGE_IS_FULL;
        } finally {
            // closing again after a normal run does nothing
            try {
                if (fos != null) fos.close();
                if (fis != null) fis.close();
            } catch (IOException ignored) {
            }
        }
        return SEGMENT_OK;
    }

    private SegmentFileTask segmentFileTask = new SegmentFileTask();

    /**
     * Runs segmentFileSync off the main thread and turns its code into the next UI step. The
     * result travels as a string and is parsed back in onPostExecute.
     */
    public class SegmentFileTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            int res = segmentFileSync(filePath);
            try {
                // Keeps the processing window up for 2 more seconds after the split.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return String.valueOf(res);
        }


        @Override
        protected void onPostExecute(String result) {
            int res = Integer.valueOf(result);
            // Runs on the main thread, so windows and toasts can be touched here.
            progressWindow.hide();
            if ( res == SEGMENT_OK){
                setProgressWindow.show(title);
                setProgressWindow.setProgress(0, "素材上传进度0%");
                // Each successful split starts a new attempt with a new key.
                fileid = String.valueOf(Long.valueOf(System.currentTimeMillis()));
                // Starts the Handler loop at segment 0.
                handler.obtainMessage(UPLOAD_FILE,0).sendToTarget();
            }else if (res == STORAGE_IS_FULL){
                Toast.makeText(VideoClipAcitivty.this, "文件处理失败，可能是空间不足，请清理存储空间后再试。", Toast.LENGTH_SHORT).show();
            }else if (res == FILE_NOT_FOUND){
                // Shows the same storage hint as STORAGE_IS_FULL.
                Toast.makeText(VideoClipAcitivty.this, "文件处理失败，可能是空间不足，请清理存储空间后再试。", Toast.LENGTH_SHORT).show();
            }else if(res == UPLOAD_FILE_NOT_EXISTS ){
                Toast.makeText(VideoClipAcitivty.this, "待上传文件不存在，请检查文件", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * The same splitting as segmentFileSync, but run on the thread of the Handler it creates. It
     * reports through a SEGMENT_FILE message.
     */
    private void segmentFile(final String uploadFilePath) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                File uploadfile = new File(uploadFilePath);
                if (!uploadfile.exists()) {
                    final int res = UPLOAD_FILE_NOT_EXISTS;
                }
                if (isFileSegmented) {
                    final int res = SEGMENT_OK;
                }
                try {
                    Log.d("dubbing.updatetime", "文件大小为" + uploadfile.length());
                    long starttime = System.currentTimeMillis();

                    FileInputStream fis = new FileInputStream(uploadfile);//读取文件
                    tempDir = new File(Common.TEMP_DIR, "source");
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    long accSize = 0;
                    wholeFileLength = uploadfile.length();
                    segmentCount = (int) (wholeFileLength / (SEGMENT_SIZE));
                    lastFileLength = wholeFileLength % (SEGMENT_SIZE);
                    if (lastFileLength != 0) segmentCount++;
                    byte[] buffer = new byte[4096];
                    for (int i = 0; i < segmentCount; i++) {
                        String segFilePath = tempDir.getAbsolutePath() + "/" + i;
                        FileOutputStream fos = new FileOutputStream(segFilePath);//分段存放在temp
                        long endSize;
                        if (i != (segmentCount - 1)) {
                            endSize = accSize + (SEGMENT_SIZE);
                        } else {
                            endSize = accSize + lastFileLength;
                        }
                        while (accSize < endSize) {
                            int len = fis.read(buffer);
                            if (len == -1) {
                                break;
                            }
                            fos.write(buffer, 0, len);
                            accSize += len;
                        }
                        fos.flush();
                        fos.close();
                    }
                    fis.close();
                    isFileSegmented = true;
                    long segmentTime = (System.currentTimeMillis() - starttime);
                    Log.d("dubbing.updatetime", "文件分段时间=" + segmentTime);
                } catch (FileNotFoundException e) {
                    final int res = FILE_NOT_FOUND;
                    e.printStackTrace();
                } catch (IOException e) {
                    final int res = STORAGE_IS_FULL;
                    e.printStackTrace();
                }
                final int res = SEGMENT_OK;
                handler.obtainMessage(SEGMENT_FILE, res).sendToTarget();
            }
        });


    }




    /**
     * Sends the segment at fileIndex as a byte range of the whole file; the callbacks then queue
     * the next index, finish, or reset through cancel().
     */
    private void uploadVideo(String videoPath) {
        long endFileLength;
        // Every piece before the last is full size and sent with end=0; the last uses
        // lastFileLength and end=1.
        if (fileIndex != (segmentCount-1)) {
            endFileLength = SEGMENT_SIZE;
            end = 0;
        } else {
            endFileLength = lastFileLength;
            end = 1;
        }
        //添加请求参数
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        // Keys are held sorted in a TreeMap: end, fileId, title.
        params.put("end", end);
        params.put("title", URLEncoder.encode(titlepara));
        params.put("fileId", fileid);
        // The range end is inclusive: for index 2 of a 300000-byte file, start 262144 and end
        // 262144 + 37856 - 1 = 299999.
        requestHandle= HttpClient.postSegmentFile(this, HttpConfig.UPLOAD_VIDEO, params, SEGMENT_SIZE * fileIndex, (int) (fileIndex * SEGMENT_SIZE + endFileLength - 1), "video/mp4", new File(videoPath), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    CommonResult commonResult = new Gson().fromJson(response.toString(), CommonResult.class);
                     if (commonResult.getCode() == 0) {//上传成功
                        // A first segment with no attempt key stops the upload.
                        if(fileIndex==0&&TextUtil.isEmpty(fileid)){
                            Toast.makeText(VideoClipAcitivty.this,R.string.upload_error,Toast.LENGTH_LONG).show();
                            cancel();
                            return;
                        }
                        if (end == 0) {
                            // fileIndex advances before the Handler polls for the next file.
                            handler.obtainMessage(UPLOAD_FILE, ++fileIndex).sendToTarget();
                        } else {
                            if (end == 1) {
                                // The server's data field becomes the source id used for the copy
                                // and the next screen.
                                sourceId = response.getString("data");
                            }
                            try {
                                // A failed copy is only logged; the success dialog still appears.
                                FileUtil.copyfile(new File(filePath), new File(Common.SOURCE_DIR + "/" + sourceId + "/" + sourceId + ".mp4"), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            setProgressWindow.hide();
                            DialogUtil.showMyDialog2(VideoClipAcitivty.this, "上传成功",
                                    "素材上传成功", "确定", new DialogUtil.OnConfirmListener() {
                                        @Override
                                        public void onClick() {
                                            startDubbingActivity();
                                        }
                                    });
                        }
                    }
                    else{
                         // A non-zero code shows a dialog, and confirming it resets the upload.
                         DialogUtil.showMyDialog2(VideoClipAcitivty.this, "提示",
                                 "上传失败", "确定", new DialogUtil.OnConfirmListener() {
                                     @Override
                                     public void onClick() {
                                         DialogUtil.dismiss();
                                         cancel();
                                     }
                                 });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Overall percentage: with fileIndex 1, bytesWritten 65536 and a 300000-byte file,
                // (131072 + 65536) * 100 / 300000 = 65.
                long progress = (fileIndex * SEGMENT_SIZE +bytesWritten) * 100 / wholeFileLength;
                //防止出现退后差值
                if(progress>preProgress) {
                    preProgress=(int) progress;
                    setProgressWindow.setProgress(progress / 100f, "素材上传进度" + progress + "%");
                }
            }

            /**
             * 上传失败
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // These socket errors return at once, leaving the upload state untouched.
                if(throwable instanceof SocketException){//socket异常
                    if(throwable.getMessage().contains("Socket closed")||throwable.getMessage().contains("sendto failed")){
                        return;
                    }
                }
                // Both branches reset through cancel(); only the message differs between the first
                // segment and a later one.
                if (fileIndex == 0) {//第一个分段失败
                    cancel();
                    Toast.makeText(VideoClipAcitivty.this,R.string.upload_error,Toast.LENGTH_LONG).show();
                }else{//非第一个分段失败
                    cancel();
                    Toast.makeText(VideoClipAcitivty.this,R.string.network_not_good,Toast.LENGTH_LONG).show();
                    showDialogOnUploadVideoFailed();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This failure resets the upload without a message.
                super.onFailure(statusCode, headers, responseString, throwable);
                cancel();
            }
        });
    }
    private void showDialogOnUploadVideoFailed(){
    }

    public void openSoftKeyBoard(View view){
        InputMethodManager imm= (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 ask for the keyboard with no extra options.
        imm.showSoftInput(view, 0);

    }

    /**
     * 强制关闭软键盘
     */
    public void closeSoftKeyBoard(){
        InputMethodManager imm= (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        //强制隐藏软键盘
        imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
    }

    /**
     * Stops playback and opens the next screen with the original path, source id, user id and
     * title.
     */
    private void startDubbingActivity() {
        if(customVideoView!=null)
        customVideoView.stopPlayback();
        Intent intent = new Intent(this, CushionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uploadVideoUrl", filePath);
        bundle.putString("sourceId", sourceId);
        // A user exists here, since uploading is reached only after the login check.
        bundle.putString("sourceUserId",mDialectShowApplication.user.getUser_id());
        bundle.putString("sourcetitle",titlepara);
        intent.putExtras(bundle);
        mDialectShowApplication.startfrom = StartFrom.START_FROM_UPLOADVIDEO;
        // The request code 1026 is the one onActivityResult watches to close this screen.
        startActivityForResult(intent,1026);
    }

    /**
     * Length of the video from MediaUtil, read in initDataBeforeView.
     */
    long duration;

    private void setBarListener(){
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The video stops while the screen is not in front.
        customVideoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The cancel control on the progress view stops the upload the same way back does, but leaves
     * the screen open.
     */
    @Override
    public void onCancel() {
        cancel();
    }
}
