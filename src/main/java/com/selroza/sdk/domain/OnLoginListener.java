package com.selroza.sdk.domain;

/**
 * The game's login callback.
 */
public interface OnLoginListener {

    void loginSuccess(LogincallBack logincallBack);

    void loginError(LoginErrorMsg errorMsg);
}
