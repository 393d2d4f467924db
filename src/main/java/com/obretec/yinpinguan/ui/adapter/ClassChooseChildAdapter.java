/*
 * Fills the grid of child catalogs in a category picker and pads it so the last row is full.
 * getCount rounds the item count up to a multiple of three, the grid's column count. Real
 * positions show a name, plus a check mark for the catalog matching catalogID; padding positions
 * are blank. Tapping a name marks it and posts a ChooseClassMessage with the catalog's id, name
 * and location on the default EventBus. It then pops the current screen through MainActivity.
 */
package com.obretec.yinpinguan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Catalog;
import com.obretec.yinpinguan.data.entity.msg.ChooseClassMessage;
import com.obretec.yinpinguan.ui.common.MainActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ClassChooseChildAdapter extends BaseAdapter {
    ArrayList<Catalog> list;
    Context context;
    /**
     * Id of the catalog already chosen; only the matching cell shows the check mark.
     */
    int catalogID;

    /**
     * context must be a MainActivity, since a tap casts it to call pop; it is also used to inflate
     * the cells.
     */
    public ClassChooseChildAdapter(ArrayList<Catalog> list,Context context,int catalogID){
        this.list = list;
        this.context = context;
        this.catalogID = catalogID;
    }

    @Override
    public int getCount() {
        // A null list yields zero cells.
        int num = 0;
        if(list != null){
            int remainder = list.size() % 3; //3对应的是Gridview的列数
            // For example, 7 children leave a remainder of 1, so the grid gets 7 + (3 - 1) = 9
            // cells; 6 children stay at 6.
            if(remainder != 0) {
                num = list.size()  + (3 - remainder);//3对应的是Gridview的列数
            }else{
                num = list.size();
            }
        }
        return num;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_choose_child, parent, false);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_child_name);
            viewHolder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Padding positions lie past list.size(), so they are not bound and must not call getItem.
        if(position < list.size()){
            // The check mark is shown for the current choice and hidden for every other, so a
            // recycled view does not keep one.
            if(catalogID == list.get(position).catalogId){
                viewHolder.iv_choose.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_choose.setVisibility(View.GONE);
            }
            viewHolder.tv_title.setText(list.get(position).catalogName);
            // A final copy lets the anonymous listener reach this cell's views.
            final ViewHolder holder = viewHolder;
            viewHolder.tv_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(list.get(position) != null) {
                        holder.iv_choose.setVisibility(View.VISIBLE);
                        // notifyDataSetChanged makes the grid rebind every cell, which sets each
                        // check mark again from catalogID.
                        notifyDataSetChanged();
                        ChooseClassMessage ccm = new ChooseClassMessage(list.get(position).catalogId,
                                list.get(position).catalogName,list.get(position).location);
                        // The choice leaves this adapter only through this event, and the screen
                        // is popped right after posting.
                        EventBus.getDefault().post(ccm);
                        ((MainActivity) context).pop();
                    }
                }
            });
        } else {
            // A recycled view on a padding position is blanked: no title, mark or tap.
            viewHolder.tv_title.setText("");
            viewHolder.iv_choose.setVisibility(View.GONE);
            viewHolder.tv_title.setOnClickListener(null);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_title;
        ImageView iv_choose;
    }
}
