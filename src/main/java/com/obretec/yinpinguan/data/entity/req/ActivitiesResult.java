/*
 * Result holding a list of Activities and its Page; both fields stay null unless assigned.
 */
package com.obretec.yinpinguan.data.entity.req;

import com.deanlib.ootb.entity.BaseEntity;
import com.obretec.yinpinguan.data.entity.Activities;
import com.obretec.yinpinguan.data.entity.Page;

import java.util.ArrayList;

public class ActivitiesResult extends BaseEntity{

    public ArrayList<Activities> activityList;
    public Page page;
}
