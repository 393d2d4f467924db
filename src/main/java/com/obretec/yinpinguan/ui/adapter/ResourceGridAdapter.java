/*
 * Supplies the grid cells for a list of resources, reusing an offered view and otherwise inflating
 * item_catalog_grid. On each bind it resizes the cover to a square, starts a Glide load of the
 * cover from the server and sets the resource name.
 */
package com.obretec.yinpinguan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.utils.DeviceUtils;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Resource;

import java.util.ArrayList;

import org.xutils.common.util.DensityUtil;

/**
 * Grid of resources over the caller's list, drawn like CatalogGridAdapter: a square cover sized
 * from the screen width and the column count, and the name.
 */
public class ResourceGridAdapter extends BaseAdapter {
    ArrayList<Resource> list;
    int column;

    public ResourceGridAdapter(ArrayList<Resource> list, int column) {
        // The list is kept by reference, so the caller's later changes show once the adapter is
        // told the data changed.
        this.list = list;
        this.column = column;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids do not follow an item when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_catalog_grid, viewGroup, false);
        ImageView imgResourceView = (ImageView) view.findViewById(R.id.imgResourceView);
        // Each side is the screen width less 26dp of margins, divided by the column count, e.g.
        // 1080px at density 3 with 3 columns: (1080 - 78) / 3 = 334px.
        int width = (DeviceUtils.getSreenWidth() - DensityUtil.dip2px(26)) / column;
        // Fresh layout params are set on every bind, so a reused cell gets the size again.
        imgResourceView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        // coverUrl is taken as a path on the server and appended to Request.SERVER; default_img
        // shows while loading and when the load fails.
        Glide.with(viewGroup.getContext())
                .load(Request.SERVER + list.get(i).coverUrl)
                .placeholder(R.drawable.default_img)
                .error(R.drawable.default_img)
                .into(imgResourceView);
        ((TextView) view.findViewById(R.id.tvResourceName)).setText(list.get(i).resourceName);
        return view;
    }
}
