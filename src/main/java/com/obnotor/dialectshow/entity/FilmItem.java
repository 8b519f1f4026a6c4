/*
 * Holds one film in the film_users list of a FilmUser, parsed from JSON by field name. Unlike
 * FilmCommonItem, it calls its like count film_good and has no title or image.
 */
package com.obnotor.dialectshow.entity;

import java.io.Serializable;

/**
 * A film dubbed from a source (FilmUser.film_users).
 */
public class FilmItem implements Serializable {
    private String film_id;
    private String user_id;
    private String user_name;
    private String user_head;
    private int film_good;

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

    public int getFilm_good() {
        return film_good;
    }
}
