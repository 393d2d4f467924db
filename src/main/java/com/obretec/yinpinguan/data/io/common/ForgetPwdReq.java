/*
 * Posts loginName, the new userPwd and validateCode to forgetPwd.do, and hands back the raw reply
 * text.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;

import com.deanlib.ootb.data.io.Request;

import org.xutils.http.RequestParams;

public class ForgetPwdReq extends Request{
    String loginName, userPwd, validateCode;

    public ForgetPwdReq(Context context, String loginName, String userPwd, String validateCode) {
        super(context);
        this.loginName = loginName;
        this.userPwd = userPwd;
        this.validateCode = validateCode;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/forgetPwd.do");
        requestParams.addBodyParameter("loginName", loginName);
        requestParams.addBodyParameter("userPwd", userPwd);
        // All three values are sent as given, with no empty check.
        requestParams.addBodyParameter("validateCode", validateCode);
        return requestParams;
    }

    /**
     * Returns the reply unchanged, so callers must inspect the JSON text themselves; nothing is
     * unwrapped or validated here.
     */
    @Override
    public String parse(String json) {
        return json;
    }
}
