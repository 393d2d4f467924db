/*
 * Starts the app against the test backend and checks the first screen and the saved login. The
 * first test reads the Find page's pagers and grids by adapter counts and visible window text. It
 * then drives the banner pager with finger-like swipes and reads the indicator's dot colours
 * through a recording Canvas. The second test logs in and renames through the app's own request
 * classes, then restarts against a fresh server to see the saved login dropped. Both rely on
 * AppHost's start(), screen(), text(), drag() and settle(), its server field and the shared static
 * Request.SERVER address.
 */
package com.obretec.yinpinguan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.data.entity.User;
import com.obretec.yinpinguan.data.io.common.LoginReq;
import com.obretec.yinpinguan.data.io.common.ModifyNicknameReq;
import com.obretec.yinpinguan.ui.find.FindFragment;
import com.obretec.yinpinguan.ui.widget.CirclePageIndicator;
import com.obretec.yinpinguan.ui.widget.LoopViewPager;
import com.obretec.yinpinguan.utils.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.Callback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHost {

    @Test
    public void opensOnFindWithRecommendPage() {
        start();
        assertTrue(screen() instanceof FindFragment);
        assertTrue(((RadioButton) activity.findViewById(R.id.rbAppBarFind)).isChecked());
        LoopViewPager banners = (LoopViewPager) activity.findViewById(R.id.loopViewPager);
        // Three banners: the swipes below wrap at 3, so this count is the number of real pages.
        assertEquals(3, banners.getAdapter().getCount());
        // 13 catalogs, five to a page
        assertEquals(3, ((LoopViewPager) activity.findViewById(R.id.loopCatalogViewPager)).getAdapter().getCount());
        GridView promotions = (GridView) activity.findViewById(R.id.gridResourcePromotion);
        GridView audio = (GridView) activity.findViewById(R.id.gridAudioResource);
        assertEquals(4, promotions.getAdapter().getCount());
        assertEquals(6, audio.getAdapter().getCount());
        // Each label only has to appear somewhere in the text gathered from the whole window, and
        // the assert message names the label that is absent.
        String shown = text(activity.getWindow().getDecorView());
        for (String s : new String[]{"戏曲曲艺", "评书相声", "经典评书专场", "亲子时光", "红楼梦选读"})
            assertTrue(s, shown.contains(s));

        // the banner pager goes round both ways, and the green dot follows it
        CirclePageIndicator dots = (CirclePageIndicator) activity.findViewById(R.id.indicatorView);
        // Before any swipe the green dot is the first of the three, matching banner 0.
        assertEquals(0, greenDot(dots));
        // Three leftward swipes step 0 to 1 to 2 and then wrap back to 0, so the pager loops
        // forward past its last page.
        swipe(banners, -1);
        assertEquals(1, banners.getCurrentItem());
        swipe(banners, -1);
        swipe(banners, -1);
        assertEquals(0, banners.getCurrentItem());
        // The flag is cleared first so the check after the swipe proves this swipe made the
        // indicator redraw, not an earlier one.
        shadowOf(dots).clearWasInvalidated();
        // A rightward swipe from page 0 wraps backwards to page 2, the last of three.
        swipe(banners, 1);
        assertEquals(2, banners.getCurrentItem());
        assertTrue(shadowOf(dots).wasInvalidated());
        assertEquals(2, greenDot(dots));
    }

    @Test
    public void autoLoginKeepsSavedLoginAndClearsStaleOne() {
        // Logs in with the QQ type through the app's LoginReq, so the returned User carries the
        // backend's userId.
        User user = call(new LoginReq(RuntimeEnvironment.getApplication(), LoginReq.TYPE_QQ, null, null,
                "qq-start", "听友", null, null, null, null));
        // Saved before the rename and before start(), so the app finds a stored login at launch.
        UserManager.saveUser(user);
        call(new ModifyNicknameReq(RuntimeEnvironment.getApplication(), "老听友"));
        start();
        assertTrue(UserManager.isUserLogin());
        assertEquals(user.userId, UserManager.user.userId);
        // The saved user still had the old nickname, so this shows the user in memory after launch
        // reflects the rename.
        assertEquals("老听友", UserManager.user.nickName);

        // the server no longer knows the session: the saved login is cleared on the next start
        server.stop();
        // A fresh BackendServer knows none of the earlier sessions; Request.SERVER must point at
        // its url(), or the app would still call the stopped server.
        server = BackendServer.start(0);
        Request.SERVER = server.url();
        start();
        assertFalse(UserManager.isUserLogin());
    }

    /** Index of the green dot the indicator draws. */
    private static int greenDot(CirclePageIndicator dots) {
        // Only drawCircle is overridden, so each circle's colour is recorded in drawing order and
        // any other drawing goes to the plain Canvas.
        final List<Integer> colors = new ArrayList<>();
        dots.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        // One dot per banner page.
        assertEquals(3, colors.size());
        // Gives -1 when no dot has that colour, which then fails the caller's index check.
        return colors.indexOf(0xFF1AAD19);
    }

    /** A finger swipe across the view, towards the left when direction is -1. */
    private void swipe(View view, int direction) {
        // A leftward swipe drags from 90% to 10% of the width at half height; on a 1000-pixel-wide
        // view that is 900 to 100, and the reverse for a rightward one.
        float y = view.getHeight() / 2f, from = view.getWidth() * (direction < 0 ? 0.9f : 0.1f), to = view.getWidth() * (direction < 0 ? 0.1f : 0.9f);
        drag(view, from, y, to, y);
        // A second of main-looper time lets the pager finish settling, so getCurrentItem reads the
        // final page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Sends the app's request and waits for its result. */
    @SuppressWarnings("unchecked")
    private <T> T call(Request request) {
        // A one-element array lets the anonymous callback store into a final local.
        final Object[] result = new Object[1];
        request.execute(new Request.RequestCallback<T>() {
            public void onSuccess(T o) {
                result[0] = o;
            }

            public void onError(Throwable e, boolean b) {
                // Any request error fails the test at once.
                throw new AssertionError(e);
            }

            public void onCancelled(Callback.CancelledException e) {
            }

            public void onFinished() {
            }
        });
        // The result is read only after settle(); if the callback has not run by then, the method
        // returns null.
        settle();
        return (T) result[0];
    }
}
