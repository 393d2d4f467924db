/*
 * Asks the server for the personal-centre home data, with no parameters, and reads the reply into
 * MyIndexResult. The same reply may carry a user object, which parse() stores through UserManager
 * before returning, so parsing also updates the saved user.
 */
package com.obretec.yinpinguan.data.io.my;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.User;
import com.obretec.yinpinguan.data.entity.req.MyIndexResult;
import com.obretec.yinpinguan.utils.UserManager;

import org.xutils.http.RequestParams;

/**
 * 个人中心首页请求
 */
public class GetMyIndexReq extends Request {
    public GetMyIndexReq(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/myIndex.do");
        return params;
    }

    @Override
    public MyIndexResult parse(String result) {
        // RealResult adds a top-level user field beside the usual result, so a single parse reads
        // both.
        RealResult realResult = JSON.parseObject(result, RealResult.class);
        if (realResult != null) {
            // A reply without a user leaves the stored user as it was.
            if (realResult.user != null) {
                UserManager.saveUser(realResult.user);
            }
            return realResult.result;
        }
        return null;
    }

    static class RealResult extends UserResult<MyIndexResult> {
        public User user;
    }
}
