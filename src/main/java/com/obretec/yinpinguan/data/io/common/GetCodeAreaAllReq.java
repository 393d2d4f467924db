/*
 * Fetches every area from /service/getCodeAreaAll.do, sending no body parameters, and unwraps the
 * reply envelope into an ArrayList of Area.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.Area;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

public class GetCodeAreaAllReq extends Request{

    public GetCodeAreaAllReq(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/getCodeAreaAll.do");
        return requestParams;
    }

    @Override
    public ArrayList<Area> parse(String json) {
        // Typing through an anonymous UserResult subclass keeps ArrayList<Area> as the payload
        // type, so fastjson fills the list with Area objects rather than plain JSON objects; a
        // reply that parses to null gives null.
        UserResult<ArrayList<Area>> result = JSON.
                parseObject(json, new UserResult<ArrayList<Area>>(){}.getEntityType());
        return result!=null ? result.result:null;
    }
}
