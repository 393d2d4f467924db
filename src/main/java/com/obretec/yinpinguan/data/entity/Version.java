/*
 * Version record with public fields; versionCode is a String and versionNum an int, so only
 * versionNum compares numerically without parsing.
 */
package com.obretec.yinpinguan.data.entity;

import com.deanlib.ootb.entity.BaseEntity;

public class Version extends BaseEntity{
    public String addTime;
    public String versionCode;
    public String versionDesc;
    public int versionId;
    public String versionName;
    public int versionNum;
    public String versionPath;
}
