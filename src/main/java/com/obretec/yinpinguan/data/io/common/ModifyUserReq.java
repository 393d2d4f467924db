/*
 * Builds a partial profile update for modifyUsers.do: only the non-empty fields among nickName,
 * sex, birthday, area and summary go into the body, and the reply's result field is parsed as a
 * User.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.User;

import org.xutils.http.RequestParams;

public class ModifyUserReq extends Request{

    String nickName, sex, birthday, area, summary;

    /**
     * Pass null or an empty string for any field that should not be sent; the values themselves,
     * such as the birthday text, go out unformatted.
     */
    public ModifyUserReq(Context context, String nickName, String sex, String birthday, String area, String summary) {
        super(context);
        this.nickName = nickName;
        this.sex = sex;
        this.birthday = birthday;
        this.area = area;
        this.summary = summary;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/modifyUsers.do");
        // Each field is checked on its own. For example, nickName "abc" with the rest empty sends
        // only nickName=abc, and all five empty sends a body with no parameters.
        if(!TextUtils.isEmpty(nickName))
            requestParams.addBodyParameter("nickName", nickName);
        if(!TextUtils.isEmpty(sex))
            requestParams.addBodyParameter("sex", sex);
        if(!TextUtils.isEmpty(birthday))
            requestParams.addBodyParameter("birthday", birthday);
        if(!TextUtils.isEmpty(area))
            requestParams.addBodyParameter("area", area);
        if(!TextUtils.isEmpty(summary))
            requestParams.addBodyParameter("summary", summary);
        return requestParams;
    }

    @Override
    public User parse(String json) {
        UserResult<User> result = JSON.
                parseObject(json, new UserResult<User>(){}.getEntityType());
        // A null envelope gives null.
        return result!=null ? result.result:null;
    }
}
