package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * A film in the film lists of a source.
 */
public class FilmListItem implements Serializable {
    private String film_id;
    private String user_id;
    private String user_name;
    private String user_head;
    private String title;
    private String img_url;
    private String video_time;
    private String video_scale;
    private int good_count;

    public String getFilm_id() {
        return film_id;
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

    public String getImg_url() {
        return img_url;
    }

    public String getVideo_time() {
        return video_time;
    }

    public String getVideo_scale() {
        return video_scale;
    }

    public int getGood_count() {
        return good_count;
    }
}
