/* Stand-in for the channel SDK's level-up report. */
package com.taltevel.helper.model;

public class RoleUpdateParams {
    public final String roleId, roleName, roleUnion, roleBalance;
    public final int roleLevel, vipLevel;

    public RoleUpdateParams(String roleId, String roleName, int roleLevel, int vipLevel,
            String roleUnion, String roleBalance) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.roleUnion = roleUnion;
        this.roleBalance = roleBalance;
    }
}
