/*
 * Shows a list of Resource entries as item_list rows with a 1-based number, the name, the author
 * and a cover image. When edit mode is on, each row also gets a selection icon. It uses the same
 * view-holder recycling as the file adapter: a row is inflated once, its child views are cached in
 * the tag, and each bind rewrites every field it uses. Covers are fetched by Glide from
 * Request.SERVER joined with the entry's coverUrl, with default_img shown while loading and on
 * failure.
 */
package com.obretec.yinpinguan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.ui.common.ListItemViewHolder;

import java.util.ArrayList;

public class ResourceListAdapter extends BaseAdapter{
    ArrayList<Resource> mResourceList;
    /**
     * Read on every bind, so changing it and refreshing the list switches all rows between the
     * plain layout and the one with the selection icon.
     */
    boolean isEdit;

    public ResourceListAdapter(ArrayList<Resource> resourceList,boolean edit) {
        mResourceList = resourceList;
        isEdit = edit;
    }

    @Override
    public int getCount() {
        return mResourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mResourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemViewHolder viewHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list,null);
            viewHolder = new ListItemViewHolder();
            viewHolder.tvListItemNo = (TextView) convertView.findViewById(R.id.tvListItemNo);
            viewHolder.tvListItemTitle = (TextView) convertView.findViewById(R.id.tvListItemTitle);
            viewHolder.tvListItemSubTitle = (TextView) convertView.findViewById(R.id.tvListItemSubTitle);
            viewHolder.imgListItemView = (ImageView) convertView.findViewById(R.id.imgListItemView);
            viewHolder.imgListItemUpView = (ImageView) convertView.findViewById(R.id.imgListItemUpView);
            viewHolder.imgListItemDelete = (ImageView) convertView.findViewById(R.id.imgListItemDelete);
            // This holder leaves layoutListItemImgView and tvListItemDownloaded unset, and getView
            // here never touches them.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ListItemViewHolder) convertView.getTag();
        }

        // Evaluated left to right, the int sum comes first and is then turned into text, so
        // position 0 shows "1" and position 4 shows "5".
        viewHolder.tvListItemNo.setText(position + 1+"");
        viewHolder.tvListItemNo.setVisibility(View.VISIBLE);
        viewHolder.tvListItemTitle.setText(mResourceList.get(position).resourceName);
        viewHolder.tvListItemSubTitle.setText(mResourceList.get(position).authorName);
        // Glide is given the same ImageView on every bind, so a recycled row's earlier load is
        // replaced by this one.
        Glide.with(parent.getContext()).load(Request.SERVER + mResourceList.get(position).coverUrl).
                placeholder(R.drawable.default_img).error(R.drawable.default_img).into(viewHolder.imgListItemView);
        viewHolder.imgListItemUpView.setVisibility(View.VISIBLE);
        if (isEdit){
            viewHolder.imgListItemDelete.setVisibility(View.VISIBLE);
            // Both branches set an image, so a recycled row never keeps the previous row's
            // selected or unselected icon.
            if (mResourceList.get(position).isSelected){
                viewHolder.imgListItemDelete.setImageResource(R.drawable.delete);
            }else {
                viewHolder.imgListItemDelete.setImageResource(R.drawable.radiobtn2);
            }
        }else {
            // Outside edit mode the icon is removed from the layout entirely, not just hidden.
            viewHolder.imgListItemDelete.setVisibility(View.GONE);
        }
        return convertView;
    }
}
