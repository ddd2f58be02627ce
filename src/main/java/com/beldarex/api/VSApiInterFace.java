package com.beldarex.api;

/**
 * Result callback of a community request.
 */
public interface VSApiInterFace {
    /**
     * @param actionID the request's action path
     * @param code     the server's result code
     * @param msg      the raw reply
     */
    void VideoShowActionApiCallBake(String actionID, int code, String msg);
}
