/*
 * Author record with no behaviour; resourceList nests Resource entries under the author and stays
 * null until a caller assigns it.
 */
package com.obretec.yinpinguan.data.entity;

import com.deanlib.ootb.entity.BaseEntity;

import java.util.ArrayList;

public class Author extends BaseEntity{
    public String addTime;
    public int authorId;
    public String authorName;
    public int authorSort;
    public String coverUrl;
    public String summary;
    public String visabled;
    public ArrayList<Resource> resourceList;
}
