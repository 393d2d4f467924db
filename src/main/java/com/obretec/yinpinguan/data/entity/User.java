/*
 * User profile record with login, display, third-party account and birthday fields, and no
 * methods.
 */
package com.obretec.yinpinguan.data.entity;

import com.deanlib.ootb.entity.BaseEntity;

public class User extends BaseEntity{
    /**
     * These constants are strings, so compare them with sex using equals rather than ==.
     */
    public static final String SEX_FEMALE = "FEMALE";
    public static final String SEX_MALE = "MALE";
    public static final String SEX_SECRET = "SECRET";
    public String addTime;
    public String area;
    public String bgImgUrl;
    public String birthday;
    public String headImgUrl;
    public String lastLoginTime;
    public String loginName;
    public String nickName;
    public String qqOpenId;
    public String qqRefreshToken;
    public String sex;
    public String showName;
    public String summary;
    public int userId;
    public String userPwd;
    public String userSource;
    public String weiboOpenId;
    public String weiboRefreshToken;
    public String wxOpenId;
    public String wxRefreshToken;

    /**
     * Kept apart from birthday; nothing here keeps the two in step, so whoever sets one must set
     * the other.
     */
    public String pyear;
    public String pmonth;
    public String pday;
}
