/*
 * Shows a fixed grid of catalogs passed in the arguments under the key "catalogs". Nothing is
 * loaded from the network here, and pull-to-refresh is turned off. Tapping a catalog opens another
 * view, with the catalog's ID and location as arguments and its name as the title.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Catalog;
import com.obretec.yinpinguan.ui.adapter.CatalogGridAdapter;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewIndex;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 *
 *-分类界面
 *
 *
 */
@ContentView(R.layout.fragment_catalog_grid)
public class CatalogGridFragment extends BaseFragment {
    @ViewInject(R.id.pullGridView)
    PullToRefreshGridView pullGridView;

    ArrayList<Catalog> mCatalogList;//分类列表

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments()!=null){
            // The list comes from the serialized argument; initView checks it for null, so a
            // missing key leaves the grid without an adapter.
            mCatalogList = (ArrayList<Catalog>) getArguments().getSerializable("catalogs");
            initView();
        }

    }
    //初始化
    private void initView(){
        if(mCatalogList != null) {

            pullGridView.setAdapter(new CatalogGridAdapter(mCatalogList,3));
            // DISABLED turns off both pull directions, since this fragment has no refresh listener
            // and nothing to reload.
            pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
            pullGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A catalog whose catalogId is 51 opens the local-features view, and every
                    // other catalog opens the catalog-detail view; both get the same ID and
                    // location arguments and the catalog name as title.
                    Bundle args = new Bundle();
                    args.putInt("catalogID",mCatalogList.get((int) id).catalogId);
                    args.putString("location",mCatalogList.get((int) id).location);
                    ((MainActivity)getActivity()).showFragment(mCatalogList.get((int) id).catalogId== 51?ViewIndex.VIEW_LOCAL_FEATURES:ViewIndex.VIEW_CATALOG_DETAIL,args,mCatalogList.get((int) id).catalogName);
                }
            });
        }
    }
}
