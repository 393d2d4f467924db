/*
 * Shows one audio resource, picked by the resourceID argument, with a detail header, a paged
 * pull-to-refresh list of its audio files, and buttons to play all, favourite, like, share,
 * download and open a menu. Opening the screen fires two independent requests: loadResource fills
 * mResource and the header, and loadData appends page cpage to the list that the adapter shares.
 * Play all, share, download and item taps all build on mResource, so they depend on the detail
 * request having succeeded. Playback and the sleep timer go through the host MainActivity's
 * mPlayService, and screen changes go through its showFragment and pop.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.FileUtils;
import com.deanlib.ootb.data.PersistenceUtils;
import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.widget.glide.GlideCircleTransform;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.app.Constants;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.data.entity.ResourceFile;
import com.obretec.yinpinguan.data.entity.base.IPlayEntity;
import com.obretec.yinpinguan.data.entity.db.ResourceFileDAO;
import com.obretec.yinpinguan.data.entity.req.ResourceFileListResult;
import com.obretec.yinpinguan.data.io.find.AddFavReq;
import com.obretec.yinpinguan.data.io.find.DoLikeReq;
import com.obretec.yinpinguan.data.io.find.GetResourceDetailReq;
import com.obretec.yinpinguan.data.io.find.GetResourceFileAllListReq;
import com.obretec.yinpinguan.data.io.find.GetResourceFileListReq;
import com.obretec.yinpinguan.download.DownloadTask;
import com.obretec.yinpinguan.download.DownloadTaskManager;
import com.obretec.yinpinguan.ui.adapter.ResourceFileAdapter;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewHelper;
import com.obretec.yinpinguan.ui.common.ViewIndex;
import com.obretec.yinpinguan.utils.UserManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 音频页面
 */
@ContentView(R.layout.fragment_audio)
public class AudioFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    /**
     * Created in onViewCreated before the arguments check, so it exists even when no arguments
     * were passed.
     */
    PersistenceUtils persistenceUtils;
    @ViewInject(R.id.pullListView)
    PullToRefreshListView pullListView;
    /**
     * Built in initView around mResourceFileList itself, so appending to or clearing that list and
     * then calling notifyDataSetChanged is how rows change.
     */
    ResourceFileAdapter mAdapter;
    /**
     * Holds every page loaded so far, in arrival order; onItemClick indexes into it.
     */
    ArrayList<ResourceFile> mResourceFileList;

    /**
     * Page number for the next loadData call. It starts at 1, pull-up adds one before loading, and
     * pull-down resets it to 1.
     */
    int cpage = 1;
    /**
     * Only "0" to "6" are handled; the menu's OK button maps them to milliseconds, and the field
     * keeps the last choice between menu openings.
     */
    String timing = "0";//定时：0不定时 1当前播完 2十分钟 3二十分钟 4三十分钟 5四十五分钟 6六十分钟
    /**
     * Shared by the menu dialog and the timing dialog. Each listener dismisses whichever dialog
     * the field holds at that moment.
     */
    AlertDialog dialog;

    @ViewInject(R.id.tvAudioName)
    TextView tvAudioName;
    @ViewInject(R.id.tvAudioAuthor)
    TextView tvAudioAuthor;
    @ViewInject(R.id.tvAudioPlayTimes)
    TextView tvAudioPlayTimes;
    @ViewInject(R.id.tvAudioCount)
    TextView tvAudioCount;
    @ViewInject(R.id.imgAudioCover)
    ImageView imgAudioCover;
    @ViewInject(R.id.imgAudioUserHead)
    ImageView imgAudioUserHead;

    /**
     * Stays null until GetResourceDetailReq succeeds; after that it is replaced, never cleared, on
     * each successful reload.
     */
    Resource mResource;
    /**
     * Read from the "resourceID" argument; every request on this screen is keyed by it.
     */
    int resourceID;

    /**
     * Nothing is set up without arguments, so the list, listeners and requests all exist only when
     * a bundle was passed. A bundle lacking the key gives getInt's default of 0.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        persistenceUtils = new PersistenceUtils();

        if (getArguments() != null) {
            resourceID = getArguments().getInt("resourceID");
            initView();
            loadResource();
            loadData();
        }
    }

    /**
     * Mode BOTH enables pull-down (reload from page 1) and pull-up (next page); both go to the
     * OnRefreshListener2 methods at the end of the class.
     */
    private void initView() {
        mResourceFileList = new ArrayList<>();
        mAdapter = new ResourceFileAdapter(mResourceFileList);
        pullListView.setAdapter(mAdapter);
        pullListView.setOnItemClickListener(this);
        pullListView.setOnRefreshListener(this);
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    //作者
    @Event(R.id.layoutAudioInfo)
    private void author(View v) {
        // Checks for the author object but passes authorName to the author screen; nothing happens
        // until loadResource has succeeded.
        if (mResource != null && mResource.author != null) {
            // The author screen receives the name under the key "name"; the author object itself
            // is not passed on.
            Bundle bundle = new Bundle();
            bundle.putString("name", mResource.authorName);
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_AUTHOR, bundle);
        }
    }

    //获取资源信息数据
    private void loadResource() {
        // Runs on open and again on every pull-down, refreshing mResource and the header each
        // time. Errors, cancels and finish are ignored, so a failure leaves the previous header in
        // place.
        new GetResourceDetailReq(getActivity(), resourceID)
                .execute(new Request.RequestCallback<Resource>() {
                    @Override
                    public void onSuccess(Resource resource) {
                        // A reply that comes after the screen was left has nothing to fill.
                        if (getActivity() == null) return;
                        if (resource != null) {
                            mResource = resource;
                            tvAudioName.setText(resource.resourceName);
                            // The play label shows the audioTime field of the resource, prefixed
                            // with a Chinese "plays" caption.
                            tvAudioPlayTimes.setText("播放：" + resource.audioTime);
                            Glide.with(getActivity())
                                    .load(Request.SERVER + resource.coverUrl)
                                    .placeholder(R.drawable.default_img)
                                    .error(R.drawable.default_img)
                                    .into(imgAudioCover);

                            // The author name and round avatar are filled only when the author
                            // object is present; otherwise those views keep whatever they showed
                            // before.
                            if (resource.author != null) {
                                tvAudioAuthor.setText(resource.authorName);
                                Glide.with(getActivity())
                                        .load(Request.SERVER + resource.author.coverUrl)
                                        .transform(new GlideCircleTransform(getActivity()))
                                        .placeholder(R.drawable.default_img_c)
                                        .error(R.drawable.default_img_c)
                                        .into(imgAudioUserHead);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    //获取音频文件列表数据
    private void loadData() {
        // Requests the page held in cpage for this resource. On success the rows are appended, so
        // a reload must clear the list first, as onPullDownToRefresh does.
        new GetResourceFileListReq(getActivity(), resourceID, cpage)
                .execute(new Request.RequestCallback<ResourceFileListResult>() {
                    @Override
                    public void onSuccess(ResourceFileListResult resourceFileListResult) {
                        // Both the result and its file list must be present to count as a page; a
                        // missing list goes to the empty branch, not to an exception.
                        if (resourceFileListResult != null && resourceFileListResult.resourceFileList != null) {
                            // totalCount is the server's full count, so after loading only page 1
                            // the label can show, for example, 30 songs while 10 rows are visible.
                            tvAudioCount.setText("共" + resourceFileListResult.totalCount + "首");
                            mResourceFileList.addAll(resourceFileListResult.resourceFileList);
                            mAdapter.notifyDataSetChanged();
                        } else {//请求结果全为空
                            // An empty page and a failed or cancelled request all send the counter
                            // through ViewHelper.getErrorPage, so that a page that never loaded
                            // does not skew the next pull-up.
                            cpage = ViewHelper.getErrorPage(cpage);
                            Toast.makeText(getActivity(), R.string.app_no_more, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        cpage = ViewHelper.getErrorPage(cpage);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        cpage = ViewHelper.getErrorPage(cpage);
                    }

                    @Override
                    public void onFinished() {
                        // Runs after success, error and cancel alike; this is what stops the pull
                        // indicator in every case.
                        pullListView.onRefreshComplete();
                    }
                });
    }

    //全部播放
    @Event(R.id.btnAudioPlayAll)
    private void playAll(View v) {
        // Asks for the complete file list in one request, independent of the pages already shown,
        // so the playlist covers every file even when only one page is loaded.
        new GetResourceFileAllListReq(getActivity(), resourceID)
                .execute(new Request.RequestCallback<ArrayList<ResourceFile>>() {
                    @Override
                    public void onSuccess(ArrayList<ResourceFile> resourceFiles) {
                        // Every file is wrapped with mResource, so this depends on loadResource
                        // having finished; addAudioAll returns the playlist index to start playing
                        // from. A resource without files plays nothing.
                        if (resourceFiles != null && resourceFiles.size() > 0) {
                            ArrayList<IPlayEntity> fileDAOs = new ArrayList<>();
                            for (ResourceFile resourceFile : resourceFiles) {
                                fileDAOs.add(new ResourceFileDAO(mResource, resourceFile));
                            }
                            //添加列表
                            int position = ((MainActivity) getActivity()).mPlayService.addAudioAll(fileDAOs);
                            //播放
                            ((MainActivity) getActivity()).mPlayService.playAudio(position);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    //收藏
    @Event(R.id.btnAudioCollect)
    private void collect(View v) {
        // Favouriting needs a logged-in user. Otherwise the login screen opens titled with the
        // login string, and the user must tap again after logging in.
        if (!UserManager.isUserLogin()) {//没有登录进行登录
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_LOGIN, null, getString(R.string.login));
        } else//登陆后收藏
            new AddFavReq(getActivity(), resourceID).execute(new Request.RequestCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });

    }

    //点赞
    @Event(R.id.btnAudioPraise)
    private void praise(View v) {
        // Same login gate as collect; on success only a toast is shown, and errors pass silently.
        if (!UserManager.isUserLogin()) {
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_LOGIN, null, getString(R.string.login));
        } else
            new DoLikeReq(getActivity(), resourceID).execute(new Request.RequestCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
    }

    //分享
    @Event(R.id.btnAudioShare)
    private void share(View v) {
        // Sharing needs the resource detail, so before loadResource succeeds the button does
        // nothing.
        if (mResource != null) {

            //显示的平台
            SHARE_MEDIA[] displaylist = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

            // The cover path from the resource is relative and is joined to Request.SERVER to form
            // the thumbnail address.
            UMImage image = new UMImage(getActivity(), Request.SERVER + mResource.coverUrl);

            // The shared link is a page on the server keyed by mResource.resourceId, not by the
            // resourceID argument, although both come from the same resource.
            UMWeb web = new UMWeb(Request.SERVER + "/shareDetail.do?resourceId=" + mResource.resourceId);
            web.setTitle(mResource.resourceName);//标题
            web.setThumb(image);  //缩略图
            // An empty description falls back to the resource name; otherwise HTML tags are
            // removed from resourceDesc so the share text is plain.
            web.setDescription(
                    TextUtils.isEmpty(mResource.resourceDesc) ?
                            mResource.resourceName
                            : com.deanlib.ootb.utils.TextUtils.delHTMLTag(mResource.resourceDesc)
            );//描述

            // Opens the share board limited to the five platforms in displaylist, with the web
            // link as its content.
            new ShareAction(getActivity()).setDisplayList(displaylist)
                    .withMedia(web)
                    .open();
        }
    }

    /**
     * Replaced with a fresh map on every download tap. It is filled inside the request callback
     * with the file's position as the key, and then every entry is started.
     */
    HashMap<Integer, DownloadTask> downloadTaskHashMap;

    //下载
    @Event(R.id.btnAudioDownload)
    private void download(View v) {
        // Checks run in order: login first, then SD card, and only then the directory is made and
        // the file list requested.
        if (!UserManager.isUserLogin()) {
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_LOGIN, null, getString(R.string.login));
        } else if (!FileUtils.isSDCardEnabled()) {
            // No storage means no download; nothing is created and nothing is requested.
            Toast.makeText(getActivity(), "未找到SD卡，不能下载", Toast.LENGTH_SHORT).show();
        } else {
            // The target directory is made before the request, and its path is shared by every
            // task created in the callback.
            final File downloadFile = FileUtils.createDir(Constants.downloadDir);
            // A new map per tap means tasks from an earlier tap are not kept in this field; the
            // manager receives them anyway when they are started.
            downloadTaskHashMap = new HashMap<>();
            new GetResourceFileAllListReq(getActivity(), resourceID)
                    .execute(new Request.RequestCallback<ArrayList<ResourceFile>>() {
                        @Override
                        public void onSuccess(ArrayList<ResourceFile> resourceFiles) {
                            // The names and cover come from the resource detail, so nothing is
                            // downloaded before it has loaded.
                            if (resourceFiles != null && mResource != null) {
                                // One task per file. The map key is the list position, so
                                // positions 0 to size-1 fill the map with no collisions.
                                for (int i = 0; i < resourceFiles.size(); i++) {
                                    // The download URL is built from the file's fileId, and the
                                    // same fileId is the task id. The saved file name is the
                                    // resource name and the file name joined by "-", with slashes
                                    // replaced, while the display name keeps them as they are. The
                                    // current user's userId is stored with each task.
                                    downloadTaskHashMap.put(i, new DownloadTask(
                                            resourceFiles.get(i).fileId,//id
                                            Request.SERVER + "/service/fileDownload.do?fileId="
                                                    + resourceFiles.get(i).fileId,//网址
                                            downloadFile.getPath(),//路径
                                            toFileName(mResource.resourceName + "-" + resourceFiles.get(i).fileName),//文件名
                                            mResource.resourceName + "-" + resourceFiles.get(i).fileName,//显示名
                                            mResource.coverUrl,
                                            mResource.authorName,
                                            UserManager.user.userId
                                    ));
                                }
                                // All tasks go to the single manager instance obtained from the
                                // activity.
                                DownloadTaskManager downloadTaskManager = DownloadTaskManager.getInstance(getActivity());
                                Set<Map.Entry<Integer, DownloadTask>> entries = downloadTaskHashMap.entrySet();
                                // Tasks start in the map's iteration order; every entry is handed
                                // to startDownload in this same loop.
                                for (Map.Entry<Integer, DownloadTask> entry : entries) {
                                    downloadTaskManager.startDownload(entry.getValue());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        }
    }

    /**
     * Keeps the joined name from being read as a path. For example, "Album/One-Track\2" becomes
     * "Album_One-Track_2", so the file lands directly in the download directory.
     */
    private static String toFileName(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    //搜索
    @Event(R.id.btnToolSearch)
    private void search(View v) {
        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_SEARCH, null);
    }

    //工具栏
    @Event(R.id.btnToolMenu)
    private void menu(View v) {
        // Builds the menu dialog and stores it in the dialog field so that every menu item can
        // dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog hosts the view.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_audio_menu, null);

        //相关推荐
        layout.findViewById(R.id.layoutMenuRecommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the menu before opening the recommend screen keeps the dialog from
                // staying over the new screen.
                dialog.dismiss();
                Bundle bundle = new Bundle();
                // The recommend screen gets the same resourceID under the same key this fragment
                // reads.
                bundle.putInt("resourceID", resourceID);
                ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_RELATE_RECOMMEND, bundle, "相关推荐");
            }
        });

        //定时播放
        layout.findViewById(R.id.layoutMenuTiming).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu must be dismissed before the field is overwritten by the timing dialog
                // below, or no reference to the menu dialog would remain.
                dialog.dismiss();

                // A fresh timing view is inflated on each opening; its seven rows are
                // RelativeLayouts whose child at index 1 is the ImageView used as the radio mark.
                View chooseTiming = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_choose_timing, null);
                final View layoutChooseNo = chooseTiming.findViewById(R.id.layoutChooseNo);
                final View layoutChooseCurrent = chooseTiming.findViewById(R.id.layoutChooseCurrent);
                final View layoutChoose10min = chooseTiming.findViewById(R.id.layoutChoose10min);
                final View layoutChoose20min = chooseTiming.findViewById(R.id.layoutChoose20min);
                final View layoutChoose30min = chooseTiming.findViewById(R.id.layoutChoose30min);
                final View layoutChoose45min = chooseTiming.findViewById(R.id.layoutChoose45min);
                final View layoutChoose60min = chooseTiming.findViewById(R.id.layoutChoose60min);

                // The saved choice is marked when the dialog opens. radiobtn is the checked image
                // and radiobtn2 the unchecked one, as the click handlers below show.
                if ("0".equals(timing)) {
                    ((ImageView) ((RelativeLayout) layoutChooseNo).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                } else if ("1".equals(timing)) {
                    ((ImageView) ((RelativeLayout) layoutChooseCurrent).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                } else if ("2".equals(timing)) {
                    ((ImageView) ((RelativeLayout) layoutChoose10min).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                } else if ("3".equals(timing)) {
                    ((ImageView) ((RelativeLayout) layoutChoose20min).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                } else if ("4".equals(timing)) {
                    ((ImageView) ((RelativeLayout) layoutChoose30min).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                } else if ("5".equals(timing)) {
                    ((ImageView) ((RelativeLayout) layoutChoose45min).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                } else if ("6".equals(timing)) {
                    ((ImageView) ((RelativeLayout) layoutChoose60min).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                }

                // Each of the seven row handlers unchecks all rows and then checks the tapped one,
                // so exactly one mark shows. Each also records its code in timing, which takes
                // effect only when OK is pressed.
                layoutChooseNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) ((RelativeLayout) layoutChooseNo).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChooseCurrent).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose10min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose20min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose30min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose45min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose60min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                        // Selecting a row changes the field right away, so a closed dialog still
                        // remembers the choice even without OK.
                        timing = "0";
                    }
                });
                layoutChooseCurrent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) ((RelativeLayout) layoutChooseNo).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChooseCurrent).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose10min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose20min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose30min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose45min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose60min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                        timing = "1";
                    }
                });
                layoutChoose10min.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) ((RelativeLayout) layoutChooseNo).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChooseCurrent).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose10min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose20min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose30min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose45min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose60min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                        timing = "2";
                    }
                });
                layoutChoose20min.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) ((RelativeLayout) layoutChooseNo).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChooseCurrent).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose10min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose20min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose30min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose45min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose60min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                        timing = "3";
                    }
                });
                layoutChoose30min.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) ((RelativeLayout) layoutChooseNo).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChooseCurrent).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose10min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose20min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose30min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose45min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose60min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                        timing = "4";
                    }
                });
                layoutChoose45min.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) ((RelativeLayout) layoutChooseNo).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChooseCurrent).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose10min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose20min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose30min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose45min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose60min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                        timing = "5";
                    }
                });
                layoutChoose60min.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) ((RelativeLayout) layoutChooseNo).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChooseCurrent).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose10min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose20min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose30min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose45min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) layoutChoose60min).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                        ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                        timing = "6";
                    }
                });

                // OK turns the code into milliseconds and starts the play service's countdown.
                TextView ok = (TextView) chooseTiming.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A time of 0 stays for code "0", and also for any value outside "0" to
                        // "6"; in that case no timer call is made.
                        long time = 0;
                        if ("0".equals(timing)) {

                        } else if ("1".equals(timing)) {
                            // -1 marks stop-after-current-track; it is passed to
                            // openCountDownTimer like any other duration.
                            time = -1;
                        } else if ("2".equals(timing)) {
                            time = 600000;
                        } else if ("3".equals(timing)) {
                            time = 1200000;
                        } else if ("4".equals(timing)) {
                            time = 1800000;
                        } else if ("5".equals(timing)) {
                            time = 2700000;
                        } else if ("6".equals(timing)) {
                            time = 3600000;
                        }
                        // Only non-zero times reach the play service, so choosing "0" and pressing
                        // OK just closes the dialog.
                        if (time != 0){
                            //定时停止播放
                            ((MainActivity) getActivity()).mPlayService.openCountDownTimer(time);
                            // The -1 case gets its own toast because it has no duration to show.
                            if (time == -1) {
                                Toast.makeText(getActivity(),"将于当前音频播放完后停止",Toast.LENGTH_SHORT).show();
                            }else{
                                // For 600000 ms: time/1000 = 600, s = 600 % 60 = 0, and min
                                // becomes 600/60 = 10, so the toast says 10 分钟. With s at 0 the
                                // suffix is 钟, turning 分 into 分钟; a non-zero s would add a seconds
                                // part instead.
                                long min = (time / 1000);
                                long s = (time / 1000) % 60;
                                min = min / 60;
                                Toast.makeText(getActivity(),
                                        "音频将于"+(min > 0 ? min+"分" : "") + (s > 0 ? s+"秒" : "钟")+"后停止播放"
                                        ,Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Dismisses the timing dialog, which the field holds by now, whatever the
                        // choice was.
                        dialog.dismiss();
                    }
                });

                // The timing dialog replaces the menu dialog in the shared field, so OK's dismiss
                // reaches this dialog.
                dialog = new AlertDialog.Builder(getActivity())
                        .setView(chooseTiming)
                        .show();
            }

        });

        //关闭
        layout.findViewById(R.id.tvMenuClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only dismisses the menu; nothing else changes.
                dialog.dismiss();
            }
        });
        // The close listener above reads the dialog field at click time, which builder.show below
        // has set by then.
        builder.setView(layout);
        dialog = builder.show();
    }

    //返回
    @Event(value = {R.id.btnToolBack}, type = View.OnClickListener.class)
    private void back(View v) {
        ((MainActivity) getActivity()).pop();
    }


    /**
     * The row id is used as the index into mResourceFileList, and the file is paired with
     * mResource before being handed to the play service. The service plays this single file
     * directly; the playlist is not built as in playAll.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MainActivity) getActivity()).mPlayService.playAudio(
                new ResourceFileDAO(mResource, mResourceFileList.get((int) id))
        );
    }

    /**
     * A full reload: the page goes back to 1 and the list and adapter are emptied before both
     * requests run again, so the new first page does not append to old rows.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        cpage = 1;
        mResourceFileList.clear();
        mAdapter.notifyDataSetChanged();
        loadResource();
        loadData();
    }

    /**
     * cpage is incremented before the request. If that page comes back empty or fails, loadData
     * sends the counter through ViewHelper.getErrorPage.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        ++cpage;
        loadData();
    }

}
