/*
 * Checks PluginTool on a Robolectric device. Before each test the game activity is running, a card
 * with 50000 available blocks is mounted and Init has succeeded; the other calls rely on that.
 * ShadowAssetList is installed as a shadow, and the tests use the assets data/a.txt, data/part,
 * data/sub/b.txt and the font parts msyh0 to msyh6. Calls into Unity are read back from log lines
 * under the tag Unity, in the form Object.Method(argument).
 */
package com.taldatec.t3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.view.WindowManager;

import com.taltevel.helper.OKUnityPlayerNativeActivity;
import com.taltevel.helper.ShadowAssetList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetList.class)
public class PluginToolTest {
    Activity game;
    File sd;
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh tool and a fresh
     * activity.
     */
    PluginTool tool = new PluginTool();

    @Before
    public void startGameWithRoomOnTheCard() {
        // The activity is created before Init; tests that build another PluginTool without Init
        // show calls such as HasViberator answering false.
        game = Robolectric.setupActivity(OKUnityPlayerNativeActivity.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sd = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(sd, 100000, 50000, 50000);
        assertTrue(tool.Init());
    }

    static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }

    @Test
    public void initRebuildsTheFontOrShowsTheStorageError() throws Exception {
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        // The seven font parts are joined in order 0 to 6; Init must have written exactly these
        // bytes to taldatec/vivo/msyh on the card, with result 0.
        for (int i = 0; i < 7; i++) {
            try (InputStream in = game.getAssets().open("msyh" + i)) {
                in.transferTo(parts);
            }
        }
        File font = new File(sd, "taldatec/vivo/msyh");
        assertArrayEquals(parts.toByteArray(), Files.readAllBytes(font.toPath()));
        assertEquals(0, tool.GetFontResult());

        // Init does not overwrite a font file that already exists, whatever its content.
        Files.writeString(font.toPath(), "kept");
        assertTrue(new PluginTool().Init());
        assertEquals("kept", read(font));

        // The font is deleted so the next Init has to write it again instead of finding it.
        font.delete();
        // 10 available blocks of 4096 bytes are 40960 bytes, too few, so Init returns false, the
        // result is 5 and the storage alert is shown.
        ShadowStatFs.registerStats(sd, 100, 10, 10);
        PluginTool full = new PluginTool();
        assertFalse(full.Init());
        assertEquals(5, full.GetFontResult());
        assertEquals("您的手机SD卡至少需要20M空间才能进行游戏!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // With the card removed the result is 1, with its own alert; the state check is separate
        // from the space check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PluginTool noCard = new PluginTool();
        assertFalse(noCard.Init());
        assertEquals(1, noCard.GetFontResult());
        assertEquals("SD卡无法访问，游戏将退出!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void vibrationAndKeepingTheScreenOn() throws Exception {
        // A tool that never ran Init reports no vibrator, while the one from setup does.
        assertFalse(new PluginTool().HasViberator());
        assertTrue(tool.HasViberator());
        Vibrator vibrator = (Vibrator) game.getApplication().getSystemService(Activity.VIBRATOR_SERVICE);
        tool.Hit();
        // Hit and HitHard vibrate with a pattern of no delay, then 50 or 80 ms.
        assertArrayEquals(new long[]{0, 50}, shadowOf(vibrator).getPattern());
        tool.HitHard();
        assertArrayEquals(new long[]{0, 80}, shadowOf(vibrator).getPattern());
        // The lambda can only capture effectively final values, so the one-slot array carries an
        // exception from the other thread back to the assertion.
        Throwable[] thrown = new Throwable[1];
        // Unity calls in from its own thread, so EnableLockScreen is called off the main thread
        // and must not throw there.
        Thread unity = new Thread(() -> {
            try {
                tool.EnableLockScreen();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        unity.start();
        unity.join();
        // The flag is checked only after the main looper idles, which allows the window change to
        // be posted to the main thread.
        ShadowLooper.idleMainLooper();
        assertNull(thrown[0]);
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void assetChecks() {
        // DataExist is true only for an asset folder, FileExist only for an asset file; neither
        // accepts a missing name.
        assertTrue(tool.DataExist("data"));
        assertFalse(tool.DataExist("data/a.txt"));
        assertFalse(tool.DataExist("none"));
        assertTrue(tool.FileExist("data/a.txt"));
        assertFalse(tool.FileExist("none"));
    }

    @Test
    public void dataCopyMakesTheFoldersAndJoinsSplitFiles() throws Exception {
        String tmpDir = new File(sd, "copy").getPath() + "/";
        // The listing of data has 4 entries; names are read by index, and an index past the end
        // gives an empty string.
        int count = tool.BeginCopyDataFiles("data");
        assertEquals(4, count);
        assertEquals("data/a.txt", tool.GetNeedCopyFileName(0));
        assertEquals("", tool.GetNeedCopyFileName(4));
        File blocked = new File(tmpDir, "data/a.txt");
        blocked.mkdirs();
        // A folder sitting where data/a.txt must be written makes the copy return -1; that call
        // consumes nothing, since the next three returns, 1, 2 and 1, add up to all 4 entries.
        assertEquals(-1, tool.CopyAFile(tmpDir));
        blocked.delete();
        assertEquals(1, tool.CopyAFile(tmpDir));
        assertEquals(2, tool.CopyAFile(tmpDir));
        assertEquals(1, tool.CopyAFile(tmpDir));
        assertEquals("alpha", read(new File(tmpDir, "data/a.txt")));
        assertEquals("hello", read(new File(tmpDir, "data/part")));
        assertEquals("beta", read(new File(tmpDir, "data/sub/b.txt")));
        tool.EndCopyDataFile();

        // From the asset root the dot-less font parts are walked as folders but are not made.
        tool = new PluginTool();
        tool.BeginCopyDataFiles("");
        tool.CopyAFile(tmpDir);
        assertTrue(new File(tmpDir, "data/sub").isDirectory());
        assertFalse(new File(tmpDir, "msyh0").exists());

        File to = new File(sd, "assets");
        to.mkdirs();
        Files.writeString(new File(to, "a.txt").toPath(), "old");
        // CopyAssets copies the whole tree and replaces an existing a.txt that held "old".
        tool.CopyAssets("data", to.getPath());
        assertEquals("alpha", read(new File(to, "a.txt")));
        assertEquals("beta", read(new File(to, "sub/b.txt")));

        File one = new File(sd, "deep/er/b.txt");
        // The single-file copy creates the missing folders deep and er, and a second copy
        // overwrites the changed content.
        tool.CopyAFile("data/sub/b.txt", one.getPath());
        Files.writeString(one.toPath(), "changed");
        tool.CopyAFile("data/sub/b.txt", one.getPath());
        assertEquals("beta", read(one));
    }

    @Test
    public void viewIntents() {
        // Each install call starts an ACTION_VIEW intent with a file URI built from the path, the
        // package archive MIME type and NEW_TASK.
        tool.InstallApk("/sdcard/new.apk");
        Intent apk = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals("file:///sdcard/new.apk", apk.getDataString());
        assertEquals("application/vnd.android.package-archive", apk.getType());
        assertTrue((apk.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        tool.InstallApp("/sdcard/app.apk");
        Intent app = shadowOf(game).getNextStartedActivity();
        assertEquals("file:///sdcard/app.apk", app.getDataString());
        assertEquals("application/vnd.android.package-archive", app.getType());
        // OpenUrl passes the URL unchanged as the intent's data.
        tool.OpenUrl("https://example.org/news");
        Intent url = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://example.org/news", url.getDataString());
    }

    @Test
    public void progressDialog() {
        tool.ShowProgressDialog("Loading", "Please wait");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog is not cancelable, so only CancleProgressDialog closes it.
        assertFalse(shadowOf(progress).isCancelable());
        assertEquals("Loading", shadowOf(progress).getTitle().toString());
        assertEquals("Please wait", shadowOf(progress).getMessage().toString());
        tool.CancleProgressDialog();
        assertFalse(progress.isShowing());
    }

    static String click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The log is cleared first, so only what this click sends to Unity is read.
        ShadowLog.reset();
        dialog.getButton(button).performClick();
        // Idling lets a send posted to the main thread run; the first Unity line is returned, or
        // null when nothing was sent.
        ShadowLooper.idleMainLooper();
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        return unity.isEmpty() ? null : unity.get(0).msg;
    }

    @Test
    public void messageButtonsCallUnityBack() {
        tool.Mess("Title", "Text", "OK", "Obj:Method");
        assertEquals("Title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Text", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A callback of Object:Method sends with no argument, and a third part becomes the
        // argument.
        assertEquals("Obj.Method()", click(DialogInterface.BUTTON_POSITIVE));
        tool.Mess("Title", "Text", "OK", "Obj:Method:Arg");
        assertEquals("Obj.Method(Arg)", click(DialogInterface.BUTTON_POSITIVE));
        tool.Mess("Title", "Text", "OK", "Obj");
        // A callback with no method part, or null, sends nothing.
        assertEquals(null, click(DialogInterface.BUTTON_POSITIVE));
        tool.Mess("Title", "Text", "OK", null);
        assertEquals(null, click(DialogInterface.BUTTON_POSITIVE));

        // The positive button uses the first callback and the negative the second.
        tool.MessDoubleButton("Update", "Now?", "Yes", "No", "A:B:1", "C:D");
        assertEquals("No", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("A.B(1)", click(DialogInterface.BUTTON_POSITIVE));
        tool.MessDoubleButton("Update", "Now?", "Yes", "No", "A:B:1", "C:D");
        assertEquals("C.D()", click(DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void cardAndPackageInfo() {
        // 50000 available blocks times 4096 bytes gives 204800000.
        assertEquals(50000L * 4096, tool.GetInstallAssetsSDCardSize());
        assertEquals(sd.getPath(), tool.GetSDCardPath());
        assertEquals("com.taldatec.sszj.vivo", tool.GetBundleId());
        assertEquals("1.0", tool.GetBundleVersion());
        // IsTaldatec turns true once the package the test installs is present.
        assertFalse(tool.IsTaldatec());
        PackageInfo arthur = new PackageInfo();
        arthur.packageName = "com.lk.arthur";
        shadowOf(game.getPackageManager()).installPackage(arthur);
        assertTrue(tool.IsTaldatec());

        // With the card unmounted the size is 0 and the path is empty rather than the card's path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(0, tool.GetInstallAssetsSDCardSize());
        assertEquals("", tool.GetSDCardPath());
    }
}
