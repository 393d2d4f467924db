/*
 * Exercises the audio screen, reached from the home grid or through showFragment with a resource
 * id, together with the PlayService that AppHost binds into MainActivity. The first test plays a
 * row and then plays all. It then favourites and likes the resource: signed out, the button opens
 * LoginFragment, AppHost.logIn registers and logs in, and afterwards each per-user list the server
 * keeps must hold resource 25. The test ends with the share chooser. The second test pages
 * resource 1's 15 files, 12 at a time, by calling the fragment's pull callbacks directly. The
 * third checks that GetResourceFileAllListReq.parse turns a reply without files into an empty
 * list.
 */
package com.obretec.yinpinguan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.yinpinguan.data.io.find.GetResourceFileAllListReq;
import com.obretec.yinpinguan.service.PlayService;
import com.obretec.yinpinguan.ui.common.LoginFragment;
import com.obretec.yinpinguan.ui.common.ViewIndex;
import com.obretec.yinpinguan.ui.find.AudioFragment;
import com.obretec.yinpinguan.utils.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the audio screen (view 94). */
public class AudioTest extends AppHost {

    @Test
    public void audioScreenPlaysFavouritesLikesAndShares() throws Exception {
        start();
        // The first grid item opens the resource whose name, author and file count are checked
        // below.
        clickItem((GridView) activity.findViewById(R.id.gridAudioResource), 0);
        assertTrue(screen() instanceof AudioFragment);
        assertEquals("广府故事汇", shown(R.id.tvAudioName));
        assertEquals("林晓岚", shown(R.id.tvAudioAuthor));
        assertEquals("共3首", shown(R.id.tvAudioCount));
        ListView files = files();
        assertEquals(3, rows(files));

        // a row plays its file: the mini player shows it
        clickItem(files, 1);
        // clickItem adds the header count, so index 1 plays the second file; mPlayService is the
        // service AppHost registered for MainActivity's bind.
        PlayService service = activity.mPlayService;
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_layout).getVisibility());
        assertEquals("饮早茶", shown(R.id.tvPlayAudioName));
        assertEquals("林晓岚", shown(R.id.tvPlayAudioAuthor));

        // 全部播放 adds the other two (the one playing is not added twice) and plays the first file
        click(R.id.btnAudioPlayAll);
        // Three entries means the playing file plus the two others, with no duplicate.
        assertEquals(3, service.getPlayList().size());
        // The player now shows the first file, not the second one started by the row click.
        assertEquals("骑楼街", shown(R.id.tvPlayAudioName));
        assertTrue(service.isPlaying());

        // 收藏 signed out opens the login screen; after logging in it comes back and the server records it
        click(R.id.btnAudioCollect);
        // Signed out, the favourite button opens the login screen instead of sending a request.
        assertTrue(screen() instanceof LoginFragment);
        logIn();
        assertTrue(screen() instanceof AudioFragment);
        click(R.id.btnAudioCollect);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The server keeps each list under the kind plus the user id, so this reads the logged-in
        // user's favourites.
        assertTrue(serverList("fav").contains(25));
        click(R.id.btnAudioPraise);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertTrue(serverList("like").contains(25));

        // 分享 opens the system chooser with the resource's share link
        click(R.id.btnAudioShare);
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, so the share text is read from
        // the inner intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // endsWith allows any text placed before the link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.url() + "/shareDetail.do?resourceId=25"));
    }

    @Test
    public void fileListPagesOnAndReloads() {
        start();
        Bundle bundle = new Bundle();
        bundle.putInt("resourceID", 1);
        // Opens resource 1's audio screen directly, without going through the grid.
        activity.showFragment(ViewIndex.VIEW_AUDIO, bundle);
        settle();
        AudioFragment audio = screen();
        // The 15 files split into page 1 with 12, page 2 with 3 and an empty page 3.
        assertEquals("共15首", shown(R.id.tvAudioCount));
        assertEquals(12, rows(files()));
        // pull-up: the second page is added; past the end nothing is added and the page is kept
        audio.onPullUpToRefresh(null);
        // The refresh view argument is null because the test calls the callback itself instead of
        // dragging.
        settle();
        assertEquals(15, rows(files()));
        audio.onPullUpToRefresh(null);
        settle();
        assertEquals(15, rows(files()));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        // pull-down starts again from page 1
        audio.onPullDownToRefresh(null);
        settle();
        assertEquals(12, rows(files()));
        // After the pull-down, the first data row is again page 1's first file, so the list was
        // replaced rather than appended to.
        assertEquals("第01回 秦琼卖马", ((TextView) files().getAdapter().getView(files().getHeaderViewsCount(), null, files())
                .findViewById(R.id.tvListItemTitle)).getText().toString());
    }

    @Test
    public void allFilesOfAResourceWithoutAnyAreNone() {
        GetResourceFileAllListReq all = new GetResourceFileAllListReq(RuntimeEnvironment.getApplication(), 1);
        // An empty-string result and a missing result both parse to an empty list.
        assertEquals(0, all.parse("{\"code\":0,\"result\":\"\"}").size());
        assertEquals(0, all.parse("{\"code\":0}").size());
    }

    private ListView files() {
        return ((PullToRefreshListView) activity.findViewById(R.id.pullListView)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // The ListView's adapter counts header and footer views, so both are subtracted.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private List<Integer> serverList(String kind) throws Exception {
        Field lists = BackendServer.class.getDeclaredField("lists");
        lists.setAccessible(true);
        // UserManager.user is set only after logging in, so this is called only after logIn.
        return ((Map<String, List<Integer>>) lists.get(server)).get(kind + UserManager.user.userId);
    }
}
