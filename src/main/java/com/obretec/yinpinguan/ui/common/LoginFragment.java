/*
 * Runs the login screen for two kinds of login. One posts the typed username and password. The
 * other fetches a profile from a social platform through the Umeng share API and posts it as a
 * third-party login. Both go through LoginReq and report to the same callback. initView, run from
 * onViewCreated, sets up umShareAPI before any of the social click handlers can use it. On success
 * the returned user is either saved before MainActivity.pop is called, or, when it has no login
 * name, the registration screen opens in bind mode.
 */
package com.obretec.yinpinguan.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.User;
import com.obretec.yinpinguan.data.io.common.LoginReq;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.utils.UserManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_login)
public class LoginFragment extends BaseFragment {

    @ViewInject(R.id.editLoginUsername)
    private EditText ed_userName;
    @ViewInject(R.id.editLoginPassword)
    private EditText ed_passWord;
    private UMShareConfig config;
    private UMShareAPI umShareAPI;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // Profile fetches ask for authorization first, and every social button goes through this
        // one configured instance.
        config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        umShareAPI = UMShareAPI.get(getActivity());
        umShareAPI.setShareConfig(config);
    }

    @Event(R.id.btnLoginLogin)
    private void login(View v) {
        // Nothing is sent unless checkInfo passes. A local login fills the six third-party slots
        // (openid, name, icon URL, gender and the two tokens, in the order used by onComplete)
        // with empty strings.
        if (checkInfo())
            new LoginReq(getActivity(), "local", ed_userName
                    .getText().toString(), ed_passWord.getText().toString(), "", "", "", "", "", "")
                    .execute(callback);
    }

    @Event(R.id.btnLoginRegist)
    private void regist(View v) {
        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_REGIST, null, getString(R.string.regist));
    }

    @Event(R.id.btnLoginForgotPassword)
    private void forgotPassword(View v) {
        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_FORGOT_PW, null, "忘记密码");
    }

    @Event(R.id.btnLoginClear)
    private void usernameClear(View v) {
        ed_userName.setText("");
    }

    @Event(R.id.imgLoginClear)
    private void passwordClear(View v) {
        ed_passWord.setText("");
    }

    @Event(R.id.btnLoginWeixin)
    private void weixin(View v) {
        // btnLoginWeixin and imageLoginWx both start the same WeChat profile fetch with the same
        // listener.
        umShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
    }

    @Event(R.id.btnLoginQQ)
    private void qq(View v) {
        umShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, authListener);
    }

    @Event(R.id.imageLoginWx)
    private void wx(View v) {
        umShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
    }

    @Event(R.id.imageLoginWb)
    private void weibo(View v) {
        umShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.SINA, authListener);
    }


    /**
     * Returns true only when both fields have text. The username is checked first, so at most one
     * toast appears. TextUtils.isEmpty only tests length, so a field holding just spaces passes.
     */
    private boolean checkInfo() {
        boolean check = false;
        if (TextUtils.isEmpty(ed_userName.getText().toString()))
            Toast.makeText(getActivity(), getString(R.string.app_input_username),
                    Toast.LENGTH_SHORT).show();
        else if (TextUtils.isEmpty(ed_passWord.getText().toString()))
            Toast.makeText(getActivity(), getString(R.string.app_input_password),
                    Toast.LENGTH_SHORT).show();
        else
            check = true;
        return check;
    }

    /**
     * Shared by local and social logins. onError and onCancelled are empty, so a failed request,
     * or a success with a null user, leaves this screen as it is with nothing shown.
     */
    Request.RequestCallback<User> callback = new Request.RequestCallback<User>() {

        @Override
        public void onSuccess(User o) {
            if (o != null) {
                // no login name yet: the account still has to be bound to a phone number
                if (TextUtils.isEmpty(o.loginName)) {
                    ((MainActivity) getActivity()).pop();
                    // These extras and the title are passed to the registration screen, which is
                    // opened after this one is popped.
                    Bundle bundle = new Bundle();
                    bundle.putString("tag","bind");
                    bundle.putBoolean("isBackToLogout",true);
                    ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_REGIST, bundle, "绑定手机号");
                } else {
                    // The user is saved before pop, so the user is already stored when control
                    // goes back through MainActivity.
                    UserManager.saveUser(o);
                    ((MainActivity) getActivity()).pop();
                }
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
        }

        @Override
        public void onFinished() {

        }
    };

    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Only the keys of the profile map are logged, one per line, never their values.
            String content = "OTHER:";
            for (String key : data.keySet()) {
                content += key + "\n";
            }
            LogUtil.d(content);
            // Maps the platform to the login type the server gets, for example SINA becomes
            // "blog". Any other platform keeps "local".
            String loginType = "local";
            if (platform == SHARE_MEDIA.QQ) {
                loginType = "qq";
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                loginType = "wechat";
            } else if (platform == SHARE_MEDIA.SINA) {
                loginType = "blog";
            }
            // Any gender value other than exactly "男", including a missing one, is sent as
            // User.SEX_FEMALE, the value UserInfoFragment reads back as female.
            String gender = "男".equals(data.get("gender")) ? User.SEX_MALE : User.SEX_FEMALE;
            // The current username and password fields are sent as well, even if they are empty,
            // together with the platform's openid, name, icon URL and tokens.
            new LoginReq(getActivity(), loginType, ed_userName
                    .getText().toString(), ed_passWord.getText().toString(), data.get("openid"), data.get("name"), data.get("iconurl"), gender, data.get("accessToken"), data.get("refreshToken"))
                    .execute(callback);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // The failure message goes to both the xUtils logger and the Android log under the tag
            // "main".
            LogUtil.d("错误"+t.getMessage());
            Log.i("main","错误"+t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };



}
