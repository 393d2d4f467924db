/*
 * Banner record made of public fields; toString is its only method.
 */
package com.obretec.yinpinguan.data.entity;

import com.deanlib.ootb.entity.BaseEntity;

public class Banner extends BaseEntity{
    public String addTime;
    public int bannerId;
    public String bannerType;
    public String imgUrl;
    public String jumpUrl;
    public String name;
    public String position;
    public int sort;
    public String jumpId;

    @Override
    public String toString() {
        // Builds one line with string fields wrapped in single quotes and ints printed bare; a
        // null string prints as null, and jumpId is not part of the output.
        return "Banner{" +
                "addTime='" + addTime + '\'' +
                ", bannerId=" + bannerId +
                ", bannerType='" + bannerType + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", name='" + name + '\'' +
                ", position='" + position + '\'' +
                ", sort=" + sort +
                '}';
    }
}
