/*
 * Builds the request for one author's resource list and turns the server reply into a
 * ResourceListResult. The constructor stores the author name and page, params() turns them into
 * form body fields, and parse() unwraps the JSON envelope.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.ResourceListResult;

import org.xutils.http.RequestParams;

/**
 * 作者音频列表
 */

public class GetAuthorResourceListReq extends Request {

    String authorName;
    int cpage;

    public GetAuthorResourceListReq(Context context, String authorName, int cpage) {
        super(context);
        this.authorName = authorName;
        this.cpage = cpage;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/getAuthorResourceList.do");
        params.addBodyParameter("authorName", authorName);
        // A page of zero or below sends no cpage field, so the server picks the page itself.
        if (cpage > 0)
            params.addBodyParameter("cpage", cpage + "");

        return params;
    }

    @Override
    public ResourceListResult parse(String data) {
        // The empty anonymous subclass keeps the generic argument, so fastjson builds result as
        // ResourceListResult; a null parse returns null.
        UserResult<ResourceListResult> entity = JSON.parseObject(data, new UserResult<ResourceListResult>() {
        }.getEntityType());
        return entity != null ? entity.result : null;
    }

}
