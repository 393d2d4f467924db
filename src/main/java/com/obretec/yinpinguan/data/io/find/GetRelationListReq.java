/*
 * Fetches the items related to one resource and parses the reply into a RelationResult. The
 * resource id is the only input, and parse() reads the result field of the JSON envelope.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.RelationResult;

import org.xutils.http.RequestParams;

public class GetRelationListReq extends Request {

    int resourceId;

    public GetRelationListReq(Context context, int resourceId) {
        super(context);
        this.resourceId = resourceId;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/getRelationList.do");
        // The id is sent as text with no range check; zero or negative values go through
        // unchanged.
        params.addBodyParameter("resourceId", resourceId + "");

        return params;
    }

    @Override
    public RelationResult parse(String data) {
        // A null parse, or a reply without result, gives null.
        UserResult<RelationResult> entity = JSON.parseObject(data, new UserResult<RelationResult>() {
        }.getEntityType());
        return entity != null ? entity.result : null;
    }

}
