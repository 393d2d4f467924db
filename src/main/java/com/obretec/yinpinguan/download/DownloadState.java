package com.obretec.yinpinguan.download;

/**
 * States a download task moves through.
 */
public enum  DownloadState {
	INITIALIZE,//初始化
	DOWNLOADING,//下载中
	FAILED,//下载失败
	FINISHED,//下载完成
	PAUSE//暂停下载
}
