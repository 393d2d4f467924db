/*
 * Hosts a two-tab pager of rank lists for the single rank type received in the "type" argument.
 * onViewCreated reads that type and then installs a state pager adapter whose getItem builds one
 * rank list fragment per tab. TabLayout takes its tab labels from getPageTitle.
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

@ContentView(R.layout.fragment_rank_detail)
public class RankDetailFragment extends BaseFragment {

    /**
     * String resources for the tab labels; the array's length sets the page count, so adding an
     * entry adds a tab.
     */
    int[] titles = {
            R.string.app_month_rank
            , R.string.app_year_rank
    };
    /**
     * Stays 0 when no arguments were given.
     */
    int type;

    @ViewInject(R.id.tabs)
    TabLayout tabs;

    @ViewInject(R.id.viewPager)
    ViewPager viewPager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        initView();
    }

    private void initView() {
        // The child fragment manager makes the page fragments belong to this fragment.
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        tabs.setupWithViewPager(viewPager);
    }

    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh list fragment is fetched for every page the state adapter asks for; it is
            // cast, so VIEW_RANK_LIST must be a RankListDetailFragment.
            RankListDetailFragment fragment = (RankListDetailFragment) ViewIndex.getView(ViewIndex.VIEW_RANK_LIST);
            // With type 10 (RankFragment's HOT), tab 0 asks for rank type 10 and tab 1 for rank
            // type 18.
            Bundle bundle = new Bundle();
            // each tab shifts the rank type by 8
            bundle.putInt("rankType", type + position * 8);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position indexes titles and is valid from 0 to getCount() - 1.
            return getString(titles[position]);
        }
    }
}
