/*
 * Draws one dot per page of a ViewPager's adapter in a row centred across the view. The current
 * page's dot gets a highlight colour and the others are grey. Repaints come from two hooks: a
 * DataSetObserver on the adapter catches count changes and a page-change listener catches
 * selection. setViewPager wires both, and with no adapter set onDraw draws nothing.
 */
package com.obretec.yinpinguan.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per adapter page; the current page's dot is green.
 */
public class CirclePageIndicator extends View {
    ViewPager pager;
    PagerAdapter adapter;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Any notifyDataSetChanged on the adapter triggers a redraw, so the number of dots follows the
     * page count.
     */
    DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May be called again for the same pager after it got a new adapter.
     */
    public void setViewPager(ViewPager pager) {
        // The observer is dropped from the previous adapter so that adapter stops triggering
        // redraws. The new pager must already have an adapter, because it is used right after.
        if (adapter != null)
            adapter.unregisterDataSetObserver(observer);
        this.pager = pager;
        adapter = pager.getAdapter();
        adapter.registerDataSetObserver(observer);
        // Removing before adding means a repeated call with the same pager does not register the
        // listener twice.
        pager.removeOnPageChangeListener(listener);
        pager.addOnPageChangeListener(listener);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content height is 16dp
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (16 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no adapter the count is 0, the loop never runs and pager is never read.
        int count = adapter == null ? 0 : adapter.getCount();
        float density = getResources().getDisplayMetrics().density;
        float gap = 12 * density;
        // The row of count dots spans (count - 1) * gap, so this is its left edge. For example,
        // with width 300px, density 2 and 3 dots: gap 24, x = (300 - 48) / 2 = 126, giving dots at
        // 126, 150 and 174.
        float x = (getWidth() - (count - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentItem() ? 0xFF1AAD19 : Color.GRAY);
            // Each dot has a 3dp radius and is centred vertically within the 16dp default height.
            canvas.drawCircle(x + i * gap, getHeight() / 2f, 3 * density, paint);
        }
    }
}
