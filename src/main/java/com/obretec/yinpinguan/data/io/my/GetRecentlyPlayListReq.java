/*
 * Requests a page of recently played albums and reads the reply's result into RankListReq.
 * params() adds the page only when one is given, and parse() unwraps the UserResult envelope,
 * returning null when nothing parsed.
 */
package com.obretec.yinpinguan.data.io.my;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.RankListReq;

import org.xutils.http.RequestParams;

/**
 * 最近播放的专辑列表 </br>
 */
public class GetRecentlyPlayListReq extends Request {
    int cpage;

    public GetRecentlyPlayListReq(Context context, int cpage) {
        super(context);
        this.cpage = cpage;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/getRecentlyPlayList.do");
        // A cpage of 0 or less sends no body field; cpage 3 is sent as "3".
        if (cpage > 0) {
            params.addBodyParameter("cpage", "" + cpage);
        }
        return params;
    }


    @Override
    public RankListReq parse(String result) {
        // The anonymous subclass keeps the RankListReq type argument available at runtime for
        // fastjson.
        UserResult<RankListReq> userResult = JSON.parseObject(result, new UserResult<RankListReq>() {
        }.getEntityType());
        return userResult !=null ? userResult.result :null;
    }

}
