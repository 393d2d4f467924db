/*
 * Removes favourites by posting a string of resource ids to /service/delFavResourceIds.do and
 * returns the reply text unparsed.
 */
package com.obretec.yinpinguan.data.io.my;

import android.content.Context;

import com.deanlib.ootb.data.io.Request;

import org.xutils.http.RequestParams;

public class DelFavResourceIdsReq extends Request{

    String resourceIds;

    public DelFavResourceIdsReq(Context context, String resourceIds) {
        super(context);
        this.resourceIds = resourceIds;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/delFavResourceIds.do");
        // The string is sent exactly as given, so the caller builds the id list in whatever form
        // the server expects; nothing is joined or checked here.
        requestParams.addBodyParameter("resourceIds", resourceIds);
        return requestParams;
    }

    @Override
    public String parse(String json) {
        return json;
    }
}
