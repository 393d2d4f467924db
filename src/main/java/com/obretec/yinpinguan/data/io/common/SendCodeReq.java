/*
 * Posts a single loginName parameter to sendCode.do and ignores whatever the server sends back.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;

import com.deanlib.ootb.data.io.Request;

import org.xutils.http.RequestParams;

public class SendCodeReq extends Request{
    String loginName;
    public SendCodeReq(Context context, String loginName) {
        super(context);
        this.loginName = loginName;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/sendCode.do");
        // loginName is sent as given, without an empty check.
        requestParams.addBodyParameter("loginName", loginName);
        return requestParams;
    }

    /**
     * Always returns null whatever the reply says, so the reply text is never read here.
     */
    @Override
    public Object parse(String json) {
        return null;
    }
}
