/* Stand-in for the channel SDK's new-role report. */
package com.taltevel.helper.model;

public class CreateRoleParams {
    public final String userId, channelUserId, serverId, serverName, roleId, roleName, roleCareer;
    public final long createRoleTime;

    public CreateRoleParams(String userId, String channelUserId, String serverId, String serverName,
            String roleId, String roleName, long createRoleTime, String roleCareer) {
        this.userId = userId;
        this.channelUserId = channelUserId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.createRoleTime = createRoleTime;
        this.roleCareer = roleCareer;
    }
}
