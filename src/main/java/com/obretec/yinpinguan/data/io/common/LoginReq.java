/*
 * Builds a login.do request that carries every credential and profile field plus a sign value
 * hashed from five of them, and parses the reply into a User. params assembles the body and the
 * signature in one pass, and parse unwraps the result field of the UserResult envelope.
 */
package com.obretec.yinpinguan.data.io.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.User;
import com.obretec.yinpinguan.utils.MD5;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xutils.http.RequestParams;

public class LoginReq extends Request{

    public static final String TYPE_LOCAL = "local",
            TYPE_QQ = "qq",
            TYPE_WECHAT = "wechat",
            TYPE_BLOG = "blog";

    String  type, loginName, userPwd, openId, nickName, headURL, sex, accessToken, refreshToken;

    /**
     * Arguments are stored unchanged and no combination is checked, so fields a given login does
     * not use may be null or empty.
     */
    public LoginReq(Context context, String type, String loginName, String userPwd, String openId, String nickName, String headURL, String sex, String accessToken, String refreshToken) {
        super(context);
        this.type = type;
        this.loginName = loginName;
        this.userPwd = userPwd;
        this.openId = openId;
        this.nickName = nickName;
        this.headURL = headURL;
        this.sex = sex;
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams requestParams = new RequestParams(SERVER+"/service/login.do");
        // All nine fields are added without an empty check, unlike the signature below, which
        // skips empty values.
        requestParams.addBodyParameter("type", type);
        requestParams.addBodyParameter("loginName", loginName);
        requestParams.addBodyParameter("userPwd", userPwd);
        requestParams.addBodyParameter("openId", openId);
        requestParams.addBodyParameter("nickName", nickName);
        requestParams.addBodyParameter("headURL", headURL);
        requestParams.addBodyParameter("sex", sex);
        requestParams.addBodyParameter("accessToken", accessToken);
        requestParams.addBodyParameter("refreshToken", refreshToken);
        // Sign: MD5 of the prefix followed by the non-empty values, ordered by key
        TreeMap<String, String> map = new TreeMap<>();
        // TreeMap iterates keys in ascending order (accessToken, headURL, openId, refreshToken,
        // sex), whatever order the puts use. type, loginName, userPwd and nickName are not part of
        // the signed string.
        StringBuffer str = new StringBuffer();
        map.put("openId", openId);
        map.put("headURL", headURL);
        map.put("sex", sex);
        map.put("accessToken", accessToken);
        map.put("refreshToken", refreshToken);
        Set<Map.Entry<String, String>> entries = map.entrySet();
        str.append("twsm");
        // Example: openId "o1", headURL empty, sex "m", accessToken "a", refreshToken null builds
        // "twsm" + "a" + "o1" + "m" = "twsmao1m". Skipped values leave no marker, so the key
        // positions are not encoded in the string.
        for(Map.Entry<String, String> entry: entries) {
            if(!TextUtils.isEmpty(entry.getValue()))
                str.append(entry.getValue());
        }
        // The whole concatenated string is hashed with the MD5 helper's getMD5 and sent as the
        // sign parameter after the fields it covers.
        requestParams.addBodyParameter("sign", new MD5().getMD5(str.toString()));
        return requestParams;
    }

    @Override
    public User parse(String json) {
        UserResult<User> result = JSON.
                parseObject(json, new UserResult<User>(){}.getEntityType());
        // Returns null when the envelope parses to null.
        return result!=null ? result.result:null;
    }
}
