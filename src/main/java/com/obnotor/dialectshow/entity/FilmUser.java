/*
 * Holds a source preview as parsed from JSON: the uploader's head and name, the video, how often
 * the source was used, and the nested list of films made from it. Gson leaves film_users null when
 * the key is absent, so check it for null before iterating.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A source with its uploader and the films dubbed from it (GET_SOURCEPREVIEW).
 */
public class FilmUser implements Serializable {
    private String user_head;
    private String user_name;
    private int use_count;
    private String time;
    private String title;
    private String video_url;
    private String video_scale;
    private List<FilmItem> film_users;

    public String getUser_head() {
        return user_head;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getUse_count() {
        return use_count;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getVideo_scale() {
        return video_scale;
    }

    public List<FilmItem> getFilm_users() {
        return film_users;
    }
}
