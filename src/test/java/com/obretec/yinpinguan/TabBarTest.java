/*
 * Walks the bottom tab bar through all four screens, then back again with the back key. Each back
 * press should restore the previous tab's screen and its checked radio button, and back on the
 * first screen shows an exit prompt instead of finishing.
 */
package com.obretec.yinpinguan;

import android.view.KeyEvent;
import android.widget.RadioButton;

import com.obretec.yinpinguan.ui.activities.ActivitiesFragment;
import com.obretec.yinpinguan.ui.find.FindFragment;
import com.obretec.yinpinguan.ui.my.MyFragment;
import com.obretec.yinpinguan.ui.volunteer.VolunteerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class TabBarTest extends AppHost {

    @Test
    public void tabsSwitchScreensAndBackReturnsToEach() {
        start();
        click(R.id.rbAppBarActivities);
        assertTrue(screen() instanceof ActivitiesFragment);
        click(R.id.rbAppBarVolunteer);
        assertTrue(screen() instanceof VolunteerFragment);
        click(R.id.rbAppBarMy);
        assertTrue(screen() instanceof MyFragment);
        assertTrue(checked(R.id.rbAppBarMy));

        // Back returns through the tabs in the reverse of the order they were chosen.
        pressBack();
        assertTrue(screen() instanceof VolunteerFragment);
        pressBack();
        assertTrue(screen() instanceof ActivitiesFragment);
        assertTrue(checked(R.id.rbAppBarActivities));
        pressBack();
        assertTrue(screen() instanceof FindFragment);
        assertTrue(checked(R.id.rbAppBarFind));
        // No toast yet, because the exit prompt comes only from a back press on the last screen.
        assertNull(ShadowToast.getTextOfLatestToast());

        // back on the last screen stays and asks for a second press (which would end the process)
        pressBack();
        assertTrue(screen() instanceof FindFragment);
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    private boolean checked(int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    private void pressBack() {
        // Both a down and an up event are sent, as a real key press makes; settle() then lets the
        // screen change finish before the caller checks it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }
}
