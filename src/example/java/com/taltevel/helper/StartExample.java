/*
 * Runs the app end to end under Robolectric and prints each step, so the output reads as the log
 * of one start. The launcher comes from the package's MAIN intent. Its privacy dialog is agreed
 * to, the permissions it asks for are granted, and the activity it then starts is built the same
 * way. Only then are UnityPluginInterface and PluginTool called directly, as Unity's scripts would
 * call them, with the game activity already created.
 */
package com.taltevel.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.taldatec.t3.PluginTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

/**
 * Starts the program as Android does, with Robolectric as the device, then plays the part of
 * Unity's C# scripts. Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Robolectric's log goes to standard output, so the SDK and Unity log lines appear between
        // the printed steps.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // A mounted card with room is set up before anything starts; PluginToolTest shows Init
        // failing with only 10 available blocks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);

        // getLaunchIntentForPackage resolves whichever activity the manifest declares as launcher,
        // so no class name is written here.
        Intent main = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("== Launcher from the MAIN intent: " + main.getComponent().getClassName());
        Activity launcher = start(main);

        System.out.println("== Agree to the privacy dialog");
        ShadowDialog.getLatestDialog().findViewById(com.taltevel.helper1.R.id.btnAgree).performClick();
        // Two seconds of main-looper time let the splash delay run out, after which the launcher
        // has made its permission request.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        System.out.println("== Grant the permissions asked for: " + String.join(", ", asked));
        shadowOf(launcher).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // grantPermissions only changes what permission checks return, so the activity's callback
        // is called by hand with request code 1024 and every result granted.
        launcher.onRequestPermissionsResult(1024, asked, granted);

        Intent game = shadowOf(launcher).getNextStartedActivity();
        System.out.println("== The launcher started " + game.getComponent().getClassName());
        start(game);

        System.out.println("== Unity's scripts call the bridge");
        UnityPluginInterface bridge = new UnityPluginInterface();
        // Init goes first because it stores GameManager in UnitySendMessage.GAMEOBJ, where later
        // exit results are sent.
        bridge.TALTEVELInit("GameManager", "{}");
        bridge.TALTEVELLogin("GameManager", "{\"loginType\":\"QQ\"}");
        bridge.TALTEVELEnterGame("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\"}");
        bridge.TALTEVELPay("GameManager", "6", "order-note", "60 gems", "gems60", "{\"goodsNum\":\"60\"}");
        bridge.TALTEVELExit("GameManager");

        System.out.println("== Unity's scripts call the tool class");
        PluginTool tool = new PluginTool();
        System.out.println("Init -> " + tool.Init() + ", font result " + tool.GetFontResult());
        System.out.println("GetBundleId -> " + tool.GetBundleId());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity; setup then
        // takes it through create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
