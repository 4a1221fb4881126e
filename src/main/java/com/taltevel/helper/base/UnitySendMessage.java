/*
 * Every result for Unity takes the same path: the caller's JSON is parsed, a code field from State
 * is added, the line is logged and UnityPlayer.UnitySendMessage delivers it to the named object
 * and method. Only onInitFinish also records the object name in the shared static GAMEOBJ, so it
 * stays null until an init result has been sent.
 */
package com.taltevel.helper.base;

import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the Unity bridge: each onXxxFinish adds the state's code to the json and sends it to
 * the C# method of the same name on the given game object.
 */
public class UnitySendMessage {
    /** The game object that init answered to; the Back key sends its exit result there. */
    public static String GAMEOBJ;

    /**
     * The codes 1, 0 and -1 are what the C# side reads in the code field.
     */
    public enum State {
        SUCCESS(1), FAILED(0), CANCEL(-1);

        public final int code;

        State(int code) {
            this.code = code;
        }
    }

    protected void onInitFinish(State state, String gameObj, String json) {
        // Set before send and whatever the state, so even a failed init records the object.
        GAMEOBJ = gameObj;
        send(state, gameObj, "onInitFinish", json);
    }

    protected void onLoginFinish(State state, String gameObj, String json) {
        send(state, gameObj, "onLoginFinish", json);
    }

    protected void onLogoutFinish(State state, String gameObj, String json) {
        send(state, gameObj, "onLogoutFinish", json);
    }

    protected void onSwitchAccountFinish(State state, String gameObj, String json) {
        send(state, gameObj, "onSwitchAccountFinish", json);
    }

    protected void onPayFinish(State state, String gameObj, String json) {
        send(state, gameObj, "onPayFinish", json);
    }

    protected void onExitFinish(State state, String gameObj, String json) {
        send(state, gameObj, "onExitFinish", json);
    }

    private void send(State state, String gameObj, String method, String json) {
        try {
            // put replaces any code the caller put in the JSON; "{}" with SUCCESS becomes
            // {"code":1}, as HostActivitiesTest expects.
            JSONObject jo = new JSONObject(json);
            jo.put("code", state.code);
            Logger.d("UnitySendMessage " + method + " : " + jo.toString());
            UnityPlayer.UnitySendMessage(gameObj, method, jo.toString());
        } catch (JSONException e) {
            // Input that is not a JSON object ends here: the stack trace is printed and nothing
            // reaches Unity.
            e.printStackTrace();
        }
    }
}
