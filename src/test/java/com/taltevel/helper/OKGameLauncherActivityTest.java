/*
 * Drives OKGameLauncherActivity under Robolectric through first-start consent, splash, permission
 * request and hand-off to OKUnityPlayerNativeActivity, and also through the relaunch, link-data
 * and denied-permission paths. Consent is the boolean PrivacyAcceptedKey in the PlayerPrefs
 * preferences, which launch can preset to skip the dialog. The static helpers are shared with
 * OKGameLauncherActivity22Test and rely on the launcher's order: agree, a splash that needs two
 * seconds of main-looper time, then a permission request answered with request code 1024.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevel.helper.utils.SplashView;
import com.taltevel.helper1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OKGameLauncherActivityTest {
    /**
     * The order matters, because grantAfterSplash compares the requested list with this one as
     * lists.
     */
    static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    /**
     * A null intent lets Robolectric make its own; a null prefs skips presetting any consent.
     */
    static <T extends Activity> T launch(Class<T> type, Intent intent, String prefs, String key) {
        if (prefs != null) {
            // commit writes at once, so the value is in place when the activity reads it during
            // create.
            RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the splash run out, then answers the permission request of ok_config.cfg. */
    static Intent grantAfterSplash(Activity launcher, boolean granted) {
        // The permission request is made only once the splash delay has run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(launcher).getLastRequestedPermission().requestedPermissions));
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED; only the second permission
        // follows granted.
        launcher.onRequestPermissionsResult(1024, PERMISSIONS, new int[]{0, granted ? 0 : -1});
        // Null when the launcher started nothing.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Agrees, turns the display during the splash, then grants: one permission request, one game start. */
    static void turningTheScreenAfterAgreeingStartsTheGameOnce(Class<? extends Activity> type) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        Activity launcher = controller.get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAgree).performClick();
        // The display turns to landscape while the splash is still pending.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertNotNull(grantAfterSplash(launcher, true));
        // After the game intent has been taken, exactly one intent is left, the system permission
        // request; a second request or game start would leave another.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(launcher).getNextStartedActivity().getAction());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    static View content(Activity activity) {
        // The first child of the content frame is the view passed to setContentView, which tells
        // the splash image from SplashView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void firstStartAgreeStoresConsentShowsSplashAndStartsTheGame() {
        OKGameLauncherActivity launcher = launch(OKGameLauncherActivity.class, null, null, null);
        // Before agreeing the content is an ImageView; agreeing switches it to SplashView and the
        // orientation to landscape.
        assertTrue(content(launcher) instanceof ImageView);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertTrue(((TextView) privacy.findViewById(R.id.tv_content)).getText().toString().contains("《用户协议》和《隐私政策》"));

        privacy.findViewById(R.id.btnAgree).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(launcher.getSharedPreferences("PlayerPrefs", 0).getBoolean("PrivacyAcceptedKey", false));
        assertTrue(content(launcher) instanceof SplashView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launcher.getRequestedOrientation());

        Intent started = grantAfterSplash(launcher, true);
        assertEquals(OKUnityPlayerNativeActivity.class.getName(), started.getComponent().getClassName());
        // The launcher finishes once it has started the game.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void turningTheScreenDuringTheSplash() {
        turningTheScreenAfterAgreeingStartsTheGameOnce(OKGameLauncherActivity.class);
    }

    @Test
    public void agreementLinksOpenTheWebViewDialog() {
        OKGameLauncherActivity launcher = launch(OKGameLauncherActivity.class, null, null, null);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned spanned = (Spanned) text.getText();
        // Each row holds the link text to find, the expected dialog title and the URL from the
        // launcher's field.
        String[][] expected = {{"《用户协议》", "用户协议", launcher.userAgreementUrl}, {"《隐私政策》", "隐私政策", launcher.privacyPolicyUrl}};
        for (String[] link : expected) {
            int at = spanned.toString().indexOf(link[0]);
            // The span at the link's first character is called directly instead of simulating a
            // tap on it.
            spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
            Dialog web = ShadowDialog.getLatestDialog();
            // Idling lets layout run; a zero height would mean the dialog gave the web view no
            // room.
            ShadowLooper.idleMainLooper();
            assertTrue(web.findViewById(com.lk.webviewplugin.R.id.webView).getMeasuredHeight() > 0);
            assertEquals(link[1], ((TextView) web.findViewById(com.lk.webviewplugin.R.id.tvTitle)).getText().toString());
            assertEquals(link[2], shadowOf((WebView) web.findViewById(com.lk.webviewplugin.R.id.webView)).getLastLoadedUrl());
            web.findViewById(com.lk.webviewplugin.R.id.btnClose).performClick();
            assertFalse(web.isShowing());
        }
    }

    @Test
    public void disagreeAsksToExit() {
        OKGameLauncherActivity launcher = launch(OKGameLauncherActivity.class, null, null, null);
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.btnDisagree).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Cancel keeps the launcher running and the privacy dialog on screen, so Disagree can be
        // clicked again.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(launcher.isFinishing());

        privacy.findViewById(R.id.btnDisagree).performClick();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Exit finishes the launcher once the main looper has run.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void storedConsentSkipsTheDialogAndRelaunchIsForwarded() {
        // With consent stored, a relaunch with NEW_TASK and SINGLE_TOP is forwarded at once to the
        // game with only REORDER_TO_FRONT, keeping its extras.
        Intent relaunch = new Intent().putExtra("from", "push").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        OKGameLauncherActivity launcher = launch(OKGameLauncherActivity.class, relaunch, "PlayerPrefs", "PrivacyAcceptedKey");
        assertNull(ShadowDialog.getLatestDialog());
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(OKUnityPlayerNativeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags());
        assertEquals("push", started.getStringExtra("from"));
        assertTrue(launcher.isFinishing());

        // Adding CLEAR_TOP to the same intent takes it off the forwarding path: nothing is started
        // and the splash shows, though consent is still stored.
        relaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launcher = launch(OKGameLauncherActivity.class, relaunch, null, null);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(content(launcher) instanceof SplashView);
    }

    @Test
    public void onlyAnAligamesDataStringReachesTheGame() {
        // This link's data string is copied into both the uc_data and data extras.
        Intent aligames = new Intent(Intent.ACTION_VIEW, Uri.parse("aligames://gamecenter/startapp?id=7"));
        Activity launcher = launch(OKGameLauncherActivity.class, aligames, "PlayerPrefs", "PrivacyAcceptedKey");
        Intent started = grantAfterSplash(launcher, true);
        assertEquals("aligames://gamecenter/startapp?id=7", started.getStringExtra("uc_data"));
        assertEquals("aligames://gamecenter/startapp?id=7", started.getStringExtra("data"));

        // A link with any other scheme reaches the game with no extras at all.
        launcher = launch(OKGameLauncherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/startapp")), null, null);
        started = grantAfterSplash(launcher, true);
        assertNull(started.getExtras());
    }

    @Test
    public void theOlderUserAgreementFlowAsksForThePermissionList() {
        OKGameLauncherActivity launcher = launch(OKGameLauncherActivity.class, null, "PlayerPrefs", "PrivacyAcceptedKey");
        // The older flow is driven by calling showPrivacy and onClickAgreeUser directly, the
        // latter with no view.
        launcher.showPrivacy("user_agreement.txt");
        launcher.onClickAgreeUser(null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertEquals("权限列表", ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
        agreement.findViewById(R.id.btnAgree).performClick();
        // Agreeing here stores the flag userAgreement in preferences of the same name, apart from
        // PlayerPrefs.
        assertTrue(launcher.getSharedPreferences("userAgreement", 0).getBoolean("userAgreement", false));
    }

    @Test
    public void aDeniedPermissionOpensTheAppSettings() {
        Activity launcher = launch(OKGameLauncherActivity.class, null, "PlayerPrefs", "PrivacyAcceptedKey");
        // A denied permission shows a toast, opens this package's details in the system settings
        // and finishes the launcher.
        Intent started = grantAfterSplash(launcher, false);
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.taldatec.sszj.vivo", started.getDataString());
        assertTrue(launcher.isFinishing());
    }
}
