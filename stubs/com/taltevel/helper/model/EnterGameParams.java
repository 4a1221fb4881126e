/* Stand-in for the channel SDK's enter-game report. */
package com.taltevel.helper.model;

public class EnterGameParams {
    public final String userId, userName, serverId, serverName, roleId, roleName;
    public final int roleLevel, vipLevel;
    public final long createRoleTime;
    public String roleUnion, roleBalance, roleCareer, roleGender;

    public EnterGameParams(String userId, String userName, String serverId, String serverName,
            String roleId, String roleName, int roleLevel, long createRoleTime, int vipLevel) {
        this.userId = userId;
        this.userName = userName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.createRoleTime = createRoleTime;
        this.vipLevel = vipLevel;
    }

    public void setRoleUnion(String roleUnion) { this.roleUnion = roleUnion; }
    public void setRoleBalance(String roleBalance) { this.roleBalance = roleBalance; }
    public void setRoleCareer(String roleCareer) { this.roleCareer = roleCareer; }
    public void setRoleGender(String roleGender) { this.roleGender = roleGender; }
}
