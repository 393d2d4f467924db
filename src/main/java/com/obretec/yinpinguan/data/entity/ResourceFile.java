/*
 * One file of a Resource, linked back by resourceId; audioTime is a long here whereas
 * Resource.audioTime is an int, so assigning this value there needs a narrowing cast.
 */
package com.obretec.yinpinguan.data.entity;

import com.deanlib.ootb.entity.BaseEntity;

public class ResourceFile extends BaseEntity{
    public String addTime;
    public long audioTime;
    public String audioTimeStr;
    public int downloadCount;
    public String extendName;
    public int favCount;
    public int fileId;
    public String fileLogicName;
    public String fileName;
    public String fileUrl;
    public int likeCount;
    public int readCount;
    public int relayCount;
    public int resourceId;
    public int sort;
    public String authorName;
}
