/*
 * Reads frames and metadata from media through MediaMetadataRetriever. Every method creates its
 * own retriever and passes it to release in a finally block, so none is left open. Failures become
 * sentinel results instead of exceptions: null for a thumbnail, 0 for a duration and -1 for a view
 * height.
 */
package com.obnotor.dialectshow.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.obnotor.dialectshow.config.Config;

public class MediaUtil {
    /**
     * Grabs the frame nearest timeUs, in microseconds. Any RuntimeException from opening or
     * decoding the source is logged and turns into a null result. Each retriever is released.
     */
    public static Bitmap getThumbnail(Context context, long timeUs, String viewURI) {
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(viewURI);
            return mmr.getFrameAtTime(timeUs);
        } catch (RuntimeException e) {
            Log.d("SecVideoWidgetProvider", "getThumbnail localRuntimeException");
        } finally {
            release(mmr);
        }
        return null;
    }

    /**
     * Returns the METADATA_KEY_DURATION value, which the platform reports in milliseconds.
     * Integer.valueOf throws when the key is missing (null) or not numeric, and every Exception is
     * swallowed, so any failure yields 0.
     */
    public static long getFileDuration(String filepath) {
        long videoDuration = 0;
        MediaMetadataRetriever mMediaMetadataRetriever = null;
        try {
            mMediaMetadataRetriever = new MediaMetadataRetriever();
            mMediaMetadataRetriever.setDataSource(filepath);
            videoDuration = Integer.valueOf(mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {

        } finally {
            release(mMediaMetadataRetriever);
        }
        return videoDuration;
    }

    /**
     * Computes a display height for a video shown Config.screen_width wide, capped at that width.
     * Example with screen_width 1080: a 1920x1080 frame with no rotation gives 1080*1080/1920 =
     * 607. The same frame tagged 90 swaps to 1080x1920, which gives 1920 and is capped to 1080.
     */
    public static int getVideoViewHeight(String videoPath, Context context) {
        MediaMetadataRetriever mMediaMetadataRetriever = null;
        try {
            mMediaMetadataRetriever = new MediaMetadataRetriever();
            // 第二步：控制MediaMetadataRetriever引用的外部媒体文件，如果是本地文件就是文件路径，如果是网络文件就是URL
            Uri uri = Uri.parse(videoPath);
            mMediaMetadataRetriever.setDataSource(context, uri);
            // 第三步：调用MediaMetadataRetriever.extractMetadata()提取媒体文件的元数据，包括作者、标题、时长、录制时间等
            int videoHeight = Integer.valueOf(mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int videoWidth = Integer.valueOf(mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            String rotation = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            // Frames at least as tall as they are wide skip the rotation check and take the full
            // width as their height.
            if (videoHeight >= videoWidth) {
                return Config.screen_width;
            } else {
                if (!TextUtil.isEmpty(rotation)) {
                    if (rotation.equals("90") || rotation.equals("270")) {
                        //旋转90°或270°，宽高互换
                        int temp = videoWidth;
                        videoWidth = videoHeight;
                        videoHeight = temp;
                    }
                }

                int vHeight = Config.screen_width * videoHeight / videoWidth;
                if (vHeight > Config.screen_width) {
                    return Config.screen_width;
                } else {
                    return vHeight;
                }
            }
        } catch (RuntimeException e) {
            // a missing number (NumberFormatException) or a file that cannot be opened
            e.printStackTrace();
            return -1;
        } finally {
            release(mMediaMetadataRetriever);
        }
    }

    /**
     * Exceptions from release are dropped, so cleanup in finally never replaces a method's return
     * value.
     */
    private static void release(MediaMetadataRetriever retriever) {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
