/*
 * Area record with no logic; childCodeArea nests Areas into a tree, while parentAreaId links
 * upward only by id.
 */
package com.obretec.yinpinguan.data.entity;

import com.deanlib.ootb.entity.BaseEntity;

import java.util.ArrayList;

public class Area extends BaseEntity{
    public String areaCode;
    public int areaId;
    public int areaLevel;
    public String areaName;
    public ArrayList<Area> childCodeArea;
    public int parentAreaId;
}
