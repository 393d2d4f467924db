/*
 * Posts login name, password, validation code and registration type to register.do, and returns
 * the User from the reply's result field, or null when the envelope parses to null.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.User;

import org.xutils.http.RequestParams;

public class RegistReq extends Request{

    String regType, loginName, userPwd, validateCode;

    /**
     * regType comes last in the constructor but first in the field list. Callers must pass it
     * after validateCode, and because all four parameters are Strings, a swapped argument compiles
     * without error.
     */
    public RegistReq(Context context, String loginName, String userPwd, String validateCode, String regType) {
        super(context);
        this.loginName = loginName;
        this.userPwd = userPwd;
        this.validateCode = validateCode;
        this.regType = regType;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/register.do");
        // All four parameters are sent unconditionally, even when empty.
        requestParams.addBodyParameter("loginName", loginName);
        requestParams.addBodyParameter("userPwd", userPwd);
        requestParams.addBodyParameter("validateCode", validateCode);
        requestParams.addBodyParameter("regType", regType);
        return requestParams;
    }

    @Override
    public User parse(String json) {
        UserResult<User> result = JSON.
                parseObject(json, new UserResult<User>(){}.getEntityType());
        return result!=null ? result.result:null;
    }
}
