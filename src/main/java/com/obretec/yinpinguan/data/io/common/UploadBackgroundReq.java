/*
 * Sends backgroundData as a body parameter to uploadBackground.do and returns the User in the
 * reply's result field, or null if the envelope parses to null.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.User;

import org.xutils.http.RequestParams;

public class UploadBackgroundReq extends Request{

    /**
     * Held as a String, so any binary content must already be encoded to text by the caller.
     */
    String backgroundData;

    public UploadBackgroundReq(Context context, String backgroundData) {
        super(context);
        this.backgroundData = backgroundData;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/uploadBackground.do");
        // Sent as given, with no empty check.
        requestParams.addBodyParameter("backgroundData", backgroundData);
        return requestParams;
    }

    @Override
    public User parse(String json) {
        UserResult<User> result = JSON.
                parseObject(json, new UserResult<User>(){}.getEntityType());
        return result!=null ? result.result:null;
    }
}
