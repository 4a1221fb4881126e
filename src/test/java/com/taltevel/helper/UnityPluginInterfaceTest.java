/*
 * Drives UnityPluginInterface as Unity's C# side would and checks both directions of the bridge:
 * what reaches the PluginInterface stub and the JSON that comes back. The UnityPlayer stub writes
 * each reply to the "Unity" log, so the newest entry is the reply to the call just made. The
 * stub's captured params fields show what the bridge passed on. answerNextWith picks the outcome
 * of the next login, pay or exit. Each test starts OKUnityPlayerNativeActivity before building a
 * fresh bridge.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.taltevel.helper.base.UnitySendMessage;
import com.taltevel.helper.callback.AuthInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * ShadowAssetList makes asset listings name only a folder's own entries, as on a device, which the
 * copy test's nested sub folder depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetList.class)
public class UnityPluginInterfaceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * PluginInterface is a process-wide singleton, so captured params can carry from one test to
     * the next. Each answerNextWith here is used up by the call right after it, because takeAnswer
     * resets it to DEFAULT.
     */
    PluginInterface sdk = PluginInterface.getInstance();
    UnityPluginInterface bridge;

    @Before
    public void startGame() {
        Robolectric.setupActivity(OKUnityPlayerNativeActivity.class);
        bridge = new UnityPluginInterface();
    }

    /** The payload of the last message Unity received, checked to be for GM.method. */
    static JSONObject unity(String method) throws Exception {
        // Takes the newest "Unity" entry, such as GM.onLoginFinish({...}). The assert fails if the
        // object or method differs, and the text between the prefix and the final ")" is parsed as
        // JSON. With no Unity log at all, get(-1) throws IndexOutOfBoundsException instead.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        String msg = logs.get(logs.size() - 1).msg;
        String prefix = "GM." + method + "(";
        assertEquals(prefix, msg.substring(0, prefix.length()));
        return new JSONObject(msg.substring(prefix.length(), msg.length() - 1));
    }

    @Test
    public void initAnswersAndLaterSdkEventsGoToTheInitObject() throws Exception {
        // The stub answers onInitSuccess at once, so the reply is already logged when TALTEVELInit
        // returns.
        bridge.TALTEVELInit("GM", "{}");
        JSONObject init = unity("onInitFinish");
        assertEquals(302040, init.getInt("versionCode"));
        assertEquals(1, init.getInt("code"));
        // All five flags are false because the InitInfo stub returns false for each.
        for (String flag : new String[]{"isMusic", "hasLogoutUI", "hasExitUI", "hasUserCenter", "hasBBS"}) {
            assertFalse(init.getBoolean(flag));
        }
        // The bridge keeps the object name given to init. Later SDK events carry no object name,
        // so they are sent to it.
        assertEquals("GM", UnitySendMessage.GAMEOBJ);

        // initListener is the listener the bridge handed to init, and calling it imitates the SDK
        // raising an account switch later.
        sdk.initListener.onSwitchAccountSuccess(new AuthInfo("u7", "tk", "Nick", "QQ"));
        JSONObject switched = unity("onSwitchAccountFinish");
        assertEquals("u7", switched.getString("userId"));
        // Both ids come from AuthInfo's channelUserId, "u7".
        assertEquals("u7", switched.getString("channelUserId"));
        assertEquals("tk", switched.getString("token"));
        sdk.initListener.onSwitchAccountFailed("timeout");
        // Android's JSONObject keeps keys in insertion order, so these string comparisons also
        // require reason to come before code. Failure carries the SDK message with code 0.
        assertEquals("{\"reason\":\"timeout\",\"code\":0}", unity("onSwitchAccountFinish").toString());
        sdk.initListener.onLogoutSuccess();
        assertEquals("{\"reason\":\"Logout success.\",\"code\":1}", unity("onLogoutFinish").toString());
    }

    @Test
    public void loginTypeAndAnswers() throws Exception {
        // The mapping is not a plain case fold: "qq" gives QQ and "WX" gives WX, but "wx" and a
        // missing loginType both give COMMON. The stub echoes the type's name as userType.
        String[][] cases = {{"{\"loginType\":\"qq\"}", "QQ"}, {"{\"loginType\":\"WX\"}", "WX"}, {"{\"loginType\":\"wx\"}", "COMMON"}, {"{}", "COMMON"}};
        for (String[] c : cases) {
            bridge.TALTEVELLogin("GM", c[0]);
            JSONObject login = unity("onLoginFinish");
            assertEquals(c[1], login.getString("userType"));
            // The stub's guest id fills both userId and channelUserId, so they must match.
            assertEquals(login.getString("channelUserId"), login.getString("userId"));
            assertFalse(login.getString("token").isEmpty());
            assertEquals(1, login.getInt("code"));
        }
        // FAILED routes to onloginFailed("Login failed."), which returns with code 0. CANCEL
        // returns code -1.
        sdk.answerNextWith(PluginInterface.Answer.FAILED);
        bridge.TALTEVELLogin("GM", "{}");
        assertEquals("{\"reason\":\"Login failed.\",\"code\":0}", unity("onLoginFinish").toString());
        sdk.answerNextWith(PluginInterface.Answer.CANCEL);
        bridge.TALTEVELLogin("GM", "{}");
        assertEquals("{\"reason\":\"Login cancel.\",\"code\":-1}", unity("onLoginFinish").toString());
    }

    @Test
    public void roleDataReachesTheSdkWithUnreadableNumbersAsZero() {
        // "1.5" is not a whole number, so createRoleTime arrives as 0 rather than the call
        // failing.
        bridge.TALTEVELCreateRole("{\"userId\":\"u1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"createRoleTime\":\"1.5\",\"roleCareer\":\"mage\"}");
        assertEquals("Hero", sdk.createRoleParams.roleName);
        assertEquals("mage", sdk.createRoleParams.roleCareer);
        assertEquals(0, sdk.createRoleParams.createRoleTime);

        // 3000000000 is beyond int range, so roleLevel becomes 0. createRoleTime is a long and
        // keeps 1700000000. roleGender shows that the optional setters are applied.
        bridge.TALTEVELEnterGame("{\"roleId\":\"r1\",\"roleLevel\":\"3000000000\",\"createRoleTime\":\"1700000000\",\"vipLevel\":\"5\",\"roleGender\":\"female\"}");
        assertEquals(0, sdk.enterGameParams.roleLevel);
        assertEquals(1700000000L, sdk.enterGameParams.createRoleTime);
        assertEquals(5, sdk.enterGameParams.vipLevel);
        assertEquals("female", sdk.enterGameParams.roleGender);

        // A non-numeric vipLevel "x" also becomes 0, while the other fields still go through.
        bridge.TALTEVELUpdateLevel("{\"roleId\":\"r1\",\"roleLevel\":\"31\",\"vipLevel\":\"x\",\"roleUnion\":\"U\"}");
        assertEquals(31, sdk.roleUpdateParams.roleLevel);
        assertEquals(0, sdk.roleUpdateParams.vipLevel);
        assertEquals("U", sdk.roleUpdateParams.roleUnion);

        // The field is cleared first, so the null shows that text which is not JSON never reaches
        // the SDK and no exception escapes the bridge.
        sdk.enterGameParams = null;
        bridge.TALTEVELEnterGame("not json");
        assertNull(sdk.enterGameParams);
    }

    @Test
    public void logoutUserCenterAndForum() throws Exception {
        // Logout answers success whatever the params text is.
        bridge.TALTEVELLogout("GM", "raw");
        assertEquals("{\"reason\":\"Logout success.\",\"code\":1}", unity("onLogoutFinish").toString());
        bridge.TALTEVELUserCenter("{\"page\":1}");
        bridge.TALTEVELEnterBBS("board");
        // User centre and forum only log in the stub. The last two "PluginInterface" entries, in
        // call order, show the params passed through unchanged.
        List<ShadowLog.LogItem> sdkLog = ShadowLog.getLogsForTag("PluginInterface");
        assertEquals("TALTEVELUserCenter {\"page\":1}", sdkLog.get(sdkLog.size() - 2).msg);
        assertEquals("TALTEVELEnterBBS board", sdkLog.get(sdkLog.size() - 1).msg);
    }

    @Test
    public void payIsUnpaidUnlessTheSdkAnswersOtherwise() throws Exception {
        // The stub's default pay answer is failure with this reason and code 0.
        String unpaid = "{\"reason\":\"No billing service: unpaid.\",\"code\":0}";
        bridge.TALTEVELPay("GM", "6", "note", "60 gems", "gems60", "");
        assertEquals(unpaid, unity("onPayFinish").toString());
        // ext carries the optional order fields. The text "3" for payChannel is parsed to the int
        // 3.
        String ext = "{\"productDesc\":\"gems\",\"goodsNum\":\"60\",\"notifyUrl\":\"https://example.org/b\",\"payChannel\":\"3\"}";
        bridge.TALTEVELPay("GM", "6", "note", "60 gems", "gems60", ext);
        assertEquals(unpaid, unity("onPayFinish").toString());
        assertEquals(3, sdk.payParams.payChannel);
        // After an order with ext, an empty ext must not inherit its values. goodsNum and
        // notifyUrl must both be empty strings, since a null notifyUrl would concatenate as
        // "null", and payChannel must be 0.
        bridge.TALTEVELPay("GM", "6", "note", "60 gems", "gems60", "");
        assertEquals("", sdk.payParams.goodsNum + sdk.payParams.notifyUrl);
        assertEquals(0, sdk.payParams.payChannel);

        // SUCCESS makes the stub build a PayInfo from the order with a random orderId. attach
        // comes back as the bridge's second argument, "note", carried in coustomInfo.
        sdk.answerNextWith(PluginInterface.Answer.SUCCESS);
        bridge.TALTEVELPay("GM", "6", "note", "60 gems", "gems60", ext);
        JSONObject paid = unity("onPayFinish");
        assertEquals("6", paid.getString("amount"));
        assertEquals("gems60", paid.getString("productId"));
        assertEquals("60 gems", paid.getString("productName"));
        assertEquals("note", paid.getString("attach"));
        assertFalse(paid.getString("orderId").isEmpty());
        assertEquals(1, paid.getInt("code"));

        sdk.answerNextWith(PluginInterface.Answer.CANCEL);
        // "card" is not a number, so payChannel falls to 0, while the cancel still answers code
        // -1.
        bridge.TALTEVELPay("GM", "6", "note", "60 gems", "gems60", "{\"payChannel\":\"card\"}");
        assertEquals("{\"reason\":\"Pay cancel.\",\"code\":-1}", unity("onPayFinish").toString());
        assertEquals(0, sdk.payParams.payChannel);
    }

    @Test
    public void exitAnswers() throws Exception {
        // Exit succeeds by default; only a queued CANCEL changes that.
        bridge.TALTEVELExit("GM");
        assertEquals("{\"reason\":\"Exit success.\",\"code\":1}", unity("onExitFinish").toString());
        sdk.answerNextWith(PluginInterface.Answer.CANCEL);
        bridge.TALTEVELExit("GM");
        assertEquals("{\"reason\":\"Exit cancel.\",\"code\":-1}", unity("onExitFinish").toString());
    }

    @Test
    public void copyTakesAnAssetFolderAndCopyFileOverwrites() throws Exception {
        File out = new File(tmp.getRoot(), "out");
        // Copies the asset folder "data" into out, including its nested sub folder.
        bridge.TALTEVELCopy("data", out.getPath());
        assertEquals("alpha", Files.readString(new File(out, "a.txt").toPath()));
        assertEquals("beta", Files.readString(new File(out, "sub/b.txt").toPath()));
        assertEquals("hel", Files.readString(new File(out, "part.0").toPath()));

        // copyFile onto an existing file replaces its content: sub/b.txt held "beta" and
        // afterwards reads "alpha".
        File target = new File(out, "sub/b.txt");
        UnityPluginInterface.copyFile(new File(out, "a.txt").getPath(), target.getPath());
        assertEquals("alpha", Files.readString(target.toPath()));
    }
}
