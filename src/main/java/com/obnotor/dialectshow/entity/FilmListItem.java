package com.obnotor.dialectshow.entity;

/**
 * A film in the film lists of a source and of the search results: the same fields as FilmCommonItem.
 */
public class FilmListItem extends FilmCommonItem {
}
