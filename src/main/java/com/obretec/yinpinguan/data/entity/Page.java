/*
 * Paging information used by the list results, held in public int fields plus a link string.
 */
package com.obretec.yinpinguan.data.entity;

import com.deanlib.ootb.entity.BaseEntity;

public class Page extends BaseEntity{
    public int cpage;
    public int end;
    public String link;
    public int pageSize;
    public int start;
    public int totalPage;
    public int totalRow;
}
