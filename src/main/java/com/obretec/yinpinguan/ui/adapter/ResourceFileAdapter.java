/*
 * Shows a list of ResourceFile entries as rows of the shared item_list layout, each with the file
 * name and a marker when the file is already downloaded. getView inflates a row only when it has
 * no recycled view, caches the row's child views in a ListItemViewHolder kept as the view's tag,
 * and on reuse reads that holder back. Each call then resets text and visibility for its position.
 * The downloaded marker comes from PlayService.isDownloaded with the row's fileId, checked anew on
 * every bind.
 */
package com.obretec.yinpinguan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.ResourceFile;
import com.obretec.yinpinguan.service.PlayService;
import com.obretec.yinpinguan.ui.common.ListItemViewHolder;

import java.util.ArrayList;

public class ResourceFileAdapter extends BaseAdapter{
    /**
     * The constructor stores this reference without copying it, so getCount, getItem and getView
     * all follow the caller's list and its order.
     */
    ArrayList<ResourceFile> mResourceFileList;

    public ResourceFileAdapter(ArrayList<ResourceFile> resourceFileList) {
        mResourceFileList = resourceFileList;
    }

    @Override
    public int getCount() {
        return mResourceFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mResourceFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a slot rather than to a file and
        // changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemViewHolder viewHolder;
        if (convertView == null){
            // Inflating with a null parent means the root's layout_ attributes from item_list are
            // not applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list,null);
            viewHolder = new ListItemViewHolder();
            viewHolder.tvListItemNo = (TextView) convertView.findViewById(R.id.tvListItemNo);
            viewHolder.tvListItemTitle = (TextView) convertView.findViewById(R.id.tvListItemTitle);
            viewHolder.tvListItemSubTitle = (TextView) convertView.findViewById(R.id.tvListItemSubTitle);
            viewHolder.imgListItemView = (ImageView) convertView.findViewById(R.id.imgListItemView);
            viewHolder.imgListItemUpView = (ImageView) convertView.findViewById(R.id.imgListItemUpView);
            viewHolder.imgListItemDelete = (ImageView) convertView.findViewById(R.id.imgListItemDelete);
            viewHolder.layoutListItemImgView = convertView.findViewById(R.id.layoutListItemImgView);
            viewHolder.tvListItemDownloaded = (TextView) convertView.findViewById(R.id.tvListItemDownloaded);

            // Storing the holder as the tag is what lets recycled rows skip the findViewById
            // lookups above.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ListItemViewHolder) convertView.getTag();
        }
        // Each visibility is set on every call because a recycled row keeps whatever state the
        // last row it showed left behind.
        viewHolder.layoutListItemImgView.setVisibility(View.GONE);
        viewHolder.tvListItemTitle.setText(mResourceFileList.get(position).fileName);
        viewHolder.tvListItemSubTitle.setVisibility(View.GONE);
        viewHolder.imgListItemUpView.setVisibility(View.VISIBLE);
        // A non-null result means downloaded; e.g. a row reused from a downloaded file hides its
        // marker again through the else branch when this file is not downloaded.
        if (PlayService.isDownloaded(parent.getContext(), mResourceFileList.get(position).fileId) != null){
            viewHolder.tvListItemDownloaded.setVisibility(View.VISIBLE);
        }else {
            viewHolder.tvListItemDownloaded.setVisibility(View.GONE);
        }
        return convertView;
    }
}
