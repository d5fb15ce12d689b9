package com.selroza.sdk.domain;

/**
 * Handed to the game on logout.
 */
public class LogoutcallBack {

    public String username;
}
