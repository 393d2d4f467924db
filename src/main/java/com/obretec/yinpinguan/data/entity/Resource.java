/*
 * Central audio resource record: an Author object, counts, a file list and lists of related
 * promotions and resources, with a toString that prints most fields. It is the element type of
 * most list fields in the other entities and results, so changes here reach nearly every response
 * shape.
 */
package com.obretec.yinpinguan.data.entity;

import com.deanlib.ootb.entity.BaseEntity;

import java.util.ArrayList;

public class Resource extends BaseEntity{
    public String addTime;
    public int audioCount;
    public int audioTime;
    public String audioTimeStr;
    public Author author;
    public String authorName;
    public String coverUrl;
    public int downloadCount;
    public int favCount;
    public int likeCount;
    public int faved;
    public int liked;
    public String mainCatalog;
    public int mainCatalogId;
    /**
     * promotionRelation and resourceRelation are typed Object, so their shape is not fixed here
     * and toString prints whatever their own toString returns.
     */
    public Object promotionRelation;
    public int readCount;
    public String readCountStr;
    public ArrayList<Promotion> relationPromotionList;
    public ArrayList<Resource> relationResourceList;
    public int relayCount;
    public String resourceDesc;
    public ArrayList<ResourceFile> resourceFileList;
    public int resourceId;
    public String resourceName;
    public Object resourceRelation;
    public String uuid;
    public boolean isSelected;

    @Override
    public String toString() {
        // Leaves out author, faved, liked and isSelected; the nested lists print each element,
        // recursing through Resource.toString and Promotion.toString, so one call can walk a large
        // graph of related items.
        return "Resource{" +
                "addTime='" + addTime + '\'' +
                ", audioCount=" + audioCount +
                ", audioTime=" + audioTime +
                ", audioTimeStr='" + audioTimeStr + '\'' +
                ", authorName='" + authorName + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", downloadCount=" + downloadCount +
                ", favCount=" + favCount +
                ", likeCount=" + likeCount +
                ", mainCatalog='" + mainCatalog + '\'' +
                ", mainCatalogId=" + mainCatalogId +
                ", promotionRelation=" + promotionRelation +
                ", readCount=" + readCount +
                ", readCountStr='" + readCountStr + '\'' +
                ", relationPromotionList=" + relationPromotionList +
                ", relationResourceList=" + relationResourceList +
                ", relayCount=" + relayCount +
                ", resourceDesc='" + resourceDesc + '\'' +
                ", resourceFileList=" + resourceFileList +
                ", resourceId=" + resourceId +
                ", resourceName='" + resourceName + '\'' +
                ", resourceRelation=" + resourceRelation +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
