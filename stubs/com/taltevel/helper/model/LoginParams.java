/* Stand-in for the channel SDK's login parameters. */
package com.taltevel.helper.model;

public class LoginParams {
    public enum LoginType { QQ, WX, COMMON }

    public final LoginType loginType;

    public LoginParams(LoginType loginType) {
        this.loginType = loginType;
    }
}
