/*
 * Message wrapping one DownloadState, stored as given by the constructor with no null check.
 */
package com.obretec.yinpinguan.data.entity.msg;

import com.deanlib.ootb.entity.BaseEntity;
import com.obretec.yinpinguan.download.DownloadState;

public class DownloadMessage extends BaseEntity{
    public DownloadState state;
    public DownloadMessage(DownloadState state){
        this.state=state;
    }
}
