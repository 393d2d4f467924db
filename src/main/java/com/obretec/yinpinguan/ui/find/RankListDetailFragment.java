/*
 * Shows a pull-to-refresh list of resources for one rank type, read from the "rankType" argument,
 * with a total count in a header text. Pulling down resets cpage and clears the list before
 * requesting page 1, and pulling up increments cpage. Each reply that carries a list is appended
 * to mResourceList, which the adapter shares. Tapping a row opens the audio screen for that
 * resource.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.deanlib.ootb.data.io.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.data.entity.req.RankListReq;
import com.obretec.yinpinguan.data.io.find.GetRankListReq;
import com.obretec.yinpinguan.ui.adapter.ResourceListAdapter;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewHelper;
import com.obretec.yinpinguan.ui.common.ViewIndex;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 排行榜列表
 */
@ContentView(R.layout.fragment_rank_list_detail)
public class RankListDetailFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    /**
     * Hidden in initView.
     */
    @ViewInject(R.id.layoutRankListDetailPlayAll)
    View layoutRankListDetailPlayAll;

    //下拉刷新
    @ViewInject(R.id.pullListView)
    PullToRefreshListView pullListView;
    /**
     * The same object is given to ResourceListAdapter, so it is changed in place and then
     * notified.
     */
    ArrayList<Resource> mResourceList;
    ResourceListAdapter listAdapter;

    @ViewInject(R.id.tvRankListDetailCount)
    TextView tvRankListDetailCount;

    /**
     * Set from the arguments; RankDetailFragment supplies the RankType code plus 8 per tab.
     */
    int rankType;

    int cpage = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, neither initView nor loadData runs, so the list, the adapter and the
        // refresh listeners stay unset.
        if (getArguments() != null) {
            rankType = getArguments().getInt("rankType");
            initView();
            loadData();
        }
    }

    private void initView() {
        layoutRankListDetailPlayAll.setVisibility(View.GONE);
        mResourceList = new ArrayList<>();
        listAdapter = new ResourceListAdapter(mResourceList, false);
        pullListView.setAdapter(listAdapter);
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(this);
        pullListView.setOnItemClickListener(this);
    }

    private void loadData() {
        new GetRankListReq(getActivity(), rankType, cpage).execute(new Request.RequestCallback<RankListReq>() {
            @Override
            public void onSuccess(RankListReq rankListReq) {
                // A missing resource list counts as no more data and steps cpage back; an empty but
                // non-null list is appended without any message.
                if (rankListReq != null && rankListReq.resourceList != null) {
                    mResourceList.addAll(rankListReq.resourceList);
                    listAdapter.notifyDataSetChanged();
                    // totalCount comes from the latest reply, so the text is rewritten on every
                    // page.
                    tvRankListDetailCount.setText(
                            String.format(getString(R.string.app_audio_count_), rankListReq.totalCount));
                } else {
                    cpage = ViewHelper.getErrorPage(cpage);
                    // The user-visible hint keeps pages that the pager holds off screen from
                    // showing the toast.
                    if (getUserVisibleHint())
                        Toast.makeText(getActivity(), R.string.app_no_more, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Errors pass cpage through getErrorPage, as a missing list does, but show no
                // toast.
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                cpage = ViewHelper.getErrorPage(cpage);

            }

            @Override
            public void onFinished() {
                // Stops the refresh indicator for every outcome.
                pullListView.onRefreshComplete();
            }
        });
    }

    @Event(R.id.layoutRankListDetailPlayAll)
    private void playAll(View v) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        cpage = 1;
        // Cleared first, so page 1 replaces the old rows instead of following them.
        mResourceList.clear();
        listAdapter.notifyDataSetChanged();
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
        // The adapter id is used as the index into mResourceList, so ids must match list
        // positions; the audio screen receives the resource under "resourceID".
        bundle.putInt("resourceID", mResourceList.get((int) id).resourceId);
        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_AUDIO, bundle);
    }
}
