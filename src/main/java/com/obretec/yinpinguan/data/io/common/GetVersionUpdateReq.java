/*
 * Sends the OS name and the current version number to versionUpdate.do and returns the Version
 * carried in the reply's result field.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.Version;

import org.xutils.http.RequestParams;

public class GetVersionUpdateReq extends Request{

    String osName;
    int versionNum;

    public GetVersionUpdateReq(Context context, String osName, int versionNum) {
        super(context);
        this.osName = osName;
        this.versionNum = versionNum;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/versionUpdate.do");
        requestParams.addBodyParameter("osName", osName);
        // Unlike the page numbers in the other requests, versionNum is always sent, so 0 goes out
        // as "0".
        requestParams.addBodyParameter("versionNum", ""+versionNum);
        return requestParams;
    }

    @Override
    public Version parse(String json) {
        UserResult<Version> result = JSON.
                parseObject(json, new UserResult<Version>(){}.getEntityType());
        // A null parse result gives null, which callers must handle before reading the Version.
        return result!=null ? result.result:null;
    }
}
