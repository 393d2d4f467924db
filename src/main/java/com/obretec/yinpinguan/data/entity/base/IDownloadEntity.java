/*
 * Adds download size, progress, remote url and local path to IPlayEntity, so an implementer must
 * provide all nine methods.
 */
package com.obretec.yinpinguan.data.entity.base;

public interface IDownloadEntity extends IPlayEntity {
    /**
     * 获取下载文件的大小
     */
    long getFileSize();

    /**
     * 获取下载进度
     */
    long getDownloadProgress();

    /**
     * 获取远程下载地址
     */
    String getDownloadUrl();

    /**
     * 获取本地下载保存路径
     */
    String getLocalPath();

}
