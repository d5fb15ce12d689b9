package com.selroza.sdk.domain;

import com.google.gson.Gson;

/**
 * The game's role; its JSON text is what support gets on the clipboard.
 */
public class RoleData {

    private String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
