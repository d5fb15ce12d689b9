package com.selroza.sdk.domain;

/**
 * The game's logout callback.
 */
public interface OnLogoutListener {

    void logoutSuccess(LogoutcallBack logoutcallBack);
}
