/*
 * Shows a paged grid of promotions under a looping banner, inside a pull-to-refresh scroll view.
 * onViewCreated builds the views and then requests page 1. Pulling down resets cpage and the list
 * before requesting again, and pulling up increments cpage first. Each reply appends its
 * promotions to mPromotionList, which the adapter shares, and installs a new banner adapter when
 * banners arrive. Tapping a grid item opens the promotion detail screen through MainActivity.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.utils.DeviceUtils;
import com.deanlib.ootb.widget.GridViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Promotion;
import com.obretec.yinpinguan.data.entity.req.PromotionListResult;
import com.obretec.yinpinguan.data.io.find.GetPromotionListReq;
import com.obretec.yinpinguan.ui.adapter.BannerAdapter;
import com.obretec.yinpinguan.ui.adapter.PromotionAdapter;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewHelper;
import com.obretec.yinpinguan.ui.common.ViewIndex;
import com.obretec.yinpinguan.ui.widget.CirclePageIndicator;
import com.obretec.yinpinguan.ui.widget.LoopViewPager;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 优惠活动
 */
@ContentView(R.layout.fragment_promotion)
public class PromotionFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    //下拉刷新
    @ViewInject(R.id.pullPromotionScrollView)
    PullToRefreshScrollView pullSpecialScrollView;
    //广告
    @ViewInject(R.id.loopViewPager)
    LoopViewPager loopViewPager;
    @ViewInject(R.id.indicatorView)
    CirclePageIndicator indicatorView;
    @ViewInject(R.id.tvIndicatorTitle)
    TextView tvIndicatorTitle;
    //优惠
    @ViewInject(R.id.gridPromotionView)
    GridViewForScrollView gridSpecialView;
    /**
     * The same list object is handed to PromotionAdapter, so it must be changed in place (addAll,
     * clear) and followed by notifyDataSetChanged, never reassigned.
     */
    ArrayList<Promotion> mPromotionList;
    PromotionAdapter mPromotionAdapter;

    /**
     * Page number sent with the next request; it starts at 1 and is changed only by the refresh
     * handlers and the request callbacks.
     */
    int cpage = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before loadData, because the callback writes into the list and adapter
        // that initView creates.
        initView();
        loadData();
    }

    private void initView() {
        mPromotionList = new ArrayList<>();
        mPromotionAdapter = new PromotionAdapter(mPromotionList);
        gridSpecialView.setAdapter(mPromotionAdapter);
        gridSpecialView.setFocusable(false);
        // banner height follows a 750x370 aspect ratio
        int width = DeviceUtils.getSreenWidth();
        // Integer arithmetic truncates: a 1080-pixel-wide screen gives 1080 * 370 / 750 = 532
        // pixels.
        int height = width * 370 / 750;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        loopViewPager.setLayoutParams(params);
        // BOTH enables the pull-down gesture, which reloads, and the pull-up gesture, which loads
        // the next page.
        pullSpecialScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullSpecialScrollView.setOnRefreshListener(this);
        gridSpecialView.setOnItemClickListener(this);
    }

    private void loadData() {
        new GetPromotionListReq(getActivity(), cpage).execute(new Request.RequestCallback<PromotionListResult>() {
            @Override
            public void onSuccess(PromotionListResult promotions) {
                if (promotions != null) {
                    // A null or empty promotion list is treated as the end of the data: cpage is
                    // passed through ViewHelper.getErrorPage and a no-more toast is shown, while
                    // the banner check below still runs.
                    if (promotions.promotionList != null && promotions.promotionList.size() > 0) {
                        mPromotionList.addAll(promotions.promotionList);
                        mPromotionAdapter.notifyDataSetChanged();
                    } else {
                        cpage = ViewHelper.getErrorPage(cpage);
                        Toast.makeText(getActivity(), R.string.app_no_more, Toast.LENGTH_SHORT).show();
                    }
                    // Any reply that carries banners replaces the banner adapter, including
                    // pull-up page loads; a null or empty banner list leaves the current banner in
                    // place.
                    if (promotions.bannerList != null && promotions.bannerList.size() > 0) {
                        loopViewPager.setAdapter(new BannerAdapter(getActivity(), promotions.bannerList));
                        // The indicator is bound after the adapter is set, so it follows the new
                        // pages.
                        indicatorView.setViewPager(loopViewPager);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Errors adjust cpage the same way as an empty page, but show no message.
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onFinished() {
                // This runs after success, error or cancel, so the pull-to-refresh indicator
                // always stops.
                pullSpecialScrollView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        cpage = 1;
        // The list is cleared before the request, so page 1 is not appended after stale items.
        mPromotionList.clear();
        mPromotionAdapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // cpage is incremented before the request, so the request asks for the next page.
        cpage++;
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The adapter id, not the position, is used as the list index, so PromotionAdapter's item
        // ids must equal list positions.
        bundle.putInt("promotionId", mPromotionList.get((int) id).promotionId);
        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_PROMOTION_DETAIL, bundle
                , getString(R.string.app_promotion));
    }
}
