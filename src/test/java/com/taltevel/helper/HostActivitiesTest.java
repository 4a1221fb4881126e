/*
 * Runs each of the three Unity host activities through a full lifecycle and checks from log lines
 * under the tag PluginInterface that every callback was passed on. The first word of each line is
 * taken as the callback name. A shadow on NativeActivity lets OKUnityPlayerNativeActivity be
 * created under Robolectric. The second test checks that Back sends onExitFinish to the object
 * init stored, and nothing when none is stored.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.taltevel.helper.base.UnitySendMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostActivitiesTest.ShadowNativeActivity.class)
public class HostActivitiesTest {

    /** Stands in for the native loader only: NativeActivity.onCreate runs just Activity.onCreate. */
    @Implements(NativeActivity.class)
    public static class ShadowNativeActivity extends ShadowActivity {
        @RealObject NativeActivity real;

        @Implementation
        protected void onCreate(Bundle savedInstanceState) {
            // A @Direct reflector call reaches Activity.onCreate itself, bypassing shadows;
            // calling super here would go to ShadowActivity instead.
            reflector(ActivityReflector.class, real).onCreate(savedInstanceState);
        }

        @ForType(Activity.class)
        interface ActivityReflector {
            @Direct
            void onCreate(Bundle savedInstanceState);
        }
    }

    static List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginInterface")) {
            // Only the text before the first space is kept, so each log line counts as one
            // callback name.
            calls.add(item.msg.split(" ")[0]);
        }
        return calls;
    }

    @Test
    public void everyCallbackReachesTheSdkAndBackExits() {
        List<Class<? extends Activity>> hosts = List.of(OKUnityActivity.class, OKUnityPlayerActivity.class, OKUnityPlayerNativeActivity.class);
        for (Class<? extends Activity> host : hosts) {
            // Cleared per host so one host's calls are not credited to the next.
            ShadowLog.reset();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(host).setup();
            Activity activity = controller.get();
            // newIntent delivers onNewIntent to the running activity; the request code 7 and the
            // empty permission arrays only have to reach the callbacks.
            controller.newIntent(new Intent("again"));
            shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
            activity.onRequestPermissionsResult(1024, new String[0], new int[0]);
            boolean handlesBack = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Restart has to follow a stop, and the activity is stopped again before destroy so
            // the lifecycle order stays valid.
            controller.pause().stop().restart().stop().destroy();
            List<String> calls = sdkCalls();
            assertTrue(host + " " + calls, calls.containsAll(List.of("onCreate", "onStart", "onResume", "onNewIntent", "onActivityResult",
                    "onRequestPermissionsResult", "onPause", "onStop", "onRestart", "onDestroy")));
            assertTrue(handlesBack);
            // All three report Back as handled, but only the two player activities call
            // TALTEVELExit.
            assertEquals(host != OKUnityActivity.class, calls.contains("TALTEVELExit"));
        }
    }

    @Test
    public void backOnTheUnityPlayerSendsExitToTheInitObject() {
        Activity activity = Robolectric.setupActivity(OKUnityPlayerNativeActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // GAMEOBJ is static and an earlier test may have set it, so it is cleared to get the case
        // where init never ran.
        UnitySendMessage.GAMEOBJ = null;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

        new UnityPluginInterface().TALTEVELInit("GameManager", "{}");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        // Init with "{}" stored GameManager; Back sends it onExitFinish with the SUCCESS code 1
        // added by UnitySendMessage.
        assertEquals("GameManager.onExitFinish({\"code\":1})", unity.get(unity.size() - 1).msg);
    }
}
