package com.obnotor.dialectshow.entity;

/**
 * The envelope of every answer: code 0 is success, else msg tells why.
 */
public class CommonResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
