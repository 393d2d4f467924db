/*
 * Result with a ranked Resource list and a separate latelyCount int.
 */
package com.obretec.yinpinguan.data.entity.req;

import com.deanlib.ootb.entity.BaseEntity;
import com.obretec.yinpinguan.data.entity.Resource;

import java.util.ArrayList;

public class MyIndexResult extends BaseEntity{
    public ArrayList<Resource> rankList;
    public int latelyCount;
}
