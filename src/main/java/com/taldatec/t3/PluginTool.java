/*
 * Bridges a Unity game to Android for a startup font check, vibration, keep-screen-on, dialogs
 * that report button presses back through UnitySendMessage, and copying bundled assets to external
 * storage. Init takes the current Unity activity and the vibrator, and runs CheckFont. Several
 * methods fetch the activity themselves when it is still null, but vibration only works after
 * Init. Assets are copied either in one recursive CopyAssets call or in steps: BeginCopyDataFiles
 * fills the shared lists mCopyFiles and mCopyFolders, repeated CopyAFile(String) calls advance
 * mCurrCopy through them, and EndCopyDataFile releases them. Dialog work is posted to the UI
 * thread with runOnUiThread.
 */
package com.taldatec.t3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class PluginTool {
    /**
     * Set from UnityPlayer.currentActivity by Init, Mess and MessDoubleButton, and by several
     * other methods when it is still null; asset access, dialogs and most intents go through it.
     */
    private Activity mActivity;
    /**
     * Stays null until Init runs or when no vibrator service is returned; Hit and HitHard do
     * nothing while it is null.
     */
    private Vibrator m_Vibrator;
    /**
     * Code from the CheckFont call made by Init: 0 is success, and 1 to 5 index the matching
     * message in errorInfoStrings.
     */
    private int m_FontResult = 0;

    /**
     * Holds the printed stack trace of the last exception caught by CheckFont.
     */
    String errorString;

    /**
     * Indexed by CheckFont's return code; entry 0 is empty because code 0 means success.
     */
    String[] errorInfoStrings = new String[]{
            "",
            "SD卡无法访问，游戏将退出!",
            "拷贝字体文件失败!",
            "创建文件夹失败!",
            "创建游戏数据异常!",
            "您的手机SD卡至少需要20M空间才能进行游戏!",};

    /**
     * Returns false when there is no current activity, when the package name has no dot, or when
     * the font check fails; in the last case it also posts a dialog whose only button exits the
     * process.
     */
    public boolean Init() {
        mActivity = UnityPlayer.currentActivity;

        if (mActivity == null) {
            Log.d("Unity", "mActivity == null");
            return false;
        } else {
            // The vibrator is looked up through the application context, not the activity.
            m_Vibrator = (Vibrator) mActivity.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        }

        String bundleId = mActivity.getPackageName();
        // The last dot-separated segment of the package name becomes the folder name. For example,
        // "com.taldatec.sszj.vivo" gives "vivo", so the font path is "/taldatec/vivo/msyh". A
        // package name with no dot makes Init return false.
        int idx = bundleId.lastIndexOf(".");
        String dirname;
        if (idx != -1 && idx < bundleId.length()) {
            dirname = bundleId.substring(idx + 1);
        } else {
            Log.d("Unity", bundleId);
            //信息有误
            return false;
        }

        //检查字体文件
        m_FontResult = CheckFont("/taldatec/" + dirname + "/msyh");

        // Codes 1 to 5 show their message; the bounds check keeps the array lookup in range.
        if (m_FontResult > 0 && m_FontResult < errorInfoStrings.length) {
            if (mActivity != null) {
                // The dialog must be built on the UI thread, so Init returns false at once without
                // waiting for the user.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(mActivity).setTitle("错误")
                                .setMessage(errorInfoStrings[m_FontResult])
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Ends the whole process, not just the activity.
                                        System.exit(0);
                                    }
                                }).show();
                    }
                });
                return false;
            }
        }
        return true;
    }

    /**
     * Walks every installed package and returns true only if one has exactly the fixed package
     * name below; returns false if no activity has been stored yet.
     */
    public boolean IsTaldatec() {
        if (mActivity == null) return false;
        PackageManager pm = mActivity.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).packageName.equals("com.lk.arthur")) {
                return true;
            }
        }
        return false;
    }

    public boolean HasViberator() {
        return m_Vibrator != null;
    }

    //保持屏幕常亮
    public void EnableLockScreen() {

        if (mActivity != null) {
            Log.d("Unity", "EnableLockScreen");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sets only the keep-screen-on bit, because the second argument is the mask,
                    // so other window flags stay unchanged.
                    mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    //点击震动
    public void Hit() {
        if (m_Vibrator != null) {
            // The pattern gives a delay, then an on-time, in milliseconds: start at once and
            // vibrate 50 ms; the repeat index -1 plays it once.
            long[] pattern = {0, 50};
            m_Vibrator.vibrate(pattern, -1);
        }
    }

    //点击震动Strong
    public void HitHard() {
        if (m_Vibrator != null) {
            // Same as Hit, but with an 80 ms on-time.
            long[] pattern = {0, 80};
            m_Vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * Stays 0 until Init has run CheckFont.
     */
    public int GetFontResult() {
        return m_FontResult;
    }

    /**
     * Renders the full printed stack trace of e into a string rather than the log.
     */
    private String GetErrorStack(Exception e) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        return writer.toString();
    }

    /**
     * Free bytes available at path, as available blocks times block size; both are held as longs,
     * so the product is computed in 64 bits. For example, 2048 blocks of 4096 bytes gives 8388608,
     * exactly CheckFont's limit, which passes.
     */
    private long GetSDFreeSize(String path) {
        StatFs sf = new StatFs(path);
        long blockSize = sf.getBlockSize();
        long freeBlocks = sf.getAvailableBlocks();
        return (freeBlocks * blockSize);
    }

    /**
     * Makes sure the font file exists under external storage, building it when absent, and returns
     * 0 or an error code from 1 to 5 that Init maps to errorInfoStrings.
     */
    public int CheckFont(String fontPath) {
        // Returns 1 when external storage is not mounted with read and write access.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return 1;
        }
        try {
            File storageDirectory = Environment.getExternalStorageDirectory();
            // Gives the font's parent folder: "/taldatec/vivo/msyh" yields the storage root plus
            // "/taldatec/vivo". fontPath must contain a separator, as the path from Init does.
            String tmpDir = storageDirectory + fontPath.substring(0, fontPath.lastIndexOf(File.separator));
            File destDir = new File(tmpDir);
            if (!destDir.exists()) {
                // Returns 3 when the folder is missing and cannot be created.
                if (!destDir.mkdirs()) {
                    return 3;
                }
            }

            String fileName = storageDirectory + fontPath;
            File font = new File(fileName);
            // An existing file is taken as complete; its size and content are not checked.
            if (!font.exists()) {
                // Returns 5 when fewer than 8388608 bytes (8 MiB) are free; this check runs only
                // when the font has to be built.
                if (GetSDFreeSize(storageDirectory.getPath()) < 8388608) {
                    return 5;
                }
                try (FileOutputStream out = new FileOutputStream(fileName)) {
                    byte[] buffer = new byte[1024 * 1024];
                    // The font is the seven assets msyh0 to msyh6, written back to back in that
                    // order into one file; a part that cannot be opened or read aborts the build
                    // with an exception.
                    for (int i = 0; i < 7; ++i) {
                        String assetName = "msyh" + String.valueOf(i);
                        try (InputStream asset = mActivity.getResources().getAssets().open(assetName)) {
                            int len;
                            while ((len = asset.read(buffer)) > 0)
                                out.write(buffer, 0, len);
                        }
                    }
                } catch (IOException e) {
                    // A part-built font would pass the exists check above on the next start.
                    font.delete();
                    throw e;
                }
            }
        } catch (FileNotFoundException e) {
            errorString = GetErrorStack(e);
            return 2;
        } catch (IOException e) {
            errorString = GetErrorStack(e);
            return 4;
        }
        return 0;
    }

    /**
     * True only when the asset path lists at least one entry, so an empty listing gives false; a
     * listing failure is printed and also gives false.
     */
    public boolean DataExist(String fileName) {
        Log.d("cm", "check data" + fileName);
        int fileCount = 0;
        try {
            fileCount = mActivity.getResources().getAssets().list(fileName).length;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }

        if (fileCount == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Tests for a single asset file by opening and closing it; any IOException counts as absent.
     */
    public boolean FileExist(String fileName) {
        try {
            InputStream is = mActivity.getResources().getAssets().open(fileName);
            is.close();
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

    // 以下代码是作为Unity数据从Apk向Sdcard移动时使用的
    List<String> mCopyFiles = new ArrayList<String>(128);
    /**
     * Asset folder paths recorded by GetDataFiles, relative to the asset root; MakeDestFolder
     * recreates each one under the copy target before the first file is copied.
     */
    List<String> mCopyFolders = new ArrayList<String>(128);
    /**
     * Index into mCopyFiles of the next entry CopyAFile(String) will copy; it advances by one for
     * each entry copied.
     */
    int mCurrCopy = 0;

    /**
     * Paths are joined by plain concatenation, so tmpDir must end with a separator; results of
     * mkdirs are not checked here.
     */
    private void MakeDestFolder(String tmpDir) {
        for (int i = 0; i < mCopyFolders.size(); i++) {
            String folder = mCopyFolders.get(i);
            File destDir = new File(tmpDir + folder);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        }
    }

    /**
     * Copies the entry at mCurrCopy into tmpDir and returns how many list entries it used: 1 for a
     * plain file, the chunk count for a split file, or -1 on failure. A caller can therefore sum
     * the returns against the count from BeginCopyDataFiles.
     */
    public int CopyAFile(String tmpDir) {
        // Folders are made once per run, on the first call.
        if (mCurrCopy == 0) {
            MakeDestFolder(tmpDir);
        }
        String fileName = mCopyFiles.get(mCurrCopy);
        // A name ending in .0 is the first chunk of a file split into name.0, name.1 and so on;
        // the chunks are joined into one file named without the suffix.
        if (fileName.endsWith(".0")) // 含有分割的大文件
        {
            // Drops the two characters ".0": "data/big.bin.0" becomes "data/big.bin".
            String asset = fileName.substring(0, fileName.length() - 2);
            try (FileOutputStream out = new FileOutputStream(tmpDir + asset)) {
                int ind = 1;
                int ret = 0;
                while (true) {
                    // Each pass appends the chunk at fileName, then probes whether the next
                    // numbered chunk exists; a failed probe is the normal end and breaks the loop.
                    // For example, chunks .0, .1 and .2 give three passes and return 3.
                    if (!CopyIntoFile(fileName, out)) {
                        return -1;
                    }
                    mCurrCopy++;
                    ret++;
                    try {
                        mActivity.getResources().getAssets().open(asset + "." + Integer.toString(ind)).close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        break;
                    }
                    // Takes the next chunk name from the list rather than from asset plus ind, so
                    // the list must hold the chunks at consecutive indexes, in order.
                    fileName = mCopyFiles.get(mCurrCopy);
                    ind++;
                }
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception while opening or writing the joined file ends here with -1.
            return -1;
        } else {
            // A file that fails is not passed over: the next call copies it again.
            if (!CopyFile(mCopyFiles.get(mCurrCopy), tmpDir + mCopyFiles.get(mCurrCopy))) {
                return -1;
            }
            mCurrCopy++;
        }
        return 1;
    }

    /**
     * Appends one whole asset to a stream that the caller owns and closes; returns false if the
     * asset cannot be opened or read.
     */
    private boolean CopyIntoFile(String fileName, FileOutputStream out) {
        try (InputStream in = mActivity.getResources().getAssets().open(fileName)) {
            byte[] buffer = new byte[1024 * 1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies one asset to fullDestName, creating the file or truncating an existing one; any
     * failure is logged and returns false.
     */
    private boolean CopyFile(String fileName, String fullDestName) {
        try (FileOutputStream out = new FileOutputStream(fullDestName);
                InputStream in = mActivity.getResources().getAssets().open(fileName)) {
            byte[] buffer = new byte[1024 * 1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            Log.d("cm", e.toString());
        }
        return false;
    }


    /**
     * Releases both lists and resets the index once a stepped copy is done.
     */
    public void EndCopyDataFile() {
        mCopyFiles = null;
        mCopyFolders = null;
        mCurrCopy = 0;
    }

    /**
     * Asks the system to open the file at path as an APK package; FLAG_ACTIVITY_NEW_TASK starts
     * the installer in its own task.
     */
    public void InstallApk(String path) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        File fileLocation = new File(path);
        intent.setDataAndType(Uri.fromFile(fileLocation), "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }


    /**
     * Set on the UI thread by ShowProgressDialog and cleared by CancleProgressDialog.
     */
    ProgressDialog mProgressDialog = null;

    /**
     * Shows a spinner that neither the back key nor a touch outside can dismiss, so only
     * CancleProgressDialog removes it.
     */
    public void ShowProgressDialog(final String titleInfo, final String messageInfo) {

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Uses UnityPlayer.currentActivity at run time rather than mActivity.
                    mProgressDialog = new ProgressDialog(UnityPlayer.currentActivity);

                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度等待窗口的风格
                    mProgressDialog.setTitle(titleInfo);     //设置标题
                    mProgressDialog.setMessage(messageInfo);//提示窗内容
                    mProgressDialog.setIndeterminate(false);//设置不明确，
                    mProgressDialog.setCancelable(false);   //设置是否可以按退出键退出等待
                    mProgressDialog.setCanceledOnTouchOutside(false);  //设置点击提示窗外部不会让窗口消失
                    mProgressDialog.show();

                }
            });
        }
    }

    /**
     * Runs on the calling thread; if the runnable posted by ShowProgressDialog has not run yet,
     * the field is still null and nothing is cancelled.
     */
    public void CancleProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Shows a one-button alert. cancelDelegate, if given, is "Object:Method" or
     * "Object:Method:arg" and is sent through UnitySendMessage when the button is pressed:
     * "Menu:OnOk:1" sends "1" to OnOk on Menu, two parts send an empty string, parts after the
     * third are ignored, and a single part sends nothing.
     */
    public void Mess(final String txt_title, final String txt_content, final String txt_determine, final String cancelDelegate) {
        // Refreshes the activity on each call, so the dialog attaches to whichever Unity activity
        // is current.
        mActivity = UnityPlayer.currentActivity;

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                    //listener
                    DialogInterface.OnClickListener positiveClickListener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (cancelDelegate != null) {
                                        String[] ret = cancelDelegate.split(":");
                                        if (ret.length == 2) {//无参数
                                            UnityPlayer.UnitySendMessage(ret[0], ret[1], "");
                                        } else if (ret.length >= 3) {//有参数
                                            UnityPlayer.UnitySendMessage(ret[0], ret[1], ret[2]);
                                        }
                                    }
                                }
                            };

                    //builder
                    AlertDialog.Builder ret = builder.setTitle(txt_title).setMessage(txt_content)
                            .setPositiveButton(txt_determine, positiveClickListener);

                    if (ret != null) {
                        Dialog dialog = ret.show();
                        if (dialog != null) {
                            // Only touches outside are blocked; the back key can still close the
                            // dialog, and then no message is sent.
                            dialog.setCanceledOnTouchOutside(false);//设置点击提示窗外部不会让窗口消失
                        }
                    }


                }
            });
        }

    }

    /**
     * Two-button form of Mess: delFun runs for the positive button and otherFun for the negative
     * one, each parsed in the same Object:Method[:arg] way.
     */
    public void MessDoubleButton(final String titleInfo, final String messageInfo,
                                 final String btnNameOk, final String btnNameCancle, final String delFun,
                                 final String otherFun) {
        mActivity = UnityPlayer.currentActivity;
        if (mActivity == null) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DialogInterface.OnClickListener dialogOnclickOk =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (delFun != null) {
                                    String[] ret = delFun.split(":");
                                    if (ret.length == 2) {//无参数
                                        UnityPlayer.UnitySendMessage(ret[0], ret[1], "");
                                    } else if (ret.length >= 3) {//有参数
                                        UnityPlayer.UnitySendMessage(ret[0], ret[1], ret[2]);
                                    }
                                }
                            }
                        };

                DialogInterface.OnClickListener dialogOnclickCancle =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (otherFun != null) {
                                    String[] ret = otherFun.split(":");
                                    if (ret.length == 2) {//无参数
                                        UnityPlayer.UnitySendMessage(ret[0], ret[1], "");
                                    } else if (ret.length >= 3) {//有参数
                                        UnityPlayer.UnitySendMessage(ret[0], ret[1], ret[2]);
                                    }
                                }
                            }
                        };

                AlertDialog.Builder ret = new AlertDialog.Builder(mActivity)
                        .setTitle(titleInfo)
                        .setMessage(messageInfo)
                        .setPositiveButton(btnNameOk, dialogOnclickOk)
                        .setNegativeButton(btnNameCancle, dialogOnclickCancle);

                if (ret != null) {
                    Dialog dialog = ret.show();
                    if (dialog != null) {
                        dialog.setCanceledOnTouchOutside(false);//设置点击提示窗外部不会让窗口消失
                    }
                }
            }
        });
    }

    // 以下代码是作为Unity数据从Apk向Sdcard移动时使用的
    public void CopyAssets(String oldPath, String newPath) {
        // Recursively copies the asset folder oldPath into newPath, creating folders as needed; an
        // empty oldPath means the asset root.
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }

        String[] fileNames = null;
        try {
            fileNames = mActivity.getResources().getAssets().list(oldPath);
        } catch (IOException ex) {
            // If the folder cannot be listed, an error dialog is shown and nothing is copied.
            Mess("错误", "assetDir检测失败", "确定", null);
            return;
        }
        File destDir = new File(newPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        for (int i = 0; i < fileNames.length; i++) {
            try {
                String fileName = fileNames[i];
                // Names with a dot are copied as files; all others are recursed into as folders.
                if (fileName.contains(".")) {
                    File destFile = new File(destDir, fileName);
                    // An existing file is removed and rewritten, so each run refreshes every
                    // copied file.
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    InputStream is;
                    if (oldPath.length() != 0) {
                        is = mActivity.getResources().getAssets().open(oldPath + "/" + fileName);
                    } else {
                        is = mActivity.getResources().getAssets().open(fileName);
                    }

                    // is is closed along with the output stream, even if opening the output fails.
                    try (is; OutputStream os = new FileOutputStream(destFile)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                    }
                } else {
                    if (oldPath.length() == 0) {
                        // At the root the child target is newPath plus the name plus "/", so
                        // newPath must end with a separator there; deeper levels add their own
                        // "/".
                        CopyAssets(fileName, newPath + fileName + "/");
                    } else {
                        CopyAssets(oldPath + "/" + fileName, newPath + "/" + fileName + "/");
                    }
                }
            } catch (FileNotFoundException e) {
                // A failed entry shows an error dialog, and the loop goes on to the next entry.
                Mess("错误", e.toString(), "确定", null);
                e.printStackTrace();
            } catch (IOException e) {
                Mess("错误", e.toString(), "确定", null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Free bytes on the external storage root, by the same block arithmetic as GetSDFreeSize, or 0
     * when storage is not mounted.
     */
    public long GetInstallAssetsSDCardSize() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return 0;
        } else {
            File storageDirectory = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(storageDirectory.getPath());
            long blockSize = sf.getBlockSize();
            long freeBlocks = sf.getAvailableBlocks();
            return (freeBlocks * blockSize);
        }
    }

    /**
     * Uses UnityPlayer.currentActivity directly, so it does not depend on mActivity being set.
     */
    public void OpenUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        UnityPlayer.currentActivity.startActivity(it);
    }

    public String GetBundleId() {
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }
        return mActivity.getPackageName();
    }

    /**
     * Returns this package's versionName, or an empty string if the lookup throws.
     */
    public String GetBundleVersion() {
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }
        try {
            //根据当前上下文Context获取PackageManager
            PackageManager pm = mActivity.getPackageManager();
            //根据包名获取包信息
            PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            //NameNotFoundException
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns an empty string when external storage is not mounted with read and write access.
     */
    public String GetSDCardPath() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return "";
        } else {
            File storageDirectory = Environment.getExternalStorageDirectory();
            return storageDirectory.getPath();
        }
    }

    /**
     * Like InstallApk but without FLAG_ACTIVITY_NEW_TASK, so the installer starts from the
     * activity's own task.
     */
    public void InstallApp(String path) {
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        i.setDataAndType(Uri.fromFile(new File(path)), type);
        mActivity.startActivity(i);
    }

    /**
     * Starts a stepped copy: clears the shared lists, fills them from datafilepath and returns the
     * number of files to copy.
     */
    public int BeginCopyDataFiles(String datafilepath) {
        mCopyFiles.clear();
        mCopyFolders.clear();
        return GetDataFiles(datafilepath);
    }

    /**
     * Appends to mCopyFiles, and each walked folder that has entries to mCopyFolders, without
     * clearing them. BeginCopyDataFiles does the clearing. Returns the number of files added across
     * all recursion levels, or 0 if listing fails.
     */
    public int GetDataFiles(String datafilepath) {
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }
        int count = 0;
        String[] fileNames = null;
        try {
            fileNames = mActivity.getResources().getAssets().list(datafilepath);
        } catch (IOException ex) {
            Mess("错误", "assetDir检测失败", "确定", null);
            return 0;
        }
        // A dot-less file lists as empty, so only a listing with entries is a folder to make.
        if (fileNames.length > 0) {
            mCopyFolders.add(datafilepath);
        }

        for (int i = 0; i < fileNames.length; i++) {
            String fileName = fileNames[i];
            if (fileName.contains(".")) {
                // Files are stored with their full asset path, and at the root the name stands
                // alone. For example, "Data" holding a.bytes and a folder lvl with b.bytes gives
                // files Data/a.bytes and Data/lvl/b.bytes, folders Data and Data/lvl, and a count
                // of 2.
                mCopyFiles.add(datafilepath.length() == 0 ? fileName : datafilepath + "/" + fileName);
                count++;
            } else {
                if (datafilepath.length() == 0) {
                    count += GetDataFiles(fileName);
                } else {
                    count += GetDataFiles(datafilepath + "/" + fileName);
                }
            }
        }
        return count;
    }

    /**
     * Returns an empty string for an index past the end; a negative index reaches List.get and
     * throws IndexOutOfBoundsException.
     */
    public String GetNeedCopyFileName(int index) {
        if (mCopyFiles.size() <= index) {
            return "";
        }
        return mCopyFiles.get(index);
    }

    /**
     * Copies one asset to an explicit path, replacing any existing file and creating missing
     * parent folders; fullNewFilePath needs a parent directory part. Failures are only logged, and
     * the caller gets no result.
     */
    public void CopyAFile(String sourceName, String fullNewFilePath) {
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }
        try {
            File newFile = new File(fullNewFilePath);
            if (newFile.exists()) {
                newFile.delete();
            }

            File fullPathfile = newFile.getParentFile();
            if (!fullPathfile.exists()) {
                fullPathfile.mkdirs();
            }

            try (InputStream is = mActivity.getResources().getAssets().open(sourceName);
                    OutputStream os = new FileOutputStream(newFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            }
        } catch (IOException e) {
            Log.d("Unity", e.toString());
        }
    }
}
