/*
 * Fetches the details of one resource by id and returns it as a Resource. params() sends the id,
 * and parse() takes the object from the result field of the JSON envelope.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.Resource;

import org.xutils.http.RequestParams;

/**
 * 资源详情
 */

public class GetResourceDetailReq extends Request {

    int resourceId;

    public GetResourceDetailReq(Context context, int resourceId) {
        super(context);
        this.resourceId = resourceId;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/resourceDetail.do");
        // The id is sent as text with no range check; zero or negative values go through
        // unchanged.
        params.addBodyParameter("resourceId", resourceId + "");

        return params;
    }

    @Override
    public Resource parse(String data) {
        // A null parse, or a reply without result, gives null.
        UserResult<Resource> entity = JSON.parseObject(data, new UserResult<Resource>() {
        }.getEntityType());
        return entity != null ? entity.result : null;
    }

}
