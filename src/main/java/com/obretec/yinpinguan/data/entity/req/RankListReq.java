/*
 * Holds a paged Resource list and totalCount, the same shape as the other paged results in this
 * package.
 */
package com.obretec.yinpinguan.data.entity.req;

import com.deanlib.ootb.entity.BaseEntity;
import com.obretec.yinpinguan.data.entity.Page;
import com.obretec.yinpinguan.data.entity.Resource;

import java.util.ArrayList;

public class RankListReq extends BaseEntity{
    public Page page;
    public ArrayList<Resource> resourceList;
    public int totalCount;
}
