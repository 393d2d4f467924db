package com.obretec.yinpinguan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.deanlib.ootb.data.io.Request;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.yinpinguan.data.entity.base.IPlayEntity;
import com.obretec.yinpinguan.service.PlayService;
import com.obretec.yinpinguan.ui.common.dialog.PlayListActivity;
import com.obretec.yinpinguan.ui.find.PlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the player screen, the play list and the sleep timer. */
public class PlayerTest extends AppHost {

    @Test
    public void playerControlsPlayListAndRestore() throws Exception {
        // 五羊传说 from its row, then 全部播放: the list keeps that order (五羊传说, 骑楼街, 饮早茶) and plays 骑楼街
        PlayService service = playAllOfFirstAudio(2);
        click(R.id.imgPlayAudioCover);
        PlayActivity play = open(activity, PlayActivity.class);
        assertEquals("骑楼街", shown(play, R.id.tvAppBarTitle));
        assertEquals("03:00", shown(play, R.id.tvPlayTotalTime));

        // previous from the first goes round to the last, next from the last to the first
        click(play.findViewById(R.id.imgPlayPrevious));
        // Two presses: from 骑楼街 at position 1 to 五羊传说 at 0, then round to the last, 饮早茶.
        click(play.findViewById(R.id.imgPlayPrevious));
        assertEquals("饮早茶", shown(play, R.id.tvAppBarTitle));
        click(play.findViewById(R.id.imgPlayNext));
        assertEquals("五羊传说", shown(play, R.id.tvAppBarTitle));
        assertTrue(service.isPlaying());

        // dragging the bar to its middle seeks to 01:30
        SeekBar bar = (SeekBar) play.findViewById(R.id.sbPlayBar);
        // drag aims at the track's middle, between the paddings.
        drag(bar, 0.5f);
        // The position is in milliseconds; 90 s is half of the 03:00 length.
        assertEquals(90, service.getCurrentPosition() / 1000);
        await(() -> shown(play, R.id.tvPlayCurrentTime).equals("01:30"));

        // play after pause goes on from there; the sleep timer's pause, on its own thread, passes too
        click(play.findViewById(R.id.imgPlayStart));
        assertFalse(service.isPlaying());
        int paused = service.getCurrentPosition();
        click(play.findViewById(R.id.imgPlayStart));
        assertTrue(service.isPlaying());
        // >= because the clock need not move between pause and play.
        assertTrue(service.getCurrentPosition() >= paused);
        // get() waits for the other thread and rethrows anything pause threw, so a pause that
        // fails off the main thread fails the test.
        FutureTask<?> timer = new FutureTask<>(service::pause, null);
        new Thread(timer).start();
        timer.get();
        assertFalse(service.isPlaying());

        // the play list: choose one, delete one before it
        click(play.findViewById(R.id.imgPlayPlayList));
        PlayListActivity playList = open(play, PlayListActivity.class);
        ListView rows = (ListView) playList.findViewById(R.id.listPlayListView);
        assertEquals(3, rows.getAdapter().getCount());
        clickItem(rows, 2);
        assertEquals("饮早茶", shown(play, R.id.tvAppBarTitle));
        // The third row chosen puts the list position at 2.
        assertEquals(2, service.getListPosition());
        // Row 1 (骑楼街) is before the current 饮早茶, which stays current, as the restore below shows.
        click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.imgPlayItemClose));
        assertEquals(2, rows.getAdapter().getCount());

        // a new PlayService reads the list and the position back from the database; the play list shows it
        List<String> kept = names(service.getPlayList());
        PlayService restarted = Robolectric.buildService(PlayService.class).create().get();
        assertEquals(kept, names(restarted.getPlayList()));
        assertEquals("[五羊传说, 饮早茶]", kept.toString());
        assertEquals("饮早茶", restarted.getAudio().getPlayName());
        // paused, the current last row deleted: a new PlayService starts on the one row left
        click(play.findViewById(R.id.imgPlayStart));
        // Row 1 is now 饮早茶, the current and last row. After it goes, a new service starts on 五羊传说,
        // the only row left.
        click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.imgPlayItemClose));
        assertEquals("五羊传说", Robolectric.buildService(PlayService.class).create().get().getAudio().getPlayName());
        // The open list is finished and opened again so it reads the one remaining row afresh.
        playList.finish();
        click(play.findViewById(R.id.imgPlayPlayList));
        playList = open(play, PlayListActivity.class);
        rows = (ListView) playList.findViewById(R.id.listPlayListView);
        assertEquals(1, rows.getAdapter().getCount());

        // clear all: the list is empty, the player closes, the mini player hides, nothing comes back
        click(playList.findViewById(R.id.tvClearAll));
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(play.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.play_layout).getVisibility());
        assertEquals(0, Robolectric.buildService(PlayService.class).create().get().getPlayList().size());
    }

    @Test
    public void sleepTimerStopsAfterCurrentOrAfterMinutes() throws Exception {
        PlayService service = playAllOfFirstAudio();
        // without a timer the end of a file plays the next one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        settle();
        assertEquals(1, service.getListPosition());
        assertTrue(service.isPlaying());

        // 定时播放 → 当前播完: the end of this file stops playing
        chooseTiming(R.id.layoutChooseCurrent);
        assertEquals("将于当前音频播放完后停止", ShadowToast.getTextOfLatestToast());
        assertTrue(service.isCountDownState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        settle();
        // The position stays 1: the next file is not started.
        assertEquals(1, service.getListPosition());
        assertFalse(service.isPlaying());

        // 45 minutes: the timer runs and says when playback stops
        chooseTiming(R.id.layoutChoose45min);
        assertEquals("音频将于45分钟后停止播放", ShadowToast.getTextOfLatestToast());
        assertTrue(service.isCountDownState());

        // the service going away releases the stopped player
        MediaPlayer player = (MediaPlayer) get(PlayService.class, "mediaPlayer");
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aFileThatFailedToLoadLoadsAgainOnTheNextTap() throws Exception {
        PlayService service = playAllOfFirstAudio();
        click(R.id.imgPlayStart);
        // the play path can't be asked for: the error shows, and play asks again
        String url = Request.SERVER;
        // Nothing is expected to listen on port 1, so asking for the play path fails. The server
        // is set back before the retry.
        Request.SERVER = "http://127.0.0.1:1";
        click(R.id.imgPlayNext);
        assertEquals("加载音频出错", ShadowToast.getTextOfLatestToast());
        Request.SERVER = url;
        playsAt(service, 1);

        // the player reports an error while it prepares: play prepares again
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, -1));
        click(R.id.imgPlayNext);
        shadowOf((MediaPlayer) get(PlayService.class, "mediaPlayer")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_IO, 0);
        // The normal length and an immediate prepare are back for the retry.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        playsAt(service, 2);

        // the source can't be opened: the error shows, and play opens it again
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        click(R.id.imgPlayNext);
        assertEquals("加载音频出错", ShadowToast.getTextOfLatestToast());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Next from position 2 goes round to 0.
        playsAt(service, 0);
    }

    /** The mini player's play, which loads the current file again and plays it. */
    private void playsAt(PlayService service, int position) {
        // The load before this must have left the player stopped. One tap must then load the file
        // again and play it.
        assertFalse(service.isPlaying());
        click(R.id.imgPlayStart);
        assertTrue(service.isPlaying());
        assertEquals(position, service.getListPosition());
    }

    /** From the start, the first audio of the Recommend page: the rows given played first, then 全部播放 (骑楼街, 饮早茶, 五羊传说). */
    private PlayService playAllOfFirstAudio(int... rowsFirst) {
        start();
        clickItem((GridView) activity.findViewById(R.id.gridAudioResource), 0);
        for (int row : rowsFirst)
            clickItem(((PullToRefreshListView) activity.findViewById(R.id.pullListView)).getRefreshableView(), row);
        click(R.id.btnAudioPlayAll);
        assertTrue(activity.mPlayService.isPlaying());
        return activity.mPlayService;
    }

    private void chooseTiming(int row) {
        // The timer dialog is reached through the tool menu's timing entry.
        click(R.id.btnToolMenu);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layoutMenuTiming));
        Dialog timing = ShadowDialog.getLatestDialog();
        click(timing.findViewById(row));
        click(timing.findViewById(R.id.ok));
        assertFalse(timing.isShowing());
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        // The started intent is only recorded, and reading it uses it up. The activity is built
        // here from it and set up.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return opened;
    }

    private void drag(SeekBar bar, float fraction) {
        // The point halfway along the track: width 200 with 10 px padding each side gives 10 + 180
        // × 0.5 = 100.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        settle();
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> names(List<IPlayEntity> list) {
        List<String> names = new ArrayList<>();
        for (IPlayEntity e : list)
            names.add(e.getPlayName());
        return names;
    }
}
