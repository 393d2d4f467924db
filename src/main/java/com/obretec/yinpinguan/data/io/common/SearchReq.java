/*
 * Searches via searchList.do by key and search type, optionally for a given page, and returns the
 * reply's result field as a SearchResult.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.req.SearchResult;

import org.xutils.http.RequestParams;

public class SearchReq extends Request{

    /**
     * The two constants hold the literal strings "authorName" and "resourceName", which params
     * sends verbatim when one is passed as searchType.
     */
    public static final String TYPE_AUTHOR = "authorName",
        TYPE_RESOURCE = "resourceName";

    String key, searchType;
    int cpage;

    public SearchReq(Context context, String key, String searchType, int cpage) {
        super(context);
        this.key = key;
        this.searchType = searchType;
        this.cpage = cpage;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/searchList.do");
        requestParams.addBodyParameter("key", key);
        requestParams.addBodyParameter("searchType", searchType);
        // A cpage of 0 omits the page; e.g. 4 sends "4". key and searchType are always sent, even
        // if empty.
        if(cpage != 0)
            requestParams.addBodyParameter("cpage", ""+cpage);
        return requestParams;
    }

    @Override
    public SearchResult parse(String json) {
        UserResult<SearchResult> result = JSON.
                parseObject(json, new UserResult<SearchResult>(){}.getEntityType());
        // Null when the envelope parses to null.
        return result!=null ? result.result:null;
    }
}
