/*
 * Fetches one page of the activity index: params points the request at activityIndex.do with an
 * optional page number, and parse unwraps the result field of the UserResult envelope as an
 * ActivitiesResult.
 */
package com.obretec.yinpinguan.data.io.activities;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.ActivitiesResult;

import org.xutils.http.RequestParams;

public class GetActivityIndexReq extends Request{

    int cpage;

    public GetActivityIndexReq(Context context, int cpage) {
        super(context);
        this.cpage = cpage;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/activityIndex.do");
        // A cpage of 0 leaves the page out of the body entirely; any other value, e.g. 2, is sent
        // as the string "2".
        if(cpage != 0)
            requestParams.addBodyParameter("cpage", ""+cpage);
        return requestParams;
    }

    @Override
    public ActivitiesResult parse(String json) {
        UserResult<ActivitiesResult> result = JSON.
                parseObject(json, new UserResult<ActivitiesResult>(){}.getEntityType());
        // A null envelope gives null rather than throwing.
        return result!=null ? result.result:null;
    }
}
