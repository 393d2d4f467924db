/*
 * Keeps an audio play list, a current index and one MediaPlayer, and drives playback for bound
 * clients. The list is mirrored in the ResourceFileDAO table and the index is cached under
 * "playCurrentPositon", so onCreate can reload both. Playback flows prepare → initMediaPlayer →
 * prepareAsync → onPrepared, which sets isPrepared and, when starting was asked for, calls
 * playAudio() again so that the same-position branch calls start() and schedules the one-second
 * progress timer. Web paths are first resolved through a GET whose JSON result is appended to
 * Request.SERVER. Completion advances to the next item unless stop-after-current is set.
 */
package com.obretec.yinpinguan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.deanlib.ootb.data.PersistenceUtils;
import com.deanlib.ootb.data.db.DB;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.Constants;
import com.obretec.yinpinguan.data.entity.base.IPlayEntity;
import com.obretec.yinpinguan.data.entity.db.ResourceFileDAO;
import com.obretec.yinpinguan.download.DownloadTask;
import com.obretec.yinpinguan.download.DownloadTaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PlayService extends Service {
    /**
     * Static, so it is shared by every instance; onCreate replaces it and onDestroy releases it
     * and sets it to null.
     */
    static MediaPlayer mediaPlayer;
    PlayBinder binder = new PlayBinder();


    /**
     * Index into fileList of the item being played or loaded; prepare reads fileList at this index
     * without wrapping, so callers must keep it below the list size.
     */
    static int currentPlayListPosition;
    static ArrayList<IPlayEntity> fileList;


    /**
     * One repeating timer per playback start; it is cancelled by pause, stop, next, previous and
     * onDestroy.
     */
    Timer mPlayProgressTimer;
    /**
     * Listeners are iterated on the progress Timer thread and elsewhere, and the copy-on-write
     * list lets add or remove run during such a loop without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<OnPlayChangeListener> onPlayChangeListenerList = new CopyOnWriteArrayList<>();


    PersistenceUtils persistenceUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        fileList = new ArrayList<>();
        mediaPlayer = new MediaPlayer();

        persistenceUtils = new PersistenceUtils();

        //上一次播放的位置
        String pos = persistenceUtils.getCache("playCurrentPositon");
        // isDigitsOnly rejects a cached value such as "-1", which leaves the index at its current
        // value.
        if (!TextUtils.isEmpty(pos) && TextUtils.isDigitsOnly(pos))
            currentPlayListPosition = Integer.valueOf(pos);

        //获取数据库中的数据
        try {
            // Loads the saved play list in the order findAll returns the rows; a DbException
            // leaves the list empty.
            List<ResourceFileDAO> resourceFileDAOList = DB.getDbManager().findAll(ResourceFileDAO.class);
            if (resourceFileDAOList != null) {
                fileList.addAll(resourceFileDAOList);
            }
        } catch (DbException ex) {
            ex.printStackTrace();
        }
        // A restored position past the end of the list (items deleted since) wraps as in getAudio.
        if (fileList.size() > 0)
            currentPlayListPosition %= fileList.size();

        // Loads the current item without starting it; with an empty list nothing happens.
        prepare();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Lets a client bound in the same process reach this service instance directly.
     */
    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    /**
     * 获取播放列表
     */
    public ArrayList<IPlayEntity> getPlayList() {
        // Returns the live list itself, so changes made by a caller alter the play list without
        // any listener being told.
        return fileList;
    }

    /**
     * 获取当前播放列表位置
     */
    public int getListPosition() {
        return currentPlayListPosition;
    }

    /**
     * 获取当前信息
     */
    public IPlayEntity getAudio() {
        // The modulo tolerates an index beyond the end: with 3 items and index 4 it returns item
        // 1; an empty list gives null.
        return fileList.size() > 0 ? fileList.get(currentPlayListPosition % fileList.size()) : null;
    }

    /**
     * 设置播放歌曲 通过播放列表位置
     */
    public IPlayEntity playAudio(int position) {
        // Any explicit play cancels a pending stop-after-current request.
        isPlayCompleteStop = false;

        IPlayEntity file = null;
        if (fileList.size() > 0) {
            //循环取位置，负数从列表末尾算起
            int size = fileList.size();
            // Wraps in both directions: with 5 items, -1 becomes (-1 % 5 + 5) % 5 = 4 and 5
            // becomes 0.
            position = (position % size + size) % size;

            if (position != currentPlayListPosition) {
                currentPlayListPosition = position;

                // Loads the new item; when onPrepared fires it calls playAudio() again, which then
                // takes the same-position branch below and starts playback.
                prepare(true);
            } else {
                // isPrepared is true only after onPrepared or pause, meaning start() can run
                // directly; while already playing it is false, so a repeated call on the same
                // position reloads the item from the start.
                if (isPrepared) {
                    persistenceUtils.setCache("playCurrentPositon", "" + currentPlayListPosition);
                    for (OnPlayChangeListener listener : onPlayChangeListenerList)
                        listener.onAudioPlay(fileList.get(currentPlayListPosition));

                    if (mPlayProgressTimer != null) {
                        mPlayProgressTimer.cancel();
                        mPlayProgressTimer.purge();
                        mPlayProgressTimer = null;
                    }
                    mPlayProgressTimer = new Timer();
                    // First tick after 1000 ms, then every 1000 ms, delivered on the Timer thread
                    // rather than the main thread.
                    mPlayProgressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            for (OnPlayChangeListener listener : onPlayChangeListenerList)
                                listener.onAudioProgress(getCurrentPosition());
                        }
                    }, 1000, 1000);
                    try {
                        mediaPlayer.start();
                        // Cleared after starting so a later stop or completion must prepare again
                        // before start().
                        isPrepared = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (isPrepareding) {
                    // A load is still in flight, so nothing is restarted and the user is told to
                    // wait.
                    Toast.makeText(this, "音频加载中，请稍后", Toast.LENGTH_SHORT).show();
                } else {
                    prepare(true);
                }
            }
            // Returned at once even though loading may still be running asynchronously.
            file = fileList.get(currentPlayListPosition);
        }
        return file;
    }

    /**
     * 设置播放歌曲 通过播放对象，不在列表中则先加入列表
     */
    public IPlayEntity playAudio(IPlayEntity file) {
        // addAudio gives the existing index for a duplicate, the new index for an added item, and
        // 0 for null, so a null argument plays the first item.
        return playAudio(addAudio(file));
    }

    /**
     * 查询已下载完成的文件，未下载返回null
     */
    public static IPlayEntity isDownloaded(Context context, int fileId) {
        // Scans the finished download tasks for a matching id and builds an entry whose path is
        // filePath + "/" + fileName, so prepare takes the local-file branch for it.
        DownloadTaskManager manager = DownloadTaskManager.getInstance(context);
        List<DownloadTask> downloadTasks = manager.getFinishedDownloadTask();
        if (downloadTasks != null)
            for (DownloadTask t : downloadTasks) {
                if (t.getFileId() == fileId)
                    return new ResourceFileDAO(t.getFileId(), "", t.getFileName(), t.getSubText(), t.getThumbnail(), t.getFilePath() + "/" + t.getFileName());
            }
        return null;
    }


    /**
     * Adds an item unless one with the same play id is already listed, and returns its index; when
     * a save to the database throws, the item stays in the list and 0 is returned.
     */
    public int addAudio(IPlayEntity newFile) {
        try {
            if (newFile != null) {
                for (int i = 0; i < fileList.size(); i++)
                    if (fileList.get(i).getPlayId() == newFile.getPlayId()) {
                        return i;
                    }

                // A finished download replaces the given item so that playback uses the local file
                // instead of the web path.
                IPlayEntity downloadFile =isDownloaded(getApplicationContext(),newFile.getPlayId());

                if (downloadFile !=null)
                    newFile = downloadFile;


                if (fileList.add(newFile)) {
                    for (OnPlayChangeListener listener : onPlayChangeListenerList)
                        listener.onPlayListChange(fileList);
                    DB.getDbManager().save(newFile);
                }


                return fileList.size() - 1;
            }
        } catch (DbException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the position of the first item, whether it was new or already listed; a null or
     * empty list gives 0.
     */
    public int addAudioAll(ArrayList<IPlayEntity> audios) {
        int position = 0;
        if (audios != null) {
            for (int i = 0; i < audios.size(); i++) {
                if (i == 0) {//保证返回的第一个播放对象在列表中的位置
                    position = addAudio(audios.get(i));
                } else
                    addAudio(audios.get(i));
            }
        }
        return position;
    }

    public IPlayEntity deleteAudio(int position) {
        IPlayEntity file = null;
        // An index out of range returns null and changes nothing.
        if (position >= 0 && position < fileList.size()) {

            file = fileList.remove(position);
            if (file != null) {
                for (OnPlayChangeListener listener : onPlayChangeListenerList)
                    listener.onPlayListChange(fileList);

                //删除数据库中的
                try {
                    // Rows are removed by the fileId column matched against the play id.
                    DB.getDbManager().delete(ResourceFileDAO.class, WhereBuilder.b("fileId", "=", file.getPlayId()));
                } catch (DbException ex) {
                    ex.printStackTrace();
                }


                // Removing an earlier item shifts the current one down, e.g. current 3 with item 1
                // removed becomes 2.
                if (position < currentPlayListPosition) {
                    currentPlayListPosition--;
                    persistenceUtils.setCache("playCurrentPositon", "" + currentPlayListPosition);
                } else if (position == currentPlayListPosition) {
                    //删除的是正在播放的音乐，则播放当前位置上的下一首
                    if (isPlaying()) {
                        // The index now points at the item that followed, and because isPrepared
                        // is false while playing, playAudio() loads and starts that item.
                        playAudio();
                    }
                }

            }
        }
        return file;
    }

    public void deleteAudioAll() {
        isPlayCompleteStop = false;

        if (fileList != null) {
            if (isPlaying())
                stopAudio();

            try {
                // The table is cleared before the list, so if the delete throws, the list and the
                // database both keep their contents.
                DB.getDbManager().delete(ResourceFileDAO.class);

                currentPlayListPosition = 0;
                fileList.clear();

                for (OnPlayChangeListener listener : onPlayChangeListenerList)
                    listener.onPlayListChange(fileList);

            } catch (DbException ex) {
                ex.printStackTrace();
            }

        }
    }

    public boolean isPlaying() {
        // The null check covers calls made after onDestroy has released the player.
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    public IPlayEntity playAudio() {
        return playAudio(currentPlayListPosition);
    }

    /**
     * Set by openCountDownTimer(-1); when the current item completes, playback then stops instead
     * of moving on, and any play, pause, stop, next or previous clears it.
     */
    boolean isPlayCompleteStop;

    boolean isPrepared;
    /**
     * True while a web path is being resolved or prepareAsync is pending, and used by playAudio to
     * avoid a second load.
     */
    boolean isPrepareding;

    public void prepare() {
        prepare(false);
    }

    /**
     * Web paths need an extra GET, sent with the device and version headers, whose JSON "result"
     * field is a server-relative media path; any other path is passed straight to the player.
     */
    public void prepare(final boolean start) {
        if (fileList.size() > 0) {
            isPrepareding = true;
            String path = fileList.get(currentPlayListPosition).getPlayPath();

            if (path.startsWith("http")) {
                try {

                    RequestParams params = new RequestParams(path);
                    params.addHeader("X-DEVICE-NUM", Constants.deviceId);
                    params.addHeader("X-VERSION", "android-" + Constants.versionName);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            JSONObject jsonObject = JSON.parseObject(result);
                            String path = jsonObject.getString("result");
                            initMediaPlayer(Request.SERVER +path,start);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A failed lookup is reported to listeners as MEDIA_ERROR_IO with
                            // extra 0, the same code used when setting up the player fails.
                            isPrepareding = false;
                            for (OnPlayChangeListener listener : onPlayChangeListenerList)
                                listener.onAudioError(MediaPlayer.MEDIA_ERROR_IO, 0);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

            }else{
                initMediaPlayer(path, start);
            }
        }
    }

    private void initMediaPlayer(String path,final boolean start) {
        try {
            // reset returns the player to its idle state, the only state in which setDataSource is
            // allowed, and drops whatever was loaded before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPrepareding = false;
                    isPrepared = true;
                    // With start true, playAudio() finds isPrepared set at the same position and
                    // calls start().
                    if (start)
                        playAudio();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    for (OnPlayChangeListener listener : onPlayChangeListenerList)
                        listener.onAudioError(what, extra);

                    isPrepared = false;
                    isPrepareding = false;

                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_IO:
                            LogUtil.e("MEDIA_ERROR_IO");
                            break;
                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                            LogUtil.e("MEDIA_ERROR_MALFORMED");
                            break;

                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            LogUtil.e("MEDIA_ERROR_SERVER_DIED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                            LogUtil.e("MEDIA_ERROR_TIMED_OUT");
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            LogUtil.e("MEDIA_ERROR_UNKNOWN");
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                            LogUtil.e("MEDIA_ERROR_UNSUPPORTED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                            LogUtil.e("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                            break;
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });

            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    for (OnPlayChangeListener listener : onPlayChangeListenerList) {
                        listener.onAudioComplete();
                    }

                    isPrepared = false;

                    // Advances to the next item, wrapping to the first after the last, unless
                    // stop-after-current was requested.
                    if (!isPlayCompleteStop)
                        nextAudio();
                    else
                        stopAudio();
                }
            });

            // Returns at once; readiness arrives through onPrepared or onError.
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures in reset, setDataSource or prepareAsync end the load and are reported as
            // MEDIA_ERROR_IO.
            isPrepareding = false;
            for (OnPlayChangeListener listener : onPlayChangeListenerList)
                listener.onAudioError(MediaPlayer.MEDIA_ERROR_IO, 0);
        }
    }

    public void stopAudio() {
        isPlayCompleteStop = false;

        if (mPlayProgressTimer != null) {
            mPlayProgressTimer.cancel();
            mPlayProgressTimer.purge();
            mPlayProgressTimer = null;
        }

        // After stop() the player must be prepared again, so the next playAudio() reloads instead
        // of calling start().
        isPrepared = false;

        // Listeners hear onAudioStop only if something was actually playing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();

            for (OnPlayChangeListener listener : onPlayChangeListenerList)
                listener.onAudioStop();
        }
    }

    public void pause() {
        isPlayCompleteStop = false;

        if (mPlayProgressTimer != null) {
            mPlayProgressTimer.cancel();
            mPlayProgressTimer.purge();
            mPlayProgressTimer = null;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // A paused player can resume with start(), so marking it prepared lets playAudio() on
            // the same position continue from the paused point.
            isPrepared = true;
            for (OnPlayChangeListener listener : onPlayChangeListenerList)
                listener.onAudioPause();
        }
    }

    public void seekTo(int mesc) {
        // Position in milliseconds; listeners are told even if the seek has not finished.
        mediaPlayer.seekTo(mesc);

        for (OnPlayChangeListener listener : onPlayChangeListenerList)
            listener.onAudioSeek(mesc);
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getAudioDuration() {
        return mediaPlayer.getDuration();
    }

    public IPlayEntity nextAudio() {

        isPlayCompleteStop = false;
        // Cleared so the move never calls start() on the old data: with a single item, index 0 + 1
        // wraps back to 0, and that item is reloaded from the beginning.
        isPrepared = false;

        if (mPlayProgressTimer != null) {
            mPlayProgressTimer.cancel();
            mPlayProgressTimer.purge();
            mPlayProgressTimer = null;
        }


        return playAudio(currentPlayListPosition + 1);
    }

    public IPlayEntity previousAudio() {
        isPlayCompleteStop = false;
        isPrepared = false;

        if (mPlayProgressTimer != null) {
            mPlayProgressTimer.cancel();
            mPlayProgressTimer.purge();
            mPlayProgressTimer = null;
        }

        // From index 0 this wraps to the last item.
        return playAudio(currentPlayListPosition - 1);
    }

    Timer mCountDownTimer;
    /**
     * True from scheduling until the delayed pause runs.
     */
    boolean isCountDownTimerRun;

    public boolean isCountDownState() {
        // True while either kind of sleep timer is pending.
        return isPlayCompleteStop || isCountDownTimerRun;
    }

    public void openCountDownTimer(long mseconds) {
        // -1 means stop once the current item completes; it leaves any running delay timer in
        // place.
        if (mseconds == -1) {
            isPlayCompleteStop = true;
        } else {
            // A new delay replaces any earlier one rather than adding a second timer.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer.purge();
                mCountDownTimer = null;
            }

            mCountDownTimer = new Timer();
            isCountDownTimerRun = true;
            mCountDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread and hands the pause to the main thread when the
                    // delay ends.
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            // The timer fires once, so it is marked finished before pausing.
                            isCountDownTimerRun = false;
                            pause();
                        }
                    });
                }
            }, mseconds);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Static fileList and currentPlayListPosition outlive the service, but onCreate rebuilds
        // both.
        super.onDestroy();
        if (mPlayProgressTimer != null) {
            mPlayProgressTimer.cancel();
            mPlayProgressTimer.purge();
            mPlayProgressTimer = null;
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.purge();
            mCountDownTimer = null;
        }


        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * onAudioProgress is called from the progress Timer thread; onAudioError receives
     * MediaPlayer's what and extra, or MEDIA_ERROR_IO and 0 when loading fails.
     */
    public interface OnPlayChangeListener {
        void onPlayListChange(ArrayList<IPlayEntity> fileList);

        void onAudioPlay(IPlayEntity file);

        void onAudioPause();

        void onAudioStop();

        void onAudioProgress(int position);

        void onAudioSeek(int position);

        void onAudioComplete();

        void onAudioError(int what, int extra);
    }

    public void setOnPlayChangeListener(OnPlayChangeListener listener) {
        // Adds rather than replaces, and duplicates are kept, so a listener added twice receives
        // every callback twice.
        onPlayChangeListenerList.add(listener);
    }

    public void removeOnPlayChangeListener(OnPlayChangeListener listener) {
        // Removes one occurrence of the listener.
        onPlayChangeListenerList.remove(listener);
    }
}
