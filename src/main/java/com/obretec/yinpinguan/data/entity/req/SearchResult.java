/*
 * Search result holding Author and Resource lists, the key and searchType strings, a Page and
 * totalCount; the two lists are independent.
 */
package com.obretec.yinpinguan.data.entity.req;

import com.deanlib.ootb.entity.BaseEntity;
import com.obretec.yinpinguan.data.entity.Author;
import com.obretec.yinpinguan.data.entity.Page;
import com.obretec.yinpinguan.data.entity.Resource;

import java.util.ArrayList;

public class SearchResult extends BaseEntity{

    public ArrayList<Author> authorList;
    public String key;
    public Page page;
    public ArrayList<Resource> resourceList;
    public String searchType;
    public int totalCount;

}
