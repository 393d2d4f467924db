/*
 * Pairs a Promotion list with a Resource list, the same two types Resource keeps in
 * relationPromotionList and relationResourceList.
 */
package com.obretec.yinpinguan.data.entity.req;

import com.deanlib.ootb.entity.BaseEntity;
import com.obretec.yinpinguan.data.entity.Promotion;
import com.obretec.yinpinguan.data.entity.Resource;

import java.util.ArrayList;

public class RelationResult extends BaseEntity{
    public ArrayList<Promotion> promotionList;
    public ArrayList<Resource> resourceList;
}
