/*
 * Launches the game behind a consent gate. onCreate shows a full-screen background image, then
 * calls next() if the privacy flag in PlayerPrefs is already set, or else shows a non-cancelable
 * privacy dialog whose agree button stores that flag first. next() either forwards a relaunch
 * intent to the configured main activity, or shows an optional splash image for two seconds and
 * then picks the game or cmcc entry activity by string resource names from Define. On Android M
 * and later, permissions listed in an assets config are requested before launch, and localIntent
 * and activityName carry the chosen target from the switch methods to startActivity(). Other
 * handlers show agreement texts from assets in a sized AlertDialog, and callUnity forwards
 * messages to UnityPlayer by reflection.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.webviewplugin.WebViewPluginTool;
import com.taltevel.dialog.AgreementDialog;
import com.taltevel.helper.utils.Define;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.SplashView;
import com.taltevel.helper1.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class OKGameLauncherActivity extends Activity {
    /**
     * Prefs handle for the separate "userAgreement" file; onClickAgreeUser assigns it, and its
     * agree callback reuses it to store the flag.
     */
    SharedPreferences  sp;
    /**
     * Comma-separated text passed to showAgreementDialog as its item list; it starts empty, and an
     * empty value yields an empty message.
     */
    String textContext="";
    /**
     * Filled by switch2View or switchCMCCView and read by startActivity(); both must be set before
     * a launch, which the permission paths check before calling it.
     */
    private Intent localIntent;
    private String activityName;
    private String strContent;
    private SharedPreferences spf;
    DialogInterface dialog;
    /**
     * Prefs file and key for privacy consent; getPrivacyAccept defaults to false, so a fresh
     * install sees the privacy dialog first.
     */
    private static final String PREFS_NAME = "PlayerPrefs";
    private static final String PRIVACY_ACCEPTED_KEY = "PrivacyAcceptedKey";
    private Dialog privacyDialog;
    /**
     * Opened in a web view dialog when the 《用户协议》 span is tapped; privacyPolicyUrl is used the
     * same way for 《隐私政策》.
     */
    String userAgreementUrl = "https://www.policy.example/policy/yhxy.txt";
    String privacyPolicyUrl = "https://www.policy.example/policy/privacy.html";
    //Url是通过WebView加载的隐私协议连接
    private WebViewPluginTool wbptool;
    /**
     * Splash image that InitBg sets as the whole content view; removeSplashBackground detaches it
     * and nulls the field after launch.
     */
    private ImageView fullScreenBackground;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The background goes up before anything else, and strContent is built next because
        // initDialogViews wraps it in spans.
        InitBg();
        //生成隐私协议的字符
        strContent = buildPrivacyHtml();
        if (getPrivacyAccept()) {
            next();
        } else {
            //弹出隐私协议对话框
            showPrivacyDialog();
        }
    }
    public void InitBg() {
        // requestWindowFeature must be called before setContentView, so InitBg has to run before
        // any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreenBackground = new ImageView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        fullScreenBackground.setLayoutParams(layoutParams);
        fullScreenBackground.setImageResource(R.drawable.image_bg);
        // CENTER_CROP fills the screen and keeps the aspect ratio, cropping whichever edges
        // overflow.
        fullScreenBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(fullScreenBackground);
    }

    /**
     * Called after launching the target. The null check makes a second call a no-op, and the
     * parent check covers a view that is already detached, such as after
     * setContentView(splashView) replaced it.
     */
    public void removeSplashBackground() {
        if (fullScreenBackground != null) {
            ViewGroup parent = (ViewGroup) fullScreenBackground.getParent();
            if (parent != null) {
                parent.removeView(fullScreenBackground);
            }
            fullScreenBackground = null;
        }
    }
    /**
     * Keeps the Dialog in privacyDialog so the agree handler and onDestroy can dismiss it.
     */
    private void showPrivacyDialog() {
        // 创建Dialog
        privacyDialog = new Dialog(this);
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches are ignored, so only the agree or disagree button can
        // react.
        privacyDialog.setCancelable(false);

        // 一次性加载布局
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.custom_webview_dialog, null);
        privacyDialog.setContentView(dialogView);

        // 设置Dialog大小
        Window window = privacyDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // The dialog is sized to 90% of the screen width and 80% of its height; for example,
            // 1080x2400 pixels gives 972x1920, and the cast drops any fraction.
            params.width = (int) (screenWidth * 0.9);
            params.height = (int) (screenHeight * 0.8);
            params.gravity = Gravity.CENTER;
            //设置Diaog背景透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(params);

            // 设置过渡动画
            window.setWindowAnimations(R.style.Animation_AppCompat_Dialog);
        }

        // 初始化视图和点击事件
        initDialogViews(dialogView);
        privacyDialog.show();
    }

    // 抽取内部类点击事件处理
    private void initDialogViews(View dialogView) {
        // Expects the inflated layout to contain btnAgree, btnDisagree and tv_content, and expects
        // strContent to be set already.
        Button btnAgree = dialogView.findViewById(R.id.btnAgree);
        Button btnDisagree = dialogView.findViewById(R.id.btnDisagree);
        TextView tvContent = dialogView.findViewById(R.id.tv_content);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored before next(). apply() updates the in-memory prefs at once,
                // so getPrivacyAccept sees true immediately even while the disk write is still
                // pending.
                setPrivacyAccept(true);
                privacyDialog.dismiss();
                //用户同意后的操作在这里
                next();
            }
        });

        // 不同意按钮处理退出逻辑
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disagree leaves the privacy dialog open; the confirmation either finishes the
                // activity or returns here.
                showExitConfirmation();
            }

        });

        // 设置可点击的隐私协议内容
        SpannableString ss = new SpannableString(strContent);

        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // wbptool is created lazily and shared by both spans, so one instance serves the
                // activity until onDestroy drops it.
                if (wbptool == null) {
                    wbptool = new WebViewPluginTool();
                }
                // The third argument is 1 here and 0 for the privacy span; apart from that, only
                // the URL differs.
                wbptool.ShowWebViewDialog(OKGameLauncherActivity.this, userAgreementUrl, 1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the default link look with blue text and no underline.
                ds.setColor( Color.BLUE); // 设置文字颜色
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (wbptool == null) {
                    wbptool = new WebViewPluginTool();
                }
                wbptool.ShowWebViewDialog(OKGameLauncherActivity.this, privacyPolicyUrl, 0);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE); // 设置文字颜色
                ds.setUnderlineText(false);
            }
        };

        // 设置《用户协议》和《隐私政策》的点击区域
        int userStart = strContent.indexOf("《用户协议》");
        // Each span covers the whole six-char marker, including the brackets; for example, a
        // marker at index 30 spans 30 to 36. strContent must contain both markers, because indexOf
        // returns -1 otherwise and setSpan rejects a negative start.
        int userEnd = userStart + "《用户协议》".length();
        ss.setSpan(userSpan, userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyStart = strContent.indexOf("《隐私政策》");
        int privacyEnd = privacyStart + "《隐私政策》".length();
        ss.setSpan(privacySpan, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置TextView显示和点击行为
        tvContent.setText(ss);
        // Without LinkMovementMethod the ClickableSpans get no taps; the transparent highlight
        // hides the box drawn over a tapped span.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(Color.TRANSPARENT);
    }

    // 添加隐私协议接听同意状态的保存方法
    private void setPrivacyAccept(boolean accepted) {
        // The only call passes true; getPrivacyAccept reads the same file and key.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PRIVACY_ACCEPTED_KEY, accepted);
        editor.apply();
    }

    // 添加隐私协议是否已经同意的检查方法
    private boolean getPrivacyAccept(){
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return prefs.getBoolean(PRIVACY_ACCEPTED_KEY, false);
    }

    // 消息框以退出应用
    private void showExitConfirmation() {
        // Non-cancelable. 退出 finishes the activity, and onDestroy then dismisses the privacy
        // dialog; 取消 closes only this alert and keeps the privacy dialog up.
        new AlertDialog.Builder(this)
                .setTitle("退出确认")
                .setMessage("您需要同意隐私协议才能使用本应用。是否退出应用？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //什么都不做
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving the activity, and the wbptool
        // reference is released.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        if (wbptool != null) {
            wbptool = null;
        }
    }
    //同意《隐私协议》的按钮事件，隐藏对话框

    public void onClickAgree(View view){
        // These public View handlers use dialog_yinsi, which only showPrivacy assigns, so they
        // expect a showPrivacy dialog to be on screen. Agreeing here opens the user agreement text
        // next.
        dialog_yinsi.dismiss();
        //点击同意之后点击  "《用户协议》" 显示 《用户协议》文件内容
        showPrivacy("user_agreement.txt");
    }

    public void onClickDisagree(View view){
        // Disagreeing closes the text dialog and ends the activity without launching anything.
        dialog_yinsi.dismiss();
        finish();
    }

    public void onClickAgreeUser(View view){
        dialog_yinsi.dismiss();
        // Uses its own prefs file and key, both named "userAgreement", independent of the
        // PlayerPrefs privacy flag.
        sp = getSharedPreferences("userAgreement", MODE_PRIVATE);
        if (sp.getBoolean("userAgreement",false)){
            Logger.e("agree permissions !");
            next();
        }else {
            Logger.e(" not  agree permissions !");
            // The agree callback launches first and then stores the flag, so a later call goes
            // straight to next().
            showAgreementDialog(this, textContext, new OKGameLauncherActivity22.OnAgreementListener() {
                @Override
                public void agree() {
                    next();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("userAgreement",true);
                    editor.apply();
                }
            });
        }
    }
    public void onClickDisagreeUser(View view){
        dialog_yinsi.dismiss();
        finish();
    }

    /**
     * Runs once consent exists, and reads the intent that started this activity to choose between
     * forwarding it to the main activity and running the splash and permission flow.
     */
    private void next() {
        Intent intent = getIntent();
        Logger.d("OKGameLauncherActivity intent=" + intent);
        Logger.d("intent.getFlags=" + intent.getFlags() + "   intent.getExtras=" + intent.getExtras());
        Bundle bundle = intent.getExtras();
        // The flags must equal exactly NEW_TASK plus SINGLE_TOP (0x10000000 + 0x20000000 =
        // 0x30000000), and extras must exist. Any extra flag bit sends control to the splash path
        // instead.
        if (Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP == intent.getFlags() && bundle != null) {
            if (getResId(Define.gameMainName) != 0) {
                String mainActivityName = getString(getResId(Define.gameMainName));
                if (!TextUtils.isEmpty(mainActivityName)) {
                    intent.setClassName(OKGameLauncherActivity.this, mainActivityName);
                    // setFlags replaces every incoming flag with REORDER_TO_FRONT, which brings an
                    // already running instance of the main activity to the front.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    Logger.d("startActivity: " + mainActivityName);
                } else {
                    Logger.e("Please configured GameMainActivity tag in the config.xml !");
                }
            } else {
                Logger.e("Need GameMainActivity tag in the config.xml template !");
            }
            // finish() runs whether or not the main activity name resolved, so a missing config
            // ends the launcher without navigating anywhere.
            finish();
        } else {
            // Landscape is requested first; if a splash image is found, its own orientation
            // replaces this.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            SplashView splashView = new SplashView(OKGameLauncherActivity.this);

            // A 1920x1080 splash returns 0, and a 1080x1920 or square image returns 1. These equal
            // ActivityInfo's LANDSCAPE and PORTRAIT constants, so they go straight into
            // setRequestedOrientation.
            int screenMode = loadSplashView(OKGameLauncherActivity.this, splashView);
            // -1000代表没有闪屏图片，直接跳转；0代表横屏；1代表竖屏
            if (screenMode == -1000) {
                // A zero id means no cmcc entry string exists in resources, so the regular game
                // entry is used.
                if (getResId(Define.cmccEnterName) == 0) {
                    switch2View();
                } else {
                    switchCMCCView();
                }
            } else {
                setRequestedOrientation(screenMode);
                setContentView(splashView);
                // The splash stays for 2000 ms. A Handler with no arguments binds to the current
                // thread's looper, and next() runs on the UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getResId(Define.cmccEnterName) == 0) {
                            switch2View();
                        } else {
                            switchCMCCView();
                        }

                    }
                }, 2000);
            }

        }
    }

    private void switch2View() {

        // The target class name is looked up by resource name, so that name must exist as a string
        // resource in this package.
        activityName = getString(getResources().getIdentifier(new String(Define.gameClassName), "string",getPackageName()));
        localIntent = getIntent();

        String dataString = localIntent.getDataString();
        // Only a data URI with this exact prefix is forwarded, copied into both the uc_data and
        // data extras; otherwise the game starts with a fresh empty intent and the incoming data
        // is dropped.
        if (null != dataString && dataString.startsWith("aligames://gamecenter/startapp")) {
            Logger.d("test", "data=" + dataString);
            localIntent = new Intent();
            localIntent.putExtra("uc_data", dataString);
            localIntent.putExtra("data", dataString);
        }else {
            localIntent = new Intent();
        }

        // 跳转到游戏启动页
        Logger.i("开始检测手机版本");
        // Runtime permissions start at API 23 (M); on older versions the game starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.i("开始申请权限");
            checkAndRequestPermission();
        }else {
            startActivity();
        }
    }

    /**
     * Works like switch2View, but it targets the cmcc entry activity and never forwards incoming
     * URI data.
     */
    private void switchCMCCView() {
        // 跳转中国移动特殊设置界面
        activityName = getString(getResources().getIdentifier(new String(Define.cmccEnterName), "string",getPackageName()));
        localIntent = new Intent();
        Logger.i("开始检测手机版本");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.i("开始申请权限");
            checkAndRequestPermission();
        }else {
            startActivity();
        }


    }

    /**
     * A private no-arg overload, separate from Activity.startActivity(Intent). It needs
     * localIntent and activityName to be set, and it resolves the class within this app's package;
     * finish() comes before removeSplashBackground, which only detaches the image view.
     */
    private void startActivity(){
        localIntent.setClassName(getPackageName(), activityName);
        Logger.i("游戏主页：" + activityName);
        startActivity(localIntent);
        finish();
        removeSplashBackground();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("onNewIntent: " + intent);
    }

    /**
     * 描述：得到String res
     */
    private int getResId(byte[] name) {
        // Define's names are byte arrays turned into strings with the default charset. The result
        // is 0 when no string resource has that name, and callers treat 0 as not configured.
        return getResources().getIdentifier(new String(name), "string", getPackageName());
    }

    private void checkAndRequestPermission() {
        List<String> notHasPermission = new ArrayList<>();

        // 敏感权限
        String permissions = "";
        Properties p = new Properties();
        // permissions comes from the permissions key in the assets file ok_config.cfg. A missing
        // file leaves it "" and a missing key makes it null; either way the game launches without
        // asking.
        try (InputStream in = getAssets().open("ok_config.cfg")) {
            p.load(in);
            permissions = p.getProperty("permissions");
        } catch (IOException e) {
            Logger.e("not find ok_config.cfg file or permissions param!");
            e.printStackTrace();
        }

        Logger.i(" 敏感权限：" + permissions);
        //如果上述配置敏感权限没有，直接申请打开游戏
        if (!TextUtils.isEmpty(permissions)){
            // Entries are split on commas and used as they are, without trimming; for example,
            // "android.permission.CAMERA,android.permission.RECORD_AUDIO" checks two permissions.
            String[] permission = permissions.split(",");
            for (String p1 : permission) {
                if (checkSelfPermission(p1) != PackageManager.PERMISSION_GRANTED) {
                    notHasPermission.add(p1);
                }
            }
        }else {
            startActivity();
            return;
        }
        // 权限列表不为空去请求
        if (notHasPermission.size() == 0) {
            // Everything is already granted, so this launches, guarded so that startActivity()
            // never runs without a target.
            if (localIntent != null && !TextUtils.isEmpty(activityName))
                startActivity();
        } else {
            Logger.i("缺少权限");
            String[] permis = new String[notHasPermission.size()];
            notHasPermission.toArray(permis);
            // Request code 1024 must match the check in onRequestPermissionsResult; the launch
            // then happens in that callback, not here.
            requestPermissions(permis, 1024);
        }
    }

    // 获取闪屏
    private int loadSplashView(Context context, View view) {
        // Returns -1000 when channel_splash.png can't be opened from assets; otherwise it sets the
        // image as the view background and returns 0 for a wider-than-tall image and 1 for any
        // other.
        try {
            InputStream is = context.getAssets().open("channel_splash.png");
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            view.setBackground(bd);
            return options.outWidth > options.outHeight ? 0 : 1;
        } catch (IOException e) {
            Logger.w("IOException: not find channel_splash.png image");
            return -1000;
        }

    }

    // 检测权限是否全部允许
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array returns true, so an empty result with code 1024 still launches.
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
        Logger.i("权限检测:"+grantResults.toString());
        // Any other request code, or any single denial, shows a toast, opens this app's details
        // page in system settings and finishes, so the user has to grant the permissions and
        // relaunch.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            Logger.i("权限已授予");
            if (localIntent != null && !TextUtils.isEmpty(activityName))
                startActivity();
        } else {
            // Permission Denied
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。"
                    , Toast.LENGTH_LONG).show();
            Intent it = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            it.setData(Uri.parse("package:" + getPackageName()));
            startActivity(it);

            finish();
        }
    }
    Dialog dialog_yinsi;
    public void showPrivacy(String string) {
        // Only the exact name "privacy.txt" selects the privacy layout and title; every other file
        // name gets the user agreement layout and title.
        String initString = initAssets(string);
        View v;
        if (string.equals("privacy.txt")){
            v = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        }else {
            v = LayoutInflater.from(this).inflate(R.layout.dialog_user_show, null);
        }
        TextView tv_title = v.findViewById(R.id.tv_title);

        if (string.equals("privacy.txt")){
            tv_title.setText("隐私政策");
        }else{
            tv_title.setText("用户协议");
        }

        TextView tv_content = v.findViewById(R.id.tv_content);
        tv_content.setText(initString);


        // 以下代码用来控制对话框的大小和外观
        dialog_yinsi = new AlertDialog.Builder(this).setView(v).show();
        // 点击区域之外的地方不可以隐藏对话框
        dialog_yinsi.setCanceledOnTouchOutside(false);

        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕尺寸
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //对话框的属性
        WindowManager.LayoutParams p = dialog_yinsi.getWindow().getAttributes();
        // Integer arithmetic: a 2400-pixel-high screen gives 2400*1/2+300 = 1500, and a
        // 1080-pixel width gives 1080*4/5 = 864.
        p.height = dm.heightPixels * 1/2 +300;
        p.width = dm.widthPixels * 4/5;
        //把属性赋给对话框
        dialog_yinsi.getWindow().setAttributes(p);
        //把对话框中的白色边框变成透明色
        dialog_yinsi.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Returns the whole asset text, or null if the file can't be opened.
     */
    public String initAssets(String FileName) {
        String string = null;
        try {
            InputStream is = getAssets().open(FileName);
            string = getString(is);
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }
    /**
     * Decodes UTF-8 line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n"
     * and an empty stream gives "".
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private AgreementDialog.Builder builder;
    public interface OnAgreementListener {
        void agree();
    }
    private void showAgreementDialog(final Context context, String permission, OKGameLauncherActivity22.OnAgreementListener onAgreementListener) {
        Logger.i("权限说明:",permission);
        //对权限进行解析，转换和分割
        String message="";
        // Each comma-separated item is re-decoded by toUtf8 and wrapped in a paragraph, so "x,y"
        // gives "<p>x\n</p><p>y\n</p>"; an empty list leaves the message empty.
        if (!TextUtils.isEmpty(permission)){
            String[] texts =permission.split(",");
            for (int i = 0; i < texts.length; i++) {
                message = message + "<p>"  +toUtf8(texts[i]) + "\n" + "</p>";
            }
        }

        builder = new AgreementDialog.Builder(context);
        builder.setMessage(message);

        builder.setTitle("权限列表");

        // Positive dismisses and runs the listener. The negative button below also dismisses but
        // calls next() directly, so declining still proceeds and never stores the userAgreement
        // flag.
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onAgreementListener.agree();
            }
        });

        builder.setNegativeButton( new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                next();
            }
        });
        builder.create();
    }
    /**
     * Back is swallowed, so leaving before launch happens only through the exit confirmation, the
     * disagree handlers or a permission denial.
     */
    @Override
    public void onBackPressed() {
    }
    //中文编码转换的方法
    public static String toUtf8(String str) {
        // Treats the string's chars as ISO-8859-1 bytes and decodes those bytes as UTF-8, so "Ã©"
        // becomes "é"; chars outside Latin-1 encode as '?'.
        String result = null;
        try {
            result = new String(str.getBytes("iso-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    String result="";
    public boolean callUnity(String gameObject, String methodName, String message) {
        try {
            // Reflection lets this class load without the UnityPlayer class, and invoke ignores
            // its receiver argument when the method is static. The method returns false when the
            // class or method is missing or the call throws, and true otherwise.
            Class unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(unityPlayerClass, gameObject, methodName, message);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }

    /**
     * Returns plain text with \n line breaks rather than markup, and it has to keep the exact
     * 《用户协议》 and 《隐私政策》 markers that initDialogViews turns into spans.
     */
    private String buildPrivacyHtml() {
        return
                "    欢迎使用本应用，在使用本应用前，请您充分阅读并理解 《用户协议》和《隐私政策》各条\n" +
                        "    1.保护用户隐私是本应用的一项基本政策，本应用不会泄露您的个人信息\n" +
                        "    2.我们会根据您使用的具体功能需要，收集必要的用户信息（如申请设备信息，存储等相关权限）\n" +
                        "    3.在您同意App隐私政策后，我们将进行集成SDK的初始化工作，会收集您的android_id、Mac地址、IMEI和应用安装列表，以保障App正常数据统计和安全风控\n" +
                        "    4.为了方便您的查阅，您可以通过“游戏登录界面”重新查看该协议\n" +
                        "    5.您可以阅读完整版的隐私保护政策了解我们申请使用相关权限的情况，以及对您个人隐私的保护措施。";
    }
}
