/*
 * Fetches one page of resources, optionally narrowed by catalog and by location, and parses the
 * reply into a ResourceListResult. Each filter is added only when set, so a request built with all
 * defaults carries no body fields.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.ResourceListResult;

import org.xutils.http.RequestParams;

/**
 * 资源目录列表
 */

public class GetResourceListReq extends Request {

    int catalogId;
    int cpage;
    /**
     * 地区
     */
    String location;

    public GetResourceListReq(Context context, int catalogId, String location, int cpage) {
        super(context);
        this.catalogId = catalogId;
        this.cpage = cpage;
        this.location = location;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/resourceList.do");
        // A catalogId of zero or below means no catalog filter; the field is left out.
        if (catalogId > 0)
            params.addBodyParameter("catalogId", catalogId + "");
        if (cpage > 0)
            params.addBodyParameter("cpage", cpage + "");
        // A null or empty location is left out, so it adds no location filter.
        if (!TextUtils.isEmpty(location))
            params.addBodyParameter("location", location);

        return params;
    }

    @Override
    public ResourceListResult parse(String data) {

        // A null parse returns null to the caller.
        UserResult<ResourceListResult> entity = JSON.parseObject(data, new UserResult<ResourceListResult>() {
        }.getEntityType());
        return entity != null ? entity.result : null;
    }

}
