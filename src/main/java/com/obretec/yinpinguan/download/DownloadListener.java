package com.obretec.yinpinguan.download;

/**
 * Callbacks for one download's life; progress carries bytes done, total bytes and a percentage.
 */
public interface DownloadListener {
	void onDownloadStart();
	void onDownloadProgress(long finished, long total,int progress);
	void onDownloadPause();
	void onDownloadStop();
	void onDownloadFail();
	void onDownloadFinish(String filePath);
}
