package com.obretec.yinpinguan;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.download.DownloadTaskManager;
import com.obretec.yinpinguan.service.PlayService;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewIndex;
import com.obretec.yinpinguan.utils.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test, as the system does it for the real app: the backend stand-in on
 * loopback, PlayService bound when MainActivity asks, media info for the player, mounted storage.
 * Static state the app keeps between starts in one process is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected BackendServer server;
    protected MainActivity activity;

    /**
     * Statics are cleared before app.onCreate runs again, so the app's set-up builds fresh
     * singletons and does not reuse state from an earlier test.
     */
    @Before
    public void startHost() throws Exception {
        set(UserManager.class, "um", null);
        UserManager.user = null;
        ViewIndex.viewMap.clear();
        set(MainActivity.class, "isExit", false);
        set(EventBus.class, "defaultInstance", null);
        set(DownloadTaskManager.class, "instance", null);
        set(x.Ext.class, "app", null); // x.Ext.init keeps only the first application it is given
        ((HashMap<?, ?>) get(Class.forName("org.xutils.db.DbManagerImpl"), "DAO_MAP")).clear();
        // Port 0 lets the system choose a free port; server.url() reports the one chosen.
        server = BackendServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric already called onCreate before this method; the second call repeats the
        // app's set-up against the cleared statics.
        app.onCreate();
        // Set after onCreate, so whatever onCreate puts here is replaced by the loopback server's
        // URL.
        Request.SERVER = server.url();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source reports a length of 180000 ms (3 minutes) and is prepared with no
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        // Binding to PlayService returns this one service's binder, so the activity and the test
        // reach the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.onBind(null));
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Starts the app as the launcher does and waits for its first requests. */
    protected MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, as a launch does.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until no xUtils request is under way and nothing is left to run. */
    protected void settle() {
        // xUtils runs requests on this pool, off the main thread; idling the looper alone would
        // not wait for them.
        ThreadPoolExecutor pool = ((PriorityExecutor) get(org.xutils.http.HttpTask.class, "HTTP_EXECUTOR")).getThreadPoolExecutor();
        long end = System.currentTimeMillis() + 15000;
        // Three quiet rounds in a row count as settled, because a finished request posts its
        // callback only after the pool has emptied. After 15 s it stops waiting without failing.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            sleep(30);
        }
    }

    /** Waits until the condition holds, running the main looper meanwhile. */
    protected void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // Unlike settle, a condition that never holds fails the test.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            sleep(30);
        }
    }

    /**
     * Sleeps until 310 ms after xUtils' last click: a last click at 1000 with the time now 1100
     * means a 210 ms wait.
     */
    protected void click(View view) {
        // xUtils drops a click that comes within 300 ms of its last one: wait as a person would
        sleep(Math.max(0, (long) get(forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime")
                + 310 - System.currentTimeMillis()));
        view.performClick();
        settle();
    }

    protected void click(int id) {
        click(activity.findViewById(id));
    }

    /** A finger from (x0, y0) to (x1, y1) on the view, in a tenth of a second. */
    protected void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Every event shares down time t. Move i is i/10 of the way along and 10 ms later, and the
        // up follows at t + 110.
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        settle();
    }

    /** Clicks the row of the index-th item (header rows of a ListView not counted). */
    protected void clickItem(AdapterView<?> list, int index) {
        Adapter a = list.getAdapter();
        // Only a ListView has header rows to skip.
        int position = index + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
        settle();
    }

    /** Registers a user through the stand-in's API, then logs in with it on the login screen now shown. */
    protected void logIn() throws Exception {
        // The code is requested first because register.do needs a valid one for that number.
        new java.net.URL(server.url() + "/service/sendCode.do?loginName=13800000001").openStream().close();
        new java.net.URL(server.url() + "/service/register.do?loginName=13800000001&validateCode=" + sms("13800000001")
                + "&userPwd=secret1").openStream().close();
        ((EditText) activity.findViewById(R.id.editLoginUsername)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.editLoginPassword)).setText("secret1");
        click(R.id.btnLoginLogin);
    }

    /** The code the stand-in sent to the phone (what the text message would bring). */
    protected String sms(String phone) throws Exception {
        Field f = BackendServer.class.getDeclaredField("codes");
        f.setAccessible(true);
        // If no code was sent to the phone the map gives null, and toString throws.
        return ((java.util.Map<?, ?>) f.get(server)).get(phone).toString();
    }

    /** The screen now shown in the content frame. */
    @SuppressWarnings("unchecked")
    protected <T> T screen() {
        // Null when the content frame holds no fragment.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** All text shown under the view, one line each, for checking what a screen shows. */
    protected static String text(View view) {
        StringBuilder sb = new StringBuilder();
        // isShown leaves out text in hidden views or under hidden parents. Lines come depth-first
        // in child order.
        if (view instanceof TextView && view.isShown())
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(text(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // Reads static fields only, since the receiver is null.
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // Writes static fields only, since the receiver is null.
        f.set(null, value);
    }
}
