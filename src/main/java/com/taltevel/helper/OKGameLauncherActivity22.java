/*
 * Gates the game behind a stored consent and then routes to the configured game activity. onCreate
 * reads the permission list and the dialog text from the ok_config.cfg asset. It calls next() at
 * once when the userAgreement preference is true; otherwise it shows the agreement dialog, whose
 * accept button saves that flag and calls next(). next() either hands a re-entry intent to the
 * running game activity, or shows an optional splash and then calls switch2View or switchCMCCView.
 * Those two set the shared localIntent and activityName that startActivity() launches once the
 * listed runtime permissions are granted.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevel.dialog.AgreementDialog;
import com.taltevel.helper.utils.Define;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.SplashView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class OKGameLauncherActivity22 extends Activity {
    /**
     * Intent built by switch2View or switchCMCCView and launched by startActivity(); it is null
     * until one of them runs, which the permission paths check before launching.
     */
    private Intent localIntent;
    /**
     * Fully qualified class name read from a string resource; startActivity() sets it as the
     * component within this package.
     */
    private String activityName;
    /**
     * Preferences file userAgreement, whose key of the same name records acceptance so that later
     * launches skip the dialog.
     */
    SharedPreferences sp;
    private SharedPreferences spf;
    private AgreementDialog.Builder builder;
    /**
     * Comma-separated dialog text from the textTitles key; it stays empty if the asset cannot be
     * read and becomes null if the key is absent.
     */
    String textContext="";
    DialogInterface dialog;
    /**
     * Comma-separated permission names from the permissions key, checked by
     * checkAndRequestPermission; null or empty means nothing is requested.
     */
    String permissions = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("userAgreement", MODE_PRIVATE);

        Properties properties = new Properties();
        // Properties.load(InputStream) decodes bytes as ISO-8859-1, which is why each textTitles
        // entry later goes through toUtf8. If the asset is missing, both values keep their empty
        // defaults.
        try (InputStream in = getAssets().open("ok_config.cfg")) {
            properties.load(in);
            permissions = properties.getProperty("permissions");
            textContext = properties.getProperty("textTitles");
        } catch (IOException e) {
            Logger.e("not find ok_config.cfg file or permissions param!");
            e.printStackTrace();
        }



        // If consent was already given, go straight on. Otherwise next() runs only from the
        // dialog's accept callback, which also stores the flag with apply(), an asynchronous
        // write.
        if (sp.getBoolean("userAgreement", false)){
            Logger.e("agree permissions !");
            next();
        }else{
            Logger.e(" not  agree permissions !");
            showAgreementDialog(this, textContext, new OnAgreementListener() {
                @Override
                public void agree() {
                    next();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("userAgreement", true);
                    editor.apply();
                }
            });
        }

    }

    /**
     * Routes the launch: a re-entry intent goes straight to the game activity, and anything else
     * goes through the splash, the permission check and a fresh intent.
     */
    private void next() {
        Intent intent = getIntent();
        Logger.d("OKGameLauncherActivity intent=" + intent);
        Logger.d("intent.getFlags=" + intent.getFlags()+"   intent.getExtras="+intent.getExtras());

        Bundle data = intent.getExtras();
        // The flags must equal NEW_TASK | SINGLE_TOP exactly, and extras must be present. Any extra
        // flag falls through to the splash and permission path. This branch reuses the incoming
        // intent, so its extras reach the game activity.
        if ((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP) == intent.getFlags() && data != null) {
            // getIdentifier returns 0 when no string resource has that name, so 0 means the config
            // template lacks the entry, while an empty string means the entry exists but is blank.
            if ( getResId(Define.gameMainName) != 0){
                String className = getString(getResId(Define.gameMainName));

                if (!TextUtils.isEmpty(className)) {
                    intent.setClassName(this, className);
                    // setFlags replaces NEW_TASK | SINGLE_TOP with REORDER_TO_FRONT alone, so an
                    // existing instance of the game activity in the task is brought forward
                    // instead of a new one being created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                    Logger.d("startActivity: " +  className);
                }else{
                    Logger.e("Please configured GameMainActivity tag in the config.xml !");

                }
            }else{
                Logger.e("Need GameMainActivity tag in the config.xml template !");

            }

            // The launcher finishes on every re-entry, even when no game activity could be
            // started.
            finish();
            return;
        }
        // BEHIND follows the orientation of the activity below until the splash image's
        // orientation is known.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);

        SplashView splashView = new SplashView(this);
        // Returns -1000 when channel_splash.png cannot be opened; otherwise it returns a landscape
        // or portrait constant taken from the image's shape.
        int screenMode = loadSplashView(this, splashView);
        if (screenMode == -1000) {
            // A nonzero id for the cmcc entry name selects switchCMCCView; when no such resource
            // exists, switch2View targets the game class.
            if ( getResId(Define.cmccEnterName) == 0){
                switch2View();
            }else {
                switchCMCCView();
            }
        } else {
            setRequestedOrientation(screenMode);
            setContentView(splashView);

            // The splash stays for 2000 ms. The Handler is created on the UI thread here, so the
            // switch also runs on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( getResId(Define.cmccEnterName) == 0){
                        switch2View();
                    }else {
                        switchCMCCView();
                    }
                }
            }, 2000);
        }
    }

    private void switch2View() {
        // The target is the string resource named by Define.gameClassName, resolved the same way
        // as in getResId.
        activityName = getString(getResources().getIdentifier(new String(Define.gameClassName), "string", getPackageName()));

        localIntent = this.getIntent();
        String data = localIntent.getDataString();


        // 扫码启动时把数据带给游戏页
        if (data != null && data.startsWith("aligames://gamecenter/startapp")) {
            Logger.d("test", "data=" + data);
            // A new Intent replaces the launch intent, so only the two extras carrying the full
            // URI string are passed on; other launch extras and flags are dropped.
            localIntent = new Intent();
            localIntent.putExtra("uc_data", data);
            localIntent.putExtra("data", data);
        } else {
            localIntent = new Intent();
        }
        Logger.i("开始检测手机版本");
        // Runtime permission checks exist from API 23 (M); older devices grant permissions at
        // install time, so the game starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.i("开始申请权限");
            checkAndRequestPermission();
        } else {
            startActivity();
        }
    }

    private void switchCMCCView() {
        // Unlike switch2View, this path does not forward the launch intent's data to the entry
        // activity.
        activityName = getString(getResources().getIdentifier(new String(Define.cmccEnterName), "string", getPackageName()));
        localIntent = new Intent();
        Logger.i("开始检测手机版本");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.i("开始申请权限");
            checkAndRequestPermission();
        } else {
            startActivity();
        }
        
    }


    /**
     * Private no-argument overload, distinct from Activity.startActivity(Intent). It needs
     * localIntent and activityName set first, and finishing removes the launcher from the back
     * stack.
     */
    private void startActivity() {
        localIntent.setClassName(this.getPackageName(), activityName);
        Logger.i("游戏主页："+activityName);
        startActivity(localIntent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.d("onNewIntent: " + intent);
    }


    //获取资源id
    private int getResId(byte[] name) {

        // Returns 0 when no string resource has that name; the name bytes are decoded with the
        // platform default charset.
        return getResources().getIdentifier(new String(name), "string", getPackageName());
    }

    /**
     * Collects each comma-separated entry of permissions that is not yet granted, using each entry
     * verbatim; for example "a,b" checks a and b. If none are lacking, including when the list is
     * null or empty, the game starts at once. Otherwise the system dialog is requested with code
     * 1024, and the outcome arrives in onRequestPermissionsResult.
     */
    private void checkAndRequestPermission() {
        List lackedPermission = new ArrayList();
        Logger.i(" 敏感权限："+permissions);
        if (!TextUtils.isEmpty(permissions)){
            String[]  permission= permissions.split(",");
            for (String p :permission){
                if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    lackedPermission.add(p);
                }
            }
        }



        if (lackedPermission.size() == 0) {
            // startActivity() needs both the intent and the class name, so the launch happens only
            // when both are set.
            if (localIntent != null && !TextUtils.isEmpty(activityName)) {
                startActivity();
            }
        } else {
            Logger.i("缺少权限");
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Decodes the splash asset as the view background and picks the orientation from the outWidth
     * and outHeight that decodeStream fills in. For example, 1920x1080 gives landscape, while
     * 1080x1920 or a square image gives portrait, since only a strictly wider image counts as
     * landscape.
     */
    private int loadSplashView(Context context, View view) {
        try {
            InputStream ims = context.getAssets().open("channel_splash.png");
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap bm = BitmapFactory.decodeStream(ims, null, opts);
            ims.close();

            Drawable d = new BitmapDrawable(bm);
            view.setBackground(d);

            if (opts.outWidth > opts.outHeight) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } catch (IOException e) {
            Logger.w("IOException: not find channel_splash.png image");
        }
        // Sentinel for "no splash"; next() checks for this exact value.
        return -1000;
    }

    /**
     * Returns false at the first DENIED entry; an empty array yields true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.i("权限检测:" + grantResults.toString());
        // Only request code 1024 with every permission granted starts the game. Any denial or
        // other code shows a toast, opens this app's system settings page and closes the launcher,
        // so the user has to relaunch after granting.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            Logger.i("权限已授予");
            if (localIntent != null && !TextUtils.isEmpty(activityName)) {
                startActivity();
            }
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();

        }
    }


    /**
     * Two-stage consent. When spf's flag is set, this behaves like onCreate. Otherwise it shows a
     * policy dialog whose accept button opens the agreement dialog and saves spf's flag, and whose
     * decline button kills the process.
     */
    private void showPrivacyDialog(final Activity activity) {
        spf = activity. getSharedPreferences("userAgreementOPPO", MODE_PRIVATE);
        sp = getSharedPreferences("userAgreement", MODE_PRIVATE);

        if (spf.getBoolean("userAgreementOPPO", false)) {
            if (sp.getBoolean("userAgreement", false)){
                Logger.e("agree permissions !");
                next();
            }else{
                Logger.e(" not  agree permissions !");
                showAgreementDialog(activity, textContext, new OnAgreementListener() {
                    @Override
                    public void agree() {
                        next();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("userAgreement", true);
                        editor.apply();
                    }
                });
            }
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            SpannableString spannable = new SpannableString("欢迎您使用本游戏，在使用本游戏之前，请您充分阅读并理解《隐私政策》各条款，了解我们对于个人信息的处理规则和权限申请的目的，特别提醒您注意前述协议中关于我们免除自身责任，限制您的权利的相关条款及争议解决方式，司法管辖等内容。如您同意，请您选择“同意”开始接受我们的服务。");
            // Offsets 27 to 33 (end exclusive) cover the bracketed policy title, brackets
            // included, so that title is both grey and tappable; editing the sentence before it
            // shifts these offsets.
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#cccccc")), 27, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse("http://policy.example/update/oppo/fyl.txt");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(content_url);
                            activity.startActivity(intent);

                        }
                    });

                }

            }, 27, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            final TextView textView = new TextView(activity);
            textView.setPadding(60, 50, 50, 10);
            textView.setText(spannable);

            // Without LinkMovementMethod, the ClickableSpan would not receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            builder.setCustomTitle(textView);
            builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    showAgreementDialog(activity, textContext, new OnAgreementListener() {
                        @Override
                        public void agree() {
                            next();
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("userAgreement", true);
                            editor.apply();
                        }
                    });

                    // spf's flag is saved when the policy dialog is accepted, before the agreement
                    // dialog is answered, so even after a decline there, the next launch skips the
                    // policy dialog.
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putBoolean("userAgreementOPPO", true);
                    editor.apply();
                }
            });
            builder.setNeutralButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.create().dismiss();
                    Process.killProcess(Process.myPid());

                }
            });
            // Not cancelable, so neither the back key nor an outside tap can skip the choice.
            builder.setCancelable(false);

            builder.create().show();
        }
    }

    /**
     * Callback that runs after the agreement dialog's accept button has dismissed it.
     */
    public interface OnAgreementListener {
        public void agree();
    }


    /**
     * Builds one <p> block per comma-separated entry of permission; a null or empty permission
     * gives an empty message. Accepting dismisses the dialog before calling the listener.
     * Declining kills the process.
     */
    private void showAgreementDialog(Context context, String permission, final OnAgreementListener onAgreementListener) {
        String message = "";
        Logger.i("权限说明:", permission);
        if (!TextUtils.isEmpty(permission)) {
            String[] texts = permission.split(",");
            for (int i = 0; i < texts.length; i++) {
                // Each entry is re-decoded by toUtf8 and wrapped in its own block; for example
                // "a,b" gives <p>a\n</p><p>b\n</p>.
                message = message + "<p>" + toUtf8(texts[i]) + "\n</p>";
            }
        }
        this.builder = new AgreementDialog.Builder(context);
        this.builder.setMessage(message);
        this.builder.setTitle("权限列表");
        this.builder.setPositiveButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                onAgreementListener.agree();
            }
        });
        this.builder.setNegativeButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Process.killProcess(Process.myPid());
            }
        });
        this.builder.create();
    }

    /**
     * Re-reads the string's ISO-8859-1 bytes as UTF-8, which reverses Properties.load's Latin-1
     * decoding of UTF-8 file text; it returns null if either charset is unsupported.
     */
    public static String toUtf8(String str) {
        String result = null;
        try {
            result = new String(str.getBytes("iso-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 从assets读取图片

    private Bitmap getImageFromAssetsFile(String fileName) {
        // Stays null when the asset cannot be opened; decodeStream also returns null for data it
        // cannot decode.
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;

    }


}
