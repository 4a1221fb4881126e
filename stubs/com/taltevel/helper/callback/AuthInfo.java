/* Stand-in for the channel SDK's signed-in account. */
package com.taltevel.helper.callback;

public class AuthInfo {
    private final String channelUserId;
    private final String token;
    private final String nickname;
    private final String userType;

    public AuthInfo(String channelUserId, String token, String nickname, String userType) {
        this.channelUserId = channelUserId;
        this.token = token;
        this.nickname = nickname;
        this.userType = userType;
    }

    public String getChannelUserId() { return channelUserId; }
    public String getToken() { return token; }
    public String getNickname() { return nickname; }
    public String getUserType() { return userType; }
}
