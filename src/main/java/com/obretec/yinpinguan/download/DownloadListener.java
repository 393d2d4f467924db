package com.obretec.yinpinguan.download;

/**
 * Callbacks for one download's life; progress carries bytes done, total bytes and speed (bytes/s).
 */
public interface DownloadListener {
	void onDownloadStart();
	void onDownloadProgress(long finished, long total,int speed);
	void onDownloadPause();
	void onDownloadStop();
	void onDownloadFail();
	void onDownloadFinish(String filePath);
}
