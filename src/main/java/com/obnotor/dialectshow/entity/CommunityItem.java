/*
 * Holds one community post as Gson parses it from JSON, with its attached files as nested
 * File_list objects. The three has-flags are not parsed. They are transient, so Gson and Java
 * serialization both skip them, and they stay false until checkFiles() scans file_list. Callers
 * must call checkFiles() before reading isHasImg, isHasFilm or isHasRecord. They must call it
 * again on any copy rebuilt by deserialization, where the flags come back false.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A community post (GET_COMMUNITY_LIST) with its attached files; is_top non-zero pins it.
 * checkFiles() sets hasImg, hasFilm and hasRecord from the files' types.
 */
public class CommunityItem implements Serializable {
    private String topic_id;
    private String user_id;
    private String user_name;
    private String user_head;
    private String title;
    private String content;
    private String date;
    private int comment_count;
    private int is_top;
    private List<File_list> file_list;
    private transient boolean hasImg;
    private transient boolean hasFilm;
    private transient boolean hasRecord;

    /** A file of a post: type 1 image (url), 2 video (title), 3 recording (date = its length). */
    public static class File_list implements Serializable {
        private int type;
        private String url;
        private String title;
        private String date;

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }
    }

    /**
     * Clears all three flags first, so a second call after file_list changes gives a fresh result.
     * A null list leaves all three false. A type other than 1, 2 or 3 sets no flag, and several
     * files of one type only set the same flag again. For example, files of types 1, 1 and 3 give
     * hasImg and hasRecord true and hasFilm false.
     */
    public void checkFiles() {
        hasImg = false;
        hasFilm = false;
        hasRecord = false;
        if (file_list == null) {
            return;
        }
        for (File_list file : file_list) {
            if (file.type == 1) {
                hasImg = true;
            } else if (file.type == 2) {
                hasFilm = true;
            } else if (file.type == 3) {
                hasRecord = true;
            }
        }
    }

    public String getTopic_id() {
        return topic_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_head() {
        return user_head;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getIs_top() {
        return is_top;
    }

    public List<File_list> getFile_list() {
        return file_list;
    }

    public boolean isHasImg() {
        return hasImg;
    }

    public boolean isHasFilm() {
        return hasFilm;
    }

    public boolean isHasRecord() {
        return hasRecord;
    }
}
