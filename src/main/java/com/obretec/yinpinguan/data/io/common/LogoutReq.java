/*
 * Calls /service/logout.do with no body parameters and hands back the reply text unparsed.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;

import com.deanlib.ootb.data.io.Request;

import org.xutils.http.RequestParams;

public class LogoutReq extends Request{

    public LogoutReq(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/logout.do");
        return requestParams;
    }

    /**
     * No envelope is read here, so a caller that needs the outcome must look at code in the JSON
     * itself.
     */
    @Override
    public String parse(String json) {
        return json;
    }
}
