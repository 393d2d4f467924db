/*
 * Robolectric tests of the account flows: registering, logging in, third-party login with phone
 * binding, password reset, logout, profile editing, platform binding and camera permission. Each
 * test drives the UI through AppHost helpers. It then checks both the app's state (UserManager,
 * visible layouts, toasts) and the server's, read by reflection from BackendServer's private
 * "users" and "pwds" maps. Accounts a test needs are created beforehand by posting to the server's
 * sendCode and register endpoints, with codes from AppHost's sms helper. Session checks take the
 * SID cookie from xUtils' DbCookieStore and replay it against autoLogin.
 */
package com.obretec.yinpinguan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.ui.common.BindSettingsFragment;
import com.obretec.yinpinguan.ui.common.ForgotPwFragment;
import com.obretec.yinpinguan.ui.common.LoginFragment;
import com.obretec.yinpinguan.ui.common.ModifyUserInfoFragment;
import com.obretec.yinpinguan.ui.common.MoreFragment;
import com.obretec.yinpinguan.ui.common.RegistFragment;
import com.obretec.yinpinguan.ui.common.RegistVerifyFragment;
import com.obretec.yinpinguan.ui.common.SettingsNicknameFragment;
import com.obretec.yinpinguan.ui.common.UserInfoFragment;
import com.obretec.yinpinguan.ui.my.MyFragment;
import com.obretec.yinpinguan.utils.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.cookie.DbCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14–19: register, login, forgot password, logout, user info and bind settings. */
public class AccountTest extends AppHost {

    /**
     * Full registration: phone and password, a wrong code and then the right one, and finally a
     * nickname.
     */
    @Test
    public void registerSendsCodeChecksItThenSetsNickname() throws Exception {
        start();
        click(R.id.rbAppBarMy);
        click(R.id.login);
        click(R.id.btnLoginRegist);
        assertTrue(screen() instanceof RegistFragment);
        type(R.id.editLoginUsername, "13800000001");
        type(R.id.editLoginPassword, "secret1");
        click(R.id.btnNext);
        assertTrue(screen() instanceof RegistVerifyFragment);
        String code = sms("13800000001");
        assertNotNull(code);
        // Appending a digit makes the code wrong while keeping the right one for the second try.
        type(R.id.editRegistVerifyCode, code + "0");
        click(R.id.btnNext);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof RegistVerifyFragment);
        type(R.id.editRegistVerifyCode, code);
        click(R.id.btnNext);
        assertTrue(screen() instanceof SettingsNicknameFragment);
        // The surrounding spaces should be trimmed away, as the two checks below show for both the
        // app and the server.
        type(R.id.editNickName, " 听书人 ");
        click(R.id.start);
        assertTrue(screen() instanceof MyFragment);
        assertEquals("听书人", shown(R.id.tvLoginUsername));
        JSONObject u = serverUser("13800000001");
        assertEquals("听书人", u.getString("nickName"));
        // The password is looked up in the server's "pwds" map under the new account's userId.
        assertEquals("secret1", ((Map<?, ?>) field("pwds")).get(u.getInteger("userId")));
    }

    @Test
    public void registerChecksNumberPasswordAndTakenNumber() throws Exception {
        // Registering the number first makes the final step run into the taken-number case.
        account("13800000002", "secret2");
        start();
        click(R.id.rbAppBarMy);
        click(R.id.login);
        click(R.id.btnLoginRegist);
        // The checks fire in a fixed order: empty phone, empty password, password under 6
        // characters, then phone format. Each step supplies only the field that was just reported.
        click(R.id.btnNext);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // "12345" is no valid phone number, but that error is reported only after the password
        // passes.
        type(R.id.editLoginUsername, "12345");
        click(R.id.btnNext);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(R.id.editLoginPassword, "12345");
        click(R.id.btnNext);
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        type(R.id.editLoginPassword, "123456");
        click(R.id.btnNext);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        pressBack();
        type(R.id.editLoginUsername, "13800000002");
        click(R.id.btnNext);
        // A valid code gets through, and only then does the server refuse the number as already
        // registered.
        type(R.id.editRegistVerifyCode, sms("13800000002"));
        click(R.id.btnNext);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof RegistVerifyFragment);
        // A refused registration leaves no user signed in.
        assertNull(UserManager.user);
    }

    @Test
    public void loginChecksFieldsRefusesWrongPasswordThenShowsProfile() throws Exception {
        account("13800000003", "secret3");
        start();
        click(R.id.rbAppBarMy);
        click(R.id.login);
        click(R.id.btnLoginLogin);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.editLoginUsername, "13800000003");
        click(R.id.btnLoginLogin);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // With a wrong password the app stays on LoginFragment and sets no user.
        type(R.id.editLoginPassword, "secret0");
        click(R.id.btnLoginLogin);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof LoginFragment);
        assertNull(UserManager.user);
        type(R.id.editLoginPassword, "secret3");
        click(R.id.btnLoginLogin);
        assertTrue(screen() instanceof MyFragment);
        // layoutMyLogin being visible means MyFragment switched to its signed-in layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMyLogin).getVisibility());
        assertEquals("13800000003", shown(R.id.tvLoginUsername));
    }

    @Test
    public void thirdPartyLoginBindsPhoneThenLogsIn() throws Exception {
        start();
        click(R.id.rbAppBarMy);
        click(R.id.login);
        click(R.id.btnLoginWeixin);
        // a new WeChat account has no phone yet: the login screen gives way to binding one
        assertTrue(screen() instanceof RegistFragment);
        assertEquals("绑定手机号", shown(R.id.tvAppBarTitle));
        // While binding, the password row is hidden, so only the phone and code are asked for.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPasswdView).getVisibility());
        JSONObject u = serverUser("");
        assertEquals("微信用户", u.getString("nickName"));
        assertEquals("wechat", u.getString("userSource"));
        // back without binding ends the session and leaves the screen
        String sid = sid();
        pressBack();
        assertTrue(screen() instanceof MyFragment);
        assertNull(sessionUser(sid));
        // again, and bound: signed in, back on 我的 with the account's name
        click(R.id.login);
        click(R.id.btnLoginWeixin);
        type(R.id.editLoginUsername, "13800000004");
        click(R.id.btnNext);
        type(R.id.editRegistVerifyCode, sms("13800000004"));
        click(R.id.btnNext);
        // The object fetched before binding now holds the phone, so binding updated that account
        // instead of creating another.
        assertEquals("13800000004", u.getString("loginName"));
        assertTrue(screen() instanceof MyFragment);
        assertEquals("微信用户", shown(R.id.tvLoginUsername));
        // The app's user carries the same platform open id as the server's account.
        assertEquals(u.getString("wxOpenId"), UserManager.user.wxOpenId);
    }

    @Test
    public void forgotPasswordSetsNewOneForLogin() throws Exception {
        account("13800000005", "secret5");
        start();
        click(R.id.rbAppBarMy);
        click(R.id.login);
        click(R.id.btnLoginForgotPassword);
        assertTrue(screen() instanceof ForgotPwFragment);
        // Ten digits is refused before any code is sent.
        type(R.id.editLoginUsername, "1380000000");
        click(R.id.btnVerifyCode);
        assertEquals("无效的手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.editLoginUsername, "13800000005");
        click(R.id.btnVerifyCode);
        // Once a code has been sent the button is disabled.
        assertFalse(activity.findViewById(R.id.btnVerifyCode).isEnabled());
        type(R.id.editLoginPassword, "12345");
        click(R.id.btnLogin);
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        type(R.id.editLoginPassword, "newpass5");
        // The password is made valid first so the next failure can only be the code.
        type(R.id.editVerifyCode, "0000");
        click(R.id.btnLogin);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(R.id.editVerifyCode, sms("13800000005"));
        click(R.id.btnLogin);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof LoginFragment);
        type(R.id.editLoginUsername, "13800000005");
        // After the reset the old password no longer works and the new one does.
        type(R.id.editLoginPassword, "secret5");
        click(R.id.btnLoginLogin);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        type(R.id.editLoginPassword, "newpass5");
        click(R.id.btnLoginLogin);
        assertTrue(screen() instanceof MyFragment);
        assertEquals("13800000005", UserManager.user.loginName);
    }

    @Test
    public void logoutFromMoreAndFromUserInfoEndsSession() throws Exception {
        account("13800000006", "secret6");
        start();
        signIn("13800000006", "secret6");
        // Read right after sign-in, so this is the session the logout must end.
        String sid = sid();
        click(R.id.imgUserCenter);
        assertTrue(screen() instanceof MoreFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMoreLogout).getVisibility());
        click(R.id.btnMoreLogout);
        assertEquals(View.GONE, activity.findViewById(R.id.btnMoreLogout).getVisibility());
        assertFalse(UserManager.isUserLogin());
        assertNull(sessionUser(sid));
        // Back on MyFragment the signed-out layout shows.
        pressBack();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMyUnlogin).getVisibility());

        // Second route: logging out from UserInfoFragment returns straight to MyFragment.
        signIn("13800000006", "secret6");
        sid = sid();
        click(R.id.modify);
        assertTrue(screen() instanceof UserInfoFragment);
        click(R.id.tvUserInfoLogout);
        assertTrue(screen() instanceof MyFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMyUnlogin).getVisibility());
        assertFalse(UserManager.isUserLogin());
        assertNull(sessionUser(sid));
    }

    @Test
    public void userInfoChangesAreSavedAndShown() throws Exception {
        account("13800000007", "secret7");
        start();
        signIn("13800000007", "secret7");
        click(R.id.modify);
        JSONObject u = serverUser("13800000007");
        // head image and background: the picker's file comes back to MainActivity as request 4100
        pickImage(R.id.layoutUserInfoHead);
        // The new head image path, stored on the server and in the app's user, is fetched back to
        // show the upload was kept.
        assertEquals(u.getString("headImgUrl"), UserManager.user.headImgUrl);
        assertTrue(UserManager.user.headImgUrl.startsWith("/upload/head/"));
        assertTrue(get(UserManager.user.headImgUrl).length > 0);
        pickImage(R.id.layoutUserInfoBg);
        assertTrue(UserManager.user.bgImgUrl.startsWith("/upload/bg/"));
        assertEquals(u.getString("bgImgUrl"), UserManager.user.bgImgUrl);
        // the background fills its box, not cropped to a circle as the head is
        ImageView bg = (ImageView) activity.findViewById(R.id.imgUserInfoBg);
        // The test waits for Glide, because loaded returns null while the placeholder is still
        // shown.
        await(() -> loaded(bg) != null);
        // Equal sizes mean the image was scaled to fill the view.
        assertEquals(bg.getWidth() + "x" + bg.getHeight(), loaded(bg).getWidth() + "x" + loaded(bg).getHeight());
        // nickname and summary on their own screen; spaces alone are refused
        click(R.id.layoutUserInfoNickname);
        assertTrue(screen() instanceof ModifyUserInfoFragment);
        // The editor opens with the current nickname, which for an account made through the API
        // equals its phone number.
        assertEquals("13800000007", shown(R.id.editModify));
        // Whitespace alone counts as empty.
        type(R.id.editModify, "  ");
        click(R.id.btnModifySave);
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.editModify, "小听");
        click(R.id.btnModifySave);
        assertTrue(screen() instanceof UserInfoFragment);
        click(R.id.layoutUserInfoSign);
        type(R.id.editModify, "爱听评书");
        click(R.id.btnModifySave);
        // birthday through the system date dialog
        click(R.id.layoutUserInfoBirthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 4 is shown as 05 in 1990-05-07.
        date.updateDate(1990, 4, 7);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        // area: a province, then one of its cities
        click(R.id.layoutUserInfoAddress);
        AlertDialog area = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the province wheel fills the city wheel, then row 1 of that wheel is chosen;
        // together they must give 浙江省 宁波市.
        chooseRow((ListView) area.findViewById(R.id.wheelWheelView), 1);
        chooseRow((ListView) area.findViewById(R.id.wheelWheelView2), 1);
        click(area.getButton(DialogInterface.BUTTON_POSITIVE));
        // sex from the list dialog
        click(R.id.layoutUserInfoSex);
        // Row 2 of the sex list is expected to show 女 and store FEMALE.
        chooseRow(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2);

        assertTrue(screen() instanceof UserInfoFragment);
        assertEquals("小听", shown(R.id.tvUserInfoNickname));
        assertEquals("爱听评书", shown(R.id.tvUserInfoSign));
        assertEquals("1990-05-07", shown(R.id.tvUserInfoBirthday));
        assertEquals("浙江省 宁波市", shown(R.id.tvUserInfoAddress));
        assertEquals("女", shown(R.id.tvUserInfoSex));
        // All five server fields are compared as one string so a failure shows them all at once.
        assertEquals("小听|爱听评书|1990-05-07|浙江省 宁波市|FEMALE", u.getString("nickName") + "|" + u.getString("summary") + "|"
                + u.getString("birthday") + "|" + u.getString("area") + "|" + u.getString("sex"));
        // left and opened again, the area dialog shows the stored province's cities; OK keeps the area
        pressBack();
        click(R.id.modify);
        click(R.id.layoutUserInfoAddress);
        area = (AlertDialog) ShadowDialog.getLatestDialog();
        // On reopening, the city wheel lists the stored province's cities, 2 of them from the
        // server.
        assertEquals(2, ((ListView) area.findViewById(R.id.wheelWheelView2)).getAdapter().getCount());
        click(area.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("浙江省 宁波市", shown(R.id.tvUserInfoAddress));
        // opened while the area list can't be had: OK in the area dialog sends nothing
        pressBack();
        // SERVER is pointed at an address nothing is expected to answer, so the area list fails to
        // load. It is restored before the assert so later requests reach the test server.
        String url = Request.SERVER;
        Request.SERVER = "http://127.0.0.1:1";
        click(R.id.modify);
        click(R.id.layoutUserInfoAddress);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Request.SERVER = url;
        // The area is unchanged, so OK sent no update.
        assertEquals("浙江省 宁波市", u.getString("area"));
    }

    /** The picture Glide has put into the view, or null while it shows its placeholder. */
    private static Bitmap loaded(ImageView view) {
        // Glide may wrap the image in a TransitionDrawable for its cross-fade, and layer 1 is the
        // incoming image.
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable)
            d = ((TransitionDrawable) d).getDrawable(1);
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void bindSettingsBindAndUnbindPlatform() throws Exception {
        account("13800000008", "secret8");
        start();
        signIn("13800000008", "secret8");
        click(R.id.imgUserCenter);
        click(R.id.bind);
        assertTrue(screen() instanceof BindSettingsFragment);
        assertEquals("13800000008", shown(R.id.tvBindPhone));
        assertEquals("去绑定", shown(R.id.tvBindQQ));
        click(R.id.layoutBindQQ);
        assertEquals("已绑定", shown(R.id.tvBindQQ));
        JSONObject u = serverUser("13800000008");
        // Binding stores a generated platform id on the server's account.
        assertTrue(u.getString("qqOpenId").startsWith("QQ"));
        click(R.id.layoutBindQQ);
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Unbinding asks first, and the positive button confirms.
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("去绑定", shown(R.id.tvBindQQ));
        // Unbinding removes the key from the server record and clears it from the app's user.
        assertFalse(u.containsKey("qqOpenId"));
        assertNull(UserManager.user.qqOpenId);
    }

    @Test
    public void cameraAsksPermissionThenUploadsPhotoAsHead() throws Exception {
        account("13800000009", "secret9");
        start();
        signIn("13800000009", "secret9");
        click(R.id.modify);
        // 拍照 without the camera permission: the system prompt comes up; refused, nothing starts
        click(R.id.layoutUserInfoHead);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layoutImgTakePic));
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(42, ask.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // After a denial nothing else is started, so the camera never opens.
        answer(ask, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // again, and granted: the camera is asked to write into a file of the app's FileProvider
        click(R.id.layoutUserInfoHead);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layoutImgTakePic));
        // The permission prompt is the next started activity for result, and the camera intent
        // follows it.
        answer(shadowOf(activity).getNextStartedActivityForResult(), PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        assertEquals(4101, camera.requestCode);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.obretec.yinpinguan", out.getScheme() + "://" + out.getAuthority());
        // the camera writes its photo there (file_paths.xml: "external" is the storage root) and returns
        File shot = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external".length()));
        // The file already exists, so the app creates it before it starts the camera.
        assertTrue(shot.exists());
        try (OutputStream os = new FileOutputStream(shot)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The result carries no data intent, because the photo is in the file, not in the Intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        settle();
        JSONObject u = serverUser("13800000009");
        assertTrue(u.getString("headImgUrl").startsWith("/upload/head/"));
        assertEquals(u.getString("headImgUrl"), UserManager.user.headImgUrl);
        byte[] img = get(UserManager.user.headImgUrl);
        // The decoded height of 60 equals the bitmap that was written, so the server stored the
        // photo as taken.
        assertEquals(60, BitmapFactory.decodeByteArray(img, 0, img.length).getHeight());
        assertTrue(screen() instanceof UserInfoFragment);
    }

    // ---- helpers ----

    /** Clicks as a person does, slower than xUtils' 300 ms guard against double clicks on @Event views. */
    private void signIn(String phone, String pwd) {
        // The My tab, then login, then both fields; xUtils drops a second click on the same @Event
        // view within 300 ms.
        click(R.id.rbAppBarMy);
        click(R.id.login);
        type(R.id.editLoginUsername, phone);
        type(R.id.editLoginPassword, pwd);
        click(R.id.btnLoginLogin);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void pressBack() {
        click(R.id.imgAppBarBack);
    }

    private void chooseRow(ListView list, int position) {
        // A freshly built row view is clicked; settle lets queued work such as the next wheel's
        // load run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Picks a new image in the choose-image dialog of the row, as the gallery returns it. */
    private void pickImage(int row) throws Exception {
        click(row);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layoutImgPhoto));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4100, pick.requestCode);
        // The file name includes the row id, so the head and background picks use separate files.
        File img = new File(activity.getCacheDir(), "pick" + row + ".png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's answer carries the file URI as the result data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        settle();
    }

    /** Answers the system's permission prompt as the user chose. */
    private void answer(ShadowActivity.IntentForResult prompt, int result) {
        String[] names = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Only a grant changes the app's permissions, so after a denial the permission is still
        // missing on the next try.
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(activity.getApplication()).grantPermissions(names);
        // The result is shaped like the system permission screen's: the asked names and one result
        // per name.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        settle();
    }

    /** A registered account on the stand-in, made through its own API. */
    private void account(String phone, String pwd) throws Exception {
        // sendCode comes first so sms(phone) has a code to give to register.
        post("sendCode", "loginName=" + phone, null);
        post("register", "loginName=" + phone + "&userPwd=" + pwd + "&validateCode=" + sms(phone), null);
    }

    private JSONObject serverUser(String loginName) throws Exception {
        // This is a linear search over the server's users. It throws AssertionError when nothing
        // matches, so the test fails naming the loginName.
        for (Object u : ((Map<?, ?>) field("users")).values())
            if (loginName.equals(((JSONObject) u).getString("loginName")))
                return (JSONObject) u;
        throw new AssertionError("no user " + loginName);
    }

    private Object field(String name) throws Exception {
        // getDeclaredField on the runtime class reads the server's private fields, which needs
        // setAccessible.
        Field f = server.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(server);
    }

    /** The session cookie the app holds. */
    private String sid() {
        for (HttpCookie c : DbCookieStore.INSTANCE.getCookies())
            if (c.getName().equals("SID"))
                return c.getValue();
        throw new AssertionError("no session");
    }

    /** What AutoLoginReq would get with that session: the user, or null once the session ended. */
    private Object sessionUser(String sid) throws Exception {
        // The server answers autoLogin with result null once the session is gone.
        return JSON.parseObject(post("autoLogin", "", sid)).get("result");
    }

    private String post(String api, String body, String sid) throws Exception {
        // Each API is a POST of a form body to /service/<api>.do on the test server.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/service/" + api + ".do").openConnection();
        c.setDoOutput(true);
        // With sid null no cookie is sent, as when creating accounts.
        if (sid != null)
            c.setRequestProperty("Cookie", "SID=" + sid);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new String(read(c.getInputStream()), "UTF-8");
    }

    private byte[] get(String path) throws Exception {
        return read(new URL(server.url() + path).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The loop reads until read returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        // The stream is closed here, so callers pass streams they no longer need.
        in.close();
        return out.toByteArray();
    }
}
