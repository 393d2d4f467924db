package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * Stand-in for the WheelView library's WheelView, written from this app's calls: a scrolling list of
 * strings with the selected row marked; a tap or setSelection selects a row and reports it once
 * settled. Looping and skins are accepted and not drawn.
 */
public class WheelView extends ListView {

    private ArrayWheelAdapter adapter;
    private OnWheelItemSelectedListener onWheelItemSelectedListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener((parent, view, position, id) -> setSelection(position));
    }

    public void setWheelAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    public void setWheelData(List data) {
        adapter.setData(data);
    }

    public void setLoop(boolean loop) {
    }

    public void setSkin(Skin skin) {
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener onWheelItemSelectedListener) {
        this.onWheelItemSelectedListener = onWheelItemSelectedListener;
    }

    /** Selects the row, scrolls to it and, once settled (posted), reports it to the listener. */
    @SuppressWarnings("unchecked")
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (adapter == null)
            return;
        adapter.setSelected(position);
        post(() -> {
            if (onWheelItemSelectedListener != null && position < adapter.getCount())
                onWheelItemSelectedListener.onItemSelected(position, adapter.getItem(position));
        });
    }

    public enum Skin {
        Holo
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }
}
