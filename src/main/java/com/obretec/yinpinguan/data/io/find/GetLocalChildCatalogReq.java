/*
 * Requests the child catalogs of one catalog id and returns them as a list of Catalog read from
 * the reply.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.Catalog;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

public class GetLocalChildCatalogReq extends Request {

    int catalogId;

    public GetLocalChildCatalogReq(Context context, int catalogId) {
        super(context);
        this.catalogId = catalogId;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/getLocalChildCatalog.do");
        params.addBodyParameter("catalogId", catalogId + "");

        return params;
    }

    @Override
    public ArrayList<Catalog> parse(String data) {

        // The list sits in a top-level catalogList field, not in result, so the reply is read into
        // RealResult; a null parse or a missing field gives null.
        RealResult entity = JSON.parseObject(data, RealResult.class);
        return entity != null ? entity.catalogList : null;
    }

    /**
     * Raw UserResult subclass that only adds catalogList for fastjson to fill; being static, it
     * needs no enclosing instance to create.
     */
    static class RealResult extends UserResult {
        public ArrayList<Catalog> catalogList;
    }

}
