package com.obnotor.dialectshow.sns;

import java.io.IOException;

/**
 * Result of a share request to a social platform.
 */
public interface ShareRequestListener {

    void onRequestComplete(String tag, String values);

    void onRequestError(String tag, String error);

    /** The request could not be sent; ignored unless overridden. */
    default void onIOException(String tag, IOException e) {
    }
}
