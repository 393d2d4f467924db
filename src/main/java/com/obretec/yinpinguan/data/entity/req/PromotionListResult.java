/*
 * Result with promotions, banners, paging and a totalCount.
 */
package com.obretec.yinpinguan.data.entity.req;

import com.deanlib.ootb.entity.BaseEntity;
import com.obretec.yinpinguan.data.entity.Banner;
import com.obretec.yinpinguan.data.entity.Page;
import com.obretec.yinpinguan.data.entity.Promotion;

import java.util.ArrayList;

public class PromotionListResult extends BaseEntity{

    public ArrayList<Promotion> promotionList;
    public ArrayList<Banner> bannerList;
    public Page page;
    /*        #### page分页信息

        #### promotionList 专辑列表
        #### bannerList 轮播banner信息
        */
    public int totalCount;
}
