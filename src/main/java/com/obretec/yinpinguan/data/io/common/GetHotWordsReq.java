/*
 * Fetches the hot search words from /service/getHotWords.do, sending no body parameters, and
 * unwraps the reply envelope into an ArrayList of HotWord.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.HotWord;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

public class GetHotWordsReq extends Request{

    public GetHotWordsReq(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/getHotWords.do");
        return requestParams;
    }

    @Override
    public ArrayList<HotWord> parse(String json) {
        // Typing through an anonymous UserResult subclass keeps ArrayList<HotWord> as the payload
        // type, so fastjson fills the list with HotWord objects rather than plain JSON objects; a
        // reply that parses to null gives null.
        UserResult<ArrayList<HotWord>> result = JSON.
                parseObject(json, new UserResult<ArrayList<HotWord>>(){}.getEntityType());
        return result!=null ? result.result:null;
    }
}
