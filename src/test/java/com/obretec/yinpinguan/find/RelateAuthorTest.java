/*
 * Opens an audio screen from the Recommend page's newest-audio grid and follows two routes out of
 * it. One is the menu's related recommendations, with tabs of related audio and related
 * promotions. The other is the author page, with its resource grid, count and summary dialog.
 * Dialogs are read through ShadowDialog.getLatestDialog(), so each check reads the dialog opened
 * just before it.
 */
package com.obretec.yinpinguan.find;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.ui.find.AuthorFragment;
import com.obretec.yinpinguan.ui.find.PromotionDetailFragment;
import com.obretec.yinpinguan.ui.find.RelateFragment;
import com.obretec.yinpinguan.ui.find.RelateRecommendFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Jobs 5 and 6: 相关推荐 from the audio screen's menu, and the author from its author row. */
public class RelateAuthorTest extends FindHost {

    /** Starts the app and opens the audio screen of the newest resource's cell on the Recommend page. */
    private void openAudio(int cell) {
        // Every test starts the app afresh here; cell 0 opens a resource by 林晓岚 and cell 3 one by
        // 周子墨, as the author tests below expect.
        start();
        opensAudio((GridView) activity.findViewById(R.id.gridAudioResource), cell);
    }

    @Test
    public void relatedAudioAndPromotions() {
        openAudio(0);
        click(R.id.btnToolMenu);
        Dialog menu = ShadowDialog.getLatestDialog();
        click(menu.findViewById(R.id.layoutMenuRecommend));
        // Choosing a menu entry closes the menu.
        assertFalse(menu.isShowing());
        assertTrue(screen() instanceof RelateRecommendFragment);
        assertEquals("相关推荐", text(activity.findViewById(R.id.tvAppBarTitle)).trim());
        assertEquals("相关音频\n相关专辑\n", text(activity.findViewById(R.id.tabs)));
        // same author (林晓岚) or same top catalog (本地特色), newest first
        GridView audio = (GridView) page(RelateFragment.class, 0).findViewById(R.id.gridView);
        assertEquals(6, audio.getCount());
        assertTrue(text(audio).startsWith("睡前童话故事\n儿歌大全\n杭州评话·西湖传说\n"));
        GridView promotions = (GridView) page(RelateFragment.class, 1).findViewById(R.id.gridView);
        // A single related promotion.
        assertEquals("岭南声音\n", text(promotions));
        // Tab 1 is chosen first so the promotions page is the one on screen when its cell is
        // tapped.
        tab(1);
        tap(promotions, 0);
        assertTrue(screen() instanceof PromotionDetailFragment);
        assertTrue(text(activity.findViewById(R.id.fl_content)).startsWith("岭南声音\n"));
        click(R.id.imgAppBarBack);
        tab(0);
        // 5 is the last of the six related audio.
        opensAudio((GridView) page(RelateFragment.class, 0).findViewById(R.id.gridView), 5);
    }

    @Test
    public void authorResourcesCountAndSummary() {
        openAudio(0);
        click(R.id.layoutAudioInfo);
        assertTrue(screen() instanceof AuthorFragment);
        assertEquals("林晓岚", text(activity.findViewById(R.id.tvAuthorName)).trim());
        // The count matches the three resources listed, so they arrive in one load and the pull up
        // only shows the end toast.
        assertEquals("共3首", text(activity.findViewById(R.id.tvAuthorCount)).trim());
        PullToRefreshGridView pull = (PullToRefreshGridView) activity.findViewById(R.id.pullGridView);
        GridView grid = pull.getRefreshableView();
        assertEquals("广府故事汇\n睡前童话故事\n儿歌大全\n", text(grid));
        pullUp(pull);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(3, grid.getCount());

        click(R.id.llAuthorInfo);
        Dialog summary = ShadowDialog.getLatestDialog();
        assertTrue(summary.isShowing());
        // android.R.id.message is the view in which an AlertDialog shows its message text.
        assertEquals("少儿节目主持人，讲故事的大姐姐。", ((TextView) summary.findViewById(android.R.id.message)).getText().toString());
        // The summary dialog is dismissed before the grid behind it is tapped.
        summary.dismiss();
        opensAudio(grid, 1);
    }

    @Test
    public void authorWithoutSummaryHidesIt() {
        openAudio(3);
        click(R.id.layoutAudioInfo);
        assertEquals("周子墨", text(activity.findViewById(R.id.tvAuthorName)).trim());
        // This author has no summary, so the summary row is hidden.
        assertFalse(activity.findViewById(R.id.tvAuthorInfo).isShown());
        // a pull down that fails empties the grid
        PullToRefreshGridView pull = (PullToRefreshGridView) activity.findViewById(R.id.pullGridView);
        // The grid is nonempty first, so an empty grid afterwards shows that the failed refresh
        // cleared it.
        assertTrue(pull.getRefreshableView().getCount() > 0);
        pullDownFails(pull);
        assertEquals(0, pull.getRefreshableView().getCount());
    }
}
