/*
 * Result for one Promotion with a Resource list, Page and totalCount; nothing ties resourceList
 * here to promotion.resourceList.
 */
package com.obretec.yinpinguan.data.entity.req;

import com.deanlib.ootb.entity.BaseEntity;
import com.obretec.yinpinguan.data.entity.Page;
import com.obretec.yinpinguan.data.entity.Promotion;
import com.obretec.yinpinguan.data.entity.Resource;

import java.util.ArrayList;

public class PromotionResult extends BaseEntity{
	public Promotion promotion;
	public int totalCount;
	public Page page;
	public ArrayList<Resource> resourceList;
}
