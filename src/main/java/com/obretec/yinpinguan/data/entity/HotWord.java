/*
 * Hot search word record made only of public fields, without any methods.
 */
package com.obretec.yinpinguan.data.entity;

import com.deanlib.ootb.entity.BaseEntity;

/**
 * 热门搜索词
 */
public class HotWord extends BaseEntity{
    public String addTime;
    public int hotId;
    public String hotName;
    public String visable;
    public int sort;
}
