/*
 * Binds promotions to grid cells, each showing a cover image sized for two columns and the
 * promotion name. Each cell's image width is half the screen less a fixed margin, and its height
 * keeps a 374 by 184 aspect ratio. Views are reused through a ViewHolder stored as the cell's tag.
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
import com.obretec.yinpinguan.data.entity.Promotion;

import java.util.ArrayList;

import org.xutils.common.util.DensityUtil;

public class PromotionAdapter extends BaseAdapter {
    ArrayList<Promotion> list;
    public PromotionAdapter(ArrayList<Promotion> list){
        // Held by reference; the caller's list is read on every getCount and getView.
        this.list = list;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflating with the parent but attachToRoot false gives the cell layout parameters
            // suited to the grid, without adding it to the grid.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_find_grid_resource, viewGroup, false);
            viewHolder.imgResourceView = (ImageView) view.findViewById(R.id.imgResourceView);
            viewHolder.tvResourceName = (TextView) view.findViewById(R.id.tvResourceName);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String promotionName = list.get(i).promotionName;
        //max图片宽高:374x184
        int width = (DeviceUtils.getSreenWidth() - DensityUtil.dip2px(21)) / 2;
        // 21 dp of spacing comes off the screen width before halving, and the height keeps the
        // 374:184 ratio. For example, 1080 px at density 3 gives (1080 - 63) / 2 = 508 px wide and
        // 508 * 184 / 374 = 249 px high. Multiplying before dividing keeps integer division from
        // losing the ratio.
        int height = width * 184 / 374;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        viewHolder.imgResourceView.setLayoutParams(params);
        // coverImgUrl is appended to Request.SERVER; default_bg shows while the image loads and if
        // the load fails.
        Glide.with(viewGroup.getContext())
                .load(Request.SERVER + list.get(i).coverImgUrl)
                .placeholder(R.drawable.default_bg)
                .error(R.drawable.default_bg)
                .into(viewHolder.imgResourceView);
        // An empty name clears the text, so a recycled view does not keep a stale title.
        if (!TextUtils.isEmpty(promotionName)) {
            viewHolder.tvResourceName.setText(promotionName);
        } else {
            viewHolder.tvResourceName.setText("");
        }
        return view;
    }

    class ViewHolder{
        ImageView imgResourceView;
        TextView tvResourceName;
        TextView tvResourceTag;
    }
}
