/*
 * Fetches one page of the files belonging to a resource and parses the reply into a
 * ResourceFileListResult. The id is always sent, the page only when set, and parse() unwraps the
 * result field of the JSON envelope.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.ResourceFileListResult;

import org.xutils.http.RequestParams;

public class GetResourceFileListReq extends Request {

    int resourceId;
    int cpage;

    public GetResourceFileListReq(Context context, int resourceId, int cpage) {
        super(context);
        this.resourceId = resourceId;
        this.cpage = cpage;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/resourceFiles.do");
        params.addBodyParameter("resourceId", resourceId + "");
        // A page of zero or below is left out, so the server picks the page.
        if (cpage > 0)
            params.addBodyParameter("cpage", cpage + "");

        return params;
    }

    @Override
    public ResourceFileListResult parse(String data) {
        // A null parse returns null to the caller.
        UserResult<ResourceFileListResult> entity = JSON.parseObject(data, new UserResult<ResourceFileListResult>() {
        }.getEntityType());
        return entity != null ? entity.result : null;
    }

}
