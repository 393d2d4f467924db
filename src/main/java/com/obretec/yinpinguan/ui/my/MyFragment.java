/*
 * Builds the personal page, whose contents depend on whether UserManager reports a logged-in user
 * when the view is created. Signed in, it shows profile data, loads the index request for the
 * recent count and ranking list, and counts locally stored download tasks that belong to the
 * current user. Signed out, it shows the login block and loads page 1 of the public ranking.
 * Buttons bound by xUtils @Event navigate through MainActivity.showFragment. The three list
 * entries pass type 0, 1 or 2 to the list management screen, and each of them goes to login
 * instead when no user is signed in.
 */
package com.obretec.yinpinguan.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.widget.ListViewForScrollView;
import com.deanlib.ootb.widget.glide.GlideCircleTransform;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.req.MyIndexResult;
import com.obretec.yinpinguan.data.io.my.GetMyIndexReq;
import com.obretec.yinpinguan.data.io.my.GetNoLoginRankReq;
import com.obretec.yinpinguan.download.DownloadTask;
import com.obretec.yinpinguan.download.DownloadTaskManager;
import com.obretec.yinpinguan.ui.adapter.ResourceListAdapter;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewIndex;
import com.obretec.yinpinguan.utils.UserManager;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_my)
public class MyFragment extends BaseFragment   {

    /**
     * 排行列表
     */
    @ViewInject(R.id.listView)
    ListViewForScrollView listView;

    /**
     * 未登录布局
     */
    @ViewInject(R.id.layoutMyUnlogin)
    View layoutMyUnlogin;
    /**
     * 登录布局
     */
    @ViewInject(R.id.layoutMyLogin)
    View layoutMyLogin;
    /**
     * 头像
     */
    @ViewInject(R.id.imgLoginHead)
    ImageView imgLoginHead;
    /**
     * 用户名
     */
    @ViewInject(R.id.tvLoginUsername)
    TextView tvLoginUsername;
    /**
     * 简介
     */
    @ViewInject(R.id.tvLoginInfo)
    TextView tvLoginInfo;
    /**
     * 最近播放数
     */
    @ViewInject(R.id.tvMyRecentCount)
    TextView tvMyRecentCount;
    /**
     * 下载库数量
     */
    @ViewInject(R.id.tvMyDownloadCount)
    TextView tvMyDownloadCount;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView runs before loadData, and both read login state separately, at that moment.
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadData();
    }

    private void initView(){
        if (UserManager.isUserLogin()) {//登录时隐藏登录以及展示用户信息
            layoutMyLogin.setVisibility(View.VISIBLE);
            layoutMyUnlogin.setVisibility(View.GONE);

            //加载头像
            if (!TextUtils.isEmpty(UserManager.user.headImgUrl)) {
                // A URL starting with "http" is used as is, and any other is prefixed with
                // Request.SERVER, so "/head/1.png" becomes Request.SERVER + "/head/1.png"; the
                // image is cropped to a circle, with default_img_c shown while loading or on
                // failure. An empty URL loads nothing.
                Glide.with(getActivity())
                        .load(UserManager.user.headImgUrl.startsWith("http") ? UserManager.user.headImgUrl : Request.SERVER + UserManager.user.headImgUrl)
                        .transform(new GlideCircleTransform(getActivity()))
                        .placeholder(R.drawable.default_img_c)
                        .error(R.drawable.default_img_c)
                        .into(imgLoginHead);
            }

            tvLoginUsername.setText(UserManager.user.nickName);

            tvLoginInfo.setText(UserManager.user.summary);
        } else {//未登录时展示登录按钮
            layoutMyLogin.setVisibility(View.GONE);
            layoutMyUnlogin.setVisibility(View.VISIBLE);
        }

        listView.setFocusable(false);
    }

    //39:登录 45:资料编辑 32:下载管理 33:我的音频列表
    @Event(R.id.modify)
    private void modify(View v) {
        // Each entry point below sends a signed-out user to the login screen instead of the
        // target screen.
        if (!UserManager.isUserLogin()) {
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_LOGIN, null, getString(R.string.login));
        } else {
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_USER_INFO, null, "资料编辑");
        }
    }

    @Event(R.id.download)
    private void download(View view) {
        // Same login gate as modify, leading to download management.
        if (!UserManager.isUserLogin()) {
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_LOGIN, null, getString(R.string.login));
        } else {
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_MY_DOWNLOAD, null, "下载管理");
        }
    }

    @Event(R.id.recent)
    private void recent(View view) {
        if (!UserManager.isUserLogin()) {
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_LOGIN, null, getString(R.string.login));
        } else {
            Bundle bundle = new Bundle();
            // Type 0 selects the recently played list in MyAudioListFragment.
            bundle.putInt("type", 0);
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_MY_RESOURCE_LIST_MANAGE, bundle, "最近播放");
        }
    }

    @Event(R.id.collection)
    private void collection(View view) {
        if (!UserManager.isUserLogin()) {
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_LOGIN, null, getString(R.string.login));
        } else {
            Bundle bundle = new Bundle();
            // Type 1 selects the favourites list, which also supports deletion.
            bundle.putInt("type", 1);
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_MY_RESOURCE_LIST_MANAGE, bundle, "收藏管理");
        }
    }

    @Event(R.id.praise)
    private void praise(View v) {
        if (!UserManager.isUserLogin()) {
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_LOGIN, null, getString(R.string.login));
        } else {
            Bundle bundle = new Bundle();
            // Type 2 selects the liked list, which loadData there gives no delete type.
            bundle.putInt("type", 2);
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_MY_RESOURCE_LIST_MANAGE, bundle, "我点赞的");
        }
    }

    /**
     * Opens login whatever the current login state.
     */
    @Event(R.id.login)
    private void login(View v) {
        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_LOGIN, null, getString(R.string.login));
    }

    private void loadData() {


        if (UserManager.isUserLogin()) {
            // The index request runs asynchronously while the download count below is computed
            // straight away, so that count does not wait for the reply.
            new GetMyIndexReq(getActivity()).setShowServerMsg(false).execute(new Request.RequestCallback<MyIndexResult>() {

                @Override
                public void onSuccess(final MyIndexResult result) {
                    // Login is checked again when the reply arrives, so a reply after sign-out
                    // does not fill the signed-in fields.
                    if (UserManager.isUserLogin()) {
                        if (result != null) {
                            // Concatenating with "" turns the int count into text; setText with a
                            // bare int would be read as a string resource id.
                            tvMyRecentCount.setText("" + result.latelyCount);

                            if (result.rankList != null) {
                                // The ranking is shown without edit mode, and the click listener
                                // is attached only when a list came back.
                                listView.setAdapter(new ResourceListAdapter(result.rankList, false));
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Bundle bundle = new Bundle();
                                        // The row id indexes the captured result's rankList, the
                                        // same list the adapter was built from.
                                        bundle.putInt("resourceID",result.rankList.get((int) id).resourceId);
                                        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_AUDIO, bundle);//音频详情
                                    }
                                });
                            }
                        }
                    }
                }

                // Failures and cancels leave the count and list as they were.
                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });

            DownloadTaskManager manager = DownloadTaskManager.getInstance(getActivity());
            List<DownloadTask> list = manager.getAllDownloadTask();
            int downloadCount = 0;
            for (DownloadTask task : list) {
                // Only tasks whose user id equals the logged-in user's are counted, so other
                // accounts' downloads on the same device are left out.
                if (task.getUserId() == UserManager.user.userId) {
                    downloadCount++;
                }
            }

            if (list != null) {
                tvMyDownloadCount.setText(downloadCount + "");
            } else {
                tvMyDownloadCount.setText("0");
            }
        } else {
            // Signed out, the recent count is blanked; the download count is not set in this
            // branch.
            tvMyRecentCount.setText("");

            // The signed-out ranking always fetches page 1, and this page has no paging.
            new GetNoLoginRankReq(getActivity(), 1).execute(new Request.RequestCallback<MyIndexResult>() {

                @Override
                public void onSuccess(final MyIndexResult result) {
                    if (result != null && result.rankList != null) {

                        // Built exactly as the signed-in ranking, with the same
                        // tap-to-audio-detail behaviour.
                        listView.setAdapter(new ResourceListAdapter(result.rankList,false));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("resourceID",result.rankList.get((int) id).resourceId);
                                ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_AUDIO, bundle);//音频详情
                            }
                        });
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

                }
            });
        }
    }
}
