/*
 * Holds one download's stored fields plus its live speed and list selection; DownloadTaskManager
 * writes state and progress in through the setters and saves the task, and DownloadAdapter reads
 * it to draw each row.
 */
package com.obretec.yinpinguan.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One file's download, kept in the database (one row per file) so that finished downloads
 * survive a restart. filePath is the directory; the file is filePath + "/" + fileName.
 */
@Table(name = "download_task")
public class DownloadTask {
    /**
     * The file id is the primary key and is not generated, so saving a task for a file already
     * stored updates that row instead of adding a second one.
     */
    @Column(name = "fileId", isId = true, autoGen = false)
    private int fileId;
    @Column(name = "url")
    private String url;
    @Column(name = "filePath")
    private String filePath;
    @Column(name = "fileName")
    private String fileName;
    @Column(name = "title")
    private String title;
    @Column(name = "thumbnail")
    private String thumbnail;
    @Column(name = "subText")
    private String subText;
    @Column(name = "userId")
    private int userId;
    // the DownloadState's name, since xUtils stores no enums
    @Column(name = "state")
    private String state = DownloadState.INITIALIZE.name();
    /**
     * Bytes written so far, as last reported; on success it is set to the finished file's length.
     */
    @Column(name = "finishedSize")
    private long finishedSize;
    @Column(name = "totalSize")
    private long totalSize;
    /**
     * 0 to 100, from finishedSize * 100 / totalSize, e.g. 1,500,000 of 3,000,000 bytes gives 50;
     * it stays 0 while the total is unknown.
     */
    @Column(name = "percent")
    private int percent;
    // bytes per second, not stored
    private int speed;

    /**
     * Not a column, so the edit-mode selection starts false on each load from the database; the
     * adapter shows it as the radio image.
     */
    public boolean isSelected;

    public DownloadTask() {
    }

    public DownloadTask(int fileId, String url, String filePath, String fileName, String title,
                        String thumbnail, String subText, int userId) {
        this.fileId = fileId;
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
        this.thumbnail = thumbnail;
        this.subText = subText;
        this.userId = userId;
    }

    public int getFileId() {
        return fileId;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSubText() {
        return subText;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Enum.valueOf throws if the stored text names no DownloadState; rows written through
     * setDownloadState or the default hold a valid name.
     */
    public DownloadState getDownloadState() {
        return DownloadState.valueOf(state);
    }

    public void setDownloadState(DownloadState downloadState) {
        this.state = downloadState.name();
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
