/*
 * Binds catalogs to grid cells, each showing a square cover image and a name. The cell width comes
 * from the screen width and the column count given to the constructor, so each row of cells fills
 * the screen less a fixed margin. Views are reused through a ViewHolder stored as each cell's tag.
 */
package com.obretec.yinpinguan.ui.adapter;

import android.text.TextUtils;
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
import com.obretec.yinpinguan.data.entity.Catalog;

import java.util.ArrayList;

import org.xutils.common.util.DensityUtil;

public class CatalogGridAdapter extends BaseAdapter {
    ArrayList<Catalog> mCatalogList;
    int column;
    public CatalogGridAdapter(ArrayList<Catalog> catalogList, int column){
        this.mCatalogList = catalogList;
        // column is the grid's column count and divides the screen width in getView, so it must
        // not be zero.
        this.column = column;
    }
    @Override
    public int getCount() {
        return mCatalogList.size();
    }

    @Override
    public Object getItem(int i) {
        return mCatalogList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflating with the parent but attachToRoot false gives the cell layout parameters
            // suited to the grid, without adding it to the grid.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_catalog_grid, viewGroup, false);
            viewHolder.imgResourceView = (ImageView) view.findViewById(R.id.imgResourceView);
            viewHolder.tvResourceName = (TextView) view.findViewById(R.id.tvResourceName);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String catalogName = mCatalogList.get(i).catalogName;
        // 26 dp of total spacing is taken from the screen width before dividing. For example, a
        // 1080 px screen at density 3 loses 78 px, so 3 columns give (1080 - 78) / 3 = 334 px.
        int width = (DeviceUtils.getSreenWidth() -  DensityUtil.dip2px(26)) / column;
        // Height equals width, so every cover is square.
        int height = width;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        viewHolder.imgResourceView.setLayoutParams(params);
        // clientCoverUrl is appended to Request.SERVER; default_img shows while the image loads
        // and if the load fails.
        Glide.with(viewGroup.getContext())
                .load(Request.SERVER + mCatalogList.get(i).clientCoverUrl)
                .placeholder(R.drawable.default_img)
                .error(R.drawable.default_img)
                .into(viewHolder.imgResourceView);

        // An empty name clears the text, so a recycled view does not keep the previous row's
        // name.
        if (!TextUtils.isEmpty(catalogName)) {
            viewHolder.tvResourceName.setText(catalogName);
        } else {
            viewHolder.tvResourceName.setText("");
        }
        return view;
    }

    class ViewHolder{
        ImageView imgResourceView;
        TextView tvResourceName;
    }
}
