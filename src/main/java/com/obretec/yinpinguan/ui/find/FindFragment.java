/*
 * Hosts the four tabs of the find screen (recommend, classification, promotion and rank) as a
 * ViewPager linked to a TabLayout. The pager adapter builds each page on demand through
 * ViewIndex.getView. Tab titles come from the titls string resources, whose length also sets the
 * page count.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.ViewIndex;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * -发现界面
 *
 */
@ContentView(R.layout.fragment_find)
public class FindFragment extends BaseFragment {
    @ViewInject(R.id.tabs)
    TabLayout tabs;
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;
    /**
     * The order must match the cases in getItem: index 0 is recommend, 1 is classification, 2 is
     * promotion and 3 is rank.
     */
    int[] titls = {R.string.app_recommend,R.string.app_class,R.string.app_promotion,R.string.app_rank};
    ViewPagerAdapter adapter;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }
    //初始化
    private void initView(){
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per page and takes its title from getPageTitle.
        tabs.setupWithViewPager(viewPager);
    }

    //适配器
    class ViewPagerAdapter extends FragmentStatePagerAdapter{

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentStatePagerAdapter calls this whenever it needs a page and may destroy and
         * rebuild pages later, so each call asks ViewIndex for a fragment. Any position other than
         * 0 to 3 falls back to the recommend view.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position){
                case 0:fragment = ViewIndex.getView(ViewIndex.VIEW_RECOMMEND);break;
                case 1:fragment = ViewIndex.getView(ViewIndex.VIEW_CLASSIFICATION);break;
                case 2:fragment = ViewIndex.getView(ViewIndex.VIEW_PROMOTION);break;
                case 3:fragment = ViewIndex.getView(ViewIndex.VIEW_RANK);break;
                default:fragment = ViewIndex.getView(ViewIndex.VIEW_RECOMMEND);break;
            }
            return fragment;
        }


        @Override
        public int getCount() {
            // Four titles mean four pages, so positions passed to getItem and getPageTitle stay
            // within 0 to 3.
            return titls.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titls[position]);
        }
    }
}
