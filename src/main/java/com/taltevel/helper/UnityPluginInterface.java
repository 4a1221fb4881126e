/*
 * Bridges Unity script calls to the PluginInterface singleton and reports results back to a named
 * Unity game object. Each entry point takes plain strings from the game, mostly a JSON text, and
 * turns them into a parameter model for the matching PluginInterface call. The listener callbacks
 * then build a JSON string and pass it, with a State and the game object name, to the on...Finish
 * methods inherited from UnitySendMessage. The fields json and tempParam are scratch values that
 * each call overwrites. Two helpers copy files: one copies an asset folder tree to disk, the other
 * copies one file.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.taltevel.helper.base.UnitySendMessage;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.model.RoleUpdateParams;
import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginInterface extends UnitySendMessage {
    
    /**
     * Read once, when the instance is built; later calls do not look up the current activity
     * again.
     */
    private Activity mActivity = UnityPlayer.currentActivity;
    /**
     * Scratch JSON that each entry point overwrites, and that the login and account-switch success
     * callbacks also overwrite, so it only ever holds the latest object.
     */
    private JSONObject json = null;
    /**
     * Holds the raw text of a numeric field before it is parsed; an empty string means the key was
     * absent.
     */
    private String tempParam = "";

    /**
     * 初始化SDK
     *
     * @param gameObj C# 接收回调的游戏对象名
     * @param params  参数
     */
    public void TALTEVELInit(final String gameObj, String params) {
        // The params string is never read; InitParams comes from its no-argument constructor.
        Logger.d("UnityPluginInterface TALTEVELInit params not used.");
        InitParams initParams = new InitParams();
        // This listener also receives account-switch and logout events, so those results go to the
        // game object passed at init, not to one passed to TALTEVELLogin or TALTEVELLogout.
        PluginInterface.getInstance().TALTEVELInit(mActivity, initParams, new Listener.InitListener() {
            @Override
            public void onSwitchAccountSuccess(AuthInfo authInfo) {
                try {
                    json = new JSONObject();
                    json.put("userId", authInfo.getChannelUserId());
                    json.put("token", authInfo.getToken());
                    json.put("channelUserId", authInfo.getChannelUserId());
                    json.put("userType", authInfo.getUserType());
                    json.put("nickname", authInfo.getNickname());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onSwitchAccountFinish(State.SUCCESS, gameObj, json.toString());
            }

            @Override
            public void onSwitchAccountFailed(String msg) {
                // Failure payloads have the form {"reason":"<msg>"}, with msg placed between the
                // quotes as received.
                onSwitchAccountFinish(State.FAILED, gameObj, String.format("{\"reason\":%s}", "\"" + msg + "\""));
            }

            @Override
            public void onLogoutSuccess() {
                // Logout reported through the init listener always carries the same fixed reason
                // text.
                onLogoutFinish(State.SUCCESS, gameObj, String.format("{\"reason\":%s}", "\"Logout success.\""));
            }

            @Override
            public void onInitSuccess(InitInfo mInitInfo) {
                JSONObject object = new JSONObject();
                try {
                    // versionCode is a fixed number written by this code, not read from InitInfo;
                    // the other keys copy booleans from InitInfo.
                    object.put("versionCode", 302040);
                    object.put("isMusic", mInitInfo.isMusic());
                    object.put("hasLogoutUI", mInitInfo.isHasLogoutUI());
                    object.put("hasExitUI", mInitInfo.isHasExitUI());
                    object.put("hasUserCenter", mInitInfo.isHasUserCenter());
                    object.put("hasBBS", mInitInfo.isHasBBS());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onInitFinish(State.SUCCESS, gameObj, object.toString());
            }

            @Override
            public void onInitFailed(String msg) {
                onInitFinish(State.FAILED, gameObj, String.format("{\"reason\":%s}", "\"" + msg + "\""));
            }
        });
    }

    public void TALTEVELLogin(final String gameObj, String params) {
        Logger.d("UnityPluginInterface TALTEVELLogin gameObj=" + gameObj + ", params=" + params);
        LoginParams loginParams = null;
        try {
            // params must be a JSON object text; the login type is chosen from its loginType key.
            json = new JSONObject(params);
            // QQ is matched in any case, but WX only exactly; for example "wx", a missing key or
            // any other value gives COMMON.
            String loginType = json.optString("loginType", "");
            if ("QQ".equalsIgnoreCase(loginType)) {
                loginParams = new LoginParams(LoginParams.LoginType.QQ);
            } else if ("WX".equals(loginType)) {
                loginParams = new LoginParams(LoginParams.LoginType.WX);
            } else {
                loginParams = new LoginParams(LoginParams.LoginType.COMMON);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginInterface.getInstance().TALTEVELLogin(mActivity, loginParams, new Listener.LoginListener() {
            @Override
            public void onloginFailed(String msg) {
                // The listener method is named onloginFailed, with a lower-case l, and this
                // override keeps that name.
                onLoginFinish(State.FAILED, gameObj, String.format("{\"reason\":%s}", "\"" + msg + "\""));
            }

            @Override
            public void onLoginSuccess(AuthInfo authInfo) {
                try {
                    json = new JSONObject();
                    // As in the account-switch payload, userId and channelUserId carry the same
                    // channel user id.
                    json.put("userId", authInfo.getChannelUserId());
                    json.put("channelUserId", authInfo.getChannelUserId());
                    json.put("token", authInfo.getToken());
                    json.put("nickname", authInfo.getNickname());
                    json.put("userType", authInfo.getUserType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onLoginFinish(State.SUCCESS, gameObj, json.toString());
            }

            @Override
            public void onLoginCancel() {
                // Cancel is reported with State.CANCEL, not FAILED, so the game can tell the two
                // apart.
                onLoginFinish(State.CANCEL, gameObj, String.format("{\"reason\":%s}", "\"Login cancel.\""));
            }
        });
    }

    /**
     * Takes no game object and passes no listener, so nothing about role creation is reported back
     * to Unity.
     */
    public void TALTEVELCreateRole(String params) {
        Logger.d("UnityPluginInterface TALTEVELCreateRole params=" + params);
        try {
            json = new JSONObject(params);
            // 人物创建时间长整型
            tempParam = json.optString("createRoleTime", "");
            long createRoleTime = 0;
            // An absent or empty createRoleTime leaves 0. A non-numeric value is only logged and
            // also leaves 0. A JSON number such as 1700000000 comes back from optString as
            // "1700000000" and parses.
            if (!TextUtils.isEmpty(tempParam)) {
                try {
                    createRoleTime = Long.valueOf(tempParam);
                } catch (Exception e) {
                    Logger.e("TALTEVELCreateRole createRoleTime LongFormatException.");
                }
            }
            // optString with no fallback gives "" for any missing key, so every string argument is
            // non-null.
            CreateRoleParams createRoleParams = new CreateRoleParams(
                    json.optString("userId"),
                    json.optString("channelUserId"),
                    json.optString("serverId"),
                    json.optString("serverName"),
                    json.optString("roleId"),
                    json.optString("roleName"),
                    createRoleTime,
                    json.optString("roleCareer"));
            PluginInterface.getInstance().TALTEVELCreateRole(createRoleParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void TALTEVELEnterGame(String params) {
        Logger.d("UnityPluginInterface TALTEVELEnterGame params=" + params);
        try {
            json = new JSONObject(params);
            // 等级整型
            tempParam = json.optString("roleLevel", "");
            // Parsed like createRoleTime. A fractional value such as 12.5 becomes "12.5", which
            // Integer.valueOf rejects, so the level stays 0.
            int roleLevel = 0;
            if (!TextUtils.isEmpty(tempParam)) {
                try {
                    roleLevel = Integer.valueOf(tempParam);
                } catch (Exception e) {
                    Logger.e("TALTEVELEnterGame roleLevel IntegerFormatException.");
                }
            }
            // 人物创建时间长整型
            tempParam = json.optString("createRoleTime", "");
            long createRoleTime = 0;
            if (!TextUtils.isEmpty(tempParam)) {
                try {
                    createRoleTime = Long.valueOf(tempParam);
                } catch (Exception e) {
                    Logger.e("TALTEVELEnterGame createRoleTime LongFormatException.");
                }
            }
            // VIP等级
            tempParam = json.optString("vipLevel", "");
            // Follows the same rules as roleLevel: absent, empty or unparseable values give 0.
            int vipLevel = 0;
            if (!TextUtils.isEmpty(tempParam)) {
                try {
                    vipLevel = Integer.valueOf(tempParam);
                } catch (Exception e) {
                    Logger.e("TALTEVELEnterGame vipLevel IntegerFormatException.");
                }
            }

            // The second argument here is userName, where CreateRoleParams takes channelUserId at
            // that position.
            EnterGameParams enterGameParams = new EnterGameParams(
                    json.optString("userId"),
                    json.optString("userName"),
                    json.optString("serverId"),
                    json.optString("serverName"),
                    json.optString("roleId"),
                    json.optString("roleName"),
                    roleLevel,
                    createRoleTime,
                    vipLevel);
            // These optional fields are set through setters and are "" when absent.
            enterGameParams.setRoleUnion(json.optString("roleUnion"));
            enterGameParams.setRoleBalance(json.optString("roleBalance"));
            enterGameParams.setRoleCareer(json.optString("roleCareer"));
            enterGameParams.setRoleGender(json.optString("roleGender"));
            PluginInterface.getInstance().TALTEVELEnterGame(enterGameParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void TALTEVELLogout(final String gameObj, String params) {
        Logger.d("UnityPluginInterface TALTEVELLogout gameObj=" + gameObj + ", params=" + params);
        // params is passed through unparsed. This listener handles only success, and it reports to
        // the game object given here.
        PluginInterface.getInstance().TALTEVELLogout(mActivity, params, new Listener.LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                onLogoutFinish(State.SUCCESS, gameObj, String.format("{\"reason\":%s}", "\"Logout success.\""));
            }
        });
    }

    /**
     * 支付
     *
     * @param gameObj      C# 接收回调的游戏对象名
     * @param amount       价格
     * @param coustomInfo  coustomInfo
     * @param productName  商品名称
     * @param productId    商品 ID
     * @param orderInfoExt 其它字段<br>{<br>&emsp;productDesc:"",//商品描述<br>&emsp;notifyUrl:"",//通知
     *                     url<br>&emsp;goodsNum:0,//产品数量<br>&emsp;payChannel:0//支付渠道<br>}
     */
    public void TALTEVELPay(final String gameObj, String amount, String coustomInfo, String productName,
            String productId, String orderInfoExt) {
        Logger.d("UnityPluginInterface TALTEVELPay gameObj=" + gameObj + ", amount=" + amount + ", coustomInfo="
                + coustomInfo + ", productName=" + productName + ", productId=" + productId + ", ext=" + orderInfoExt);
        try {
            // orderInfoExt is the JSON object of extra order fields described in the Javadoc.
            json = new JSONObject(orderInfoExt);
        } catch (JSONException e) {
            e.printStackTrace();
            // An unreadable ext gives an order with no extras, not the last order's.
            json = new JSONObject();
        }
        // goodsNum is passed as text, so a JSON number such as 3 arrives as "3"; absent keys give
        // "".
        PayParams payParams = new PayParams(amount, coustomInfo, productName, productId,
                json.optString("productDesc"), json.optString("goodsNum"));
        payParams.setNotifyUrl(json.optString("notifyUrl"));
        // 支付渠道
        tempParam = json.optString("payChannel", "");
        // payChannel is set only when the key is present. For example, "2" sets channel 2, while
        // an empty or unparseable value leaves setPayChannel uncalled and logs a warning.
        if (!TextUtils.isEmpty(tempParam)) {
            try {
                payParams.setPayChannel(Integer.valueOf(tempParam));
            } catch (Exception e) {
                Logger.w("TALTEVELPay payChannel IntegerFormatException or not find setPayChannel method.");
            }
        }
        // Pay results go only to the game object passed to this call.
        PluginInterface.getInstance().TALTEVELPay(mActivity, payParams, new Listener.PayListener() {
            @Override
            public void onPaySuccess(PayInfo payInfo) {
                JSONObject object = new JSONObject();
                try {
                    // The success payload copies amount, productId, orderId, productName and
                    // attach from PayInfo into a local object, not the shared json field.
                    object.put("amount", payInfo.getAmount());
                    object.put("productId", payInfo.getProductId());
                    object.put("orderId", payInfo.getOrderId());
                    object.put("productName", payInfo.getProductName());
                    object.put("attach", payInfo.getAttach());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onPayFinish(State.SUCCESS, gameObj, object.toString());
            }

            @Override
            public void onPayFailed(String msg) {
                // Failure uses the same {"reason":"<msg>"} shape as login and init.
                onPayFinish(State.FAILED, gameObj, String.format("{\"reason\":%s}", "\"" + msg + "\""));
            }

            @Override
            public void onPayCancel() {
                onPayFinish(State.CANCEL, gameObj, String.format("{\"reason\":%s}", "\"Pay cancel.\""));
            }
        });
    }

    /**
     * Parses roleLevel and vipLevel with the same default-to-0 rules as TALTEVELEnterGame, and
     * reports nothing back to Unity.
     */
    public void TALTEVELUpdateLevel(String params) {
        Logger.d("UnityPluginInterface TALTEVELUpdateLevel params=" + params);
        try {
            json = new JSONObject(params);
            tempParam = json.optString("roleLevel", "");
            int roleLevel = 0;
            if (!TextUtils.isEmpty(tempParam)) {
                try {
                    roleLevel = Integer.valueOf(tempParam);
                } catch (Exception e) {
                    Logger.e("TALTEVELUpdateLevel roleLevel IntegerFormatException.");
                }
            }
            tempParam = json.optString("vipLevel", "");
            int vipLevel = 0;
            if (!TextUtils.isEmpty(tempParam)) {
                try {
                    vipLevel = Integer.valueOf(tempParam);
                } catch (Exception e) {
                    Logger.e("TALTEVELUpdateLevel vipLevel IntegerFormatException.");
                }
            }
            // roleUnion and roleBalance go to the constructor here, where TALTEVELEnterGame sets
            // them through setters.
            RoleUpdateParams roleUpdateParams = new RoleUpdateParams(json.optString("roleId"),
                    json.optString("roleName"), roleLevel, vipLevel, json.optString("roleUnion"),
                    json.optString("roleBalance"));
            PluginInterface.getInstance().TALTEVELUpdateLevel(roleUpdateParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入用户中心
     */
    public void TALTEVELUserCenter(String params) {
        Logger.d("UnityPluginInterface TALTEVELUserCenter params=" + params);
        // params is handed on as the raw string, without parsing.
        PluginInterface.getInstance().TALTEVELUserCenter(mActivity, params);
    }

    /**
     * 进入论坛
     */
    public void TALTEVELEnterBBS(String params) {
        Logger.d("UnityPluginInterface TALTEVELEnterBBS params=" + params);
        // As with the user center, params is forwarded unparsed.
        PluginInterface.getInstance().TALTEVELEnterBBS(mActivity, params);
    }

    public void TALTEVELExit(final String gameObj) {
        Logger.d("UnityPluginInterface TALTEVELExit gameObj=" + gameObj);
        // Exit reports success or cancel to gameObj; this listener has no failure callback.
        PluginInterface.getInstance().TALTEVELExit(mActivity, new Listener.ExitListener() {
            @Override
            public void onExitSuccess() {
                onExitFinish(State.SUCCESS, gameObj, String.format("{\"reason\":%s}", "\"Exit success.\""));
            }

            @Override
            public void onExitCancel() {
                // Cancel is reported with State.CANCEL and a fixed reason.
                onExitFinish(State.CANCEL, gameObj, String.format("{\"reason\":%s}", "\"Exit cancel.\""));
            }
        });
    }

    public void TALTEVELCopy(String fromPath, String toPath) {
        // fromPath is a folder of the app's assets, read through the AssetManager.
        AssetManager assets = mActivity.getAssets();
        File toFile = new File(toPath);
        String[] subFiles;
        try {
            // If the asset folder cannot be listed, the method returns before any target directory
            // is created.
            subFiles = assets.list(fromPath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // mkdir creates only the last path element, so the parent of toPath must already exist.
        // Nested folders work because each recursive call creates its own level first.
        if (!toFile.exists()) {
            toFile.mkdir();
        }
        // Folders (assets that list entries) are copied by recursion into a matching subdirectory
        // of toPath, and plain files are copied from their asset stream.
        for (String item : subFiles) {
            // Asset paths always join with "/", while disk paths use the platform separator.
            String from = fromPath + "/" + item;
            String to = toPath + File.separator + item;
            try {
                // An asset that lists no entries is treated as a file and opened as a stream.
                if (assets.list(from).length > 0) {
                    TALTEVELCopy(from, to);
                } else {
                    // try-with-resources closes both streams even when a read or write fails.
                    // FileOutputStream replaces any existing file at to.
                    try (InputStream in = assets.open(from); OutputStream out = new FileOutputStream(to)) {
                        // Copies in 1024-byte chunks; a 2500-byte asset takes writes of 1024, 1024
                        // and 452 bytes.
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                }
            } catch (IOException e) {
                // A failing item is only printed, and the loop goes on with the next entry.
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制单个文件
     * 
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public static void copyFile(String oldPath, String newPath) {
        // Static and independent of the activity: it copies one file between two disk paths and
        // replaces any existing target.
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);

            // The nested resources close in reverse order, output first, then input.
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(oldFile))) {
                try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                        new FileOutputStream(newFile))) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bufferedInputStream.read(buffer)) != -1) {
                        bufferedOutputStream.write(buffer, 0, len);
                    }
                    // Pushes buffered bytes to the file before the output stream is closed.
                    bufferedOutputStream.flush();
                }
            }

        } catch (FileNotFoundException e) {
            // Errors are printed and not rethrown, so the caller gets no sign of failure and the
            // target may be partly written.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
