/*
 * Tests the 我的 tab and the MyAudioListFragment lists it opens. account creates a user by sending
 * the app's own request classes straight to the server. Each send blocks in await until the
 * request's onFinished. signIn then logs in through LoginFragment with the same PHONE and
 * PASSWORD, so account must run first. The list tests play audios from the Recommend grid through
 * openAudio and clickRow, collect or like them, and read each list back with open and titles.
 * clickRow and titles build rows from the adapter, skipping header and footer views.
 */
package com.obretec.yinpinguan;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.deanlib.ootb.data.io.Request;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.yinpinguan.data.io.common.ModifyUserReq;
import com.obretec.yinpinguan.data.io.common.RegistReq;
import com.obretec.yinpinguan.data.io.common.SendCodeReq;
import com.obretec.yinpinguan.ui.common.LoginFragment;
import com.obretec.yinpinguan.ui.find.AudioFragment;
import com.obretec.yinpinguan.ui.my.MyAudioListFragment;
import com.obretec.yinpinguan.ui.my.MyFragment;
import com.obretec.yinpinguan.utils.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** Job 12, the 我的 tab, and job 13, its lists (最近播放, 收藏管理, 我点赞的) with edit and delete. */
public class MyTest extends AppHost {

    /**
     * account registers with these credentials and logInWithPassword types them, so both must stay
     * equal.
     */
    static final String PHONE = "13800000001", PASSWORD = "secret1";

    @Test
    public void myTabShowsLoginPromptThenProfile() throws Exception {
        start();
        account();
        click(R.id.rbAppBarMy);
        assertTrue(screen() instanceof MyFragment);
        assertTrue(activity.findViewById(R.id.layoutMyUnlogin).isShown());
        assertFalse(activity.findViewById(R.id.layoutMyLogin).isShown());
        assertTrue(text(activity.findViewById(R.id.layoutMyUnlogin)).contains("登录后可查看播放记录和收藏"));
        // The rank list shows ten titles both before and after login.
        assertEquals(10, titles(rankList()).size());

        click(R.id.login);
        assertTrue(screen() instanceof LoginFragment);
        logInWithPassword();
        assertTrue(screen() instanceof MyFragment);
        assertFalse(activity.findViewById(R.id.layoutMyUnlogin).isShown());
        assertEquals("听友", textOf(R.id.tvLoginUsername));
        assertEquals("爱听评书", textOf(R.id.tvLoginInfo));
        // Nothing has been played yet, so the recent count reads "0".
        assertEquals("0", textOf(R.id.tvMyRecentCount));
        assertEquals(10, titles(rankList()).size());
    }

    @Test
    public void listsShowPlayedFavouredAndLikedAndDeleteInEditMode() throws Exception {
        start();
        account();
        signIn();
        click(R.id.rbAppBarFind);
        openAudio(0);
        // Playing the first row puts this audio in the recent list.
        clickRow(list(), 0);
        click(R.id.btnAudioCollect);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        click(R.id.btnAudioPraise);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        click(R.id.btnToolBack);
        // The second audio is collected but not liked, so 我点赞的 later holds only the first one.
        openAudio(1);
        clickRow(list(), 0);
        click(R.id.btnAudioCollect);
        click(R.id.btnToolBack);

        click(R.id.rbAppBarMy);
        assertEquals("2", textOf(R.id.tvMyRecentCount));
        // Newest first: audio 1 (睡前童话故事) was played after audio 0 (广府故事汇).
        assertEquals(Arrays.asList("睡前童话故事", "广府故事汇"), open(R.id.recent, "最近播放"));
        click(R.id.imgAppBarBack);
        assertEquals(Collections.singletonList("广府故事汇"), open(R.id.praise, "我点赞的"));
        // The liked list offers no edit button.
        assertFalse(activity.findViewById(R.id.tvAppBarEdit).isShown());
        click(R.id.imgAppBarBack);
        assertEquals(Arrays.asList("睡前童话故事", "广府故事汇"), open(R.id.collection, "收藏管理"));
        assertEquals("共2首", textOf(R.id.tvRankListDetailCount));

        // Edit mode turns the button into 删除. Row clicks then select rows instead of opening them.
        click(R.id.tvAppBarEdit);
        assertEquals("删除", textOf(R.id.tvAppBarEdit));
        clickRow(list(), 0);
        click(R.id.tvAppBarEdit);
        // The dialog's text view confirms the delete, which removes the selected row 0, 睡前童话故事.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.text));
        assertEquals(Collections.singletonList("广府故事汇"), titles(list()));
        // Leaving edit mode makes row clicks open the audio again.
        click(R.id.tvAppBarEditComplete);
        assertEquals("编辑", textOf(R.id.tvAppBarEdit));
        clickRow(list(), 0);
        assertEquals("广府故事汇", textOf(R.id.tvAudioName));
        click(R.id.btnToolBack);
        click(R.id.imgAppBarBack);
        // Reopening the list shows the delete was kept.
        assertEquals(Collections.singletonList("广府故事汇"), open(R.id.collection, "收藏管理"));
    }

    @Test
    public void signedOutEntriesAskForLogin() {
        start();
        click(R.id.rbAppBarMy);
        // Signed out, the recent count is empty rather than "0".
        assertEquals("", textOf(R.id.tvMyRecentCount));
        for (int entry : new int[]{R.id.recent, R.id.collection, R.id.praise, R.id.download, R.id.modify}) {
            click(entry);
            assertTrue(screen() instanceof LoginFragment);
            click(R.id.imgAppBarBack);
            assertTrue(screen() instanceof MyFragment);
        }
    }

    @Test
    public void editModeSelectsAllAndRefusesAnEmptySelection() throws Exception {
        start();
        account();
        signIn();
        click(R.id.rbAppBarFind);
        // Plays audios 0 to 2. Newest first, the recent list then starts with audio 2, 儿歌大全.
        for (int i = 0; i < 3; i++) {
            openAudio(i);
            clickRow(list(), 0);
            click(R.id.btnToolBack);
        }
        click(R.id.rbAppBarMy);
        assertEquals(Arrays.asList("儿歌大全", "睡前童话故事", "广府故事汇"), open(R.id.recent, "最近播放"));
        MyAudioListFragment recent = screen();
        // Calls the list's pull-up handler directly. With all three rows loaded, it toasts 没有更多了
        // and adds nothing.
        recent.onPullUpToRefresh((PullToRefreshListView) activity.findViewById(R.id.pullListView));
        settle();
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(3, titles(list()).size());

        click(R.id.tvAppBarEdit);
        // Pressing 删除 with nothing selected gives a toast instead of a dialog.
        click(R.id.tvAppBarEdit);
        assertEquals("没有选中的项", ShadowToast.getTextOfLatestToast());
        click(R.id.imgRankListSelectAll);
        click(R.id.tvAppBarEdit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Closing the dialog keeps every row.
        click(dialog.findViewById(R.id.close));
        assertFalse(dialog.isShowing());
        assertEquals(3, titles(list()).size());
        click(R.id.tvAppBarEdit);
        // Confirming after select-all deletes all three rows.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.text));
        assertEquals(0, titles(list()).size());

        click(R.id.imgAppBarBack);
        assertEquals(0, open(R.id.recent, "最近播放").size());
    }

    /** Makes the account with the app's own request classes, as RegistVerifyFragment and UserInfoFragment send them. */
    private void account() throws Exception {
        // Order matters: SendCodeReq asks for the code that sms(PHONE) then supplies to RegistReq.
        // ModifyUserReq sets the name 听友 and the info 爱听评书 that the profile asserts check.
        send(new SendCodeReq(activity, PHONE));
        send(new RegistReq(activity, PHONE, PASSWORD, sms(PHONE), "register"));
        send(new ModifyUserReq(activity, "听友", null, null, null, "爱听评书"));
    }

    private void send(Request request) throws Exception {
        // A one-element array lets the anonymous callback set the flag.
        boolean[] done = {false};
        request.execute(new Request.RequestCallback<Object>() {
            public void onSuccess(Object o) {
            }

            public void onError(Throwable throwable, boolean b) {
                // Any request error fails the test at once.
                throw new AssertionError(throwable);
            }

            public void onCancelled(Callback.CancelledException e) {
            }

            public void onFinished() {
                done[0] = true;
            }
        });
        // done is set only in onFinished, so this blocks until the request has ended.
        await(() -> done[0]);
    }

    /** Logs in from the 我的 tab's 立即登录. */
    private void signIn() {
        click(R.id.rbAppBarMy);
        click(R.id.login);
        logInWithPassword();
    }

    private void logInWithPassword() {
        ((EditText) activity.findViewById(R.id.editLoginUsername)).setText(PHONE);
        ((EditText) activity.findViewById(R.id.editLoginPassword)).setText(PASSWORD);
        click(R.id.btnLoginLogin);
        assertTrue(UserManager.isUserLogin());
    }

    /** Opens the audio screen of the Recommend page's newest resource at that place. */
    private void openAudio(int place) {
        clickRow((GridView) activity.findViewById(R.id.gridAudioResource), place);
        assertTrue(screen() instanceof AudioFragment);
    }

    /** Opens one of the 我的 tab's lists and gives the titles it shows. */
    private List<String> open(int entry, String title) {
        click(entry);
        assertTrue(screen() instanceof MyAudioListFragment);
        assertEquals(title, textOf(R.id.tvAppBarTitle));
        return titles(list());
    }

    private String textOf(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ListView rankList() {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private ListView list() {
        return ((PullToRefreshListView) activity.findViewById(R.id.pullListView)).getRefreshableView();
    }

    private void clickRow(AdapterView<?> list, int row) {
        // Only a ListView has header views to skip: with one header, row 0 is position 1.
        int position = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        // The row is built from the adapter rather than taken from laid-out children, so rows off
        // screen can be clicked too.
        View view = list.getAdapter().getView(position, null, list);
        list.performItemClick(view, position, list.getAdapter().getItemId(position));
        settle();
    }

    /** The titles of the list's rows as its adapter draws them. */
    private static List<String> titles(ListView list) {
        List<String> l = new ArrayList<>();
        // Covers only the data rows: with 1 header, 1 footer and a count of 12, i runs from 1 to
        // 10.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvListItemTitle)).getText().toString());
        return l;
    }
}
