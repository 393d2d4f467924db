/*
 * Asks the server for the local catalog list under one catalog id and returns it as a list of
 * Catalog. params() sends the id, and parse() takes the list from the result field of the JSON
 * envelope.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.Catalog;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

/**
 * 本地目录表
 */

public class GetLocalCatalogListReq extends Request {

    int catalogId;

    public GetLocalCatalogListReq(Context context, int catalogId) {
        super(context);
        this.catalogId = catalogId;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/getLocalCatalogList.do");
        // catalogId is sent as text even when it is zero or negative; there is no guard here.
        params.addBodyParameter("catalogId", catalogId + "");

        return params;
    }

    @Override
    public ArrayList<Catalog> parse(String data) {
        // A null parse, or a reply without result, gives null rather than an empty list.
        UserResult<ArrayList<Catalog>> entity = JSON.parseObject(data, new UserResult<ArrayList<Catalog>>() {
        }.getEntityType());
        return entity != null ? entity.result : null;
    }

}
