/*
 * Loads the index screen's data from /service/index.do with no body parameters and unwraps the
 * reply envelope into an IndexResult.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.IndexResult;

import org.xutils.http.RequestParams;

public class GetIndexReq extends Request{

    public GetIndexReq(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/index.do");
        return requestParams;
    }

    @Override
    public IndexResult parse(String json) {
        // The anonymous UserResult subclass keeps IndexResult as the payload type for fastjson, so
        // result comes back as an IndexResult; a reply that parses to null gives null.
        UserResult<IndexResult> result = JSON.
                parseObject(json, new UserResult<IndexResult>(){}.getEntityType());
        return result!=null ? result.result:null;
    }
}
