/*
 * Shows a paged grid of promotions with no banner, reusing the promotion layout with its banner
 * area hidden. onViewCreated builds the views and then requests page 1 through
 * GetPromotionListMoreReq. Pulling down resets cpage and the list, and pulling up increments
 * cpage. Each non-empty reply is appended to the list that the adapter shares. Tapping an item
 * opens the promotion detail screen.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.widget.GridViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Promotion;
import com.obretec.yinpinguan.data.entity.req.PromotionListResult;
import com.obretec.yinpinguan.data.io.find.GetPromotionListMoreReq;
import com.obretec.yinpinguan.ui.adapter.PromotionAdapter;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewHelper;
import com.obretec.yinpinguan.ui.common.ViewIndex;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 优惠活动
 */
@ContentView(R.layout.fragment_promotion)
public class PromotionMoreFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    //下拉刷新
    @ViewInject(R.id.pullPromotionScrollView)
    PullToRefreshScrollView pullSpecialScrollView;
    //广告
    @ViewInject(R.id.layoutPromotionBanner)
    View layoutPromotionBanner;
    //优惠
    @ViewInject(R.id.gridPromotionView)
    GridViewForScrollView gridSpecialView;
    /**
     * This list is shared with PromotionAdapter, so it is changed in place and followed by a
     * notify, never reassigned.
     */
    ArrayList<Promotion> mPromotionList;
    PromotionAdapter mPromotionAdapter;

    /**
     * Page to request next, starting at 1.
     */
    int cpage = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come before loadData, because the callback uses the list and adapter that
        // initView creates.
        initView();
        loadData();
    }

    private void initView() {
        mPromotionList = new ArrayList<>();
        mPromotionAdapter = new PromotionAdapter(mPromotionList);
        gridSpecialView.setAdapter(mPromotionAdapter);
        gridSpecialView.setFocusable(false);
        pullSpecialScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullSpecialScrollView.setOnRefreshListener(this);
        gridSpecialView.setOnItemClickListener(this);
        // The layout is the same one PromotionFragment uses; this fragment never fills the banner,
        // so its container is removed from the layout.
        layoutPromotionBanner.setVisibility(View.GONE);
    }

    private void loadData() {
        // Same paging as the banner version: an empty page steps cpage back.
        new GetPromotionListMoreReq(getActivity(), cpage).execute(new Request.RequestCallback<PromotionListResult>() {
            @Override
            public void onSuccess(PromotionListResult promotions) {
                if (promotions != null) {
                    // A null or empty promotion list passes cpage through ViewHelper.getErrorPage
                    // and shows a no-more toast; a null reply does neither.
                    if (promotions.promotionList != null && promotions.promotionList.size() > 0) {
                        mPromotionList.addAll(promotions.promotionList);
                        mPromotionAdapter.notifyDataSetChanged();
                    } else {
                        cpage = ViewHelper.getErrorPage(cpage);
                        Toast.makeText(getActivity(), R.string.app_no_more, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A failed or cancelled request undoes the increment too.
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onFinished() {
                // Called for every outcome, so the refresh indicator always stops.
                pullSpecialScrollView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        cpage = 1;
        // Cleared first, so the new page 1 does not follow the old rows.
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
        // The adapter id is used as the list index, so ids must match positions; for example, id 3
        // reads mPromotionList.get(3).
        bundle.putInt("promotionId", mPromotionList.get((int) id).promotionId);
        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_PROMOTION_DETAIL, bundle
                , getString(R.string.app_promotion));
    }
}
