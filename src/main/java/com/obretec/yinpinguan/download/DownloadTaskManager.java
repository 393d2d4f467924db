package com.obretec.yinpinguan.download;

import android.content.Context;

import com.deanlib.ootb.data.db.DB;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The process's one download manager. Tasks are kept by file id in memory and in the database
 * (loaded at first use), each download tells the listener registered for its file, and the speed
 * it reports is in bytes per second.
 */
public class DownloadTaskManager {
    /**
     * Created on the first getInstance, which also loads the saved tasks.
     */
    private static DownloadTaskManager instance;
    /**
     * Downloads run one at a time, the others wait (等待中): xUtils locks a download by a hash of
     * only the first bytes of its path, so two files of one resource cannot download together.
     */
    private static final PriorityExecutor EXECUTOR = new PriorityExecutor(1, true);
    /**
     * Keeps insertion order, so lists come out in load order and then in start order. Putting a
     * known file again keeps its first position.
     */
    private final Map<Integer, DownloadTask> tasks = new LinkedHashMap<>();
    /**
     * Holds only each file's current callback. A callback missing from here is stale and ignored
     * (see live()).
     */
    private final Map<Integer, TaskCallback> running = new HashMap<>();
    /**
     * At most one listener per file; registering again replaces the earlier one.
     */
    private final Map<Integer, DownloadListener> listeners = new HashMap<>();

    private DownloadTaskManager() {
        // If the read fails, the manager starts empty instead of failing.
        try {
            List<DownloadTask> saved = DB.getDbManager().findAll(DownloadTask.class);
            if (saved != null) {
                for (DownloadTask task : saved) {
                    // nothing runs after a restart, so an unfinished download waits to be continued
                    if (task.getDownloadState() == DownloadState.INITIALIZE
                            || task.getDownloadState() == DownloadState.DOWNLOADING)
                        task.setDownloadState(DownloadState.PAUSE);
                    // Tasks of every user are loaded.
                    tasks.put(task.getFileId(), task);
                }
            }
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only creation is synchronized; the other methods take no lock.
     */
    public static synchronized DownloadTaskManager getInstance(Context context) {
        if (instance == null)
            instance = new DownloadTaskManager();
        return instance;
    }

    /**
     * Saves the task, replacing any earlier task of the same file, and starts its download.
     */
    public void startDownload(DownloadTask task) {
        // Cancelling first makes the old callback stale before the new one goes into running.
        cancel(task);
        // This replaces any earlier task object of the same file, which is no longer updated.
        tasks.put(task.getFileId(), task);
        download(task);
    }

    public void continueDownload(DownloadTask task) {
        // Only paused or failed tasks restart. A waiting, running or finished task is left alone,
        // so a double tap does not start two downloads.
        if (task.getDownloadState() == DownloadState.PAUSE || task.getDownloadState() == DownloadState.FAILED)
            download(task);
    }

    public void pauseDownload(DownloadTask task) {
        // Cancel first so the callback goes stale before the state is overwritten; otherwise a
        // late progress or error event could change it back.
        cancel(task);
        task.setDownloadState(DownloadState.PAUSE);
        save(task);
        DownloadListener listener = listeners.get(task.getFileId());
        // The listener is kept, so the screen still hears when the task is continued.
        if (listener != null)
            listener.onDownloadPause();
    }

    public List<DownloadTask> getDownloadingTask() {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks.values()) {
            // Everything not finished, including waiting, paused and failed tasks.
            if (task.getDownloadState() != DownloadState.FINISHED)
                list.add(task);
        }
        return list;
    }

    public List<DownloadTask> getFinishedDownloadTask() {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks.values()) {
            if (task.getDownloadState() == DownloadState.FINISHED)
                list.add(task);
        }
        return list;
    }

    public List<DownloadTask> getAllDownloadTask() {
        // The list is a copy, but the tasks in it are the manager's own objects.
        return new ArrayList<>(tasks.values());
    }

    public void registerListener(DownloadTask task, DownloadListener listener) {
        listeners.put(task.getFileId(), listener);
    }

    public void removeListener(DownloadTask task) {
        listeners.remove(task.getFileId());
    }

    public void deleteDownloadTask(DownloadTask task) {
        // Cancel first so no late callback saves the task again after its row is deleted.
        cancel(task);
        tasks.remove(task.getFileId());
        listeners.remove(task.getFileId());
        try {
            // Files on disk stay; deleteDownloadTaskFile removes them.
            DB.getDbManager().deleteById(DownloadTask.class, task.getFileId());
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the downloaded file and the partial file xUtils keeps while downloading.
     */
    public void deleteDownloadTaskFile(DownloadTask task) {
        // A missing file is simply skipped, because File.delete returns false.
        new File(task.getFilePath(), task.getFileName()).delete();
        new File(task.getFilePath(), task.getFileName() + ".tmp").delete();
    }

    private void download(DownloadTask task) {
        // Shows as waiting until the single executor slot frees and onStarted runs.
        task.setDownloadState(DownloadState.INITIALIZE);
        // Saved before the request, so a restart still finds the task.
        save(task);
        RequestParams params = new RequestParams(task.getUrl());
        // e.g. filePath "/sdcard/yinpin/download" and fileName "a.mp3" give
        // "/sdcard/yinpin/download/a.mp3".
        params.setSaveFilePath(task.getFilePath() + "/" + task.getFileName());
        // A continued download carries on from the bytes already saved instead of starting over.
        params.setAutoResume(true);
        params.setExecutor(EXECUTOR);
        TaskCallback callback = new TaskCallback(task);
        // Put into running before get(), so the callback is live from its very first event.
        running.put(task.getFileId(), callback);
        // cancel() reads this, so it must be set here.
        callback.cancelable = x.http().get(params, callback);
    }

    /**
     * Stops the file's running download; its callback is no longer current, so it stays silent.
     */
    private void cancel(DownloadTask task) {
        // Removing first makes the callback stale even if the cancel later reports onError or
        // onCancelled.
        TaskCallback callback = running.remove(task.getFileId());
        if (callback != null)
            callback.cancelable.cancel();
    }

    private void save(DownloadTask task) {
        try {
            // Inserts or replaces by fileId. A failure is only printed, so memory and database may
            // then differ.
            DB.getDbManager().saveOrUpdate(task);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    class TaskCallback implements Callback.ProgressCallback<File> {
        DownloadTask task;
        Callback.Cancelable cancelable;
        /**
         * lastSize and lastTime hold the previous onLoading report; both are 0 until the first
         * one.
         */
        long lastSize;
        long lastTime;

        TaskCallback(DownloadTask task) {
            this.task = task;
        }

        /**
         * False once this download is no longer the file's current one (paused, deleted or
         * replaced); such a download stays silent.
         */
        boolean live() {
            // Compared by identity, because a new download of the same file has its own callback.
            return running.get(task.getFileId()) == this;
        }

        /**
         * The task already shows INITIALIZE, set by download().
         */
        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
            if (!live())
                return;
            task.setDownloadState(DownloadState.DOWNLOADING);
            save(task);
            DownloadListener listener = listeners.get(task.getFileId());
            if (listener != null)
                listener.onDownloadStart();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (!live())
                return;
            // e.g. 300000 new bytes over 1500 ms give 300000 * 1000 / 1500 = 200000 bytes/s. The
            // now > lastTime check avoids dividing by zero.
            long now = System.currentTimeMillis();
            // bytes per second since the last report; the first report has nothing to compare
            int speed = lastTime > 0 && now > lastTime
                    ? (int) ((current - lastSize) * 1000 / (now - lastTime)) : 0;
            lastSize = current;
            lastTime = now;
            // Progress is kept only in memory; it reaches the database at start, pause, finish or
            // failure.
            task.setFinishedSize(current);
            task.setTotalSize(total);
            // e.g. 3 MB of 4 MB gives 75; a total of 0 or less shows 0. current * 100 is computed
            // in long.
            task.setPercent(total > 0 ? (int) (current * 100 / total) : 0);
            task.setSpeed(speed);
            DownloadListener listener = listeners.get(task.getFileId());
            if (listener != null)
                listener.onDownloadProgress(current, total, speed);
        }

        @Override
        public void onSuccess(File result) {
            if (!live())
                return;
            // Removed before notifying, so the finished download is no longer live.
            running.remove(task.getFileId());
            // Sizes come from the file on disk, so a finished task shows its real size even if no
            // progress was reported.
            task.setFinishedSize(result.length());
            task.setTotalSize(result.length());
            task.setPercent(100);
            task.setDownloadState(DownloadState.FINISHED);
            save(task);
            // a finished task is no longer listened to
            DownloadListener listener = listeners.remove(task.getFileId());
            if (listener != null)
                listener.onDownloadFinish(result.getPath());
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (!live())
                return;
            // A failed task can be started again through continueDownload.
            running.remove(task.getFileId());
            task.setDownloadState(DownloadState.FAILED);
            save(task);
            // The listener is kept so it hears a retry.
            DownloadListener listener = listeners.get(task.getFileId());
            if (listener != null)
                listener.onDownloadFail();
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // pauseDownload, deleteDownloadTask and startDownload already did what a cancel needs
        }

        @Override
        public void onFinished() {
        }
    }
}
