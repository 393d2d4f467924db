package com.obretec.yinpinguan.find;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.deanlib.ootb.data.io.Request;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obretec.yinpinguan.AppHost;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.ui.find.AudioFragment;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What a finger does on the Find screens: choose a tab, tap a cell, pull a list past its end. */
abstract class FindHost extends AppHost {

    /** Chooses tab i of the tab bar shown at the top of the current screen. */
    void tab(int i) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(i).select();
        // Lets the tab change and the page it shows run.
        settle();
    }

    /** The view of the n-th page of class c in the current screen's pager. */
    View page(Class<? extends Fragment> c, int n) {
        return pageFragment(c, n).getView();
    }

    /** The n-th page of class c in the current screen's pager. */
    <T extends Fragment> T pageFragment(Class<T> c, int n) {
        // Only pages that have a view count, and n counts down among the matching pages, so n = 1
        // gives the second such page.
        for (Fragment f : ((Fragment) screen()).getChildFragmentManager().getFragments())
            if (c.isInstance(f) && f.getView() != null && n-- == 0)
                return c.cast(f);
        throw new AssertionError("no page " + c.getSimpleName());
    }

    /** Scrolls the item at position pos into sight and taps it. */
    void tap(AdapterView<?> list, int pos) {
        // Scrolls only when the item lies below the visible rows.
        if (pos > list.getLastVisiblePosition()) {
            list.setSelection(pos);
            idle();
        }
        // Children are indexed from the first visible position: with row 4 first visible, position
        // 6 is child 2.
        View child = list.getChildAt(pos - list.getFirstVisiblePosition());
        list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
        settle();
    }

    /** Scrolls to the end and pulls up past it, as a finger does to load the next page. */
    void pullUp(PullToRefreshBase<?> pull) {
        pull(pull, true);
    }

    /** Scrolls to the top and pulls down past it, as a finger does to load page 1 again. */
    void pullDown(PullToRefreshBase<?> pull) {
        pull(pull, false);
    }

    /** A pull down with the server out of reach. */
    void pullDownFails(PullToRefreshBase<?> pull) {
        // Nothing answers at this address, so the refresh fails. The real address is put back
        // afterwards, so later requests reach the server.
        Request.SERVER = "http://127.0.0.1:1";
        pullDown(pull);
        Request.SERVER = server.url();
    }

    private void pull(PullToRefreshBase<?> pull, boolean up) {
        View inner = pull.getRefreshableView();
        // Waits first so the view has laid out and measured its children before the scroll.
        idle();
        // A ScrollView is scrolled until its bottom meets the end of its content: content 2000
        // high in a view 800 high scrolls to 1200.
        if (inner instanceof ScrollView)
            inner.scrollTo(0, up ? ((ScrollView) inner).getChildAt(0).getHeight() - inner.getHeight() : 0);
        else
            ((AdapterView<?>) inner).setSelection(up ? ((AdapterView<?>) inner).getCount() - 1
                    - (inner instanceof ListView ? ((ListView) inner).getFooterViewsCount() : 0) : 0);
        idle();
        // The drag starts and ends 2 pixels inside the edges so it stays on the view; at a height
        // of 800 a pull up goes from 798 to 2.
        float x = pull.getWidth() / 2f, end = pull.getHeight() - 2;
        drag(pull, x, up ? end : 2, x, up ? 2 : end);
        // Lets the refresh request and the scroll back after the pull run.
        idle();
    }

    /** Lets the frames of the next second run (layout, scrolling back after a pull). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The rows of a list, without its header and footer views. */
    static int items(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The innermost view under root that reacts to a tap and shows the text. */
    static View tappable(View root, String shown) {
        // Children are searched before root itself, so the innermost match wins.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = tappable(((ViewGroup) root).getChildAt(i), shown);
                if (found != null)
                    return found;
            }
        // Null when nothing under root both has a click listener and shows the text.
        return root.hasOnClickListeners() && text(root).contains(shown) ? root : null;
    }

    /** Taps the cell and checks that the audio screen opens on that cell's resource. */
    void opensAudio(AdapterView<?> grid, int pos) {
        // The name is read before the tap, because the tap replaces the screen.
        String name = ((com.obretec.yinpinguan.data.entity.Resource) grid.getItemAtPosition(pos)).resourceName;
        tap(grid, pos);
        assertTrue(screen() instanceof AudioFragment);
        assertEquals(name, text(activity.findViewById(R.id.tvAudioName)).trim());
    }
}
