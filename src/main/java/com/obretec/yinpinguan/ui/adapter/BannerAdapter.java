/*
 * Pages banner images for a ViewPager and routes a tap on a banner by its bannerType. Each page is
 * inflated fresh in instantiateItem, added to the container and returned as its own key.
 * isViewFromObject compares that key by identity, and destroyItem removes it. A tap opens a web
 * view for "activity", a promotion detail view for "promotion" or an audio view for "resource",
 * each through MainActivity.showFragment; any other bannerType does nothing.
 */
package com.obretec.yinpinguan.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Banner;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewIndex;

import java.util.ArrayList;

public class BannerAdapter extends PagerAdapter {
    /**
     * Held by reference, so getCount and each page read the caller's list; changes to it need
     * notifyDataSetChanged.
     */
    ArrayList<Banner> mBannerList;
    Context context;
    /**
     * The context must be a MainActivity, since the click handler casts it to reach showFragment.
     */
    public BannerAdapter(Activity context, ArrayList<Banner> bannerList){
        this.mBannerList = bannerList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mBannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new page view is inflated on every call; pages are not recycled.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_find_banner, null);
        ImageView imgResourceBannerView = (ImageView) view.findViewById(R.id.imgResourceBannerView);
        Glide.with(container.getContext())
                .load(Request.SERVER + mBannerList.get(position).imgUrl)
                .placeholder(R.drawable.default_bg)
                .error(R.drawable.default_bg)
                .into(imgResourceBannerView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //活动跳转
                if("activity".equals(mBannerList.get(position).bannerType)){
                    Bundle bundle = new Bundle();
                    // The page URL is the server address, then jumpUrl, then "-1", the same suffix
                    // ActivitiesFragment puts on its item URLs.
                    bundle.putString("url",Request.SERVER +
                            mBannerList.get(position).jumpUrl + "-1");
                    ((MainActivity)context)
                            .showFragment(ViewIndex.VIEW_WEBVIEW, bundle, "活动");
                //优惠卷跳转
                }else if("promotion".equals(mBannerList.get(position).bannerType)){
                    Bundle bundle = new Bundle();
                    // jumpId is a string and must parse as an integer, or Integer.valueOf throws
                    // NumberFormatException inside the click handler.
                    bundle.putInt("promotionId", Integer.valueOf(mBannerList.get(position).jumpId));
                    ((MainActivity)context)
                            .showFragment(ViewIndex.VIEW_PROMOTION_DETAIL, bundle,context.getString(R.string.app_promotion));
                }else if("resource".equals(mBannerList.get(position).bannerType)){
                    Bundle bundle = new Bundle();
                    bundle.putInt("resourceID",Integer.valueOf(mBannerList.get(position).jumpId));
                    ((MainActivity)context).showFragment(ViewIndex.VIEW_AUDIO, bundle);
                }
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
