/*
 * Asks the server to log in again through /service/autoLogin.do, sending no body parameters, and
 * turns the reply envelope into a User.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.User;

import org.xutils.http.RequestParams;

public class AutoLoginReq extends Request{

    public AutoLoginReq(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/autoLogin.do");
        return requestParams;
    }

    @Override
    public User parse(String json) {
        // The anonymous UserResult subclass keeps User as the payload type for fastjson, so result
        // is filled as a User; a reply that parses to null gives null.
        UserResult<User> result = JSON.
                parseObject(json, new UserResult<User>(){}.getEntityType());
        return result!=null ? result.result:null;
    }
}
