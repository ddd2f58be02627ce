package com.beldarex.msg;

/**
 * Receives the {@link MsgMan} messages of the ids it registered for, on the main thread.
 */
public interface IMsgListener {
    void handleMsg(Msg msg);
}
