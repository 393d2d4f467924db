/*
 * Fetches one page of a ranking list chosen by a numeric rank type and parses the reply into a
 * RankListReq. The TYPE_ constants give the accepted codes, the constructor stores the type and
 * page, params() sends them, and parse() unwraps the result field.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.RankListReq;

import org.xutils.http.RequestParams;

/**
 * 排行榜列表
 */

public class GetRankListReq extends Request {

    /**
     *  热门排行榜（月）
     *  点击排行榜（月）
     *  搜索 排行榜（月）
     *  下载排行榜（月）
     */
    public static final int TYPE_MONTH_HOT = 10;
    public static final int TYPE_MONTH_CLICK = 11;
    public static final int TYPE_MONTH_SEARCH = 12;
    public static final int TYPE_MONTH_DOWNLOAD = 13;

    /**
     *  热门排行榜（年）
     *  点击排行榜（年）
     *  搜索 排行榜（年）
     *  下载排行榜（年）
     */
    public static final int TYPE_YEAR_HOT = 18;
    public static final int TYPE_YEAR_CLICK = 19;
    public static final int TYPE_YEAR_SEARCH = 20;
    public static final int TYPE_YEAR_DOWNLOAD = 21;

    /**
     * Meant to hold one of the TYPE_ constants, 10 to 13 for monthly lists or 18 to 21 for yearly
     * ones; it is sent unchecked, so any other int reaches the server.
     */
    int rankType;
    int cpage;

    public GetRankListReq(Context context, int rankType, int cpage) {
        super(context);
        this.rankType = rankType;
        this.cpage = cpage;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/rankList.do");
        // rankType is always sent, even when it is zero.
        params.addBodyParameter("rankType", rankType + "");
        // A page of zero or below is left out, so the server picks the page.
        if (cpage > 0)
            params.addBodyParameter("cpage", cpage + "");

        return params;
    }

    @Override
    public RankListReq parse(String data) {
        // A null parse returns null to the caller.
        UserResult<RankListReq> entity = JSON.parseObject(data, new UserResult<RankListReq>() {
        }.getEntityType());
        return entity != null ? entity.result : null;
    }

}
