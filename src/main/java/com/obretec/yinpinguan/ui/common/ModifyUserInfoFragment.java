/*
 * Edits either the user's nickname or their signature, depending on the "type" argument. That type
 * chooses both which stored field fills the input and which request save sends. A non-null user in
 * the response is saved to UserManager, and the screen is then closed through the host
 * MainActivity's pop.
 */
package com.obretec.yinpinguan.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.User;
import com.obretec.yinpinguan.data.io.common.ModifyNicknameReq;
import com.obretec.yinpinguan.data.io.common.ModifyUserReq;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.utils.UserManager;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改用户信息
 */
@ContentView(R.layout.fragment_modify_user_info)
public class ModifyUserInfoFragment extends BaseFragment {

    /**
     * Stays 0 when there are no arguments or no "type" key; then no field is prefilled and save
     * sends nothing for non-empty input.
     */
    int type;
    public static final int TYPE_NICKNAME = 1;
    public static final int TYPE_USER_SIGN = 2;

    @ViewInject(R.id.editModify)
    EditText editModify;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            switch (type) {
                case TYPE_NICKNAME:
                    editModify.setText(UserManager.user.nickName);
                    break;
                case TYPE_USER_SIGN:
                    editModify.setText(UserManager.user.summary);
                    break;
            }
        }
    }

    @Event(R.id.imgDelete)
    private void clear(View v) {
        editModify.setText("");
    }

    @Event(R.id.btnModifySave)
    private void save(View v) {

        // Input that is empty after trimming, or only whitespace, is rejected with a toast; the
        // trimmed text is what gets sent.
        if (TextUtils.isEmpty(editModify.getText().toString().trim())) {
            Toast.makeText(getActivity(), "不能为空", Toast.LENGTH_SHORT).show();
        } else {
            switch (type) {
                case TYPE_NICKNAME:
                    new ModifyNicknameReq(getActivity(), editModify.getText().toString().trim()).execute(callback);
                    break;
                case TYPE_USER_SIGN:
                    // The signature goes in the last argument, and the other four arguments are
                    // empty strings.
                    new ModifyUserReq(getActivity(), "", "", "", "", editModify.getText().toString().trim()).execute(callback);
                    break;
            }
        }
    }

    /**
     * Shared by both requests. Only a non-null user saves and leaves the screen; a null user, an
     * error or a cancel leaves it open with no message. The cast assumes the host activity is
     * MainActivity.
     */
    Request.RequestCallback callback = new Request.RequestCallback<User>() {
        @Override
        public void onSuccess(User o) {
            if (o != null) {
                UserManager.saveUser(o);
                ((MainActivity) getActivity()).pop();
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
}
