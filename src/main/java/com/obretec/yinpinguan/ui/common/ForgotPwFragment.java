/*
 * Resets a password by phone number: the user asks for a verification code by SMS, then submits
 * the number, a new password and the code. sendVCode sends SendCodeReq and on success starts a
 * 60-second timer that disables the code button and shows the seconds left. modify checks the
 * inputs locally, then sends ForgetPwdReq and pops back via the host on success. The timer field
 * is shared by both paths and is cancelled in onDestroy.
 */
package com.obretec.yinpinguan.ui.common;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.utils.ValidateUtils;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.io.common.ForgetPwdReq;
import com.obretec.yinpinguan.data.io.common.SendCodeReq;
import com.obretec.yinpinguan.ui.base.BaseFragment;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_forgot_pw)
public class ForgotPwFragment extends BaseFragment {

    @ViewInject(R.id.editLoginUsername)
    EditText ed_userName;

    @ViewInject(R.id.editLoginPassword)
    EditText ed_passWord;

    @ViewInject(R.id.editVerifyCode)
    EditText editVerifyCode;

    @ViewInject(R.id.btnVerifyCode)
    Button btnVerifyCode;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer touch the button after the fragment is
        // destroyed; the timer is created with the fragment, so it is never null here.
        timer.cancel();
    }

    @Event(R.id.layoutLoginUsernameClear)
    private void usernameClear(View v) {
        ed_userName.setText("");
    }

    @Event(R.id.layoutLoginPasswordClear)
    private void passwordClear(View v) {
        ed_passWord.setText("");
    }

    /**
     * Submit handler; the checks run in order and the first failure shows a toast and returns
     * before any request is sent.
     */
    @Event(R.id.btnLogin)
    private void modify(View v) {
        String username = ed_userName.getText().toString().trim();
        // The username is trimmed but the password is not, so spaces count toward the
        // six-character minimum.
        String password = ed_passWord.getText().toString();


        if (!ValidateUtils.isMobileNum(username)) {
            Toast.makeText(getActivity(), "无效的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), getString(R.string.app_input_password), Toast.LENGTH_SHORT).show();
            return;
        }
        // A password must be at least six characters; for example, "12345" is rejected.
        if (password.length() < 6) {
            Toast.makeText(getActivity(), getString(R.string.app_set_password), Toast.LENGTH_SHORT).show();
            return;
        }

        // The verification code is sent trimmed, with no local check, so an empty code still
        // reaches the server.
        new ForgetPwdReq(getActivity(), username, password, editVerifyCode.getText().toString().trim()).execute(new Request.RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).pop();
            }

            // The error, cancel and finish callbacks are empty, so a failed request gives the user
            // no message.
            @Override
            public void onError(Throwable t, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Code request handler; it runs only for a valid mobile number, and the countdown starts only
     * after the server accepts the request.
     */
    @Event(R.id.btnVerifyCode)
    private void sendVCode(View v) {
        String username = ed_userName.getText().toString().trim();
        if (ValidateUtils.isMobileNum(username)) {
            new SendCodeReq(getActivity(), username).execute(new Request.RequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The button is disabled for the countdown, so it cannot request again until
                    // onFinish turns it back on.
                    timer.start();
                    btnVerifyCode.setEnabled(false);
                }

                @Override
                public void onError(Throwable t, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            Toast.makeText(getActivity(), "无效的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts down 60 seconds in 1-second ticks; each tick shows whole seconds by integer division,
     * so 45300 ms left shows "(45)".
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnVerifyCode.setText("(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // The countdown is over, so the button is relabeled as a resend action and turned back
            // on.
            btnVerifyCode.setText("重新发送验证码");
            btnVerifyCode.setEnabled(true);
            // Sets a plain click listener that calls sendVCode again, so each resend restarts the
            // same timer.
            btnVerifyCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendVCode(v);
                }
            });
        }
    };
}
