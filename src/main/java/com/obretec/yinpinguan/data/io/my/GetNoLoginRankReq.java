/*
 * Fetches a paged ranking used while no one is logged in and reads the reply's result into
 * MyIndexResult, the same type the personal-centre home request returns. params() builds the URL
 * with an optional page, and parse() unwraps the UserResult envelope.
 */
package com.obretec.yinpinguan.data.io.my;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.MyIndexResult;

import org.xutils.http.RequestParams;

/**
 * 未登录时的榜单请求
 */
public class GetNoLoginRankReq extends Request {
    int cpage;

    public GetNoLoginRankReq(Context context, int cpage) {
        super(context);
        this.cpage = cpage;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/noLoginRank.do");
        // Only a positive cpage is sent; 0 or a negative value omits the field.
        if (cpage > 0) {
            params.addBodyParameter("cpage", "" + cpage);
        }
        return params;
    }

    @Override
    public MyIndexResult parse(String result) {
        // Returns null when the text parses to nothing, otherwise the inner result, which may
        // itself be null.
        UserResult<MyIndexResult> userResult = JSON.parseObject(result, new UserResult<MyIndexResult>() {
        }.getEntityType());
        return userResult !=null ? userResult.result :null;
    }
}
