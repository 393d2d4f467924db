/*
 * Tests SearchFragment: hot-word tags and the change button, searching from the box, audio and
 * author result pages with paging, and the search history. type fills the box and fires the
 * keyboard's search action. page finds the visible SearchResultFragment for a searchType in the
 * screen's child fragment manager. results, pullUp and titles work on that page's
 * PullToRefreshListView. Each helper calls settle so loads finish before the next assertion.
 */
package com.obretec.yinpinguan;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.deanlib.ootb.data.io.Request;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.yinpinguan.ui.common.SearchFragment;
import com.obretec.yinpinguan.ui.common.SearchResultFragment;
import com.obretec.yinpinguan.ui.find.AudioFragment;
import com.obretec.yinpinguan.ui.find.AuthorFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** Job 7: search from the 搜索 icon — hot words, history, audio and author results with paging. */
public class SearchTest extends AppHost {

    @Test
    public void hotWordSearchesAndHistoryKeepsWords() {
        start();
        click(R.id.imgAppBarSearch);
        assertTrue(screen() instanceof SearchFragment);
        // The first page holds eight tags. After change, two new words come first, then the first
        // six of the old list.
        assertEquals(Arrays.asList("评书", "相声", "京剧", "儿歌", "粤剧", "红楼梦", "理财", "悬疑"), tags());
        click(R.id.change);
        assertEquals(Arrays.asList("童话", "快板", "评书", "相声", "京剧", "儿歌", "粤剧", "红楼梦"), tags());

        // Child 3 after change is 相声.
        click(hotWords().getChildAt(3));
        assertEquals("相声", searchBox().getText().toString());
        // The search view hides while results are shown.
        assertFalse(activity.findViewById(R.id.layoutSearchView).isShown());
        assertEquals(Arrays.asList("群口相声·欢乐大院", "单口相声·古今奇谈", "对口相声·学说方言", "相声集锦·笑谈人生", "相声精选·开心一刻"),
                titles(results("resourceName")));

        // A new search from the results screen finds eight audios and one author.
        type("李明月");
        assertEquals(8, titles(results("resourceName")).size());
        assertEquals(Arrays.asList("李明月"), titles(results("authorName")));
        clickRow(results("authorName"), 0);
        assertTrue(screen() instanceof AuthorFragment);

        click(R.id.imgHeadLeft);
        // Back from the author page returns to the search view.
        assertTrue(activity.findViewById(R.id.layoutSearchView).isShown());
        // back from a result, the next search shows its own results
        type("交响乐");
        assertEquals(0, titles(results("resourceName")).size());
        assertEquals(0, titles(results("authorName")).size());
        click(R.id.cancel);
        click(R.id.imgAppBarSearch);
        // History lists the newest word first. 交响乐 is kept even though it found nothing.
        assertEquals(Arrays.asList("交响乐", "李明月", "相声"), history());
        // Deleting row 0 removes 交响乐, and reopening the search shows the delete was kept.
        click(historyList().getChildAt(0).findViewById(R.id.imgSearchHistoryDelete));
        assertEquals(Arrays.asList("李明月", "相声"), history());
        click(R.id.cancel);
        click(R.id.imgAppBarSearch);
        assertEquals(Arrays.asList("李明月", "相声"), history());
        // Row 1 is 相声, which gives the same five results as before.
        clickRow(historyList(), 1);
        assertEquals(5, titles(results("resourceName")).size());
    }

    @Test
    public void historyShowsLatestTen() {
        start();
        click(R.id.imgAppBarSearch);
        // Eleven searches leave only the latest ten, newest first, so 词1 drops out.
        for (int i = 1; i <= 11; i++)
            type("词" + i);
        click(R.id.cancel);
        click(R.id.imgAppBarSearch);
        assertEquals(Arrays.asList("词11", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词3", "词2"), history());
    }

    @Test
    public void resultsPageOnAndSayWhenNothingIsFound() {
        start();
        click(R.id.imgAppBarSearch);
        click(hotWords().getChildAt(0));
        assertEquals("评书", searchBox().getText().toString());
        // 评书 finds nothing here.
        assertEquals(0, titles(results("resourceName")).size());
        assertEquals("暂无内容", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount()); // the author page, not in view, stays quiet

        ShadowToast.reset();
        // "·" matches exactly ten audios, so the pull-up below adds none and toasts 没有更多了.
        type("·");
        ListView audio = results("resourceName");
        assertEquals(10, titles(audio).size());
        pullUp("resourceName");
        assertEquals(10, titles(audio).size());
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        // a pull down that fails empties the list
        Request.SERVER = "http://127.0.0.1:1";
        SearchResultFragment page = page("resourceName");
        page.onPullDownToRefresh((PullToRefreshListView) page.getView().findViewById(R.id.pullSearchList));
        settle();
        Request.SERVER = server.url();
        // Only header and footer views remain, so no data rows are left.
        assertEquals(audio.getHeaderViewsCount() + audio.getFooterViewsCount(), audio.getCount());

        // An empty word pages twelve rows at a time: 12, then 24, then 25 when the last page
        // brings one row.
        type("");
        audio = results("resourceName");
        assertEquals(12, titles(audio).size());
        pullUp("resourceName");
        assertEquals(24, titles(audio).size());
        pullUp("resourceName");
        assertEquals(25, titles(audio).size());
        // Row 24 is the last of the 25 rows.
        clickRow(audio, 24);
        assertTrue(screen() instanceof AudioFragment);
        assertEquals("隋唐英雄传", ((TextView) activity.findViewById(R.id.tvAudioName)).getText().toString());
    }

    private ViewGroup hotWords() {
        return (ViewGroup) activity.findViewById(R.id.fl_hot_search);
    }

    private EditText searchBox() {
        return (EditText) activity.findViewById(R.id.ed_search);
    }

    private ListView historyList() {
        return (ListView) activity.findViewById(R.id.lv_history_search);
    }

    /** Types the word into the search box and presses the keyboard's search key. */
    private void type(String word) {
        searchBox().setText(word);
        searchBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    private List<String> tags() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < hotWords().getChildCount(); i++)
            l.add(((TextView) hotWords().getChildAt(i)).getText().toString());
        return l;
    }

    private List<String> history() {
        // Settles first so a pending history load is reflected in the adapter.
        settle();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < historyList().getAdapter().getCount(); i++) {
            View row = historyList().getAdapter().getView(i, null, historyList());
            l.add(((TextView) row.findViewById(R.id.tvSearchHistoryName)).getText().toString());
        }
        return l;
    }

    private SearchResultFragment page(String type) {
        settle();
        // Returns the first matching fragment, so a stale page with the same searchType is passed
        // over by the width check.
        for (Fragment f : ((Fragment) screen()).getChildFragmentManager().getFragments())
            // the pager's own pages; one that a former view left in the manager is never laid out
            if (f instanceof SearchResultFragment && type.equals(f.getArguments().getString("searchType")) && f.getView().getWidth() > 0)
                return (SearchResultFragment) f;
        // No visible page of that type fails the test.
        throw new AssertionError("no " + type + " page");
    }

    private ListView results(String type) {
        return ((PullToRefreshListView) page(type).getView().findViewById(R.id.pullSearchList)).getRefreshableView();
    }

    /** The next page, as the list's pull-up asks for it. */
    private void pullUp(String type) {
        SearchResultFragment page = page(type);
        // Calls the pull-up handler directly, as the list does when pulled.
        page.onPullUpToRefresh((PullToRefreshListView) page.getView().findViewById(R.id.pullSearchList));
        settle();
    }

    private void clickRow(ListView list, int row) {
        // Adds the header count, so row 0 maps to the first data row.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        settle();
    }

    /** The titles of the list's rows as its adapter draws them. */
    static List<String> titles(ListView list) {
        List<String> l = new ArrayList<>();
        // Starts after the headers and stops before the footers, so only result rows are read.
        int first = list.getHeaderViewsCount();
        for (int i = first; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvListItemTitle)).getText().toString());
        return l;
    }
}
