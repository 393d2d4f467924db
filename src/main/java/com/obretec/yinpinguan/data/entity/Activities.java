/*
 * Plain data holder for an activity: public mutable fields with no logic, plus a list of Resource
 * entries that callers read and assign directly.
 */
package com.obretec.yinpinguan.data.entity;

import com.deanlib.ootb.entity.BaseEntity;

import java.util.ArrayList;

public class Activities extends BaseEntity{
    public String activityDesc;
    public int activityId;
    public String activityName;
    public String  activityTime;
    public String addTime;
    public String activityUrl;
    public String coverUrl;
    public String templatePath;
    public String visibled;
    public int sort;
    public ArrayList<Resource> resourceList;
}
