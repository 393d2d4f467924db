/*
 * Builds a two-tab pager whose pages are RelateFragment instances sharing the "resourceID" taken
 * from this fragment's own arguments. onViewCreated attaches the adapter and then links the
 * TabLayout to the pager, which labels the tabs through getPageTitle. The adapter uses the child
 * fragment manager, so the pages belong to this fragment. The titles array sets both the page
 * count and the labels, and a page's index in it is also the "type" that page receives.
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 相关推荐: two RelateFragment pages for the "resourceID" argument, related audio (type 0) and
 * related promotions (type 1).
 */
@ContentView(R.layout.fragment_rank_detail)
public class RelateRecommendFragment extends BaseFragment {

    /**
     * Order matters: entry 0 becomes page type 0 and entry 1 becomes type 1, and each added entry
     * adds a page.
     */
    int[] titles = {
            R.string.app_relate_audio
            , R.string.app_relate_promotion
    };

    @ViewInject(R.id.tabs)
    TabLayout tabs;

    @ViewInject(R.id.viewPager)
    ViewPager viewPager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager keeps the pages' lifecycle tied to this fragment rather than
        // to the activity.
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        // This runs after setAdapter so the tabs are built at once from the adapter's titles.
        tabs.setupWithViewPager(viewPager);
    }

    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            RelateFragment fragment = new RelateFragment();
            Bundle bundle = new Bundle();
            // The caller must put "resourceID" into this fragment's arguments; Bundle.getInt
            // returns 0 when the key is absent.
            bundle.putInt("resourceID", getArguments().getInt("resourceID"));
            // The position becomes the page's type: 0 for the audio tab and 1 for the promotion
            // tab.
            bundle.putInt("type", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
