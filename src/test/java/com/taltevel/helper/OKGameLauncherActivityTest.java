package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OKGameLauncherActivityTest {

    @Test
    public void agreeingStartsTheGameActivityFromConfig() {
        OKGameLauncherActivity launcher = Robolectric.setupActivity(OKGameLauncherActivity.class);
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(com.taltevel.helper1.R.id.btnAgree).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf(launcher).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        launcher.onRequestPermissionsResult(1024, new String[0], new int[0]);

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(OKUnityPlayerNativeActivity.class.getName(), started.getComponent().getClassName());
    }
}
