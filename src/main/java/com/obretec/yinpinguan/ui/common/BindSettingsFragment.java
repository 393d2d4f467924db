/*
 * Shows which sign-in methods the current user has linked (phone, WeChat, Weibo and QQ) and lets
 * each one be linked or unlinked. initView derives every label from UserManager.user; an empty
 * field counts as not linked. Tapping an unlinked social row calls UMShareAPI.getPlatformInfo, and
 * authListener sends the returned openid and refreshToken to BindReq. Tapping a linked row asks
 * for confirmation and sends UnbindReq. Both paths save the returned User through
 * UserManager.saveUser and rerun initView so the labels match the server. The click handlers read
 * UserManager.user without checking login, so they require a logged-in user.
 */
package com.obretec.yinpinguan.ui.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.User;
import com.obretec.yinpinguan.data.io.common.BindReq;
import com.obretec.yinpinguan.data.io.common.UnbindReq;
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

@ContentView(R.layout.fragment_bindsettings)
public class BindSettingsFragment extends BaseFragment {
    @ViewInject(R.id.tvBindPhone)
    TextView tvBindPhone;
    @ViewInject(R.id.tvBindWeixin)
    TextView tvBindWeixin;
    @ViewInject(R.id.tvBindWeibo)
    TextView tvBindWeibo;
    @ViewInject(R.id.tvBindQQ)
    TextView tvBindQQ;

    /**
     * Set up in onViewCreated, so the bind handlers only work after the view exists.
     */
    private UMShareAPI umShareAPI;
    /**
     * Configured to require authorization when fetching user info, so getPlatformInfo makes the
     * user authorize and returns fresh credentials.
     */
    private UMShareConfig config;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        umShareAPI = UMShareAPI.get(getActivity());
        umShareAPI.setShareConfig(config);
        initView();
    }

    private void initView(){
        // When nobody is logged in, no label is changed and each keeps its layout text.
        if (UserManager.isUserLogin()){
            if (!TextUtils.isEmpty(UserManager.user.loginName)){
                tvBindPhone.setText(UserManager.user.loginName);
            }else {
                tvBindPhone.setText("去绑定");
            }

            if (!TextUtils.isEmpty(UserManager.user.wxOpenId)){
                tvBindWeixin.setText("已绑定");
            }else {
                tvBindWeixin.setText("去绑定");
            }

            if (!TextUtils.isEmpty(UserManager.user.weiboOpenId)){
                tvBindWeibo.setText("已绑定");
            }else {
                tvBindWeibo.setText("去绑定");
            }

            if (!TextUtils.isEmpty(UserManager.user.qqOpenId)){
                tvBindQQ.setText("已绑定");
            }else {
                tvBindQQ.setText("去绑定");
            }
        }
    }

    @Event(R.id.layoutBindPhone)
    private void bindPhone(View v){
        // The phone row only acts while loginName is empty; once a phone is bound, tapping it does
        // nothing.
        if (TextUtils.isEmpty(UserManager.user.loginName)){
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_REGIST,null,"绑定手机号");
        }
    }

    /**
     * type must be one of the server's platform strings ("wechat", "qq" or "blog"), the same ones
     * authListener sends when binding.
     */
    private void showUnbindDialog(final String type){
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("是否要解除绑定？")
                .setNegativeButton("取消",null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new UnbindReq(getActivity(),type).execute(new Request.RequestCallback<User>() {
                            @Override
                            public void onSuccess(User user) {
                                // Unlike the bind callback, this refreshes the labels even when no
                                // user comes back, using whatever UserManager already holds.
                                if (user != null){
                                    UserManager.saveUser(user);
                                }
                                initView();
                            }

                            @Override
                            public void onError(Throwable throwable, boolean onCallback) {

                            }

                            @Override
                            public void onCancelled(Callback.CancelledException e) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    }
                }).show();
    }

    @Event(R.id.layoutBindWeixin)
    private void bindWeixin(View v){
        if (TextUtils.isEmpty(UserManager.user.wxOpenId)){
            umShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
        }else {
            showUnbindDialog("wechat");
        }
    }
    @Event(R.id.layoutBindQQ)
    private void bindQQ(View v){
        if (TextUtils.isEmpty(UserManager.user.qqOpenId)){
            umShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, authListener);
        }else {
            showUnbindDialog("qq");
        }
    }
    @Event(R.id.layoutBindWeibo)
    private void bindWeibo(View v){
        if (TextUtils.isEmpty(UserManager.user.weiboOpenId)){
            umShareAPI.getPlatformInfo(getActivity(),SHARE_MEDIA.SINA, authListener);
        }else {
            showUnbindDialog("blog");
        }
    }

    /**
     * A field initializer, so it exists before any bind row can be tapped.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // only the keys are logged, the values hold tokens
            String content="OTHER:";
            for (String key : data.keySet()) {
                content+=(key+"\n");
            }
            LogUtil.d(content);

            // "local" is used only for a platform other than the three handled here; the handlers
            // in this class request only QQ, WEIXIN and SINA.
            String type = "local";
            if ( platform == SHARE_MEDIA.QQ) {
                type = "qq";
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                type = "wechat";
            } else if (platform == SHARE_MEDIA.SINA) {
                type = "blog";
            }
            // A key missing from data makes Map.get return null, and that null is passed on to
            // BindReq.
            new BindReq(getActivity(),
                    type,
                    data.get("openid"),
                    data.get("refreshToken")).execute(callback);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LogUtil.d("错误"+t.getMessage());
            Log.i("main","错误"+t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
        }
    };

    /**
     * One raw-typed callback shared by all three bind paths; onSuccess still receives the User.
     */
    Request.RequestCallback callback = new Request.RequestCallback<User>() {
        @Override
        public void onSuccess(User user) {
            // A null user leaves both the stored user and the labels unchanged; errors and cancels
            // are ignored the same way.
            if (user != null){
                UserManager.saveUser(user);
                initView();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean onCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    };
}
