/*
 * Builds a recommendation page from one index request, filling a banner pager, a catalog pager, a
 * promotion grid and a new-resource grid from the same IndexResult. onViewCreated looks up the
 * views and wires the listeners before the first load. A pull-down refresh reruns that same load,
 * and the callback's onFinished closes the refresh indicator. Taps on the "more" label or on grid
 * items hand an id in a Bundle to MainActivity.showFragment. The list behind the resource grid is
 * shared by its adapter and its click listener, so both read the same entries.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.utils.DeviceUtils;
import com.deanlib.ootb.widget.GridViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.data.entity.req.IndexResult;
import com.obretec.yinpinguan.data.io.find.GetIndexReq;
import com.obretec.yinpinguan.ui.adapter.BannerAdapter;
import com.obretec.yinpinguan.ui.adapter.FindCatalogAdapter;
import com.obretec.yinpinguan.ui.adapter.PromotionAdapter;
import com.obretec.yinpinguan.ui.adapter.ResourceGridAdapter;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewIndex;
import com.obretec.yinpinguan.ui.widget.CirclePageIndicator;
import com.obretec.yinpinguan.ui.widget.LoopViewPager;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 发现-推荐
 */
@ContentView(R.layout.fragment_recommend)
public class RecommendFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2 {
    LoopViewPager loopViewPager;
    CirclePageIndicator indicatorView;
    TextView tvIndicatorTitle;
    @ViewInject(R.id.loopCatalogViewPager)
    LoopViewPager loopCatalogViewPager;
    @ViewInject(R.id.indicatorCatalogView)
    CirclePageIndicator indicatorCatalogView;
    TextView tvMore;
    GridViewForScrollView gridResourcePromotion;
    GridViewForScrollView gridAudioResource;
    /**
     * The list is kept as a field so each load can clear and refill it, and so the click listener
     * reads the entries the grid shows.
     */
    ArrayList<Resource> audioResourceList;
    PullToRefreshScrollView pullScrollView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before loadData, because the request callback uses pullScrollView and
        // audioResourceList, which initView assigns.
        initView(view);
        loadData();
    }

    private void initView(View v) {
        loopViewPager = (LoopViewPager) v.findViewById(R.id.loopViewPager);
        indicatorView = (CirclePageIndicator) v.findViewById(R.id.indicatorView);
        tvIndicatorTitle = (TextView) v.findViewById(R.id.tvIndicatorTitle);
        tvMore = (TextView) v.findViewById(R.id.tvMore);
        gridResourcePromotion = (GridViewForScrollView) v.findViewById(R.id.gridResourcePromotion);
        gridAudioResource = (GridViewForScrollView) v.findViewById(R.id.gridAudioResource);
        pullScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pullScrollView);

        pullScrollView.setOnRefreshListener(this);
        // Only pulling down from the top is enabled, and that calls onPullDownToRefresh.
        pullScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Both grids are set not focusable, so they do not take focus inside the scroll view.
        gridResourcePromotion.setFocusable(false);
        gridAudioResource.setFocusable(false);

        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFragment(
                        ViewIndex.VIEW_PROMOTION_MORE, null,
                        getString(R.string.app_splendid_promotion));
            }
        });

        // The banner is sized to the full screen width with a 750:370 aspect ratio; for example, a
        // width of 1080 gives 1080 * 370 / 750 = 532 after integer division.
        int screenWidth = DeviceUtils.getSreenWidth();
        int height = screenWidth * 370 / 750;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, height);
        loopViewPager.setLayoutParams(params);

        // The list starts empty here so that the first successful load can clear and fill it like
        // any later refresh.
        audioResourceList = new ArrayList<>();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        new GetIndexReq(getActivity())
                .execute(new Request.RequestCallback<IndexResult>() {
                    @Override
                    public void onSuccess(final IndexResult index) {

                        // Each section is updated only when its list is present, and the banner
                        // also needs at least one entry; a section whose list is missing keeps
                        // whatever adapter it had before.
                        if (index != null) {
                            if (index.bannerList != null
                                    && index.bannerList.size() > 0) {
                                // Every load builds a new adapter, and the indicator is bound to
                                // the pager again so that it follows the new pages.
                                loopViewPager.setAdapter(new BannerAdapter(
                                        getActivity(), index.bannerList));
                                indicatorView.setViewPager(loopViewPager);
                            }

                            if (index.catalogList != null) {
                                loopCatalogViewPager.setAdapter(new FindCatalogAdapter(
                                        getActivity(), index.catalogList));
                                indicatorCatalogView.setViewPager(loopCatalogViewPager);
                            }

                            if (index.promotionList != null) {
                                gridResourcePromotion.setAdapter(new PromotionAdapter(
                                        index.promotionList));
                                gridResourcePromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                                        Bundle bundle = new Bundle();
                                        // The row id, cast to int, is used as an index into the
                                        // promotionList of the result captured by this callback.
                                        bundle.putInt("promotionId", index.promotionList.get((int) id).promotionId);
                                        ((MainActivity) getActivity())
                                                .showFragment(
                                                        ViewIndex.VIEW_PROMOTION_DETAIL,
                                                        bundle,
                                                        getString(R.string.app_promotion));
                                    }
                                });
                            }

                            if (index.newList != null) {
                                // Clearing before adding replaces the contents, so a refresh does
                                // not append duplicates; a new adapter is then set on the same
                                // list.
                                audioResourceList.clear();
                                audioResourceList.addAll(index.newList);
                                gridAudioResource.setAdapter(new ResourceGridAdapter(audioResourceList, 3));
                                gridAudioResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Bundle bundle = new Bundle();
                                        // The row id, cast to int, indexes audioResourceList, and
                                        // the value is passed under the "resourceID" key.
                                        bundle.putInt("resourceID", audioResourceList.get((int) id).resourceId);
                                        ((MainActivity) getActivity())
                                                .showFragment(
                                                        ViewIndex.VIEW_AUDIO,
                                                        bundle);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                    }

                    @Override
                    public void onFinished() {
                        // This runs after every request, including the first load, and ends the
                        // pull-to-refresh state.
                        pullScrollView.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A refresh repeats the whole index request and rebuilds every section that comes back.
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
