/*
 * Drives the activities tab of MainActivity under Robolectric against the BackendServer that
 * AppHost starts on loopback. Each test first appends ten activities to the server's seed, so the
 * list holds 14 in all: a first page of 12, a second page of 2 and an empty third page. The first
 * test pulls the PullToRefreshListView with touch drags to page on, reach the end and reload, then
 * opens one row in the WebView. The second test stops and restarts the server to check that a
 * failed page is fetched again, and that a failing pull-down leaves only header and footer rows.
 */
package com.obretec.yinpinguan;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.deanlib.ootb.data.io.Request;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.yinpinguan.data.entity.Activities;
import com.obretec.yinpinguan.ui.activities.ActivitiesFragment;
import com.obretec.yinpinguan.ui.common.WebViewFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ActivitiesTest extends AppHost {

    @Test
    public void activitiesPageByPageThenOneOpensInTheWebView() throws Exception {
        // The extra activities must be on the server before start(), which opens the app and runs
        // its first requests.
        addActivities();
        start();
        click(R.id.rbAppBarActivities);
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pullListView);
        // Page 1 is 12 of the 14 activities, so 2 are left for page 2.
        assertEquals(12, rows(pull));
        assertTrue(text(pull).contains("线上听书月"));

        pull(pull, -1);
        assertEquals(14, rows(pull));
        // getItem on the ListView's adapter counts header rows, so header count + 13 is the 14th
        // and last data row, the last activity addActivities appended.
        assertEquals("社区活动20", ((Activities) pull.getRefreshableView().getAdapter().getItem(pull.getRefreshableView().getHeaderViewsCount() + 13)).activityName);
        // No toast has been shown yet, so the toast checked after the next pull can only come from
        // that pull.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Page 3 is empty: the rows stay at 14.
        pull(pull, -1);
        assertEquals(14, rows(pull));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        // pulling down starts again from page 1
        pull(pull, 1);
        assertEquals(12, rows(pull));

        ListView list = pull.getRefreshableView();
        int position = list.getHeaderViewsCount() + 1;
        // Position header count + 1 is the second data row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        settle();
        assertTrue(screen() instanceof WebViewFragment);
        assertEquals("活动详情", ((TextView) activity.findViewById(R.id.tvAppBarTitle)).getText().toString());
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(server.url() + "/activity/item-2-1", url);
        // The Scanner's \A delimiter yields the whole response as one token, so the check covers
        // the entire page the server returns for that URL.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("相声新人大赛"));
        }
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        addActivities();
        start();
        click(R.id.rbAppBarActivities);
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pullListView);
        // With the server stopped, the page-2 request fails and the 12 rows already shown are
        // kept.
        server.stop();
        pull(pull, -1);
        assertEquals(12, rows(pull));
        // Port 0 gives the new server a free port, so Request.SERVER must point at it again, and
        // its seed needs the ten activities added again.
        server = BackendServer.start(0);
        Request.SERVER = server.url();
        addActivities();
        // The retried pull still gets page 2 (12 + 2 = 14 rows), so the failed request did not use
        // up that page.
        pull(pull, -1);
        assertEquals(14, rows(pull));
        assertNull(ShadowToast.getTextOfLatestToast());
        // a pull down that fails empties the list, and says so to the list view
        Request.SERVER = "http://127.0.0.1:1";
        ((ActivitiesFragment) screen()).onPullDownToRefresh(pull);
        settle();
        ListView list = pull.getRefreshableView();
        // A ListView's count includes header and footer views, so this equality means no data row
        // is left.
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
    }

    /** Ten more activities on the stand-in than its seed holds, so that there is a second page of 12. */
    private void addActivities() throws Exception {
        // The server's seed is private, so it is read through reflection; the activities are
        // appended to that JSON array.
        java.lang.reflect.Field f = BackendServer.class.getDeclaredField("seed");
        f.setAccessible(true);
        JSONArray activities = ((JSONObject) f.get(server)).getJSONArray("activities");
        // Ids 11 to 20 each get a name, date and cover path built from the id, all visible and
        // tied to resource 1.
        for (int i = 11; i <= 20; i++)
            activities.add(JSONObject.parseObject("{\"activityId\":" + i + ",\"activityName\":\"社区活动" + i
                    + "\",\"activityTime\":\"2024-09-" + i + "\",\"coverUrl\":\"/upload/act/" + i + ".jpg\",\"visibled\":\"SHOW\",\"resourceIds\":[1]}"));
    }

    private static int rows(PullToRefreshListView pull) {
        // The wrapped adapter's count leaves out header and footer rows.
        return ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** A finger pull on the list at its end: up (-1) at the bottom, down (1) at the top. */
    private void pull(PullToRefreshListView pull, int direction) {
        // The list must sit at the matching end before the drag: the last data row for a pull up,
        // position 0 for a pull down.
        ListView list = pull.getRefreshableView();
        list.setSelection(direction < 0 ? list.getHeaderViewsCount() + rows(pull) - 1 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The drag crosses the middle 60% of the view: for a pull up on a list 1000 pixels high it
        // goes from y 800 to y 200, and the reverse for a pull down.
        float x = pull.getWidth() / 2f, from = pull.getHeight() * (direction < 0 ? 0.8f : 0.2f), to = pull.getHeight() * (direction < 0 ? 0.2f : 0.8f);
        drag(pull, x, from, x, to);
        // The extra second of looper time lets the refresh finish after drag has already settled
        // the requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
