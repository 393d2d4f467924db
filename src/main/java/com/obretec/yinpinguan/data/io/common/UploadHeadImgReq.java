/*
 * Sends headData as a body parameter to uploadHeadImg.do and returns the User from the reply's
 * result field, or null when the envelope parses to null.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.User;

import org.xutils.http.RequestParams;

public class UploadHeadImgReq extends Request{

    /**
     * Held as a String, so the caller must supply the data already in text form, because it is
     * sent as a single body value.
     */
    String headData;

    public UploadHeadImgReq(Context context, String headData) {
        super(context);
        this.headData = headData;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/uploadHeadImg.do");
        requestParams.addBodyParameter("headData", headData);
        return requestParams;
    }

    @Override
    public User parse(String json) {
        UserResult<User> result = JSON.
                parseObject(json, new UserResult<User>(){}.getEntityType());
        return result!=null ? result.result:null;
    }
}
