/*
 * Four independent Resource lists with no Page, so none of them carries paging data; each stays
 * null until assigned.
 */
package com.obretec.yinpinguan.data.entity.req;

import com.deanlib.ootb.entity.BaseEntity;
import com.obretec.yinpinguan.data.entity.Resource;

import java.util.ArrayList;

public class RankResult extends BaseEntity{
    public ArrayList<Resource> clickMonthResourceList;
    public ArrayList<Resource> downMonthResourceList;
    public ArrayList<Resource> hotMonthResourceList;
    public ArrayList<Resource> searchMonthResourceList;

}
