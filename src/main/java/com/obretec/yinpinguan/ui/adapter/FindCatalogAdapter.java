/*
 * Lays out catalogs for a ViewPager five to a page, each shown as a cover image with its name in a
 * centred row. getCount and instantiateItem split the list the same way: page p holds list indices
 * 5p up to 5p + 4, cut off at the end of the list. Tapping a catalog opens a catalog screen
 * through MainActivity.showFragment, passing the catalog's id and location.
 */
package com.obretec.yinpinguan.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Catalog;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewIndex;

import java.util.ArrayList;

public class FindCatalogAdapter extends PagerAdapter {
    ArrayList<Catalog> list;
    Context context;

    /**
     * context must be a MainActivity, since a tap casts it to call showFragment; it also builds
     * each page's LinearLayout.
     */
    public FindCatalogAdapter(Context context,ArrayList<Catalog> list){
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Rounds up when dividing by five: 12 catalogs give 12 / 5 = 2 full pages plus 1 for the
        // remainder, 3 pages in all. 10 catalogs give exactly 2 pages, and an empty list gives 0.
        return list.size() / 5 + (list.size() % 5 == 0 ? 0 : 1);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A LinearLayout is horizontal by default, so the items on a page sit side by side.
        LinearLayout layoutView = new LinearLayout(context);
        layoutView.setGravity(Gravity.CENTER);

        // For example, with 12 catalogs, page 2 runs i from 10 while i < 15 and i < 12, so only
        // items 10 and 11 are added.
        for(int i = position * 5;i < (position + 1) * 5 && i < list.size();i++){
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_find_catalog, null);
            ImageView imgResourceCatalogView = (ImageView) view.findViewById(R.id.imgResourceCatalogView);
            TextView tvResourceCatalogName = (TextView) view.findViewById(R.id.tvResourceCatalogName);
            if (!TextUtils.isEmpty(list.get(i).catalogName)) {
                tvResourceCatalogName.setText(list.get(i).catalogName);
            }
            Glide.with(container.getContext())
                    .load(Request.SERVER + list.get(i).coverUrl)
                    .placeholder(R.drawable.default_img_c)
                    .error(R.drawable.default_img_c)
                    .into(imgResourceCatalogView);
            // finalI holds this item's index for the listener, because the changing loop variable
            // cannot be captured by the anonymous class.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    // Catalog id 51 opens VIEW_LOCAL_FEATURES and every other id opens
                    // VIEW_CATALOG_DETAIL. Both get the same bundle and take the catalog name as
                    // the last argument.
                    Bundle bundle = new Bundle();
                    bundle.putInt("catalogID", list.get(finalI).catalogId);
                    bundle.putString("location",list.get(finalI).location);
                    ((MainActivity)context).showFragment(
                            list.get(finalI).catalogId == 51 ? ViewIndex.VIEW_LOCAL_FEATURES : ViewIndex.VIEW_CATALOG_DETAIL,
                            bundle,
                            list.get(finalI).catalogName);
                }
            });
            layoutView.addView(view);
        }
        container.addView(layoutView);
        return layoutView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
