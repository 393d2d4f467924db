/*
 * Hosts the app's tab screens and a small audio player strip at the bottom. Screens are opened
 * through showFragment, which pushes a BackView onto backIndexList and queues an UPDATE_UI message
 * so that mHander updates the title, the checked tab and which bar is shown; back, pop and the
 * back key undo this through popView. A bound PlayService reports playback through the listener
 * methods, which post messages to the same handler to swap the play/pause icon, and play-list
 * changes show or hide the strip. onCreate also schedules a storage and camera permission request
 * two seconds later and runs an automatic login that saves or deletes the stored user. Edit mode
 * is signalled to screens as EventBus EditMessage events.
 */
package com.obretec.yinpinguan.ui.common;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.FileUtils;
import com.deanlib.ootb.data.MediaUtils;
import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.widget.glide.GlideCircleTransform;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.User;
import com.obretec.yinpinguan.data.entity.base.IPlayEntity;
import com.obretec.yinpinguan.data.entity.msg.AddImageMessage;
import com.obretec.yinpinguan.data.entity.msg.EditMessage;
import com.obretec.yinpinguan.data.io.common.AutoLoginReq;
import com.obretec.yinpinguan.data.io.common.LogoutReq;
import com.obretec.yinpinguan.service.PlayService;
import com.obretec.yinpinguan.ui.base.BaseActivity;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.dialog.PlayListActivity;
import com.obretec.yinpinguan.ui.find.PlayActivity;
import com.obretec.yinpinguan.utils.UserManager;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.functions.Action1;

@ContentView(R.layout.activity_main)
public class MainActivity
        extends BaseActivity
        implements PlayService.OnPlayChangeListener {
    /**
     * Message codes handled by mHander: PERMISSION comes from onCreate, the AUDIO_* codes come
     * from the player callbacks and UPDATE_UI comes from layoutControl.
     */
    static final public int PERMISSION = 1;
    static final public int AUDIO_COMPLETE = 2;
    static final public int AUDIO_PAUSE = 3;
    static final public int AUDIO_STOP = 4;
    static final public int UPDATE_UI = 5;

    FragmentManager fragmentManager;

    /**
     * Id of the tab or header button chosen last. showFragment copies it into each BackView, so
     * that going back can re-check the tab that screen was opened from.
     */
    int parent;
    /*AppBar*/
    @ViewInject(R.id.rgAppBarView)
    RadioGroup rgAppBarView;
    @ViewInject(R.id.rbAppBarFind)
    RadioButton rbAppBarFind;
    @ViewInject(R.id.rbAppBarActivities)
    RadioButton rbAppBarActivities;
    @ViewInject(R.id.rbAppBarVolunteer)
    RadioButton rbAppBarVolunteer;
    @ViewInject(R.id.rbAppBarMy)
    RadioButton rbAppBarMy;

    @ViewInject(R.id.imgAppBarBack)
    ImageView imgAppBarBack;
    @ViewInject(R.id.tvAppBarEditComplete)
    TextView tvAppBarEditComplete;
    @ViewInject(R.id.tvAppBarEdit)
    TextView tvAppBarEdit;
    @ViewInject(R.id.tvAppBarTitle)
    TextView tvAppBarTitle;

    @ViewInject(R.id.main_title_layout)
    View main_title_layout;
    @ViewInject(R.id.layoutAppBarView)
    View layoutAppBarView;
    @ViewInject(R.id.layoutAppBarView2)
    View layoutAppBarView2;

    //编辑状态
    int editType;

    /**
     * Screen stack that mirrors the fragments shown; the last element is the current screen.
     * showFragment pushes onto it when isBack is true and popView removes from it.
     */
    private ArrayList<BackView> backIndexList;

    /**
     * Static reference that onCreate sets to the most recently created instance.
     */
    public static BaseActivity mContext;
    @ViewInject(R.id.play_layout)
    View play_layout;
    //小播放控件
    @ViewInject(R.id.imgPlayAudioCover)
    ImageView imgPlayAudioCover;
    @ViewInject(R.id.tvPlayAudioName)
    TextView tvPlayAudioName;
    @ViewInject(R.id.tvPlayAudioAuthor)
    TextView tvPlayAudioAuthor;
    @ViewInject(R.id.imgPlayStart)
    ImageView imgPlayStart;
    /**
     * Stays null until onServiceConnected runs; the player button handlers below call it directly.
     */
    public PlayService mPlayService;

    @Override
    public void onAudioPlay(IPlayEntity file) {
        // Unlike the other playback callbacks, this one updates the views directly instead of
        // going through mHander, and it switches the button to the pause icon.
        if (file != null) {
            Glide.with(getApplicationContext()).load(file.getCoverUrl()).placeholder(R.drawable.default_img_c)
                    .error(R.drawable.default_img_c)
                    .transform(new GlideCircleTransform(getApplicationContext()))
                    .into(imgPlayAudioCover);
            tvPlayAudioName.setText(file.getPlayName());
            tvPlayAudioAuthor.setText(file.getPlayAuthor());
            imgPlayStart.setImageResource(R.drawable.pause_icon);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the strip's text and cover when the service is not yet bound or its list is
        // empty; the strip's visibility is left to showPlayer and hidePlayer.
        if (mPlayService == null || mPlayService.getPlayList().size() <= 0) {
            tvPlayAudioName.setText("");
            tvPlayAudioAuthor.setText("");
            imgPlayAudioCover.setImageResource(R.drawable.default_img_c);
        }
    }

    @Override
    public void onAudioComplete() {
        // Posting to mHander moves the icon change into handleMessage, on the looper of the thread
        // that created the activity.
        Message msg = mHander.obtainMessage();
        msg.what = AUDIO_COMPLETE;
        mHander.sendMessage(msg);
    }

    @Override
    public void onAudioPause() {
        Message msg = mHander.obtainMessage();
        msg.what = AUDIO_PAUSE;
        mHander.sendMessage(msg);
    }

    @Override
    public void onAudioSeek(int mesc) {

    }

    @Override
    public void onAudioStop() {
        Message msg = mHander.obtainMessage();
        msg.what = AUDIO_STOP;
        mHander.sendMessage(msg);
    }

    @Override
    public void onAudioProgress(int mesc) {

    }

    @Override
    public void onAudioError(int what, int extra) {
        Toast.makeText(getApplicationContext(), "加载音频出错", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayListChange(ArrayList<IPlayEntity> list) {
        // The strip follows the list: an empty list hides it and any entries show it.
        if (list.size() == 0) {
            hidePlayer();
        } else {
            showPlayer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = this.getSupportFragmentManager();
        mContext = this;
        backIndexList = new ArrayList<>();
        //绑定音频服务
        Intent intent = new Intent(this, PlayService.class);
        // Binding is asynchronous, so mPlayService is still null when initView runs just below.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
        initView();
        // The permission prompt is delayed by 2000 ms through a PERMISSION message, not requested
        // during creation.
        Message message = mHander.obtainMessage();
        message.what = PERMISSION;
        mHander.sendMessageDelayed(message, 2000);
        // Server messages are suppressed for this silent login. A returned user is saved, while a
        // null result or an error deletes the stored user; a cancel leaves the stored user as it
        // is.
        new AutoLoginReq(this).setShowServerMsg(false).execute(new Request.RequestCallback<User>() {
            @Override
            public void onSuccess(User o) {
                if (o != null)
                    UserManager.saveUser(o);
                else
                    UserManager.deleteUser();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                UserManager.deleteUser();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The listener is registered only now, so events from before binding are missed; the
            // code below therefore syncs the strip with the service's current list and audio once.
            mPlayService = ((PlayService.PlayBinder) service).getService();
            mPlayService.setOnPlayChangeListener(MainActivity.this);
            if (mPlayService.getPlayList().size() > 0) {
                showPlayer();
                IPlayEntity file = mPlayService.getAudio();
                if (file != null) {
                    Glide.with(MainActivity.this).load(file.getCoverUrl()).placeholder(R.drawable.default_img_c)
                            .error(R.drawable.default_img_c)
                            .transform(new GlideCircleTransform(MainActivity.this))
                            .into(imgPlayAudioCover);

                    tvPlayAudioName.setText(file.getPlayName());
                    tvPlayAudioAuthor.setText(file.getPlayAuthor());
                }
            } else {
                hidePlayer();
            }
        }
    };

    private void initView() {
        // Starts with the main tab bar shown and the secondary bar hidden; UPDATE_UI switches
        // between them later.
        layoutAppBarView.setVisibility(View.VISIBLE);
        layoutAppBarView2.setVisibility(View.GONE);
        rgAppBarView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Clears the bold style on all four tabs and then bolds only the checked one.
                // parent takes checkedId, so the next BackView records this tab.
                rbAppBarFind.getPaint().setFakeBoldText(false);
                rbAppBarActivities.getPaint().setFakeBoldText(false);
                rbAppBarVolunteer.getPaint().setFakeBoldText(false);
                rbAppBarMy.getPaint().setFakeBoldText(false);
                parent = checkedId;
                switch (checkedId) {
                    case R.id.rbAppBarFind:
                        rbAppBarFind.getPaint().setFakeBoldText(true);
                        break;
                    case R.id.rbAppBarActivities:
                        rbAppBarActivities.getPaint().setFakeBoldText(true);
                        break;
                    case R.id.rbAppBarVolunteer:
                        rbAppBarVolunteer.getPaint().setFakeBoldText(true);
                        break;
                    case R.id.rbAppBarMy:
                        rbAppBarMy.getPaint().setFakeBoldText(true);
                        break;
                }
            }
        });
        // Checking the button fires the listener above, which sets parent to rbAppBarFind before
        // the first BackView is built.
        rbAppBarFind.setChecked(true);
        // The find tab is the default. It is pushed onto backIndexList like any other screen.
        showFragment(ViewIndex.VIEW_FIND, null);
    }

    //发现
    @Event(R.id.rbAppBarFind)
    private void find(View v) {
        showFragment(ViewIndex.VIEW_FIND, null);
    }

    //活动
    @Event(R.id.rbAppBarActivities)
    private void activities(View v) {
        showFragment(ViewIndex.VIEW_ACTIVITIES, null);
    }

    //志愿
    @Event(R.id.rbAppBarVolunteer)
    private void volunteer(View v) {
        // VIEW_VOLUNTEER has its own tab. UPDATE_UI has no case for rbAppBarVolunteer, so going
        // back to it leaves the previously checked tab unchanged.
        showFragment(ViewIndex.VIEW_VOLUNTEER, null);
    }

    //我的
    @Event(R.id.rbAppBarMy)
    private void my(View v) {
        showFragment(ViewIndex.VIEW_MY, null);
    }

    public void showFragment(int index, Bundle bundle) {
        // Short form with an empty title; it delegates to the three-argument form.
        showFragment(index, bundle, "");
    }

    public void showFragment(int index, Bundle bundle, String title) {
        // Defaults to no clearing (isClear false) and to recording the screen for back navigation
        // (isBack true).
        showFragment(index, bundle, title, false, true);
    }

    /**
     * Index of the screen requested last; it is set on every showFragment call.
     */
    int currentIndex;

    /**
     * The bundle keys "notback" and "isBackToLogout" become flags on the BackView and read false
     * when absent. For example, showFragment(VIEW_MY, null) makes an empty bundle and pushes
     * BackView(VIEW_MY, "", parent, false, false).
     */
    public void showFragment(int index, Bundle bundle, String title, boolean isClear, boolean isBack) {
        if (bundle == null)
            bundle = new Bundle();

        currentIndex = index;
        BackView backView = new BackView(index, title, parent, bundle.getBoolean("notback"), bundle.getBoolean("isBackToLogout"));

        if (isBack)
            backIndexList.add(backView);
        // Only queues the bar update; the handler applies it after this method returns.
        layoutControl(backView);
        BaseFragment fragment = ViewIndex.getView(index);
        // With isClear, every existing back-stack entry is popped at once, before the new
        // transaction is built.
        if (isClear) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // If the fragment already has arguments, the new bundle is merged into them, so earlier
        // keys stay unless they are overwritten.
        if (fragment.getArguments() != null)
            fragment.getArguments().putAll(bundle);
        else
            fragment.setArguments(bundle);

        beginTransaction.addToBackStack(index + "");
        beginTransaction.replace(R.id.fl_content, fragment);

        if (isBack)
            beginTransaction.addToBackStack(null);

        // commit() schedules the transaction; the fragment is swapped asynchronously.
        beginTransaction.commit();
    }

    /**
     * 显示底部音频播放view
     */
    public void showPlayer() {
        play_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏底部音频播放view
     */
    public void hidePlayer() {
        play_layout.setVisibility(View.GONE);
    }

    public void pop() {
        // Goes through the same path as the on-screen back button, including the exit check and
        // the notBack guard.
        back(imgAppBarBack);
    }

    /**
     * 设置编辑页面
     */
    public void setEdit(boolean isEdit, int editType) {
        // Showing edit mode stores editType, which edit() later posts. Hiding it resets editType
        // to 0.
        if (isEdit) {
            tvAppBarEdit.setVisibility(View.VISIBLE);
            tvAppBarEditComplete.setVisibility(View.VISIBLE);
            this.editType = editType;
        } else {
            tvAppBarEdit.setVisibility(View.GONE);
            tvAppBarEditComplete.setVisibility(View.GONE);
            this.editType = 0;
        }
    }

    public void setCloseEdit() {
        // Reuses the tap handler with a null view; editComplete does not read its argument.
        editComplete(null);
    }

    //编辑完成
    @Event(R.id.tvAppBarEditComplete)
    private void editComplete(View v) {
        // Only restores the label text; the edit controls stay visible until setEdit(false, ...)
        // or the next UPDATE_UI.
        tvAppBarEdit.setText("编辑");
        // TYPE_CLOSE ends edit mode for subscribers. TYPE_OPEN starts it.
        EventBus.getDefault().post(new EditMessage(EditMessage.TYPE_CLOSE));
    }

    //编辑
    @Event(R.id.tvAppBarEdit)
    private void edit(View v) {
        // Works in two steps: the first tap switches the label to the delete text and posts
        // TYPE_OPEN. While the delete text is shown, each tap posts an EditMessage carrying the
        // editType given to setEdit.
        if ("删除".equals(tvAppBarEdit.getText().toString())) {
            EventBus.getDefault().post(new EditMessage(editType));
        } else {
            tvAppBarEdit.setText("删除");
            EventBus.getDefault().post(new EditMessage(EditMessage.TYPE_OPEN));
        }
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to that thread's looper, and all view updates from messages run there.
     */
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PERMISSION:
                    // Both permissions are requested; each result is delivered to an empty action,
                    // so nothing depends on whether they are granted.
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    //需要权限配置判断
                    RxPermissions rxPermissions = new RxPermissions(MainActivity.this);
                    rxPermissions.requestEach(permissions).subscribe(new Action1<Permission>() {
                        @Override
                        public void call(Permission permission) {
                        }
                    });

                    break;
                case AUDIO_COMPLETE://音频播放完成
                    imgPlayStart.setImageResource(R.drawable.play_icon);
                    break;
                case AUDIO_PAUSE://音频播放暂停
                    imgPlayStart.setImageResource(R.drawable.play_icon);
                    break;
                case AUDIO_STOP://音频播放停止
                    imgPlayStart.setImageResource(R.drawable.play_icon);
                    break;
                case UPDATE_UI:
                    // Each screen change resets the edit controls, sets the title and re-checks
                    // the tab named by bv.parent. Header ids such as imgUserCenter or
                    // imgAppBarSearch match no case, so the checked tab stays as it was.
                    BackView bv = (BackView) msg.obj;
                    if (bv != null) {
                        tvAppBarEdit.setText("编辑");
                        tvAppBarEdit.setVisibility(View.GONE);
                        tvAppBarEditComplete.setVisibility(View.GONE);

                        tvAppBarTitle.setText(bv.title);

                        switch (bv.parent) {
                            case R.id.rbAppBarFind:
                                rbAppBarFind.setChecked(true);
                                break;
                            case R.id.rbAppBarActivities:
                                rbAppBarActivities.setChecked(true);
                                break;
                            case R.id.rbAppBarMy:
                                rbAppBarMy.setChecked(true);
                                break;
                        }
                        // The screen index picks the bar layout. Below 10 shows the main tab bar,
                        // 90 or more hides the whole title area, and anything in between shows the
                        // secondary bar. For example, 5 gives the tab bar, 50 the secondary bar
                        // and 95 no title. The branch for 90 and above leaves the two bars'
                        // visibility unchanged.
                        if (bv.index < 10) {
                            main_title_layout.setVisibility(View.VISIBLE);
                            layoutAppBarView.setVisibility(View.VISIBLE);
                            layoutAppBarView2.setVisibility(View.GONE);
                        } else if (bv.index >= 90) {//搜索
                            //上面的主导航隐藏
                            main_title_layout.setVisibility(View.GONE);
                        } else {
                            main_title_layout.setVisibility(View.VISIBLE);
                            layoutAppBarView.setVisibility(View.GONE);
                            layoutAppBarView2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //改变UI
    private void layoutControl(BackView backView) {
        Message msg = new Message();
        msg.what = UPDATE_UI;
        msg.obj = backView;
        // Queued rather than applied inline, so several calls in a row are applied in order.
        mHander.sendMessage(msg);
    }

    //返回
    @Event(R.id.imgAppBarBack)
    private void back(View v) {
        // One back-stack entry or fewer means only the first screen is left, so back starts the
        // double-press exit instead of popping.
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            exitBy2Click();//退出程序
        } else {
            popView();
        }
    }

    private void popView() {
        // Does nothing when the stack is empty.
        if (backIndexList != null && backIndexList.size() > 0) {
            BackView bv = backIndexList.get(backIndexList.size() - 1);
            // A screen pushed with "notback" blocks leaving and only shows a toast.
            if (bv.notBack) {
                Toast.makeText(this, "请先完成本页面操作", Toast.LENGTH_SHORT).show();
            } else {

                // When the screen was marked isBackToLogout and no user is logged in, a logout
                // request is sent first. The pop happens in onFinished, so it waits for the
                // request to end, and UserManager.logout runs only on success.
                if (bv.isBackToLogout && !UserManager.isUserLogin()) {
                    //注销
                    new LogoutReq(this).execute(new Request.RequestCallback<String>() {
                        @Override
                        public void onSuccess(String o) {
                            UserManager.logout(MainActivity.this);
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {

                        }

                        @Override
                        public void onFinished() {
                            // This inner bv shadows the outer one; it removes the current top of
                            // the stack at the time the request finishes.
                            BackView bv = backIndexList.remove(backIndexList.size() - 1);
                            //判断当前移除的是否是音频搜索
                            if (bv.index == ViewIndex.VIEW_SEARCH) {
                                //显示底部音频播放view
                                showPlayer();
                            }
                            //更新界面
                            if (backIndexList.size() > 0) {
                                layoutControl(backIndexList.get(backIndexList.size() - 1));
                            }
                            fragmentManager.popBackStack();
                        }
                    });
                } else {
                    // Pops without a request: removes the top entry, shows the player again if the
                    // search screen is being left, queues the bar update for the new top and pops
                    // one fragment back-stack entry.
                    backIndexList.remove(backIndexList.size() - 1);
                    //判断当前移除的是否是音频搜索
                    if (bv.index == ViewIndex.VIEW_SEARCH) {
                        //显示底部音频播放view
                        showPlayer();
                    }
                    //更新界面
                    if (backIndexList.size() > 0) {
                        layoutControl(backIndexList.get(backIndexList.size() - 1));
                    }
                    fragmentManager.popBackStack();
                }
            }
        }
    }

    //个人中心
    @Event(R.id.imgUserCenter)
    private void userCenter(View v) {
        // Sets parent to the header button before showFragment, so the BackView records it;
        // UPDATE_UI has no tab case for this id.
        parent = R.id.imgUserCenter;
        showFragment(ViewIndex.VIEW_MORE, null);
    }

    //搜索
    @Event(R.id.imgAppBarSearch)
    private void search(View v) {
        parent = R.id.imgAppBarSearch;
        // Same pattern as userCenter: the search screen's BackView carries the search button's id
        // as its parent.
        showFragment(ViewIndex.VIEW_SEARCH, null);
    }

    /**
     * 捕获返回事件按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as back(); the method returns false whatever the key.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragmentManager.getBackStackEntryCount() <= 1) {
                exitBy2Click();//退出程序
            } else {
                popView();
            }
        }
        return false;
    }

    /**
     * Static, so the double-press state is shared by all instances. The first press sets it, and a
     * second press within the two-second window exits.
     */
    private static Boolean isExit = false;

    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // The Timer runs its task on its own background thread, which writes isExit back to
            // false after 2000 ms.
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    tExit.cancel(); // its thread ends with its one task
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            finish();
            // After finish(), the whole process is ended as well.
            System.exit(0);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the share SDK first, whatever its code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Only successful results are turned into AddImageMessage events; cancelled picks post
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ViewHelper.CODE_LOCATION_IMAGE:
                    // For CODE_LOCATION_IMAGE, the picked image URI is turned into a file path and
                    // posted. A failure to resolve the path is only logged.
                    Uri uri = MediaUtils.getImageUri(data);
                    try {
                        EventBus.getDefault().post(new AddImageMessage(new File(FileUtils.getPath(uri))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case ViewHelper.CODE_CAMERA:
                    // CODE_CAMERA posts a null file, and subscribers have to handle null.
                    EventBus.getDefault().post(new AddImageMessage(null));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One entry of backIndexList: the screen index, its title, the tab or button it came from, and
     * the flags that block leaving or force a logout on the way back.
     */
    class BackView {
        public int index;
        public String title;
        public int parent;
        public boolean notBack;
        //是否返回时注销刷新
        public boolean isBackToLogout;

        public BackView(int index, String title, int parent, boolean notBack, boolean isBackToLogout) {
            this.index = index;
            this.title = title;
            this.parent = parent;
            this.notBack = notBack;
            this.isBackToLogout = isBackToLogout;
        }
    }

    /**
     * 播放/暂停
     */
    @Event(R.id.imgPlayStart)
    private void playAudio(View v) {
        // Toggles playback by asking the service whether it is playing; the icon itself changes
        // later through the playback callbacks.
        if (mPlayService.isPlaying()) {
            mPlayService.pause();
        } else {
            mPlayService.playAudio();
        }
    }

    @Event(R.id.imgPlayNext)
    private void nextAudio(View v) {
        // Skips to the next entry; the service's callbacks then update the strip.
        mPlayService.nextAudio();
    }

    @Event(R.id.image_play_list)
    private void audioList(View v) {
        // Opens the play list as its own activity.
        Intent intent = new Intent(this, PlayListActivity.class);
        startActivity(intent);
    }

    @Event(R.id.imgPlayAudioCover)
    private void cover(View v) {
        // Tapping the cover opens the full player, the same target as tapping the info area below.
        Intent intent = new Intent(this, PlayActivity.class);
        startActivity(intent);
    }

    @Event(R.id.tvPlayAudioInfo)
    private void info(View v) {
        Intent intent = new Intent(this, PlayActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        unbindService(connection);
    }

}
