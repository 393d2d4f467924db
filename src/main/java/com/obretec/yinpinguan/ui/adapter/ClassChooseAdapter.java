/*
 * Lists top-level catalogs; each row shows a two-line title with an icon and a nested grid of its
 * child catalogs. Every bind gives the row's GridView a new ClassChooseChildAdapter over that
 * catalog's childCatalogList. It passes along catalogID so the child grid can mark the current
 * choice. Rows are reused through a ViewHolder kept as each row's tag.
 */
package com.obretec.yinpinguan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Catalog;
import com.obretec.yinpinguan.ui.common.ViewHelper;

import java.util.ArrayList;

public class ClassChooseAdapter extends BaseAdapter {
    ArrayList<Catalog> list;
    Context context;
    /**
     * Id of the currently chosen catalog; it is only handed on to each child adapter.
     */
    int catalogID;


    public ClassChooseAdapter(ArrayList<Catalog> list,Context context,int catalogID){
        this.list = list;
        this.context = context;
        this.catalogID = catalogID;
    }

    @Override
    public int getCount() {
        return list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_choose, parent, false);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.gl_child = (GridView) convertView.findViewById(R.id.gl_child);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String name = list.get(position).catalogName;
        StringBuilder newName = new StringBuilder();
        // The first two characters go on the first line and the rest on the second. For example,
        // "ABCDE" becomes "AB\nCDE", a two-character name gets an empty second line, and a
        // one-character name is kept as is.
        if(name.length() >= 2){
            String firstLine = name.substring(0,2);
            String secondLine = name.substring(2,name.length());
            newName.append( firstLine + "\n" + secondLine);
        }else{
            newName.append(name);
        }

        // The icon is picked from the full name, not the split one.
        int drawbleId = ViewHelper.getDrawbleByCatLogName(name);
        viewHolder.tv_title.setText(newName.toString());
        // The relative start position puts the icon before the text in both left-to-right and
        // right-to-left layouts.
        viewHolder.tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getResources().getDrawable(drawbleId),
                null,
                null,
                null);
        // A fresh child adapter is set on each bind, so a recycled row never shows the previous
        // row's children.
        viewHolder.gl_child.setAdapter(new ClassChooseChildAdapter(list.get(position).childCatalogList,context,catalogID));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_title;
        GridView gl_child;
    }
}
