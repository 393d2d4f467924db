/*
 * Five getters that describe a playable item by id, name, path, author and cover, with no state of
 * its own.
 */
package com.obretec.yinpinguan.data.entity.base;

public interface IPlayEntity {
    /**
     * 获取文件ID
     */
    int getPlayId();

    /**
     * 获取文件名
     */
    String getPlayName();

    /**
     * 获取播放url或本地路径
     */
    String getPlayPath();

    /**
     * 获取作者名字
     */
    String getPlayAuthor();

    /**
     * 资源封面
     */
    String getCoverUrl();
}
