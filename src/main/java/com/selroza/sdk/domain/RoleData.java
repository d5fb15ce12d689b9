package com.selroza.sdk.domain;

import com.google.gson.Gson;

/**
 * The game's role; its JSON text is what support gets on the clipboard.
 */
public class RoleData {

    private String userName;
    private String roleName;
    private String roleId;
    private String serverId;
    private String serverName;
    private String level;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The role the game reports through WancmsSDKManager.setRoleData. */
    public void setRole(String roleName, String roleId, String serverId, String serverName, String level) {
        this.roleName = roleName;
        this.roleId = roleId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.level = level;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
