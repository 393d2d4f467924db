/*
 * Fetches the details of one promotion, with an optional page, and parses the reply into a
 * PromotionResult. The id is always sent, the page only when set, and parse() unwraps the result
 * field of the JSON envelope.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.PromotionResult;

import org.xutils.http.RequestParams;

/**
 * 专辑详情
 */

public class GetPromotionDetailReq extends Request {

    int promotionId;
    int cpage;

    public GetPromotionDetailReq(Context context, int promotionId, int cpage) {
        super(context);
        this.promotionId = promotionId;
        this.cpage = cpage;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/promotionDetail.do");
        params.addBodyParameter("promotionId", promotionId + "");
        // This check is != 0, so a negative page is still sent: cpage -1 sends "-1", while the
        // list requests drop anything not above zero.
        if (cpage != 0)
            params.addBodyParameter("cpage", cpage + "");

        return params;
    }

    @Override
    public PromotionResult parse(String data) {
        // A null parse returns null instead of an empty PromotionResult.
        UserResult<PromotionResult> entity = JSON.parseObject(data, new UserResult<PromotionResult>() {
        }.getEntityType());
        return entity != null ? entity.result : null;
    }

}
