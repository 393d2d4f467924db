/*
 * Shows the downloading and downloaded lists as two pager tabs and reloads the downloaded list
 * when a download finishes. The fragment is registered with EventBus from onCreate until
 * onDestroy, so messages keep arriving while its view is gone. For that reason the handler checks
 * that the cached page exists and still has a view. The adapter records each page it instantiates
 * in pages, and that array is onEvent's only way to reach the page fragments. On view creation the
 * fragment also puts MainActivity into delete-download edit mode.
 */
package com.obretec.yinpinguan.ui.my;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.msg.DownloadMessage;
import com.obretec.yinpinguan.data.entity.msg.EditMessage;
import com.obretec.yinpinguan.download.DownloadState;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 下载管理: two DownloadListFragment pages, downloading (type 0) and downloaded (type 1); the
 * downloaded page reloads when a download finishes.
 */
@ContentView(R.layout.fragment_rank_detail)
public class DownloadManageFragment extends BaseFragment {

    /**
     * The position of each title doubles as the DownloadListFragment "type": 0 for downloading and
     * 1 for downloaded.
     */
    int[] titles = {
            R.string.app_downloading
            , R.string.app_downloaded
    };

    @ViewInject(R.id.tabs)
    TabLayout tabs;

    @ViewInject(R.id.viewPager)
    ViewPager viewPager;

    /**
     * The pages as the pager made them, by position.
     */
    DownloadListFragment[] pages = new DownloadListFragment[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration covers the fragment's whole lifetime, not just its view's, and pairs with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setEdit(true, EditMessage.TYPE_DELETE_DOWNLOAD);
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        tabs.setupWithViewPager(viewPager);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where reloadList can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadMessage msg) {
        // Only FINISHED events matter, and only the downloaded page at index 1 is refreshed.
        // pages[1] stays null until the pager builds that page. A page kept by the adapter may
        // have lost its view, so both conditions are checked before reloading.
        if (msg.state == DownloadState.FINISHED && pages[1] != null && pages[1].getView() != null)
            pages[1].reloadList();
    }

    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            DownloadListFragment fragment = new DownloadListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter may hand back a restored fragment here without calling
            // getItem, so the page is cached here rather than in getItem to cover both paths. The
            // cast holds because getItem only creates DownloadListFragment instances.
            pages[position] = (DownloadListFragment) super.instantiateItem(container, position);
            return pages[position];
        }

        @Override
        public int getCount() {
            // This count of 2 must match the size of the pages array, or instantiateItem would
            // index past its end.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
