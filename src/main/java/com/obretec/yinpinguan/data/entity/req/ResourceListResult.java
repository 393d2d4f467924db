/*
 * Paged Resource list plus a Catalog, an Author object and a separate authorName string.
 */
package com.obretec.yinpinguan.data.entity.req;

import com.deanlib.ootb.entity.BaseEntity;
import com.obretec.yinpinguan.data.entity.Author;
import com.obretec.yinpinguan.data.entity.Catalog;
import com.obretec.yinpinguan.data.entity.Page;
import com.obretec.yinpinguan.data.entity.Resource;

import java.util.ArrayList;

public class ResourceListResult extends BaseEntity{
    /*    catalog :  分类信息
         authorName : 作者名字
        page :  分页信息   */
    public String authorName;
    public Catalog catalog;
    public ArrayList<Resource> resourceList;
    public Page page;
    public int totalCount;
    /**
     * author and authorName are independent fields; nothing here fills one from the other.
     */
    public Author author;
}
