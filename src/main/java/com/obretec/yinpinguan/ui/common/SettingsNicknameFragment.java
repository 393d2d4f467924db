/*
 * Submits a new nickname: a click on start trims the input, rejects an empty value with a toast,
 * and sends ModifyNicknameReq; a non-null User in reply is stored through UserManager, then pop()
 * is called on MainActivity four times. Errors and cancels are ignored.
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
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.utils.UserManager;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_settings_nickname)
public class SettingsNicknameFragment extends BaseFragment {

    @ViewInject(R.id.editNickName)
    EditText editNickName;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Event(R.id.start)
    private void start(View v){
        // Trimming first means input of only spaces counts as empty and is rejected.
        if(TextUtils.isEmpty(editNickName.getText().toString().trim())){
            Toast.makeText(getActivity(), "不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The text is read and trimmed again here, so the value sent matches the one checked.
        new ModifyNicknameReq(getActivity(), editNickName.getText().toString().trim()).execute(new Request.RequestCallback<User>() {
            @Override
            public void onSuccess(User o) {
                if(o != null){
                    // The returned User is saved before the screens are popped; a null reply saves
                    // nothing and stays on this screen.
                    UserManager.saveUser(o);
                    ((MainActivity)getActivity()).pop();
                    ((MainActivity)getActivity()).pop();
                    ((MainActivity)getActivity()).pop();
                    ((MainActivity)getActivity()).pop();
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
        });
    }
}
