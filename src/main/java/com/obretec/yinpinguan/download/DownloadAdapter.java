package com.obretec.yinpinguan.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.deanlib.ootb.utils.FormatUtils;
import com.obretec.yinpinguan.R;

import java.util.List;

/**
 * Rows of the download lists: title, progress, state with sizes and speed, and in edit mode the
 * selection mark. The resource argument is unused; rows come from item_download.
 */
public class DownloadAdapter extends ArrayAdapter<DownloadTask> {
    /**
     * State labels in the order of DownloadState.
     */
    static final String[] STATES = {"等待中", "下载中", "下载失败", "已完成", "已暂停"};
    /**
     * Read afresh in every getView, so a change shows once the list is redrawn.
     */
    boolean isEdit;

    public DownloadAdapter(Context context, int resource, List<DownloadTask> tasks, boolean isEdit) {
        super(context, resource, tasks);
        this.isEdit = isEdit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set again on each call.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_download, parent, false);
        // The label comes from STATES by ordinal, so a state added to DownloadState needs a label
        // there too.
        DownloadTask task = getItem(position);
        ImageView imgDownloadSelect = (ImageView) convertView.findViewById(R.id.imgDownloadSelect);
        ((TextView) convertView.findViewById(R.id.tvDownloadTitle)).setText(task.getTitle());
        ((ProgressBar) convertView.findViewById(R.id.progressDownload)).setProgress(task.getPercent());
        // e.g. "下载中 1.2MB/3.4MB 200KB/s"; the speed shows only while downloading
        String info = STATES[task.getDownloadState().ordinal()] + " "
                + FormatUtils.getFormatSize(task.getFinishedSize()) + "/" + FormatUtils.getFormatSize(task.getTotalSize());
        if (task.getDownloadState() == DownloadState.DOWNLOADING)
            info += " " + FormatUtils.getFormatSize(task.getSpeed()) + "/s";
        ((TextView) convertView.findViewById(R.id.tvDownloadInfo)).setText(info);
        // Set in both modes because a recycled row may have been shown in the other one.
        imgDownloadSelect.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // radiobtn marks a selected task, radiobtn2 an unselected one.
        imgDownloadSelect.setImageResource(task.isSelected ? R.drawable.radiobtn : R.drawable.radiobtn2);
        return convertView;
    }
}
