/*
 * Tests OKGameLauncherActivity22, whose first screen is a permission list in AgreementDialog,
 * reusing the helpers of OKGameLauncherActivityTest. Agreeing hides the dialog and leads through
 * the splash and the permission request to OKUnityPlayerNativeActivity. The agreement is stored,
 * so a later launch shows no dialog. Declining kills the process.
 */
package com.taltevel.helper;

import static com.taltevel.helper.OKGameLauncherActivityTest.grantAfterSplash;
import static com.taltevel.helper.OKGameLauncherActivityTest.launch;
import static com.taltevel.helper.OKGameLauncherActivityTest.turningTheScreenAfterAgreeingStartsTheGameOnce;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;
import android.widget.TextView;

import com.taltevel.helper1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class OKGameLauncherActivity22Test {

    @Test
    public void agreeingToThePermissionListGoesOnAndIsRemembered() {
        OKGameLauncherActivity22 launcher = launch(OKGameLauncherActivity22.class, null, null, null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertEquals("权限列表", ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("存储权限：保存游戏资源与字体文件 \n\n电话权限：识别设备以保障账号安全",
                ((TextView) agreement.findViewById(R.id.tv_content)).getText().toString().trim());

        agreement.findViewById(R.id.btnAgree).performClick();
        assertFalse(agreement.isShowing());
        assertEquals(OKUnityPlayerNativeActivity.class.getName(), grantAfterSplash(launcher, true).getComponent().getClassName());

        // reset clears the latest dialog, so the null check sees only the second launch.
        ShadowDialog.reset();
        // No preference is preset here, so the skipped dialog proves the first agree was stored.
        launch(OKGameLauncherActivity22.class, null, null, null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void turningTheScreenDuringTheSplash() {
        turningTheScreenAfterAgreeingStartsTheGameOnce(OKGameLauncherActivity22.class);
    }

    @Test
    public void decliningThePermissionListEndsTheProcess() {
        launch(OKGameLauncherActivity22.class, null, null, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDisagree).performClick();
        // Declining kills the process through Process rather than showing a confirmation.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
