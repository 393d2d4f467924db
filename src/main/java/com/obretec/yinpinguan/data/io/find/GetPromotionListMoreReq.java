/*
 * Requests a further page of promotions from getMorePromotions.do and parses the reply into a
 * PromotionListResult. The only input is the page number, and parse() unwraps the result field of
 * the JSON envelope.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.PromotionListResult;

import org.xutils.http.RequestParams;

/**
 * 专辑列表
 */

public class GetPromotionListMoreReq extends Request {

    int cpage;

    public GetPromotionListMoreReq(Context context, int cpage) {
        super(context);
        this.cpage = cpage;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/getMorePromotions.do");
        // With cpage 0 or below the request has no body fields at all.
        if (cpage > 0)
            params.addBodyParameter("cpage", cpage + "");

        return params;
    }

    @Override
    public PromotionListResult parse(String data) {
        // A null parse returns null to the caller.
        UserResult<PromotionListResult> entity = JSON.parseObject(data, new UserResult<PromotionListResult>() {
        }.getEntityType());
        return entity != null ? entity.result : null;
    }

}
