/*
 * Result grouping banners, promotions, new resources and catalogs into one object as four
 * independent lists; nothing links them, so each can be null or empty on its own.
 */
package com.obretec.yinpinguan.data.entity.req;

import com.deanlib.ootb.entity.BaseEntity;
import com.obretec.yinpinguan.data.entity.Banner;
import com.obretec.yinpinguan.data.entity.Catalog;
import com.obretec.yinpinguan.data.entity.Promotion;
import com.obretec.yinpinguan.data.entity.Resource;

import java.util.ArrayList;

public class IndexResult extends BaseEntity{
    public ArrayList<Banner> bannerList;
    public ArrayList<Promotion> promotionList;
    public ArrayList<Resource> newList;
    public ArrayList<Catalog> catalogList;
}
