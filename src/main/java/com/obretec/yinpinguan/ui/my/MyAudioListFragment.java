/*
 * Shows one of three paged audio lists, chosen by the integer "type" argument, and lets the
 * recently played and favourite lists be edited and pruned. Arguments read in onViewCreated lead
 * to initView and then loadData. loadData picks a request by type, and callback appends each page
 * into mResourceList; a pull down resets to page 1 and a pull up asks for the next page. Edit mode
 * is switched by EditMessage events from the EventBus, which swap in an adapter built over the
 * same list with the edit flag, so isSelected marks survive the swap. Delete events join the
 * selected ids and confirm them in a dialog, and delCallback drops the selected rows locally once
 * the server accepts.
 */
package com.obretec.yinpinguan.ui.my;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.deanlib.ootb.data.io.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.data.entity.msg.EditMessage;
import com.obretec.yinpinguan.data.entity.req.RankListReq;
import com.obretec.yinpinguan.data.io.my.DelFavResourceIdsReq;
import com.obretec.yinpinguan.data.io.my.DelRecentlyReq;
import com.obretec.yinpinguan.data.io.my.GetLikeListReq;
import com.obretec.yinpinguan.data.io.my.GetRecentlyPlayListReq;
import com.obretec.yinpinguan.data.io.my.GetUserFavManagerListReq;
import com.obretec.yinpinguan.ui.adapter.ResourceListAdapter;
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
 * 我的音频列表:最近播放、收藏、点赞
 */
@ContentView(R.layout.fragment_my_audio_list)
public class MyAudioListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    @ViewInject(R.id.pullListView)
    PullToRefreshListView pullListView;
    @ViewInject(R.id.layoutRankListDetailPlayAll)
    View layoutRankListDetailPlayAll;//播放全部
    @ViewInject(R.id.tvRankListDetailCount)
    TextView tvRankListDetailCount;//音频计数
    @ViewInject(R.id.imgRankListSelectAll)
    TextView imgRankListSelectAll;//全选按钮

    /**
     * 列表类别:0 最近播放,1 收藏,2 点赞
     */
    int type;

    /**
     * Replaced by a new instance each time edit mode opens or closes, so code must read this field
     * rather than keep its own reference.
     */
    ResourceListAdapter listAdapter;
    /**
     * One list shared by every adapter built here, the page loader, the select logic and
     * delCallback; rows are changed in place, not copied.
     */
    ArrayList<Resource> mResourceList;//ListView数据集

    boolean isEdit;//是否是编辑状态
    /**
     * Set by the select-all button and recomputed on each row tap in edit mode.
     */
    boolean isAllSelect;//是否全部选择

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the view is neither set up nor loaded.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            initView();
            loadData();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties event delivery to the fragment's
        // whole life rather than to its view; EditEvent runs on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Kept as a field so the dialog's own click listeners, which are created before the dialog
     * exists, can dismiss it when clicked.
     */
    AlertDialog dialog;

    //4:删除最近播放 2:删除收藏 1:进入编辑 0:退出编辑
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EditEvent(final EditMessage msg) {
        if (msg.type == EditMessage.TYPE_DELETE_RECENTLY || msg.type == EditMessage.TYPE_DELETE_FAV) {
            // Joins selected ids in list order: with rows 12 and 15 selected, "12" goes in first
            // because the buffer is empty, then "," and "15", giving "12,15".
            StringBuffer sb = new StringBuffer();
            for (Resource resource : mResourceList) {
                if (resource.isSelected) {
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append(",");
                    }
                    sb.append(resource.resourceId);
                }
            }

            // With nothing selected only a toast is shown and no request is sent.
            if (TextUtils.isEmpty(sb)) {
                Toast.makeText(getActivity(), "没有选中的项", Toast.LENGTH_SHORT).show();
            } else {
                View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_textview, null);
                TextView text = contentView.findViewById(R.id.text);
                text.setTextColor(Color.RED);
                text.setText("删除");
                TextView close = contentView.findViewById(R.id.close);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message type captured when the dialog opened decides which request
                        // receives the ids; both report to delCallback.
                        if (msg.type == EditMessage.TYPE_DELETE_RECENTLY) {
                            DelRecentlyReq req = new DelRecentlyReq(getActivity(), sb.toString());
                            req.execute(delCallback);

                        } else if (msg.type == EditMessage.TYPE_DELETE_FAV) {
                            DelFavResourceIdsReq req = new DelFavResourceIdsReq(getActivity(), sb.toString());
                            req.execute(delCallback);
                        }
                        dialog.dismiss();
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog = new AlertDialog.Builder(getActivity())
                        .setView(contentView)
                        .show();
            }
        } else if (msg.type == EditMessage.TYPE_OPEN) {
            isEdit = true;
            imgRankListSelectAll.setVisibility(View.VISIBLE);
            imgRankListSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon shows the state about to be set: radiobtn when turning all on,
                    // radiobtn2 when turning all off; every row then takes the new value.
                    if (!isAllSelect)
                        imgRankListSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radiobtn, 0, 0, 0);
                    else
                        imgRankListSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radiobtn2, 0, 0, 0);
                    isAllSelect = !isAllSelect;
                    for (Resource resource : mResourceList) {
                        resource.isSelected = isAllSelect;
                    }
                    listAdapter.notifyDataSetChanged();
                }
            });
            // Edit-mode adapter over the same list, so existing selection marks stay.
            listAdapter = new ResourceListAdapter(mResourceList, true);
            pullListView.setAdapter(listAdapter);
        } else if (msg.type == EditMessage.TYPE_CLOSE) {
            isEdit = false;
            imgRankListSelectAll.setVisibility(View.GONE);
            // Leaving edit mode clears neither the isSelected marks nor isAllSelect.
            listAdapter = new ResourceListAdapter(mResourceList, false);
            pullListView.setAdapter(listAdapter);
        }
    }

    Request.RequestCallback delCallback = new Request.RequestCallback<String>() {
        @Override
        public void onSuccess(String result) {
            // Walks backward so a removal does not shift rows not yet checked; it runs only after
            // a successful reply, so a failed delete leaves the list as it was.
            for (int i = mResourceList.size() - 1; i >= 0; i--) {
                if (mResourceList.get(i).isSelected) {
                    mResourceList.remove(mResourceList.get(i));
                }
            }
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable throwable, boolean b) {

        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    };

    @Event(R.id.layoutRankListDetailPlayAll)
    private void playAll(View v) {
    }

    private void initView() {
        // The play-all row is hidden on this screen.
        layoutRankListDetailPlayAll.setVisibility(View.GONE);
        mResourceList = new ArrayList<>();
        listAdapter = new ResourceListAdapter(mResourceList, false);
        pullListView.setAdapter(listAdapter);
        // BOTH turns on pull-down refresh and pull-up load, routed to onPullDownToRefresh and
        // onPullUpToRefresh.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(this);
        pullListView.setOnItemClickListener(this);
    }

    /**
     * Page number for the next request, starting at 1.
     */
    int cpage = 1;

    //按类别加载列表
    private void loadData() {
        // Only types 0 and 1 call MainActivity.setEdit, each with the delete message type for its
        // own list; type 2 makes no such call, and any other type sends no request at all.
        if (type == 0) {
            ((MainActivity) getActivity()).setEdit(true, EditMessage.TYPE_DELETE_RECENTLY);

            new GetRecentlyPlayListReq(getActivity(), cpage).execute(callback);
        } else if (type == 1) {
            ((MainActivity) getActivity()).setEdit(true, EditMessage.TYPE_DELETE_FAV);

            new GetUserFavManagerListReq(getActivity(), cpage).execute(callback);
        } else if (type == 2) {
            new GetLikeListReq(getActivity(), cpage).execute(callback);

        }
    }

    //加载回调
    Request.RequestCallback<RankListReq> callback = new Request.RequestCallback<RankListReq>() {

        @Override
        public void onSuccess(RankListReq result) {
            // A reply that comes after the screen was left has nothing to fill.
            if (getActivity() == null) return;
            // Each page is appended; the count label shows the server's totalCount, not the number
            // of rows loaded.
            if (result != null && result.resourceList != null) {
                mResourceList.addAll(result.resourceList);
                listAdapter.notifyDataSetChanged();
                tvRankListDetailCount.setText(String.format(getString(R.string.app_audio_count_), result.totalCount));//计数
            } else {
                // A reply without a list passes cpage through ViewHelper.getErrorPage, as error
                // and cancel also do; the no-more toast appears only while the fragment is visible
                // to the user.
                cpage = ViewHelper.getErrorPage(cpage);
                if (getUserVisibleHint()) {
                    Toast.makeText(getActivity(), R.string.app_no_more, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            cpage = ViewHelper.getErrorPage(cpage);
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            cpage = ViewHelper.getErrorPage(cpage);
        }

        @Override
        public void onFinished() {
            // Runs after every outcome, so the refresh indicator stops whether the load succeeded,
            // failed or was cancelled.
            pullListView.onRefreshComplete();
        }
    };

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The page is reset and the list cleared and redrawn before loading, so page 1 fills an
        // empty list instead of following stale rows.
        cpage = 1;
        mResourceList.clear();
        listAdapter.notifyDataSetChanged();
        loadData();
    }

    //上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The counter moves forward before the request; a failed or empty reply then hands it to
        // getErrorPage in callback.
        cpage = cpage + 1;
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isEdit) {//编辑状态下
            // The row id is used as the index into mResourceList; a tap flips that one row's mark.
            mResourceList.get((int) id).isSelected = !mResourceList.get((int) id).isSelected;
            listAdapter.notifyDataSetChanged();
            // Counts selected rows from the start and stops at the first unselected one, so
            // selectedCount equals the size only when every row is selected.
            int selectedCount = 0;
            for (Resource resource : mResourceList) {
                if (resource.isSelected) {
                    selectedCount++;
                } else {
                    break;
                }
            }
            // Every row selected turns select all on; any other turns it off.
            if (selectedCount == mResourceList.size()) {
                isAllSelect = true;
                imgRankListSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radiobtn, 0, 0, 0);
            } else {
                isAllSelect = false;
                imgRankListSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radiobtn2, 0, 0, 0);
            }
        }else{
            Bundle bundle = new Bundle();
            // Outside edit mode a tap opens audio detail for the row's resource id.
            bundle.putInt("resourceID",mResourceList.get((int) id).resourceId);
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_AUDIO, bundle);//音频详情
        }
    }
}
