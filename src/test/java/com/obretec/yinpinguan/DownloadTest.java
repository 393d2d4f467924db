/*
 * Follows downloads from the audio screen's download button to 下载管理 and back. After the login gate
 * and the SD-card gate, the test holds the BackendServer object's monitor while it checks and
 * pauses the queue. Inside that block, tap and tapItem only idle the main looper and never call
 * settle. Rows are read by building each adapter view and joining its title, with the resource
 * name taken off, to the first word of its info text. The test then plays a downloaded file from
 * disk, plays all, deletes in edit mode, and clears DownloadTaskManager's singleton to show the
 * finished tasks are read back.
 */
package com.obretec.yinpinguan;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obretec.yinpinguan.app.Constants;
import com.obretec.yinpinguan.data.entity.base.IPlayEntity;
import com.obretec.yinpinguan.download.DownloadState;
import com.obretec.yinpinguan.download.DownloadTaskManager;
import com.obretec.yinpinguan.service.PlayService;
import com.obretec.yinpinguan.ui.common.LoginFragment;
import com.obretec.yinpinguan.ui.my.DownloadListFragment;
import com.obretec.yinpinguan.ui.my.DownloadManageFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: downloads, from the audio screen's 下载 to 下载管理 (view 32). */
public class DownloadTest extends AppHost {

    @Test
    public void downloadPauseContinuePlayDeleteAndRestart() throws Exception {
        start();
        clickItem((GridView) activity.findViewById(R.id.gridAudioResource), 0);
        // Signed out, the download button opens the login screen.
        click(R.id.btnAudioDownload);
        assertTrue(screen() instanceof LoginFragment);
        logIn();
        // With storage removed the download is refused with a toast; storage is mounted again
        // before the real download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(R.id.btnAudioDownload);
        assertEquals("未找到SD卡，不能下载", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // while the server holds the files back, the first download runs and the others wait in 下载中; the first is paused
        tap(R.id.btnAudioDownload);
        // Waits for the xUtils HTTP pool to drain before taking the server's monitor; busy() does
        // not run the main looper.
        while (busy())
            sleep(20);
        synchronized (server) {
            // await runs the main looper until the manager's first task is in the DOWNLOADING
            // state.
            await(() -> !DownloadTaskManager.getInstance(activity).getDownloadingTask().isEmpty()
                    && DownloadTaskManager.getInstance(activity).getDownloadingTask().get(0).getDownloadState() == DownloadState.DOWNLOADING);
            tap(R.id.rbAppBarMy);
            tap(R.id.download);
            assertTrue(screen() instanceof DownloadManageFragment);
            // Page 0 of the manage screen lists the tasks not yet finished.
            assertEquals("[骑楼街 下载中, 饮早茶 等待中, 五羊传说 等待中]", rows(0).toString());
            // The first row's click pauses the running download.
            tapItem(list(0), 0);
            assertEquals("[骑楼街 已暂停, 饮早茶 等待中, 五羊传说 等待中]", rows(0).toString());
        }
        // the others finish and move to 已下载; continued, the paused one finishes too
        await(() -> rows(0).size() == 1);
        assertEquals("[骑楼街 已暂停]", rows(0).toString());
        assertEquals("[饮早茶 已完成, 五羊传说 已完成]", rows(1).toString());
        // Clicking the paused row continues it.
        clickItem(list(0), 0);
        await(() -> rows(0).isEmpty());
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();
        assertEquals("[骑楼街 已完成, 饮早茶 已完成, 五羊传说 已完成]", rows(1).toString());
        File dir = new File(Environment.getExternalStorageDirectory(), Constants.downloadDir);
        File file = new File(dir, "广府故事汇-骑楼街");
        // A finished download is a non-empty file in the download folder, named after the resource
        // and the file title.
        assertTrue(file.length() > 44);

        // a finished download plays from disk; 全部播放 puts all three in the play list
        clickItem(list(1), 0);
        // A row on the finished page plays the file rather than opening another screen.
        PlayService service = activity.mPlayService;
        assertTrue(service.isPlaying());
        // PlayService keeps its MediaPlayer in a static field, read here through reflection; its
        // source must be the local path.
        assertEquals(DataSource.toDataSource(file.getPath()),
                shadowOf((MediaPlayer) get(PlayService.class, "mediaPlayer")).getDataSource());
        click(page(1).getView().findViewById(R.id.tvDownloadAll));
        List<String> paths = new ArrayList<>();
        for (IPlayEntity e : service.getPlayList())
            paths.add(e.getPlayPath());
        assertEquals(3, paths.size());
        for (String path : paths)
            assertTrue(path, path.startsWith(dir.getPath() + "/广府故事汇-"));

        // edit mode: 删除 with nothing selected is refused; a selected one is deleted with its file
        click(R.id.tvAppBarEdit);
        // The first edit click enters edit mode; the second, with nothing selected, is refused.
        click(R.id.tvAppBarEdit);
        assertEquals("没有选中的项", ShadowToast.getTextOfLatestToast());
        // In edit mode a row click selects the row instead of playing it.
        clickItem(list(1), 0);
        click(R.id.tvAppBarEdit);
        // The dialog's text row confirms the delete, which also removes the file.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.text));
        assertEquals("[饮早茶 已完成, 五羊传说 已完成]", rows(1).toString());
        assertFalse(file.exists());

        // after a restart the manager reads the finished downloads back from the database
        set(DownloadTaskManager.class, "instance", null);
        // Clearing the singleton makes the next getInstance build a new manager; the page is taken
        // before leaving so the next check targets the page that was shown.
        DownloadListFragment shown = page(1);
        click(R.id.imgAppBarBack);
        // the page shown when the screen was left hears no more edit events
        assertFalse(EventBus.getDefault().isRegistered(shown));
        // Opening 下载管理 again uses the new manager, which must find the two remaining downloads.
        click(R.id.download);
        assertEquals("[饮早茶 已完成, 五羊传说 已完成]", rows(1).toString());
    }

    private DownloadListFragment page(int i) {
        // The manage screen keeps its pages in a private array, read through reflection.
        return ((DownloadListFragment[]) field(screen(), "pages"))[i];
    }

    private ListView list(int page) {
        return (ListView) page(page).getView().findViewById(R.id.listDownloadView);
    }

    /** Each row as its title and state. */
    private List<String> rows(int page) {
        ListView list = list(page);
        Adapter a = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            android.view.View row = a.getView(i, null, list);
            // The title loses the resource-name prefix, and split keeps only the state word of the
            // info text.
            rows.add(((TextView) row.findViewById(R.id.tvDownloadTitle)).getText().toString().replace("广府故事汇-", "") + " "
                    + ((TextView) row.findViewById(R.id.tvDownloadInfo)).getText().toString().split(" ")[0]);
        }
        return rows;
    }

    /** A click that only runs the main looper (the server is held, so no request can finish). */
    private void tap(int id) {
        // A fixed pause keeps clicks more than 300 ms apart, as xUtils requires, without reading
        // its last click time.
        sleep(300);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapItem(ListView list, int i) {
        // Positions are used as given, with no header offset, unlike clickItem.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busy() {
        java.util.concurrent.ThreadPoolExecutor pool = ((org.xutils.common.task.PriorityExecutor)
                get(org.xutils.http.HttpTask.class, "HTTP_EXECUTOR")).getThreadPoolExecutor();
        // Unlike settle, only the pool is checked, not the main looper.
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, so a field declared in a
            // superclass ends in a RuntimeException.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
