/*
 * Result for one Resource with its ResourceFile list, paging and counts.
 */
package com.obretec.yinpinguan.data.entity.req;

import com.deanlib.ootb.entity.BaseEntity;
import com.obretec.yinpinguan.data.entity.Page;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.data.entity.ResourceFile;

import java.util.ArrayList;

public class ResourceFileListResult extends BaseEntity{
    /*#### resource 详细信息
        #### fileUrls 文件地址信息
        #### resourceFileList 文件列表
        #### totalCount
        #### page*/
    public String authorName;
    /**
     * A single String rather than a list; nothing here splits it per file or matches it to
     * resourceFileList entries.
     */
    public String fileUrls;
    public Page page;
    public Resource resource;
    public ArrayList<ResourceFile> resourceFileList;
    public int totalCount;
}
