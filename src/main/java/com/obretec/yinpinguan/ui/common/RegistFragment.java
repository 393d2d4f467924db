/*
 * Collects the username and password for the first step of registration and passes them to the
 * phone-verification screen. When the arguments carry tag "bind", the password section is hidden
 * and its checks are skipped. The tag is passed on so that the next screen follows the binding
 * path.
 */
package com.obretec.yinpinguan.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.ui.base.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_regist)
public class RegistFragment extends BaseFragment {

    @ViewInject(R.id.editLoginUsername)
    private EditText ed_userName;
    @ViewInject(R.id.editLoginPassword)
    private EditText ed_passWord;
    @ViewInject(R.id.btnNext)
    private Button btnNext;
    @ViewInject(R.id.layoutPasswdView)
    private View layoutPasswdView;

    /**
     * Null unless the arguments hold a "tag" string; only the value "bind" changes behaviour.
     */
    String tag;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString("tag");
        }

        initView();
    }

    private void initView() {
        // Only hides the section; the password field keeps whatever text it holds and next still
        // sends it.
        if ("bind".equals(tag)) {
            layoutPasswdView.setVisibility(View.GONE);
        }
    }

    @Event(R.id.name_clear)
    private void usernameClear(View view) {
        ed_userName.setText("");
    }

    @Event(R.id.pass_clear)
    private void passwordClear(View view) {
        ed_passWord.setText("");
    }

    // 下一步
    @Event(R.id.btnNext)
    private void next(View view) {
        if (checkInfo()) {
            Bundle args = new Bundle();
            args.putString("username", ed_userName.getText().toString());
            args.putString("passwd", ed_passWord.getText().toString());
            // The tag is forwarded only when this fragment received arguments; otherwise the
            // verify screen reads a null tag.
            if (getArguments() != null) {
                args.putString("tag", tag);
            }
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_REGIST_VERIFY, args, "手机号验证");
        }
    }

    /**
     * Shows one toast for the first check that fails and returns false. The checks run in order:
     * empty username, then, outside bind mode, an empty password, then a password shorter than 6
     * characters. For example, "abc12" has 5 characters and fails the last check.
     */
    private boolean checkInfo() {
        if (TextUtils.isEmpty(ed_userName.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.app_input_username), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (!"bind".equals(tag)) {
                if (TextUtils.isEmpty(ed_passWord.getText().toString())) {
                    Toast.makeText(getActivity(), getString(R.string.app_input_password), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (ed_passWord.getText().toString().length() < 6) {
                    Toast.makeText(getActivity(), getString(R.string.app_set_password), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }
}
