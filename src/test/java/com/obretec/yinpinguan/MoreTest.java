/*
 * Robolectric tests drive the app through AppHost's start, click and screen helpers to check the
 * MoreFragment screen reached from imgUserCenter. One test walks its entries and checks which
 * screen and app bar title each one opens and that back returns to MoreFragment. The other opens
 * the sleep timer dialog more than once and checks which option is marked, what 确定 does to the
 * play service's countdown, and which toast follows. marked reads each option row's radio image to
 * find the single chosen row.
 */
package com.obretec.yinpinguan;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obretec.yinpinguan.ui.common.AboutFragment;
import com.obretec.yinpinguan.ui.common.CacheFragment;
import com.obretec.yinpinguan.ui.common.LoginFragment;
import com.obretec.yinpinguan.ui.common.MoreFragment;
import com.obretec.yinpinguan.ui.find.FindFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MoreTest extends AppHost {

    @Test
    public void entriesOpenTheirScreens() {
        start();
        click(R.id.imgUserCenter);
        assertTrue(screen() instanceof MoreFragment);
        // The test expects the logout button to be hidden at this point.
        assertEquals(View.GONE, activity.findViewById(R.id.btnMoreLogout).getVisibility());

        // The three arrays are read in parallel by index: i = 3 pairs R.id.clear with
        // CacheFragment and the title 清理占用空间, and the first three entries all lead to
        // LoginFragment.
        int[] entries = {R.id.tvEtAccLogin, R.id.imgHead, R.id.bind, R.id.clear, R.id.ellipse};
        Class<?>[] screens = {LoginFragment.class, LoginFragment.class, LoginFragment.class, CacheFragment.class, AboutFragment.class};
        String[] titles = {"登录", "登录", "登录", "清理占用空间", "关于音频"};
        for (int i = 0; i < entries.length; i++) {
            click(entries[i]);
            assertTrue(screens[i].isInstance(screen()));
            assertEquals(titles[i], ((TextView) activity.findViewById(R.id.tvAppBarTitle)).getText().toString());
            // Each entry is clicked from MoreFragment, so the back step must return there before
            // the next index runs.
            click(R.id.imgAppBarBack);
            assertTrue(screen() instanceof MoreFragment);
        }
        click(R.id.imgBack);
        assertTrue(screen() instanceof FindFragment);
    }

    @Test
    public void sleepTimerDialog() {
        start();
        click(R.id.imgUserCenter);
        // nothing chosen: 不开启 is marked, and 确定 sets no timer
        Dialog dialog = openTimer();
        // Index 0 is layoutChooseNo in marked's row order.
        assertEquals(0, marked(dialog));
        click(dialog.findViewById(R.id.ok));
        assertFalse(dialog.isShowing());
        assertFalse(activity.mPlayService.isCountDownState());
        assertNull(ShadowToast.getTextOfLatestToast());

        dialog = openTimer();
        click(dialog.findViewById(R.id.layoutChoose10min));
        // Index 2 is layoutChoose10min: 0 is no timer, 1 is current, 2 is 10 minutes.
        assertEquals(2, marked(dialog));
        click(dialog.findViewById(R.id.ok));
        assertTrue(activity.mPlayService.isCountDownState());
        assertEquals("音频将于10分钟后停止播放", ShadowToast.getTextOfLatestToast());

        // the running timer's option is marked when the dialog opens again
        dialog = openTimer();
        assertEquals(2, marked(dialog));
        click(dialog.findViewById(R.id.layoutChooseCurrent));
        // Choosing 当前播完 moves the mark to index 1, so only one row is marked at a time.
        assertEquals(1, marked(dialog));
        click(dialog.findViewById(R.id.ok));
        assertEquals("将于当前音频播放完后停止", ShadowToast.getTextOfLatestToast());
        activity.mPlayService.onDestroy(); // ends the 10-minute timer with the service, as the system would
    }

    /**
     * Reopens the timer dialog from the modifyPassword row. The click must show the dialog at once
     * for getLatestDialog to return this new one.
     */
    private Dialog openTimer() {
        click(R.id.modifyPassword);
        return ShadowDialog.getLatestDialog();
    }

    /** The one option of the dialog whose radio image is the chosen one. */
    private static int marked(Dialog dialog) {
        // This order sets the index returned: 0 none, 1 current, then 10, 20, 30, 45 and 60
        // minutes at 2 to 6.
        int[] rows = {R.id.layoutChooseNo, R.id.layoutChooseCurrent, R.id.layoutChoose10min, R.id.layoutChoose20min,
                R.id.layoutChoose30min, R.id.layoutChoose45min, R.id.layoutChoose60min};
        int marked = -1;
        for (int i = 0; i < rows.length; i++) {
            // Each row's radio image is taken to be its second child.
            ImageView radio = (ImageView) ((ViewGroup) dialog.findViewById(rows[i])).getChildAt(1);
            int res = shadowOf(radio.getDrawable()).getCreatedFromResId();
            // Every row must show one of the two radio drawables. Any other image fails the test.
            assertTrue(res == R.drawable.radiobtn || res == R.drawable.radiobtn2);
            if (res == R.drawable.radiobtn) {
                // A second marked row fails here, so the result is the one marked row, or -1 when
                // none is.
                assertEquals(-1, marked);
                marked = i;
            }
        }
        return marked;
    }
}
