package com.obretec.yinpinguan.data.io.common;

import android.content.Context;

import com.deanlib.ootb.data.io.Request;

import org.xutils.http.RequestParams;

public class SendCodeReq extends Request{
    String loginName, validateCode;
    public SendCodeReq(Context context, String loginName, String validateCode) {
        super(context);
        this.loginName = loginName;
        this.validateCode = validateCode;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/sendCode.do");
        requestParams.addBodyParameter("loginName", loginName);
        requestParams.addBodyParameter("validateCode", validateCode);
        return requestParams;
    }

    @Override
    public Object parse(String json) {
        return null;
    }
}
