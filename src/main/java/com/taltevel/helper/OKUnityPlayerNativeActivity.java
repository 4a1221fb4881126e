/*
 * UnityPlayerActivity subclass that forwards lifecycle, new-intent, activity-result and permission
 * callbacks to PluginInterface after calling super. The back key is consumed and sent to
 * TALTEVELExit. When the exit succeeds, the Unity side receives an onExitFinish message with a
 * small JSON payload, so game scripts can react. If the exit is cancelled, nothing happens and the
 * game keeps running.
 */
package com.taltevel.helper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.taltevel.helper.base.UnitySendMessage;
import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OKUnityPlayerNativeActivity extends UnityPlayerActivity {
    /**
     * Obtained from PluginInterface.getInstance() at construction, so it is ready before onCreate.
     */
    PluginInterface mPluginInterface = PluginInterface.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.i("OKUnityPlayerNativeActivity onCreate");
        // The plugin receives this activity only after UnityPlayerActivity's own onCreate has
        // returned.
        mPluginInterface.onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the new intent is forwarded, after the base class has handled it.
        mPluginInterface.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        mPluginInterface.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        mPluginInterface.onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mPluginInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mPluginInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mPluginInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        mPluginInterface.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mPluginInterface.onDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPluginInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs every key press, not only back.
        Logger.i("OKUnityPlayerNativeActivity onKeyDown");
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Logger.i("OKUnityPlayerNativeActivity TALTEVELExit");

            // Returning true below consumes back, so UnityPlayerActivity never handles it.
            mPluginInterface.TALTEVELExit(this,
                    new Listener.ExitListener() {
                        @Override
                        public void onExitSuccess() {
                            Logger.i("TALTEVELExit onExitSuccess");
                            try {
                                // The payload sent to Unity is {"code":1}.
                                JSONObject jo = new JSONObject();
                                jo.put("code", 1);
                                // GAMEOBJ names the Unity GameObject that receives onExitFinish;
                                // when it is null or empty, no message is sent and the game gets
                                // no exit notice.
                                if (!TextUtils.isEmpty(UnitySendMessage.GAMEOBJ)) {
                                    Logger.d("UnitySendMessage onKeyDown onExitFinish : " + jo.toString());
                                    UnityPlayer.UnitySendMessage(UnitySendMessage.GAMEOBJ, "onExitFinish", jo.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onExitCancel() {
                        }
                    });
            return true;
        }
        // Keys other than back keep UnityPlayerActivity's default handling.
        return super.onKeyDown(keyCode, event);
    }
}
