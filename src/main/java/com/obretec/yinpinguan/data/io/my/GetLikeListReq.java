/*
 * Builds the paged request for the user's liked-album list and reads the JSON reply into a
 * RankListReq. params() supplies the URL and an optional page number, and parse() unwraps the
 * UserResult envelope around the list.
 */
package com.obretec.yinpinguan.data.io.my;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.RankListReq;

import org.xutils.http.RequestParams;

/**
 * 获取个人喜爱的专辑列表 </br>
 */
public class GetLikeListReq extends Request {
    int cpage;

    public GetLikeListReq(Context context, int cpage) {
        super(context);
        this.cpage = cpage;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/getLikeList.do");
        // A cpage of 0 or below leaves the page field out of the body entirely; cpage 2 is sent as
        // the string "2".
        if (cpage > 0) {
            params.addBodyParameter("cpage", "" + cpage);
        }
        return params;
    }


    @Override
    public RankListReq parse(String result) {
        // The empty braces make an anonymous subclass, so RankListReq survives erasure in its
        // generic superclass where getEntityType can reach it; a null parse yields null instead of
        // an exception.
        UserResult<RankListReq> userResult = JSON.parseObject(result, new UserResult<RankListReq>() {
        }.getEntityType());
        return userResult !=null ? userResult.result :null;
    }

}
