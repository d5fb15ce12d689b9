package com.selroza.sdk.domain;

/**
 * Told what gave an emulator away.
 */
public interface EmulatorCheckCallback {

    void findEmulator(String desc);
}
