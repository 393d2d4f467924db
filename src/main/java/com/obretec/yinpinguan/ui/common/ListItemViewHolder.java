/*
 * Holds references to the views of one list row, so an adapter can fill the number, titles, image,
 * delete icon and downloaded label without looking them up again.
 */
package com.obretec.yinpinguan.ui.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obretec.yinpinguan.R;

import org.xutils.view.annotation.ViewInject;

/**
 * The fields are public and filled by xUtils view injection from the row's layout ids, so the
 * holder is used only after injection.
 */
public class ListItemViewHolder {
    @ViewInject(R.id.tvListItemNo)
    public TextView tvListItemNo;

    @ViewInject(R.id.imgListItemView)
    public ImageView imgListItemView;

    @ViewInject(R.id.layoutListItemImgView)
    public View layoutListItemImgView;

    @ViewInject(R.id.imgListItemUpView)
    public ImageView imgListItemUpView;

    @ViewInject(R.id.imgListItemDelete)
    public ImageView imgListItemDelete;

    @ViewInject(R.id.tvListItemSubTitle)
    public TextView tvListItemSubTitle;

    @ViewInject(R.id.tvListItemTitle)
    public TextView tvListItemTitle;

    @ViewInject(R.id.tvListItemDownloaded)
    public TextView tvListItemDownloaded;

}
