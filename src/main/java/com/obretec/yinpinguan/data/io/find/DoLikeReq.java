/*
 * Likes one resource through /service/doLike.do and returns the reply text unparsed, so the caller
 * reads the envelope itself.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;

import com.deanlib.ootb.data.io.Request;

import org.xutils.http.RequestParams;

public class DoLikeReq extends Request{

    int resourceId;

    public DoLikeReq(Context context, int resourceId) {
        super(context);
        this.resourceId = resourceId;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/doLike.do");
        // The id is sent as a decimal string body parameter, e.g. resourceId 7 goes as "7".
        requestParams.addBodyParameter("resourceId", ""+resourceId);
        return requestParams;
    }

    @Override
    public String parse(String json) {
        return json;
    }
}
