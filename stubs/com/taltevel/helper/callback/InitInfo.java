/* Stand-in for the channel SDK's init result. The stand-in has no SDK screens, so every flag is false. */
package com.taltevel.helper.callback;

public class InitInfo {
    public boolean isMusic() { return false; }
    public boolean isHasLogoutUI() { return false; }
    public boolean isHasExitUI() { return false; }
    public boolean isHasUserCenter() { return false; }
    public boolean isHasBBS() { return false; }
}
