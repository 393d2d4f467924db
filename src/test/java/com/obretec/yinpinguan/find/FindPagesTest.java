/*
 * Covers the Find tab's Classification, Promotion and Rank pages, choosing each page with tab(i).
 * Lists are checked through adapter counts, visible text and toasts. Each test pages to the end
 * with pull ups, then empties and refills the list with a failing and a succeeding pull down, and
 * finally opens one resource on the audio screen. The classification test also goes through the
 * catalog chooser and back. The rank test compares the month and year lists of one ranking.
 */
package com.obretec.yinpinguan.find;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.deanlib.ootb.data.io.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.ui.find.ChooseClassificationFragment;
import com.obretec.yinpinguan.ui.find.FindFragment;
import com.obretec.yinpinguan.ui.find.PromotionDetailFragment;
import com.obretec.yinpinguan.ui.find.PromotionFragment;
import com.obretec.yinpinguan.ui.find.PromotionMoreFragment;
import com.obretec.yinpinguan.ui.find.RankDetailFragment;
import com.obretec.yinpinguan.ui.find.RankFragment;
import com.obretec.yinpinguan.ui.find.RankListDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Job 2: the Find tab's Classification, Promotion and Rank pages. */
public class FindPagesTest extends FindHost {

    @Test
    public void classificationPagesAndChoosesCatalog() {
        start();
        tab(1);
        GridView grid = classGrid();
        assertEquals("全部音频", text(activity.findViewById(R.id.tvClassTitle)).trim());
        // Two more pulls raise the first page's 12 to 25, and a third finds nothing.
        assertEquals(12, grid.getCount());
        pullUp(classPull());
        pullUp(classPull());
        assertEquals(25, grid.getCount());
        pullUp(classPull());
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(25, grid.getCount());

        click(R.id.llClassChoose);
        assertTrue(screen() instanceof ChooseClassificationFragment);
        assertEquals("选择分类", text(activity.findViewById(R.id.tvAppBarTitle)).trim());
        ListView catalogs = (ListView) activity.findViewById(R.id.lv_all_audio);
        assertEquals(12, catalogs.getCount());
        // While all audio is shown, the tick sits on the 全部 row.
        assertTrue(activity.findViewById(R.id.iv_all_ok).isShown());
        // tappable searches row 1 for the innermost clickable view whose text holds 相声.
        click(tappable(catalogs.getChildAt(1), "相声"));
        assertTrue(screen() instanceof FindFragment);
        assertEquals("相声", text(activity.findViewById(R.id.tvClassTitle)).trim());
        grid = classGrid();
        assertEquals(5, grid.getCount());
        // Every resource in the 相声 catalog has 相声 in its name.
        for (int i = 0; i < 5; i++)
            assertTrue(((Resource) grid.getItemAtPosition(i)).resourceName.contains("相声"));

        // the chooser marks the chosen catalog; 全部 goes back to all audio
        click(R.id.llClassChoose);
        catalogs = (ListView) activity.findViewById(R.id.lv_all_audio);
        // Once a catalog is chosen, the 全部 row loses its tick.
        assertFalse(activity.findViewById(R.id.iv_all_ok).isShown());
        // The 相声 row's tick is found under the parent of its clickable view.
        assertTrue(((View) tappable(catalogs.getChildAt(1), "相声").getParent()).findViewById(R.id.iv_choose).isShown());
        // Choosing 全部 brings back the title and the full first page of 12.
        click(R.id.rl_all_audio);
        assertEquals("全部音频", text(activity.findViewById(R.id.tvClassTitle)).trim());
        assertEquals(12, classGrid().getCount());
        // a pull down that fails empties the grid; the next one fills it again
        pullDownFails(classPull());
        assertEquals(0, classGrid().getCount());
        pullDown(classPull());
        assertEquals(12, classGrid().getCount());
        // 11 is the last cell of the refilled first page.
        opensAudio(classGrid(), 11);
    }

    private PullToRefreshGridView classPull() {
        return (PullToRefreshGridView) activity.findViewById(R.id.pullGridView);
    }

    private GridView classGrid() {
        return classPull().getRefreshableView();
    }

    @Test
    public void promotionListMoreAndDetail() {
        start();
        tab(2);
        View page = page(PromotionFragment.class, 0);
        GridView list = (GridView) page.findViewById(R.id.gridPromotionView);
        // Five promotions in the grid and two banners in the page's pager.
        assertEquals(5, list.getCount());
        assertEquals(2, ((ViewPager) page.findViewById(R.id.loopViewPager)).getAdapter().getCount());
        tap(list, 2);
        assertTrue(screen() instanceof PromotionDetailFragment);
        assertEquals("专题", text(activity.findViewById(R.id.tvAppBarTitle)).trim());
        assertTrue(text(activity.findViewById(R.id.fl_content)).startsWith("戏韵流芳\n京剧、粤剧、潮剧名段。\n"));
        assertTrue(activity.findViewById(R.id.imgPromotionDetailBanner).isShown());
        GridView grid = (GridView) activity.findViewById(R.id.gridPromotionDetailView);
        assertEquals(3, grid.getCount());
        opensAudio(grid, 1);

        // Two back taps leave the audio and promotion detail screens before tab 0 is chosen again.
        click(R.id.imgAppBarBack);
        click(R.id.imgAppBarBack);
        tab(0);
        click(R.id.tvMore);
        assertTrue(screen() instanceof PromotionMoreFragment);
        assertEquals("精彩专题", text(activity.findViewById(R.id.tvAppBarTitle)).trim());
        // The More screen uses the same gridPromotionView but hides the banner block.
        assertFalse(activity.findViewById(R.id.layoutPromotionBanner).isShown());
        list = (GridView) activity.findViewById(R.id.gridPromotionView);
        assertEquals(5, list.getCount());
        tap(list, 1);
        assertTrue(text(activity.findViewById(R.id.fl_content)).startsWith("笑声不断·相声专题\n"));
        grid = (GridView) activity.findViewById(R.id.gridPromotionDetailView);
        // All 8 resources arrive in one load, so the pull up below only shows the end toast.
        assertEquals(8, grid.getCount());
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) activity.findViewById(R.id.pullPromotionDetailScrollView);
        pullUp(pull);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(8, grid.getCount());
        pullDownFails(pull);
        assertEquals(0, grid.getCount());
        pullDown(pull);
        assertEquals(8, grid.getCount());
        opensAudio(grid, 7);
    }

    @Test
    public void rankListsAndMonthYearPaging() {
        start();
        tab(3);
        View page = page(RankFragment.class, 0);
        String shown = text(page);
        // Under 热播榜 the first entry shows its number and name on separate lines, the second its
        // name and author on one; each (.*\n)* lets any number of lines follow. The text is also
        // the assert message, so a failure prints what was shown.
        assertTrue(shown, shown.matches("热播榜\n1.\n隋唐英雄传\n2.红楼梦选读 - 陈雨桐\n(.*\n)*点击榜\n(.*\n)*搜索榜\n(.*\n)*下载榜\n(.*\n)*"));
        click(tappable(page, "点击榜"));
        assertTrue(screen() instanceof RankDetailFragment);
        assertEquals("音频排行榜", text(activity.findViewById(R.id.tvAppBarTitle)).trim());
        assertEquals("月榜\n年榜\n", text(activity.findViewById(R.id.tabs)));
        View month = page(RankListDetailFragment.class, 0);
        PullToRefreshListView pull = (PullToRefreshListView) month.findViewById(R.id.pullListView);
        ListView list = pull.getRefreshableView();
        // The count label gives the full total, matching the 25 rows after paging.
        assertEquals("共25首", text(month.findViewById(R.id.tvRankListDetailCount)).trim());
        assertEquals(12, items(list));
        pullUp(pull);
        pullUp(pull);
        assertEquals(25, items(list));
        pullUp(pull);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(25, items(list));
        // a pull down that fails empties the list, and says so to the list view
        Request.SERVER = "http://127.0.0.1:1";
        pageFragment(RankListDetailFragment.class, 0).onPullDownToRefresh(pull);
        settle();
        Request.SERVER = server.url();
        assertEquals(0, items(list));
        pullDown(pull);
        assertEquals(12, items(list));

        tab(1);
        // The year list lives on tab 1's page.
        ListView year = ((PullToRefreshListView) page(RankListDetailFragment.class, 1).findViewById(R.id.pullListView)).getRefreshableView();
        assertEquals(12, items(year));
        // the year list counts older plays too, so it leads with another resource
        assertEquals("隋唐英雄传", ((Resource) list.getItemAtPosition(1)).resourceName);
        // The two lists differ at the same position, so the year ranking is not a copy of the
        // month one.
        assertEquals("相声精选·开心一刻", ((Resource) year.getItemAtPosition(1)).resourceName);
        opensAudio(year, 1);
    }
}
