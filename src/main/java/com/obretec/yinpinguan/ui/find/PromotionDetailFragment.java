/*
 * Shows one promotion's banner, name and summary above a paged grid of its resources, and opens a
 * resource when tapped. onViewCreated reads "promotionId" only when arguments exist, resets state
 * in initView, then fetches page cpage. Pull down resets to page 1, clears the grid and reloads;
 * pull up asks for the next page. Each success appends resources and rewrites the header fields.
 * Failures, cancels and empty pages pass cpage through ViewHelper.getErrorPage, whose result
 * becomes the page used next, and onFinished always ends the refresh indicator.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.widget.GridViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.data.entity.req.PromotionResult;
import com.obretec.yinpinguan.data.io.find.GetPromotionDetailReq;
import com.obretec.yinpinguan.ui.adapter.ResourceGridAdapter;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewHelper;
import com.obretec.yinpinguan.ui.common.ViewIndex;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_promotion_detail)
public class PromotionDetailFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener{
    @ViewInject(R.id.imgPromotionDetailBanner)
    ImageView imgPromotionDetailBanner;
    @ViewInject(R.id.tvPromotionDetailName)
    TextView tvPromotionDetailName;
    @ViewInject(R.id.tvPromotionDetailContent)
    TextView tvPromotionDetailContent;
    @ViewInject(R.id.gridPromotionDetailView)
    GridViewForScrollView gridPromotionDetailView;
    @ViewInject(R.id.pullPromotionDetailScrollView)
    PullToRefreshScrollView pullPromotionDetailScrollView;

    ResourceGridAdapter mGridAdapter;
    /**
     * Resources of all pages loaded so far, in arrival order; clicks index into it.
     */
    ArrayList<Resource> mResourceList;

    int promotionId;
    /**
     * Page number sent with each request, starting at 1. Pull down resets it, and pull up
     * increments it before loading.
     */
    int cpage = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            promotionId = getArguments().getInt("promotionId");
            initView();
            loadData();
        }
    }

    private void initView(){
        cpage = 1;
        mResourceList = new ArrayList<Resource>();
        mGridAdapter = new ResourceGridAdapter(mResourceList, 3);
        gridPromotionDetailView.setFocusable(false);
        gridPromotionDetailView.setAdapter(mGridAdapter);
        gridPromotionDetailView.setOnItemClickListener(this);
        // BOTH enables pull down (reload from page 1) and pull up (next page).
        pullPromotionDetailScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullPromotionDetailScrollView.setOnRefreshListener(this);
    }

    private void loadData(){
        GetPromotionDetailReq req = new GetPromotionDetailReq(getActivity(), promotionId, cpage);
        req.execute(new Request.RequestCallback<PromotionResult>() {
            @Override
            public void onSuccess(PromotionResult t) {
                // A reply that comes after the screen was left has nothing to fill.
                if (getActivity() == null) return;
                // A reply counts only if it has a promotion and a non-empty resource list. For
                // example, if pull up moves cpage from 3 to 4 and page 4 has no resources,
                // getErrorPage(4) sets the page and a no-more toast shows.
                if (t != null && t.promotion != null && t.resourceList != null && t.resourceList.size() > 0){
                    if (!TextUtils.isEmpty(t.promotion.bannerImgUrl)){
                        imgPromotionDetailBanner.setVisibility(View.VISIBLE);
                        // The banner path is joined to Request.SERVER with a "/"; without a banner
                        // path the image is hidden.
                        Glide.with(getActivity()).load(Request.SERVER + "/" + t.promotion.bannerImgUrl)
                                .placeholder(R.drawable.default_bg)
                                .error(R.drawable.default_bg)
                                .into(imgPromotionDetailBanner);
                    }else{
                        imgPromotionDetailBanner.setVisibility(View.GONE);
                    }
                    // Header fields are rewritten on every successful page, so they reflect the
                    // latest reply.
                    tvPromotionDetailName.setText(t.promotion.promotionName);
                    tvPromotionDetailContent.setText(t.promotion.summary);

                    if (t.resourceList != null){
                        mResourceList.addAll(t.resourceList);
                        mGridAdapter.notifyDataSetChanged();
                    }
                }else{
                    cpage = ViewHelper.getErrorPage(cpage);
                    Toast.makeText(getActivity(), R.string.app_no_more, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed or cancelled load adjusts cpage the same way an empty page does.
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onFinished() {
                // Runs after every outcome, so the pull indicator never stays stuck.
                pullPromotionDetailScrollView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The old rows are cleared and redrawn before the request, so the grid is empty until page
        // 1 arrives.
        cpage = 1;
        mResourceList.clear();
        mGridAdapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page advances before the request; on failure getErrorPage decides the value kept.
        cpage ++;
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The resource is passed as "resourceID" to the VIEW_AUDIO screen; the host must be
        // MainActivity for the cast.
        Bundle bundle = new Bundle();
        bundle.putInt("resourceID", mResourceList.get((int)id).resourceId );
        ((MainActivity)getActivity()).showFragment(ViewIndex.VIEW_AUDIO, bundle);
    }
}
