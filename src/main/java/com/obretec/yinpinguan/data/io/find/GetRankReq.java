/*
 * Loads the ranking data from /service/rank.do with no body parameters and unwraps the reply
 * envelope into a RankResult.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.RankResult;

import org.xutils.http.RequestParams;

public class GetRankReq extends Request{

    public GetRankReq(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/rank.do");
        return requestParams;
    }

    @Override
    public RankResult parse(String json) {
        // The anonymous UserResult subclass keeps RankResult as the payload type for fastjson, so
        // result comes back as a RankResult; a reply that parses to null gives null.
        UserResult<RankResult> result = JSON.
                parseObject(json, new UserResult<RankResult>(){}.getEntityType());
        return result!=null ? result.result:null;
    }
}
