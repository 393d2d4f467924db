/*
 * Drives catalog screens reached from the Find page's catalog pager, using FindHost's taps, pulls
 * and page lookups. Paging is checked by grid counts after each pull up, with the 没有更多了 toast
 * marking the end. Failed loads come from pointing Request.SERVER at a local address with nothing
 * expected to answer, then restoring server.url() before the retry. The local-features test goes
 * from the place list into one place's tabbed catalogs and on to a catalog with a single resource.
 */
package com.obretec.yinpinguan.find;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.deanlib.ootb.data.io.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.ui.find.CatalogDetailFragment;
import com.obretec.yinpinguan.ui.find.CatalogGridFragment;
import com.obretec.yinpinguan.ui.find.LocalFeaturesDetailFragment;
import com.obretec.yinpinguan.ui.find.LocalFeaturesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Job 3: a catalog's resources page by page, and the local features (catalog 51). */
public class CatalogTest extends FindHost {

    @Test
    public void catalogDetailPagesToTheEnd() {
        start();
        click(tappable(activity.findViewById(R.id.loopCatalogViewPager), "评书相声"));
        assertTrue(screen() instanceof CatalogDetailFragment);
        assertEquals("评书相声", text(activity.findViewById(R.id.tvAppBarTitle)).trim());
        assertFalse(activity.findViewById(R.id.tvPromotionDetailName).isShown());
        GridView grid = (GridView) activity.findViewById(R.id.gridPromotionDetailView);
        // The first page shows 12; one pull up brings 2 more for 14, and a further pull finds
        // nothing and leaves the count alone.
        assertEquals(12, grid.getCount());
        pullUp(detailPull());
        assertEquals(14, grid.getCount());
        pullUp(detailPull());
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(14, grid.getCount());
        // Cell 13 is the last of the 14, so opening it proves an item from the second page opens
        // too.
        opensAudio(grid, 13);
    }

    @Test
    public void pageThatFailedIsAskedForAgain() {
        start();
        click(tappable(activity.findViewById(R.id.loopCatalogViewPager), "评书相声"));
        GridView grid = (GridView) activity.findViewById(R.id.gridPromotionDetailView);
        // Only the next pull runs against this address; it is restored before the retry.
        Request.SERVER = "http://127.0.0.1:1";
        pullUp(detailPull());
        assertEquals(12, grid.getCount());
        // The failed next-page load keeps the 12 cells and shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        Request.SERVER = server.url();
        pullUp(detailPull());
        // The retry reaches 14, so the page that failed was not counted as loaded.
        assertEquals(14, grid.getCount());
        // so is page 1 after a pull down that failed, which empties the grid
        pullDownFails(detailPull());
        assertEquals(0, grid.getCount());
        pullDown(detailPull());
        assertEquals(12, grid.getCount());
    }

    private PullToRefreshBase<?> detailPull() {
        return (PullToRefreshBase<?>) activity.findViewById(R.id.pullPromotionDetailScrollView);
    }

    @Test
    public void localFeaturesPlacesAndTheirCatalogs() {
        start();
        ViewPager catalogs = (ViewPager) activity.findViewById(R.id.loopCatalogViewPager);
        // Each drag runs from the right edge to the left, so two of them move the catalog pager
        // from page 0 to its third page, where 本地特色 sits.
        for (int i = 0; i < 2; i++)
            drag(catalogs, catalogs.getWidth() - 10, 40, 10, 40);
        // One idle after both drags lets the pager finish moving before its page is read.
        idle();
        assertEquals(2, catalogs.getCurrentItem());
        click(tappable(catalogs, "本地特色"));
        assertTrue(screen() instanceof LocalFeaturesFragment);
        assertEquals("本地特色", text(activity.findViewById(R.id.tvAppBarTitle)).trim());
        ListView places = ((PullToRefreshListView) activity.findViewById(R.id.pullListView)).getRefreshableView();
        // The list's header rows come before the places, so a place's position is offset by this
        // count.
        int first = places.getHeaderViewsCount();
        assertEquals(4, items(places));
        assertTrue(text(places).startsWith("广州\n潮州\n杭州\n"));

        // Tapping the fourth place only shows a toast and stays on the list.
        tap(places, first + 3);
        assertEquals("建设中，暂未开放", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof LocalFeaturesFragment);

        tap(places, first);
        assertTrue(screen() instanceof LocalFeaturesDetailFragment);
        assertEquals("广州", text(activity.findViewById(R.id.tvAppBarTitle)).trim());
        assertEquals("戏曲\n民俗\n", text(activity.findViewById(R.id.tabs)));
        // The grid is taken from tab 0's page now and is expected to show tab 0's items again
        // after the switch to tab 1 and back.
        GridView grid = ((PullToRefreshGridView) page(CatalogGridFragment.class, 0).findViewById(R.id.pullGridView)).getRefreshableView();
        tab(1);
        assertTrue(text(page(CatalogGridFragment.class, 1)).contains("广府故事"));
        tab(0);
        assertEquals("粤剧\n粤曲\n", text(grid));
        tap(grid, 0);
        assertTrue(screen() instanceof CatalogDetailFragment);
        assertEquals("粤剧", text(activity.findViewById(R.id.tvAppBarTitle)).trim());
        grid = (GridView) activity.findViewById(R.id.gridPromotionDetailView);
        // 粤剧 holds a single resource.
        assertEquals(1, grid.getCount());
        opensAudio(grid, 0);
        assertEquals("粤剧经典唱段", text(activity.findViewById(R.id.tvAudioName)).trim());
    }
}
