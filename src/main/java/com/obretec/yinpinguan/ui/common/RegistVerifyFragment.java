/*
 * Runs the phone-verification step of registration or binding. On creation it asks the server to
 * send a code for the username, and a 60-second countdown on tvRegistTime blocks resending until
 * it ends. Submitting a non-empty code sends RegistReq with the username, password and mode passed
 * in. A non-null user is saved, and the screen then either leaves the flow for bind or opens the
 * nickname screen. The timer and loadData drive each other: a successful send starts the timer,
 * and its finish, or a send error, turns the label into a resend button that calls loadData again.
 */
package com.obretec.yinpinguan.ui.common;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.User;
import com.obretec.yinpinguan.data.io.common.RegistReq;
import com.obretec.yinpinguan.data.io.common.SendCodeReq;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.utils.UserManager;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_regist_verify)
public class RegistVerifyFragment extends BaseFragment {

    @ViewInject(R.id.tvRegistTime)
    TextView tvRegistTime;

    @ViewInject(R.id.editRegistVerifyCode)
    EditText editRegistVerifyCode;

    String username;
    String passwd;
    /**
     * Counts 60000 ms in 1000 ms steps. Each tick shows the whole seconds left, so 45000 ms left
     * shows "(45)".
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            tvRegistTime.setText("(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // Re-enables the label that was disabled after the send and attaches the resend
            // listener. loadData's onError also calls this directly.
            tvRegistTime.setEnabled(true);
            tvRegistTime.setText("重新发送验证码");
            tvRegistTime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
        }
    };

    /**
     * Overwritten by the "tag" argument whenever arguments exist. That value is null when
     * RegistFragment itself had no arguments, and null takes the non-bind path in next.
     */
    String regType = "register";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            username = getArguments().getString("username");
            passwd = getArguments().getString("passwd");
            regType = getArguments().getString("tag");
            // With no arguments, no code is requested and the countdown never starts.
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks from writing to the label once the fragment is destroyed.
        timer.cancel();
    }

    // 下一步
    @Event(R.id.btnNext)
    private void next(View view) {
        // The server checks the typed code against the one it sent; an empty one cannot match.
        String verifyCode = editRegistVerifyCode.getText().toString().trim();
        // An empty code never reaches the server; the mismatch toast is shown instead.
        if (!TextUtils.isEmpty(verifyCode)) {
            new RegistReq(getActivity(), username, passwd, verifyCode, regType).execute(new Request.RequestCallback<User>() {

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(User result) {
                    if (result != null) {
                        UserManager.saveUser(result);
                        Bundle b = new Bundle();
                        // In bind mode the screen stack is popped twice instead of opening the
                        // nickname screen. b is an empty bundle.
                        if ("bind".equals(regType)) {
                            ((MainActivity) getActivity()).pop();
                            ((MainActivity) getActivity()).pop();
                        } else {
                            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_SETTINGS_NICKNAME, b, "设置昵称");
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.app_verify_not_match, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadData() {
        new SendCodeReq(getActivity(), username).execute(new Request.RequestCallback() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Offers to send again at once.
                timer.onFinish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(Object result) {
                // The label stays disabled until onFinish re-enables it, so no second send can
                // start during the countdown.
                timer.start();
                tvRegistTime.setEnabled(false);
            }
        });
    }

}
