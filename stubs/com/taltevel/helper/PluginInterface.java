/*
 * Stand-in for the channel SDK's entry point (sign-in, billing, user centre, forum), which no
 * registry serves. It shows no SDK screens: init succeeds, login signs in a local guest, logout
 * and exit succeed, and pay answers unpaid. Only a test's own call to answerNextWith makes the
 * next login, pay or exit give another answer. Role and pay calls keep what they were given, and the
 * init listener is kept for the switch-account and logout events an SDK raises later. Lifecycle
 * hooks, user centre and forum only log the call.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.model.RoleUpdateParams;

import java.util.UUID;

public class PluginInterface {
    private static final String TAG = "PluginInterface";
    private static final PluginInterface INSTANCE = new PluginInterface();

    public enum Answer { DEFAULT, SUCCESS, FAILED, CANCEL }

    private Answer nextAnswer = Answer.DEFAULT;
    Listener.InitListener initListener;
    CreateRoleParams createRoleParams;
    EnterGameParams enterGameParams;
    RoleUpdateParams roleUpdateParams;
    PayParams payParams;

    public static PluginInterface getInstance() {
        return INSTANCE;
    }

    /** Sets how the next login, pay or exit answers; only tests call this. */
    public void answerNextWith(Answer answer) {
        nextAnswer = answer;
    }

    private Answer takeAnswer() {
        Answer answer = nextAnswer;
        nextAnswer = Answer.DEFAULT;
        return answer;
    }

    public void onCreate(Activity activity) { Log.d(TAG, "onCreate " + activity.getLocalClassName()); }
    public void onNewIntent(Intent intent) { Log.d(TAG, "onNewIntent " + intent); }
    public void onStart(Activity activity) { Log.d(TAG, "onStart " + activity.getLocalClassName()); }
    public void onRestart(Activity activity) { Log.d(TAG, "onRestart " + activity.getLocalClassName()); }
    public void onResume(Activity activity) { Log.d(TAG, "onResume " + activity.getLocalClassName()); }
    public void onPause(Activity activity) { Log.d(TAG, "onPause " + activity.getLocalClassName()); }
    public void onStop(Activity activity) { Log.d(TAG, "onStop " + activity.getLocalClassName()); }
    public void onDestroy(Activity activity) { Log.d(TAG, "onDestroy " + activity.getLocalClassName()); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
    }

    public void TALTEVELInit(Activity activity, InitParams params, Listener.InitListener listener) {
        initListener = listener;
        listener.onInitSuccess(new InitInfo());
    }

    public void TALTEVELLogin(Activity activity, LoginParams params, Listener.LoginListener listener) {
        switch (takeAnswer()) {
            case FAILED:
                listener.onloginFailed("Login failed.");
                break;
            case CANCEL:
                listener.onLoginCancel();
                break;
            default:
                String id = UUID.randomUUID().toString();
                LoginParams.LoginType type = params == null ? LoginParams.LoginType.COMMON : params.loginType;
                listener.onLoginSuccess(new AuthInfo("guest-" + id.substring(0, 8), id, "Guest", type.name()));
        }
    }

    public void TALTEVELLogout(Activity activity, String params, Listener.LogoutListener listener) {
        listener.onLogoutSuccess();
    }

    public void TALTEVELCreateRole(CreateRoleParams params) {
        createRoleParams = params;
        Log.d(TAG, "TALTEVELCreateRole " + params.roleId + " " + params.roleName);
    }

    public void TALTEVELEnterGame(EnterGameParams params) {
        enterGameParams = params;
        Log.d(TAG, "TALTEVELEnterGame " + params.roleId + " " + params.roleName + " level " + params.roleLevel);
    }

    public void TALTEVELUpdateLevel(RoleUpdateParams params) {
        roleUpdateParams = params;
        Log.d(TAG, "TALTEVELUpdateLevel " + params.roleId + " level " + params.roleLevel);
    }

    public void TALTEVELPay(Activity activity, PayParams params, Listener.PayListener listener) {
        payParams = params;
        switch (takeAnswer()) {
            case SUCCESS:
                listener.onPaySuccess(new PayInfo(params.amount, params.productId,
                        UUID.randomUUID().toString(), params.productName, params.coustomInfo));
                break;
            case CANCEL:
                listener.onPayCancel();
                break;
            default:
                listener.onPayFailed("No billing service: unpaid.");
        }
    }

    public void TALTEVELUserCenter(Activity activity, String params) {
        Log.d(TAG, "TALTEVELUserCenter " + params);
    }

    public void TALTEVELEnterBBS(Activity activity, String params) {
        Log.d(TAG, "TALTEVELEnterBBS " + params);
    }

    public void TALTEVELExit(Activity activity, Listener.ExitListener listener) {
        Log.d(TAG, "TALTEVELExit " + activity.getLocalClassName());
        if (takeAnswer() == Answer.CANCEL) {
            listener.onExitCancel();
        } else {
            listener.onExitSuccess();
        }
    }
}
