/*
 * Stand-in for the channel SDK's callback interfaces, with exactly the methods the project
 * overrides.
 */
package com.taltevel.helper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;

public class Listener {
    public interface InitListener {
        void onInitSuccess(InitInfo initInfo);
        void onInitFailed(String msg);
        void onSwitchAccountSuccess(AuthInfo authInfo);
        void onSwitchAccountFailed(String msg);
        void onLogoutSuccess();
    }

    public interface LoginListener {
        void onLoginSuccess(AuthInfo authInfo);
        void onloginFailed(String msg);
        void onLoginCancel();
    }

    public interface LogoutListener {
        void onLogoutSuccess();
    }

    public interface PayListener {
        void onPaySuccess(PayInfo payInfo);
        void onPayFailed(String msg);
        void onPayCancel();
    }

    public interface ExitListener {
        void onExitSuccess();
        void onExitCancel();
    }
}
