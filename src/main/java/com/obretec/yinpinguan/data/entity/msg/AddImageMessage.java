/*
 * Message carrying an image File; the constructor keeps the given reference as imgFile.
 */
package com.obretec.yinpinguan.data.entity.msg;

import com.deanlib.ootb.entity.BaseEntity;

import java.io.File;

public class AddImageMessage extends BaseEntity{
    public File imgFile;

    public AddImageMessage(File file){
        imgFile=file;
    }
}
