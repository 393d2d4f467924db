/*
 * Shows the child catalogs of one catalog as scrollable tabs, with one grid page per tab.
 * onViewCreated reads the "catalogID" argument and starts the request only when arguments exist.
 * The success callback stores the reply in mCatalogList before it sets the pager adapter and links
 * the tabs, so the adapter never reads a null list. Each page gets the childCatalogList of its
 * catalog under the "catalogs" key. Errors, cancels and finish do nothing, so a failed load leaves
 * the pager without an adapter.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Catalog;
import com.obretec.yinpinguan.data.io.find.GetLocalChildCatalogReq;
import com.obretec.yinpinguan.ui.base.BaseFragment;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_local_features_detail)
public class LocalFeaturesDetailFragment extends BaseFragment {
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;
    @ViewInject(R.id.tabs)
    TabLayout tabs;

    /**
     * Parent catalog id sent with the request; Bundle.getInt gives 0 when the "catalogID" key is
     * absent.
     */
    int catalogID;
    /**
     * Null until the first successful reply; the adapter indexes it by page position.
     */
    ArrayList<Catalog> mCatalogList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null){
            catalogID = getArguments().getInt("catalogID");
            tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
            loadData();
        }

    }

    private void loadData(){
        GetLocalChildCatalogReq req = new GetLocalChildCatalogReq(getActivity(), catalogID);
        req.execute(new Request.RequestCallback<ArrayList<Catalog>>() {
            @Override
            public void onSuccess(ArrayList<Catalog> catalogArrayList) {
                if (catalogArrayList != null){
                    mCatalogList = catalogArrayList;
                    // A fresh adapter is set on each successful reply. setupWithViewPager then
                    // builds one tab per page, titled by getPageTitle.
                    viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
                    tabs.setupWithViewPager(viewPager);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Page position indexes mCatalogList directly, so 3 catalogs give pages 0, 1 and 2,
            // each showing that catalog's own children.
            bundle.putSerializable("catalogs",  mCatalogList.get(position).childCatalogList);
            CatalogGridFragment fragment = new CatalogGridFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count, and with it the tab count, is the number of catalogs in the last
            // reply.
            return mCatalogList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mCatalogList.get(position).catalogName;
        }
    }
}
