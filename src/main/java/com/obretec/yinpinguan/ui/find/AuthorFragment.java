/*
 * Shows one author's works in a pull-to-refresh grid, using the author name passed in the
 * arguments. Each non-empty response from GetAuthorResourceListReq fills the header with the name,
 * work count and round avatar, and appends one page of Resource items to mResourceList. Pull-down
 * clears the list and restarts at page 1, and pull-up asks for the next page. cpage is shared
 * between these handlers and the request callback, which hands it to ViewHelper.getErrorPage when
 * a load fails, is cancelled or returns nothing. Tapping a grid item opens the audio view for that
 * item's resource ID.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.widget.glide.GlideCircleTransform;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Author;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.data.entity.req.ResourceListResult;
import com.obretec.yinpinguan.data.io.find.GetAuthorResourceListReq;
import com.obretec.yinpinguan.ui.adapter.ResourceGridAdapter;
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
 *
 * -作者详情界面
 *
 *
 */
@ContentView(R.layout.fragment_author)
public class AuthorFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    @ViewInject(R.id.tvAuthorInfo)
    TextView tvAuthorInfo;//作者描述
    @ViewInject(R.id.tvAuthorCount)
    TextView tvAuthorCount;//作者作品数
    @ViewInject(R.id.tvAuthorName)
    TextView tvAuthorName;//作者名
    @ViewInject(R.id.imgMoreHead)
    ImageView imgMoreHead;//作者头像
    @ViewInject(R.id.pullGridView)
    PullToRefreshGridView pullGridView;//作品列表控件

    ArrayList<Resource> mResourceList;//作品列表
    ResourceGridAdapter mAdpater;//作品适配器
    int cpage = 1;//当前页码
    String name;//作者名

    Author mAuthor;//作者实体

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no author name, so the grid is not set up and no request is
        // sent.
        if (getArguments() != null) {
            name = getArguments().getString("name");
            intiView();
            loadData();
        }
    }
    //初始化
    private void intiView() {
        mResourceList = new ArrayList<>();
        // The adapter wraps the same list object that loadData appends to, so adding items and
        // calling notifyDataSetChanged is enough to update the grid.
        mAdpater = new ResourceGridAdapter(mResourceList,3);
        pullGridView.setAdapter(mAdpater);
        pullGridView.setFocusable(false);
        // BOTH turns on pull-down (refresh from page 1) and pull-up (next page), and this fragment
        // is the listener for both.
        pullGridView.setMode(PullToRefreshBase.Mode.BOTH);
        pullGridView.setOnRefreshListener(this);
        pullGridView.setOnItemClickListener(this);
    }
    //返回
    @Event(R.id.imgHeadLeft)
    private void back(View v) {
        ((MainActivity)getActivity()).pop();
    }
    //显示作者简介
    @Event(R.id.llAuthorInfo)
    private void info(View view){
        // mAuthor stays null until the first successful non-empty page arrives, so tapping the
        // info area before that does nothing.
        if(mAuthor!=null)
        new AlertDialog.Builder(getActivity())
                .setMessage(mAuthor.summary)
                .setNegativeButton("关闭", null).show();
    }

    //加载数据
    private void loadData() {
        // The request is keyed by author name and the current cpage, so callers set cpage before
        // calling.
        new GetAuthorResourceListReq(getActivity(), name, cpage).execute(new Request.RequestCallback<ResourceListResult>() {
            @Override
            public void onSuccess(ResourceListResult result) {
                // Only a non-empty page counts as success; the header is refreshed from every such
                // page, and its items are added after those already shown.
                if (result != null && result.resourceList != null && result.resourceList.size() > 0) {
                    mAuthor = result.author;
                    tvAuthorName.setText(result.authorName);
                    // The info row is only ever hidden here, when the summary is empty; this class
                    // never makes it visible again.
                    if (TextUtils.isEmpty(result.author.summary))
                        tvAuthorInfo.setVisibility(View.GONE);
                    tvAuthorCount.setText("共" + result.totalCount + "首");
                    // The avatar URL is built by putting Request.SERVER in front of coverUrl. The
                    // image is cropped to a circle, with the same default image shown while
                    // loading and on failure.
                    Glide.with(getActivity())
                            .load(Request.SERVER + result.author.coverUrl)
                            .transform(new GlideCircleTransform(getActivity()))
                            .placeholder(R.drawable.default_img_c)
                            .error(R.drawable.default_img_c)
                            .into(imgMoreHead);
                    mResourceList.addAll(result.resourceList);
                    mAdpater.notifyDataSetChanged();
                } else {
                    // An empty page, like an error or a cancel below, passes cpage through
                    // ViewHelper.getErrorPage so the counter can be adjusted for a page that
                    // brought nothing.
                    cpage = ViewHelper.getErrorPage(cpage);
                    Toast.makeText(getActivity(),R.string.app_no_more,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, and ends the refresh indicator for both
                // pull directions.
                pullGridView.onRefreshComplete();
            }
        });
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down resets to page 1 and empties the grid before reloading, so the new first page
        // replaces the old items instead of being added to them.
        cpage = 1;
        mResourceList.clear();
        mAdpater.notifyDataSetChanged();
        loadData();
    }
    //上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // cpage is raised before the request: with pages 1 and 2 shown, it becomes 3, and page 3
        // is added after the items already there.
        cpage++;
        loadData();
    }
    //音频点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The clicked row's id is used as the index into mResourceList to find the resource ID
        // passed to the audio view.
        bundle.putInt("resourceID",mResourceList.get((int) id).resourceId);
        ((MainActivity)getActivity()).showFragment(ViewIndex.VIEW_AUDIO,bundle);
    }
}
