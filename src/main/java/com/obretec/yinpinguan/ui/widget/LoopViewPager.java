package com.obretec.yinpinguan.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that goes round: a swipe past the last page goes to the first, and a swipe back past
 * the first goes to the last. The adapter is used as it is.
 */
public class LoopViewPager extends ViewPager {
    float downX;
    int downItem;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // The page under the finger at touch-down. If it is unchanged at release, the pager
            // could not move any further.
            downItem = getCurrentItem();
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // the swipe did not move the pager, so it pushed against one end
        if (ev.getAction() == MotionEvent.ACTION_UP && getAdapter() != null && getCurrentItem() == downItem) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            float dx = ev.getX() - downX;
            // A negative dx is a leftward swipe, toward later pages. The touch slop keeps taps and
            // small drifts from wrapping.
            if (dx < -slop && downItem == getAdapter().getCount() - 1)
                setCurrentItem(0);
            else if (dx > slop && downItem == 0)
                setCurrentItem(getAdapter().getCount() - 1);
        }
        return handled;
    }
}
