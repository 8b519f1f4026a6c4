package com.obnotor.dialectshow.util;

/**
 * Same relative-time texts as DateDistance (getSimpleDistanceTime).
 */
public class DateUtils extends DateDistance {
}
