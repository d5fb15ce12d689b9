package com.selroza.sdk.domain;

/**
 * Told when a panel page closes or finishes.
 */
public interface HamePageMessage {

    void sendMessage(boolean b);
}
