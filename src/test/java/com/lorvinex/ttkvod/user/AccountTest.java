/*
 * Exercises login, registration, password reset and change, profile editing, avatar upload, phone
 * binding and logout by driving the real activities with Robolectric and the AccountFlow helpers
 * against a local StandInServer. Results are checked in the UI and in TTKVodConfig, and also on
 * the server through AccountFlow.call and profile. Screens are handed over by hand: next builds
 * the activity that a screen started, and returnResult gives a finished screen's result back to
 * its caller, so the steps must follow the order the app itself would use. Avatar flows get their
 * picture from offerPicture, which puts a PNG into the media store.
 */
package com.lorvinex.ttkvod.user;

import static com.lorvinex.ttkvod.user.AccountFlow.call;
import static com.lorvinex.ttkvod.user.AccountFlow.click;
import static com.lorvinex.ttkvod.user.AccountFlow.profile;
import static com.lorvinex.ttkvod.user.AccountFlow.login;
import static com.lorvinex.ttkvod.user.AccountFlow.next;
import static com.lorvinex.ttkvod.user.AccountFlow.returnResult;
import static com.lorvinex.ttkvod.user.AccountFlow.smsCode;
import static com.lorvinex.ttkvod.user.AccountFlow.startServer;
import static com.lorvinex.ttkvod.user.AccountFlow.startToPersonalCentre;
import static com.lorvinex.ttkvod.user.AccountFlow.text;
import static com.lorvinex.ttkvod.user.AccountFlow.type;
import static com.lorvinex.ttkvod.user.AccountFlow.waitFor;
import static com.lorvinex.ttkvod.user.AccountFlow.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.ttkvod.MainActivity;
import com.lorvinex.ttkvod.image.ChooseImageActivity;
import com.lorvinex.ttkvod.image.CropImageActivity;
import com.lorvinex.ttkvod.setting.SettingActivity;
import com.qpstv.app.R;
import com.yuyh.library.imgsel.ui.ISListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** The account screens against the stand-in server: login, register, passwords, profile, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Null when startServer met a BindException because another server already holds the port; the
     * tests then use that one.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = startServer();
    }

    @After
    public void stop() {
        // Only a server this test started is stopped.
        if (server != null) server.stop();
    }

    @Test
    public void loginShowsUserInPersonalCentre() throws Exception {
        MainActivity main = startToPersonalCentre();
        assertEquals("点击登录", text(main, R.id.tv_login_status));
        click(main, R.id.iv_head);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.et_password, "pass1001");
        // With only the password filled in, the login button stays disabled.
        assertFalse("empty account refused", login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_account, "13800000001");
        type(login, R.id.et_password, "wrong99");
        click(login, R.id.btn_login);
        waitForToast("密码错误");
        // A wrong password shows a toast and leaves the login screen open.
        assertFalse(login.isFinishing());
        type(login, R.id.et_password, "pass1001");
        click(login, R.id.btn_login);
        waitFor("login closes", login::isFinishing);
        // The personal centre is checked only after the login result has been given back to it.
        returnResult(main, login);
        assertEquals("影迷小张", text(main, R.id.tv_login_status));
        assertEquals(1001, TTKVodConfig.getUserId());
    }

    @Test
    public void autoLoginAtStartWithSavedAccount() throws Exception {
        // Auto-login, login type 0 and a saved account are set before the app starts, so the start
        // itself must sign in with no taps.
        TTKVodConfig.setBooleanByKey("autoLogin", true);
        TTKVodConfig.setLoginType(0);
        TTKVodConfig.setStringByKey("loginAccount", "13800000002");
        TTKVodConfig.setStringByKey("loginPass", "pass1002");
        MainActivity main = startToPersonalCentre();
        waitFor("signed in at start", () -> "追剧老李".equals(text(main, R.id.tv_login_status)));
        assertEquals(1002, TTKVodConfig.getUserId());
    }

    @Test
    public void qqAndSinaLoginAreNotAvailable() throws Exception {
        MainActivity main = startToPersonalCentre();
        click(main, R.id.iv_head);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.parent_qq_login);
        click(login, R.id.parent_sina_login);
        // Idles once more so that anything the two taps posted has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        // A user id of 0 means that no one is signed in.
        assertEquals(0, TTKVodConfig.getUserId());
    }

    @Test
    public void registerThenCompleteProfile() throws Exception {
        MainActivity main = startToPersonalCentre();
        click(main, R.id.iv_head);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.btn_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.et_account, "13900000031");
        type(reg, R.id.et_password, "secret31");
        click(reg, R.id.btn_get_verify_code);
        waitForToast("验证码已发送，请注意查收");
        // smsCode waits for the code file written for this send, then reads it.
        String code = smsCode();
        // One second of clock turns the resend countdown to 59 seconds, and the button stays
        // disabled meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重试", text(reg, R.id.btn_get_verify_code));
        assertFalse(reg.findViewById(R.id.btn_get_verify_code).isEnabled());
        // Picks a code that surely differs from the real one: 4321 if the real code is 1234,
        // otherwise 1234.
        type(reg, R.id.et_verify_code, code.equals("1234") ? "4321" : "1234");
        click(reg, R.id.btn_register);
        waitForToast("验证码错误");
        type(reg, R.id.et_verify_code, code);
        click(reg, R.id.btn_register);
        waitFor("registered", reg::isFinishing);
        CompleteBasicActivity complete = next(reg, CompleteBasicActivity.class);
        // Registration passes its result to the login screen, which then finishes as well.
        returnResult(login, reg);
        assertTrue(login.isFinishing());

        // avatar: the menu's album entry, the picker, then the crop screen
        offerPicture();
        click(complete, R.id.parent_upload_head);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.screenList);
        // Position 1 of the popup list is the album entry.
        items.performItemClick(null, 1, 1);
        ChooseImageActivity choose = next(complete, ChooseImageActivity.class);
        GridView grid = choose.findViewById(R.id.chooseGrid);
        waitFor("pictures listed", () -> grid.getAdapter().getCount() > 0);
        // Picks the first picture listed, the one offerPicture added.
        grid.performItemClick(null, 0, 0);
        returnResult(complete, choose);
        CropImageActivity crop = next(complete, CropImageActivity.class);
        click(crop, R.id.cropConfirmBtn);
        returnResult(complete, crop);

        click(complete, R.id.parent_edit_nickname);
        EditUserDataActivity nick = next(complete, EditUserDataActivity.class);
        type(nick, R.id.et_nickname, "新来的影迷");
        click(nick, R.id.btn_submit);
        returnResult(complete, nick);
        assertEquals("新来的影迷", text(complete, R.id.tv_nickname));
        click(complete, R.id.btn_confirm);
        waitFor("profile completed", complete::isFinishing);

        // The login screen finished earlier; its result reaches the personal centre only now, once
        // the profile is complete.
        returnResult(main, login);
        assertEquals("新来的影迷", text(main, R.id.tv_login_status));
        String avatar = TTKVodConfig.getLoginAccount().getAvatar();
        // The avatar must be a file uploaded to the server, and the server must report the same
        // URL and nickname.
        assertTrue(avatar, avatar.startsWith(server.getBase() + "uploads/"));
        JsonObject onServer = profile(server, "13900000031", "secret31");
        assertEquals("新来的影迷", onServer.get("nickname").getAsString());
        assertEquals(avatar, onServer.get("avatar").getAsString());
    }

    @Test
    public void findPasswordWithSmsCode() throws Exception {
        MainActivity main = startToPersonalCentre();
        click(main, R.id.iv_head);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        FindPasswordActivity find = next(login, FindPasswordActivity.class);
        type(find, R.id.et_account, "13900000099");
        click(find, R.id.btn_get_verify_code);
        // An unbound number must show the unbind hint from the string resource before a bound
        // number is tried.
        waitFor("unbound hint", () -> find.getString(R.string.unbind_phone_hint).equals(text(find, R.id.tv_unbind_hint)));
        type(find, R.id.et_account, "13800000002");
        click(find, R.id.btn_get_verify_code);
        waitForToast("验证码已发送，请注意查收");
        type(find, R.id.et_verify_code, smsCode());
        click(find, R.id.btn_confirm);
        waitFor("code checked", find::isFinishing);
        EditUserDataActivity edit = next(find, EditUserDataActivity.class);
        type(edit, R.id.et_newpwd, "fresh1002");
        type(edit, R.id.et_newconfirm, "fresh1002");
        click(edit, R.id.btn_update);
        waitForToast("密码修改成功");

        // The login screen is still open under the reset flow, so it can be used to show that the
        // old password is refused and the new one accepted.
        type(login, R.id.et_account, "13800000002");
        type(login, R.id.et_password, "pass1002");
        click(login, R.id.btn_login);
        waitForToast("密码错误");
        type(login, R.id.et_password, "fresh1002");
        click(login, R.id.btn_login);
        waitFor("login with the new password", login::isFinishing);
        assertEquals(1002, TTKVodConfig.getUserId());
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        MainActivity main = login("13800000001", "pass1001");
        click(main, R.id.userSettingLayout);
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, R.id.updatePwdLayout);
        EditUserDataActivity edit = next(settings, EditUserDataActivity.class);
        type(edit, R.id.et_oldpwd, "notmine1");
        type(edit, R.id.et_newpwd, "other1001");
        type(edit, R.id.et_newconfirm, "other1001");
        click(edit, R.id.btn_update);
        // A wrong old password is refused before the right one is given.
        waitForToast("原密码错误");
        type(edit, R.id.et_oldpwd, "pass1001");
        click(edit, R.id.btn_update);
        waitForToast("密码修改成功");
        assertTrue(edit.isFinishing());
        // An "s" of 1 is the server's success answer for a login with the new password.
        assertEquals(1, call(server, "user/login", "p1=13800000001&p2=other1001", 0, "").get("s").getAsInt());
        // The saved login password follows the change, so a later auto-login keeps working.
        assertEquals("other1001", TTKVodConfig.getStringByKey("loginPass"));
    }

    @Test
    public void profileEditsNameAvatarAndBindsPhone() throws Exception {
        MainActivity main = login("kanpian1003", "pass1003");
        click(main, R.id.iv_head);
        UserDataActivity profile = next(main, UserDataActivity.class);
        waitFor("profile loaded", () -> "看片小王".equals(text(profile, R.id.tv_nickname)));
        assertEquals("2024-03-01", text(profile, R.id.tv_register_date));
        // With no phone bound, the phone row offers binding.
        assertEquals("用于找回密码 绑定", text(profile, R.id.tv_phone));

        click(profile, R.id.group_nickname);
        EditUserDataActivity nick = next(profile, EditUserDataActivity.class);
        type(nick, R.id.et_nickname, "王看片");
        click(nick, R.id.btn_submit);
        waitForToast("昵称修改成功");
        returnResult(profile, nick);
        assertEquals("王看片", text(profile, R.id.tv_nickname));

        returnResult(profile, pickPicture(profile));
        waitForToast("头像修改成功");
        String avatar = profile(server, "kanpian1003", "pass1003").get("avatar").getAsString();
        // The uploaded avatar's path starts with this user's id, 1003.
        assertTrue(avatar, avatar.startsWith(server.getBase() + "uploads/avatar/1003_"));
        assertEquals(avatar, TTKVodConfig.getLoginAccount().getAvatar());

        click(profile, R.id.parent_phone);
        BindPhoneActivity bind = next(profile, BindPhoneActivity.class);
        type(bind, R.id.phoneInput, "13900000055");
        click(bind, R.id.authCodeText);
        String code = smsCode();
        type(bind, R.id.inputAuthCode, code);
        type(bind, R.id.inputPassWord, "pass1003");
        click(bind, R.id.confimBtn);
        waitForToast("绑定成功");
        returnResult(profile, bind);
        // The profile masks the bound phone, showing its first three and last four digits.
        assertEquals("139****0055", text(profile, R.id.tv_phone));
        assertEquals("13900000055", profile(server, "kanpian1003", "pass1003").get("phone").getAsString());

        // Back finishes the profile, whose result then updates the personal centre's name.
        profile.onBackPressed();
        returnResult(main, profile);
        assertEquals("王看片", text(main, R.id.tv_login_status));
    }

    @Test
    public void avatarUploadIsDroppedWhenTheProfileCloses() throws Exception {
        MainActivity main = login("13800000001", "pass1001");
        String before = profile(server, "13800000001", "pass1001").get("avatar").getAsString();
        click(main, R.id.iv_head);
        ActivityController<UserDataActivity> opened =
                Robolectric.buildActivity(UserDataActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        UserDataActivity profile = opened.get();
        waitFor("profile loaded", () -> "影迷小张".equals(text(profile, R.id.tv_nickname)));
        ISListActivity picker = pickPicture(profile);
        // Giving the picker's result to the profile starts the avatar upload.
        shadowOf(profile).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        opened.pause().stop().destroy(); // left while the picture is on its way
        // AccountFlow.waitFor also needs no outstanding answers, so with a condition that is
        // always true it only waits for pending server replies to land.
        waitFor("answers in", () -> true);
        // The server's avatar must not change after the profile is gone.
        assertEquals(before, profile(server, "13800000001", "pass1001").get("avatar").getAsString());
    }

    @Test
    public void logoutDropsSession() throws Exception {
        MainActivity main = login("13800000001", "pass1001");
        String key = TTKVodConfig.getSessionKey();
        // With a live session, an empty update is refused only for having no fields, which proves
        // that the key is valid.
        assertEquals("没有要修改的资料", call(server, "user/update_user_info", "fields=", 1001, key).get("err_str").getAsString());
        click(main, R.id.iv_head);
        UserDataActivity profile = next(main, UserDataActivity.class);
        waitFor("profile loaded", () -> "影迷小张".equals(text(profile, R.id.tv_nickname)));
        click(profile, R.id.btn_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.textDialogPositive).performClick();
        assertTrue(profile.isFinishing());
        waitFor("server drops the session", () -> {
            try {
                // BooleanSupplier cannot throw checked exceptions, so a failed call is rethrown as
                // an AssertionError.
                return "请先登录".equals(call(server, "user/update_user_info", "fields=", 1001, key).get("err_str").getAsString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        returnResult(main, profile);
        assertEquals("点击登录", text(main, R.id.tv_login_status));
        assertEquals(0, TTKVodConfig.getUserId());
        // Logout also turns off auto-login, so the next start stays signed out.
        assertFalse(TTKVodConfig.getBooleanByKey("autoLogin"));
    }

    @Test
    public void smsCodeCountsForItsPhoneOnly() throws Exception {
        MainActivity main = startToPersonalCentre();
        click(main, R.id.iv_head);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.btn_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.et_account, "13900000041");
        click(reg, R.id.btn_get_verify_code);
        waitForToast("验证码已发送，请注意查收");
        String code = smsCode();
        type(reg, R.id.et_account, "13900000042");
        type(reg, R.id.et_password, "secret42");
        // A code sent to one phone must be refused for another; the same code works once the first
        // phone is typed back in.
        type(reg, R.id.et_verify_code, code);
        click(reg, R.id.btn_register);
        waitForToast("验证码错误");
        assertFalse(reg.isFinishing());
        type(reg, R.id.et_account, "13900000041");
        click(reg, R.id.btn_register);
        waitFor("registered with its own phone's code", reg::isFinishing);
        assertEquals("13900000041", TTKVodConfig.getLoginAccount().getPhone());
    }

    /** The profile's album picker, with the offered picture picked in it. */
    private static ISListActivity pickPicture(UserDataActivity profile) throws Exception {
        // A picture is added before the picker opens so that the picker lists it.
        offerPicture();
        // The picker reads images only with this permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        click(profile, R.id.group_head);
        ISListActivity picker = next(profile, ISListActivity.class);
        GridView grid = findGrid(picker.getWindow().getDecorView());
        // More than one item is needed because grid position 0 is the camera entry.
        waitFor("pictures listed", () -> grid.getAdapter().getCount() > 1);
        grid.performItemClick(null, 1, 1); // 0 is the camera
        return picker;
    }

    /** A picture in the media store (where the pickers look): a PNG at the path the store gives it. */
    private static void offerPicture() throws Exception {
        // External storage is marked as mounted so that the media store and the pickers can use
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
        // The store picks the file path; it is read back from the DATA column and the PNG is
        // written there.
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        File pic;
        try (Cursor c = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToNext());
            pic = new File(c.getString(0));
        }
        // The folder the store named may not exist yet.
        pic.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        // Red and green rise with x and blue with y; at most x 199 gives 0xC7 and y 149 gives
        // 0x95, so no channel spills into the next.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 150; y++) img.setRGB(x, y, x * 0x010100 + y);
        ImageIO.write(img, "png", pic);
    }

    /**
     * Searches depth-first in child order and returns the first GridView it finds, or null when
     * there is none.
     */
    private static GridView findGrid(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                GridView found = findGrid(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
