package com.selroza.sdk.domain;

/**
 * Result of the real-name dialog.
 */
public interface IdentifyCallback {

    void onBindSuccess(boolean isRz);

    void doCancel();
}
