/*
 * Shows audio resources filtered by one catalog in a two-column pull-to-refresh grid, starting
 * with all audio (catalogId 0). The fragment registers on the default EventBus in onCreate and
 * unregisters in onDestroy, so it receives ChooseClassMessage posted by the chooser view. It opens
 * that chooser from the choose row, passing its current catalogId. A message replaces catalogId,
 * catalogName and location and resets paging, and loadData requests pages through
 * GetResourceListReq using those fields and cpage.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.deanlib.ootb.data.io.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.data.entity.msg.ChooseClassMessage;
import com.obretec.yinpinguan.data.entity.req.ResourceListResult;
import com.obretec.yinpinguan.data.io.find.GetResourceListReq;
import com.obretec.yinpinguan.ui.adapter.ResourceGridAdapter;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewHelper;
import com.obretec.yinpinguan.ui.common.ViewIndex;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 音频分类
 */
@ContentView(R.layout.fragment_classification)
public class ClassificationFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    @ViewInject(R.id.tvClassTitle)
    TextView tvClassTitle;
    @ViewInject(R.id.pullGridView)
    PullToRefreshGridView pullGridView;
    String catalogName;//分类名称
    ArrayList<Resource> mResourceList;
    ResourceGridAdapter mAdpater;
    int cpage = 1;//当前显示分类页码
    /**
     * Starts at 0, the same ID the chooser posts for its all-audio choice; catalogName is set to
     * match in onCreate.
     */
    int catalogId = 0;//分类ID
    String location;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        intiView();
        loadData();
    }

    //初始化
    private void intiView() {
        // catalogName is already set in onCreate, which runs before onViewCreated, so the first
        // title shown is the all-audio string.
        tvClassTitle.setText(catalogName);
        mResourceList = new ArrayList<>();
        mAdpater = new ResourceGridAdapter(mResourceList, 2);
        pullGridView.setAdapter(mAdpater);
        pullGridView.setMode(PullToRefreshBase.Mode.BOTH);
        pullGridView.setOnRefreshListener(this);
        pullGridView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册接收广播
        EventBus.getDefault().register(this);
        catalogName = getString(R.string.app_all_audio);
    }
    //释放资源
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //接收分类切换
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateClass(ChooseClassMessage msg) {
        catalogId = msg.catalogId;
        catalogName = msg.catalogName;
        location = msg.location;
        cpage = 1;
        mResourceList.clear();
    }

    //加载数据
    private void loadData() {
        // catalogId and location come from the latest ChooseClassMessage, or are 0 and null before
        // any message arrives.
        new GetResourceListReq(getActivity(), catalogId, location, cpage).execute(new Request.RequestCallback<ResourceListResult>() {
            @Override
            public void onSuccess(ResourceListResult resources) {
                // An empty page shows the toast and steps cpage back, as error and cancel do, so
                // repeated pull-ups ask for the same page again.
                if (resources != null) {
                    // A null result skips both branches, so the list and cpage stay the same and
                    // no toast is shown.
                    if (resources.resourceList != null && resources.resourceList.size() > 0) {
                        mResourceList.addAll(resources.resourceList);
                        mAdpater.notifyDataSetChanged();
                    }else {
                        cpage = ViewHelper.getErrorPage(cpage);
                        Toast.makeText(getActivity(), R.string.app_no_more, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // After an error or a cancel, cpage is passed through ViewHelper.getErrorPage,
                // just as it is for an empty page.
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onFinished() {
                // Ends the refresh indicator whatever the outcome, so the grid can be pulled
                // again.
                pullGridView.onRefreshComplete();
            }
        });
    }

    //选择分类
    @Event(R.id.llClassChoose)
    private void classChoose(View v) {
        // The current catalogId is passed so the chooser can show which catalog is selected.
        Bundle bundle = new Bundle();
        bundle.putInt("catalogID",catalogId);
        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_CHOOSE_CLASSFICATION, bundle, getString(R.string.app_choose_class));
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Page 1 with an emptied list means the reload replaces the old items instead of adding to
        // them.
        cpage = 1;
        mResourceList.clear();
        mAdpater.notifyDataSetChanged();
        loadData();
    }

    //上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // cpage is raised before the request, so page n+1 is added after the n pages already
        // shown.
        cpage ++;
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
