/*
 * Splits a local file into 256 KB segment files on a background AsyncTask, then posts them one
 * request at a time; each request carries a byte range, an end flag and a shared fileId.
 * startUpload checks the parameters and starts SegmentFileTask. Its onPostExecute creates the
 * fileId and queues index 0 on the handler, which waits for that segment file and then calls
 * uploadVideo. Each successful non-final response queues the next index, so segments go strictly
 * in order through the shared fileIndex field. Subclasses supply the parameter check, the extra
 * request fields and the success and error callbacks.
 */
package com.obnotor.dialectshow.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.entity.CommonResult;
import com.obnotor.dialectshow.view.ProgressWindow;
import com.obnotor.dialectshow.view.SetProgressView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.sevenheaven.iosswitch.ShSwitchView;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 *  @name com.obnotor.dialectshow.util.SegmentUpload
 *  @description 用于视频和音频文件的分段上传
 *
 */

public abstract class SegmentUpload implements SetProgressView.OnCancelListener{
    /**
     * Message code for the handler step that checks a segment file and sends it.
     */
    private int UPLOAD_FILE = 0x1024;
    private RequestHandle requestHandle;
    /**
     * 256 * 1024 = 262144 bytes. Request byte offsets are derived as SEGMENT_SIZE * fileIndex, so
     * every segment but the last must be exactly this long.
     */
    private int SEGMENT_SIZE = 256 * 1024;//分片大小256Kb
    private File tempDir;
    /**
     * Set by segmentFile; uploadVideo and the handler compare indices with segmentCount - 1 to
     * spot the last segment.
     */
    private int segmentCount;
    private long wholeFileLength;
    /**
     * Byte length of the final segment, between 1 and SEGMENT_SIZE for a non-empty file.
     */
    private long lastFileLength;
    /**
     * Index of the segment in flight, shared by the handler, uploadVideo and the response
     * callbacks. It only moves forward after a successful non-final response, and it returns to 0
     * on cancel or on a failed result.
     */
    private int fileIndex = 0;
    private String fileid;
    private String sourceId;
    /**
     * Highest percentage shown so far, so the progress view never moves backwards.
     */
    private float preProgress;
    /**
     * Set by uploadVideo and read back in onSuccess to tell whether the answered request was for
     * the last segment.
     */
    int end = 0;
    private boolean isUploading = false;
    private SetProgressView setProgressWindow;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * this object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPLOAD_FILE) {
                // This local shadows the fileIndex field and holds the index carried by the
                // message.
                int fileIndex = (int) msg.obj;
                File file = new File(tempDir + "/" + fileIndex);
                // A segment is ready once its file exists and is either the last one, which may be
                // short, or already holds a full SEGMENT_SIZE bytes.
                if (file.exists() && (fileIndex == segmentCount - 1 || file.length() >= SEGMENT_SIZE)) {
                    if (CommonUtils.isNetworkConnect(mContext)){
                        uploadVideo(tempDir + "/" + fileIndex);
                    }else{
                        Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        cancel();
                    }
                } else {
                    // Not ready yet: the same index is polled again every 250 ms until cancel
                    // removes the pending messages.
                    handler.sendMessageDelayed(handler.obtainMessage(UPLOAD_FILE, fileIndex), 250);
                }
            }
        }
    };
    /**
     * Once true, later startUpload calls skip splitting and reuse the segment files already in
     * tempDir.
     */
    private boolean isFileSegmented = false;
    /**
     * An AsyncTask runs only once, so startUpload replaces this task when it has already started.
     */
    private SegmentFileTask segmentFileTask = new SegmentFileTask();
    private ProgressWindow progressWindow;

    private int UPLOAD_FILE_NOT_EXISTS = 0x1024;
    private int STORAGE_IS_FULL = 0x1026;
    private int FILE_NOT_FOUND = 0x1027;
    private int SEGMENT_OK = 0x1028;

    private Context mContext;
    private String filepath;
    private View root;
    private ShSwitchView shSwitchView;
    private AppCompatActivity mActivity;

    public SegmentUpload(Context context,AppCompatActivity activity, String filepath,View root,ShSwitchView shSwitchView){
        this.mContext = context;
        this.mActivity = activity;
        progressWindow = new ProgressWindow(context);
        setProgressWindow = new SetProgressView(context,this);
        this.filepath = filepath;
        this.root=root;
        this.shSwitchView=shSwitchView;
    }

    /**
     * deleteOnExit only marks the segment files for removal when the VM exits; nothing is deleted
     * right away.
     */
    public void clear() {
        if (tempDir != null && tempDir.exists() && tempDir.isDirectory()) {
            File[] files = tempDir.listFiles();
            for (File file : files) {
                file.deleteOnExit();
            }
        }
    }

    /**
     * 检查参数是否合法
     */
    public abstract boolean checkPara();

    /**
     * Does nothing unless checkPara passes; the segmenting progress window stays up until
     * SegmentFileTask reports back.
     */
    public void startUpload() {
        if (checkPara()) {
            isUploading = true;
            progressWindow.show(root,mContext.getString(R.string.process_video));
            if (segmentFileTask.getStatus() == AsyncTask.Status.PENDING) {
                segmentFileTask.execute();
            } else {
                segmentFileTask = new SegmentFileTask();
                segmentFileTask.execute();
            }
        }
    }

    /**
     * Returns one of the status codes read by SegmentFileTask.onPostExecute. The source file is
     * read once, front to back, into files named 0, 1, 2 and so on.
     */
    private int segmentFile(String uploadFilePath) {
        File uploadfile = new File(uploadFilePath);

        if (!uploadfile.exists()) {
            return UPLOAD_FILE_NOT_EXISTS;
        }
        if (isFileSegmented) {
            return SEGMENT_OK;
        } else {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                Log.d("dubbing.updatetime", "文件大小为" + uploadfile.length());
                long begin = System.currentTimeMillis();
                fis = new FileInputStream(uploadfile);
                tempDir = new File(Common.TEMP_DIR, "segment");
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }
                long beginIndex = 0; //文件分段的开始指针
                long endIndex; //每段文件的结束指针

                wholeFileLength = uploadfile.length();
                // Example: 600000 bytes gives 600000 / 262144 = 2 full segments plus a remainder
                // of 75712, so there are 3 segments and the last is 75712 bytes long. A
                // zero-length file yields 0 segments and writes nothing.
                segmentCount = (int) (wholeFileLength / SEGMENT_SIZE);
                lastFileLength = wholeFileLength % SEGMENT_SIZE;
                if (lastFileLength != 0) {
                    segmentCount += 1;
                } else if (segmentCount > 0) {
                    // 文件大小正好是分片大小的整数倍时，最后一段也是完整分片
                    lastFileLength = SEGMENT_SIZE;
                }
                byte[] buffer = new byte[4096];
                int len = 0;
                for (int i = 0; i < segmentCount; i++) {
                    String filepath = tempDir.getAbsolutePath() + "/" + i;
                    fos = new FileOutputStream(filepath);
                    if (i != segmentCount - 1) {
                        endIndex = beginIndex + SEGMENT_SIZE;
                    } else {
                        endIndex = beginIndex + lastFileLength;
                    }

                    // Each segment is filled by reads into the 4096-byte buffer; SEGMENT_SIZE is
                    // exactly 64 such reads when each read fills the buffer.
                    while (beginIndex < endIndex) {
                        len = fis.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        fos.write(buffer, 0, len);
                        beginIndex += len;
                    }
                    fos.flush();
                    fos.close();
                }
                fis.close();
                // Set only after every segment is written, so a failure part-way means the next
                // attempt splits the file again.
                isFileSegmented = true;
                long time = System.currentTimeMillis() - begin;
                Log.d("dubbing.updatetime", "文件分段时间=" + time);
            } catch (FileNotFoundException e1) {
                // FileNotFoundException is caught before IOException because it is a subclass of
                // it; the two map to different codes.
                e1.printStackTrace();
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
    }

    /**
     * 设置额外所需要传递的参数
     * @param params
     */
    public abstract void setExtraPara(TreeMap params,String url,String mimetype);

    /**
     * Posts the segment at fileIndex. The range covers SEGMENT_SIZE*fileIndex through
     * SEGMENT_SIZE*fileIndex + endFileLength - 1, inclusive. For example, segment 2 of 600000
     * bytes covers 524288 through 599999. end = 1 marks the last segment.
     */
    private void uploadVideo(String filepath) {
        long endFileLength;
        if (fileIndex != segmentCount - 1) {
            endFileLength = SEGMENT_SIZE;
            end = 0;
        } else {
            endFileLength = lastFileLength;
            end = 1;
        }
        // Every segment goes to HttpConfig.UPLOAD_AUDIO as audio/x-wav. setExtraPara receives
        // these strings by value, so only its changes to params reach the request.
        String url = HttpConfig.UPLOAD_AUDIO;
        String mimetype = "audio/x-wav";
        TreeMap params = new TreeMap();

        // end is put before setExtraPara and fileId after it, so a subclass can replace end, but
        // any fileId it sets is overwritten.
        params.put("end", end);
        setExtraPara(params,url,mimetype);

        params.put("fileId", fileid);
        requestHandle = HttpClient.postSegmentFile(mContext, url, params, SEGMENT_SIZE * fileIndex, (int) (SEGMENT_SIZE * fileIndex + endFileLength - 1), mimetype, new File(filepath), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {

                try {
                    final CommonResult commonResult = new Gson().fromJson(response.toString(), CommonResult.class);
                    if (commonResult.getCode() == 0) {
                        // An empty fileid on the first segment aborts the run instead of sending
                        // later segments.
                        if (fileIndex == 0 && TextUtil.isEmpty(fileid)) {
                            Toast.makeText(mContext, R.string.upload_error, Toast.LENGTH_LONG).show();
                            cancel();
                        } else if (end == 0) {
                            // The index is advanced before queuing, and the handler re-checks the
                            // next segment file before posting it.
                            handler.obtainMessage(UPLOAD_FILE, ++fileIndex).sendToTarget();
                        } else {
                            if (end == 1) {
                                //最后一段上传成功,返回了视频的存储ID
                                sourceId = response.getString("data");
                            }
                            setProgressWindow.hide();
                            DialogUtil.showMyDialog2(mContext, "上传成功", "作品上传成功", "确定", new DialogUtil.OnConfirmListener() {
                                @Override
                                public void onClick() {
                                    // Completion is reported to the subclass only after the user
                                    // confirms the dialog.
                                    SegmentUpload.this.onUploadSuccess(response);
                                    isUploading = false;
                                }
                            }
                            );
                        }
                    } else {
                        setProgressWindow.hide();
                        // A non-zero code stops the chain and no next segment is queued. On
                        // confirmation the failure is logged to analytics, with an extra event
                        // when the switch is on; then fileIndex resets and the subclass gets the
                        // code.
                        DialogUtil.showMyDialog2(mContext, "上传失败", commonResult.getMsg(), "确定", new DialogUtil.OnConfirmListener() {
                            @Override
                            public void onClick() {

                                if(shSwitchView.isOn()) {
                                    MobclickAgent.onEvent(mActivity, "dubbing_progress","私密上传失败");
                                    Properties prop = new Properties();
                                    prop.setProperty("name", "私密上传失败");
                                    StatService.trackCustomKVEvent(mActivity, "dubbing_progress", prop);
                                }

                                MobclickAgent.onEvent(mActivity, "dubbing_progress","上传失败");
                                Properties prop = new Properties();
                                prop.setProperty("name", "上传失败");
                                StatService.trackCustomKVEvent(mActivity, "dubbing_progress", prop);

                                DialogUtil.dismiss();
                                isUploading = false;
                                fileIndex = 0;
                                onErrorResultReturn(commonResult.getCode());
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
                // The overall percentage counts the full segments already sent plus the bytes of
                // the current request. Example: fileIndex 1, 100000 bytes written and 600000 total
                // gives (262144 + 100000) * 100 / 600000 = 60.
                long progress = (fileIndex * SEGMENT_SIZE + bytesWritten) * 100 / wholeFileLength;
                if (progress > preProgress) {
                    preProgress = (int) progress;
                    setProgressWindow.setProgress(progress/100f, "作品上传进度... " + progress + "%");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure callbacks show a toast and cancel, which resets fileIndex so a
                // later attempt starts from segment 0.
                Toast.makeText(mContext, R.string.upload_error, Toast.LENGTH_LONG).show();
                cancel();
                isUploading = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(mContext, R.string.upload_error, Toast.LENGTH_LONG).show();
                cancel();
                isUploading = false;
            }
        });
    }

    /**
     * Stops the request in flight, drops any pending segment polls and resets the index and
     * progress. isFileSegmented is kept, so the next startUpload reuses the existing segment
     * files.
     */
    public void cancel() {
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
        setProgressWindow.hide();
        handler.removeMessages(UPLOAD_FILE);
        fileIndex = 0;
        preProgress = 0;
    }

    public class SegmentFileTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // Splits the file off the main thread, then holds the result for 2 seconds before
            // onPostExecute sees it.
            int result = segmentFile(filepath);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return String.valueOf(result);
        }

        @Override
        protected void onPostExecute(String res) {
            // The status code travels as a String because that is the task's result type.
            int resInt = Integer.valueOf(res);
            progressWindow.hide();
            if (resInt == SEGMENT_OK) {
                setProgressWindow.show(root);
                setProgressWindow.setProgress(0,"作品上传进度... 0%");
                // One id taken from the current time is shared by every segment of this run; it is
                // set before segment 0 is queued.
                fileid = String.valueOf(System.currentTimeMillis());
                handler.obtainMessage(UPLOAD_FILE, 0).sendToTarget();
            } else if (resInt == STORAGE_IS_FULL) {
                Toast.makeText(mContext, "文件处理失败，可能是空间不足，请清理存储空间后再试。", Toast.LENGTH_SHORT).show();
            } else if (resInt == FILE_NOT_FOUND) {
                Toast.makeText(mContext, "文件处理失败，可能是空间不足，请清理存储空间后再试。", Toast.LENGTH_SHORT).show();
            } else if (resInt == UPLOAD_FILE_NOT_EXISTS) {
                Toast.makeText(mContext, "待上传文件不存在，请检查文件", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public abstract void onUploadSuccess(JSONObject response);
    public abstract void onErrorResultReturn(int code);

    /**
     * Called by SetProgressView when its cancel is triggered, since this object is passed to it as
     * the listener.
     */
    @Override
    public void onCancel() {
        cancel();
    }

}
