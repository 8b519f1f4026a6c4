package com.obnotor.dialectshow.util;

import android.content.Context;

import com.obnotor.dialectshow.entity.Draft;
import com.obnotor.dialectshow.entity.DubbingExtraPara;
import com.obnotor.dialectshow.entity.SourceDetailInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds a draft from a finished dub.
 */
public class StaticTools {

    /**
     * A draft of the dub at uploadPath. The dub, the background audio and the subtitles are
     * copied into the draft's own folder (DIALECT_DIR/draft/<timestamp>), since uploading or
     * deleting a draft deletes them. Null when a copy fails.
     */
    public static Draft infoToDraft(DubbingExtraPara para, SourceDetailInfo info, String title,
                                    Context context, String userId, String uploadPath) {
        long timestamp = System.currentTimeMillis();
        File dir = new File(FileUtils.DIALECT_DIR + "/draft/" + timestamp);
        String userPath = copyToDir(uploadPath, dir);
        String bgmPath = copyToDir(para.getAudioPath(), dir);
        String srtPath = copyToDir(para.getSrtPath(), dir);
        if (userPath == null || bgmPath == null || srtPath == null) {
            FileUtils.deleteFolderFile(dir.getAbsolutePath(), true);
            return null;
        }
        Draft draft = new Draft();
        draft.setTimestamp(timestamp);
        draft.setSourceId(info.getSourceId());
        draft.setSourceUserId(info.getSourceUserId());
        draft.setSrt_id(info.getSrt_id());
        draft.setAudio_id(info.getAudio_id());
        draft.setImgurl(info.getImg_url());
        draft.setVideoUrl(info.getVideo_url());
        draft.setVideo_scale(info.getVideo_scale());
        draft.setSourcetitle(title);
        draft.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(timestamp)));
        draft.setVideoPath(para.getVideoPath());
        draft.setBgmPath(bgmPath);
        draft.setSrtPath(srtPath);
        draft.setUserPath(userPath);
        draft.setRole(para.getRole());
        draft.setCoo_id(para.getCoo_id());
        draft.setCoo_uid(para.getCoo_uid());
        draft.setCoo_uname(para.getCoo_uname());
        draft.setCoo_type(para.getCoo_type());
        draft.setUserid(userId);
        draft.setVersion(CommonUtils.getVersionName(context));
        return draft;
    }

    /** The copy's path; "" for no file; null when the copy failed. */
    private static String copyToDir(String path, File dir) {
        if (TextUtil.isEmpty(path)) {
            return "";
        }
        File target = new File(dir, new File(path).getName());
        return FileUtil.copyfile(new File(path), target, true) ? target.getAbsolutePath() : null;
    }
}
