/*
 * Promotion record with counts, display images, a background colour and a summary, plus a
 * resourceList of Resource entries; toString is its only method.
 */
package com.obretec.yinpinguan.data.entity;

import com.deanlib.ootb.entity.BaseEntity;

import java.util.ArrayList;

public class Promotion extends BaseEntity{
    public String addTime;
    public int audioCount;
    public String backgroundColor;
    public String backgroundImgUrl;
    public String bannerImgUrl;
    public String coverImgUrl;
    public int promotionId;
    public String promotionName;
    public int readCount;
    public int relayCount;
    /**
     * No initializer, so this stays null until assigned; code that iterates it must check for null
     * first.
     */
    public ArrayList<Resource> resourceList;
    public int sort;
    public String summary;
    public String visable;

    @Override
    public String toString() {
        // Prints every field, including resourceList, whose elements print through
        // Resource.toString and so pull in their own nested lists.
        return "Promotion{" +
                "addTime='" + addTime + '\'' +
                ", audioCount=" + audioCount +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", backgroundImgUrl='" + backgroundImgUrl + '\'' +
                ", bannerImgUrl='" + bannerImgUrl + '\'' +
                ", coverImgUrl='" + coverImgUrl + '\'' +
                ", promotionId=" + promotionId +
                ", promotionName='" + promotionName + '\'' +
                ", readCount=" + readCount +
                ", relayCount=" + relayCount +
                ", resourceList=" + resourceList +
                ", sort=" + sort +
                ", summary='" + summary + '\'' +
                ", visable='" + visable + '\'' +
                '}';
    }
}
