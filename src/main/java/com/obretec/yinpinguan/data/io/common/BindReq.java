/*
 * Posts bindType and openId to bind.do, adding refreshToken only when one is given, and parses the
 * reply's result field as a User.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.User;

import org.xutils.http.RequestParams;

public class BindReq extends Request{

    String bindType, openId, refreshToken;

    public BindReq(Context context, String bindType, String openId, String refreshToken) {
        super(context);
        this.bindType = bindType;
        this.openId = openId;
        this.refreshToken = refreshToken;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/bind.do");
        requestParams.addBodyParameter("bindType", bindType);
        requestParams.addBodyParameter("openId", openId);
        // TextUtils.isEmpty treats null and "" alike, so either one drops the refreshToken
        // parameter instead of sending an empty value.
        if(!TextUtils.isEmpty(refreshToken))
            requestParams.addBodyParameter("refreshToken", refreshToken);
        return requestParams;
    }

    @Override
    public User parse(String json) {
        // The empty anonymous subclass keeps User visible as a type argument at runtime, which
        // erasure would otherwise drop, so fastjson can build the nested object; when parsing
        // yields null, so does this method.
        UserResult<User> result = JSON.
                parseObject(json, new UserResult<User>(){}.getEntityType());
        return result!=null ? result.result:null;
    }
}
