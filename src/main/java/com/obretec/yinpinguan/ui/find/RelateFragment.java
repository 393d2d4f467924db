/*
 * Shows a grid of items related to one resource, either resources or promotions, depending on the
 * "type" argument. onViewCreated reads resourceID and type from the arguments, then initView
 * creates the list and adapter for that type. loadData then appends the matching list from the
 * relation result and notifies the adapter. A tap opens the audio screen or the promotion detail
 * screen through MainActivity.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.widget.GridViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Promotion;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.data.entity.req.RelationResult;
import com.obretec.yinpinguan.data.io.find.GetRelationListReq;
import com.obretec.yinpinguan.ui.adapter.PromotionAdapter;
import com.obretec.yinpinguan.ui.adapter.ResourceGridAdapter;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewIndex;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 关联资源列表
 */
@ContentView(R.layout.fragment_relate)
public class RelateFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    @ViewInject(R.id.gridView)
    GridViewForScrollView gridView;
    @ViewInject(R.id.pullScrollView)
    PullToRefreshScrollView pullScrollView;
    /**
     * Each instance creates only the list and adapter for its type; the pair for the other type
     * stays null.
     */
    ArrayList<Resource> mResourceList;
    ArrayList<Promotion> mPromotionList;
    ResourceGridAdapter mResourceAdapter;
    PromotionAdapter mPromotionAdapter;
    int resourceId;
    /**
     * Any value other than 0 gets the promotion grid in initView, but loadData fills that grid
     * only when the value is 1.
     */
    int type;//0：资源列表  1：辑部列表

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments, nothing is set up and no request is made, so the grid has no adapter.
        if (getArguments() != null) {
            resourceId = getArguments().getInt("resourceID");
            type = getArguments().getInt("type");
            initView();
            loadData();
        }
    }

    private void initView() {
        if (type == 0) {
            mResourceList = new ArrayList<Resource>();
            mResourceAdapter = new ResourceGridAdapter(mResourceList, 3);
            gridView.setAdapter(mResourceAdapter);
        } else {
            mPromotionList = new ArrayList<Promotion>();
            mPromotionAdapter = new PromotionAdapter(mPromotionList);
            // Promotions are laid out in two columns.
            gridView.setNumColumns(2);
            gridView.setAdapter(mPromotionAdapter);
        }
        // Pulling is disabled, so the list is loaded once, when the view is created.
        pullScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        gridView.setOnItemClickListener(this);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        GetRelationListReq getRelationListReq = new GetRelationListReq(
                getActivity(), resourceId);
        getRelationListReq.execute(new Request.RequestCallback<RelationResult>() {

            @Override
            public void onSuccess(RelationResult result) {
                if (result != null) {
                    if (type == 0 && result.resourceList != null) {
                        // The type check matches initView, so only the list that exists is
                        // touched; the items are appended to the list that initView created empty.
                        mResourceList.addAll(result.resourceList);
                        mResourceAdapter.notifyDataSetChanged();
                    }
                    if (type == 1 && result.promotionList != null) {
                        mPromotionList.addAll(result.promotionList);
                        mPromotionAdapter.notifyDataSetChanged();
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

                // The refresh is closed here even though pulling is disabled.
                pullScrollView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Bundle bundle = new Bundle();
        // This follows the same split as initView: 0 means resources, and any other value means
        // promotions.
        if (type == 0) {
            // The row id, cast to int, is used as an index into the list that backs the grid.
            bundle.putInt("resourceID", mResourceList.get((int) id).resourceId);
            ((MainActivity) getActivity()).showFragment(
                    ViewIndex.VIEW_AUDIO, bundle);
        } else {
            bundle.putInt("promotionId", mPromotionList.get((int) id).promotionId);
            ((MainActivity) getActivity()).showFragment(
                    ViewIndex.VIEW_PROMOTION_DETAIL, bundle);
        }

    }
}
