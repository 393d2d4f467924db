/*
 * Loads the catalogs from /service/catalogList.do with no body parameters; the payload is a list
 * of lists of Catalog, which is unwrapped from the reply envelope.
 */
package com.obretec.yinpinguan.data.io.find;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.Catalog;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

public class GetCatalogListReq extends Request{

    public GetCatalogListReq(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/catalogList.do");
        return requestParams;
    }

    @Override
    public ArrayList<ArrayList<Catalog>> parse(String json) {
        // The anonymous UserResult subclass keeps both list levels in the payload type, so
        // fastjson builds inner ArrayLists of Catalog instead of plain JSON arrays; a reply that
        // parses to null gives null.
        UserResult<ArrayList<ArrayList<Catalog>>> result = JSON.
                parseObject(json, new UserResult<ArrayList<ArrayList<Catalog>>>(){}.getEntityType());
        return result!=null ? result.result:null;
    }
}
