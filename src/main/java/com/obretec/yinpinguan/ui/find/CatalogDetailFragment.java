/*
 * Lists the resources of one catalog, using catalogID and location from the arguments, and loads
 * them page by page into a grid inside a pull-to-refresh scroll view. The banner, name and content
 * views of the layout are hidden, so only the grid shows. Pull-down resets cpage to 1 and clears
 * the list, and pull-up raises cpage by one. loadData then sends GetResourceListReq for the
 * current cpage and appends any non-empty page. Tapping an item opens the audio view for that
 * resource.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.widget.GridViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.data.entity.req.ResourceListResult;
import com.obretec.yinpinguan.data.io.find.GetResourceListReq;
import com.obretec.yinpinguan.ui.adapter.ResourceGridAdapter;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewHelper;
import com.obretec.yinpinguan.ui.common.ViewIndex;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * -分类展示界面
 */
@ContentView(R.layout.fragment_promotion_detail)
public class CatalogDetailFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    @ViewInject(R.id.imgPromotionDetailBanner)
    ImageView imgPromotionDetailBanner;//分类图片

    @ViewInject(R.id.tvPromotionDetailName)
    TextView tvPromotionDetailName;//分类名称

    @ViewInject(R.id.tvPromotionDetailContent)
    TextView tvPromotionDetailContent;//分类内容

    @ViewInject(R.id.pullPromotionDetailScrollView)
    PullToRefreshScrollView pullPromotionDetailScrollView;//分类列表

    @ViewInject(R.id.gridPromotionDetailView)
    GridViewForScrollView gridPromotionDetailView;//分类数据列表

    ResourceGridAdapter mGridAdapter;//数据适配器
    ArrayList<Resource> mResourceList;//数据列表
    int catalogID;//分类ID
    String location;//来源
    int cpage = 1;//初始页码

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both the view setup and the first load need the arguments, so nothing is set up when
        // they are missing.
        if (getArguments() != null) {
            catalogID = getArguments().getInt("catalogID");
            location = getArguments().getString("location");
            initView();
            loadData();
        }
    }
    //初始化
    private void initView() {
        // The layout's header views are not filled by this class, so they are hidden and the grid
        // takes the whole area.
        imgPromotionDetailBanner.setVisibility(View.GONE);
        tvPromotionDetailName.setVisibility(View.GONE);
        tvPromotionDetailContent.setVisibility(View.GONE);
        mResourceList = new ArrayList<>();
        mGridAdapter = new ResourceGridAdapter(mResourceList,3);
        // Refresh comes from the outer scroll view, while item clicks come from the inner grid, so
        // the two listeners are set on different widgets.
        gridPromotionDetailView.setFocusable(false);
        gridPromotionDetailView.setAdapter(mGridAdapter);
        pullPromotionDetailScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullPromotionDetailScrollView.setOnRefreshListener(this);
        gridPromotionDetailView.setOnItemClickListener(this);
    }
    //加载数据
    private void loadData() {
        // catalogID, location and cpage together pick the page to fetch; location is passed on as
        // it came in the arguments.
        new GetResourceListReq(getActivity(), catalogID, location, cpage).execute(new Request.RequestCallback<ResourceListResult>() {
            @Override
            public void onSuccess(ResourceListResult result) {
                // Non-empty pages are appended, so two pages of, say, 12 items each leave 24 in
                // the grid.
                if (result != null && result.resourceList != null && result.resourceList.size() > 0) {
                    if (result.resourceList != null) {
                        mResourceList.addAll(result.resourceList);
                        mGridAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty page passes cpage through ViewHelper.getErrorPage and shows the
                    // no-more toast, the same handling used for errors and cancels below.
                    cpage = ViewHelper.getErrorPage(cpage);
                    Toast.makeText(getActivity(),R.string.app_no_more,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onFinished() {
                // Runs after every outcome and stops the scroll view's refresh indicator.
                pullPromotionDetailScrollView.onRefreshComplete();
            }
        });
    }
    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clearing the list before the reload means the first page replaces the old items instead
        // of being added after them.
        cpage = 1;
        mResourceList.clear();
        mGridAdapter.notifyDataSetChanged();
        loadData();
    }

    //上啦加载更多
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // cpage is raised before loading, so the request asks for the page after the last one
        // shown.
        cpage++;
        loadData();
    }

    //音频点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The row id is used as the index into mResourceList to find the resource ID passed to the
        // audio view.
        bundle.putInt("resourceID",mResourceList.get((int) id).resourceId);
        ((MainActivity)getActivity()).showFragment(ViewIndex.VIEW_AUDIO,bundle);
    }
}
