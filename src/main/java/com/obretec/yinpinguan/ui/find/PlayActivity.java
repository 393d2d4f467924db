/*
 * Player screen that mirrors and controls playback held by PlayService. onCreate binds to the
 * service. Once it connects, the activity registers as the play listener, takes the current audio
 * and fills the cover, title, times and seek bar through bindData. Service callbacks then drive
 * the UI: play swaps in the new audio and redraws, pause, complete and stop halt the spinning
 * cover, and progress moves the bar and, through the handler, the time label. Buttons and user
 * seeks go to the service and are ignored while it is unbound.
 */
package com.obretec.yinpinguan.ui.find;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.utils.FormatUtils;
import com.deanlib.ootb.widget.glide.GlideCircleTransform;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.base.IPlayEntity;
import com.obretec.yinpinguan.service.PlayService;
import com.obretec.yinpinguan.ui.base.BaseActivity;
import com.obretec.yinpinguan.ui.common.dialog.PlayListActivity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_play)
public class PlayActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, PlayService.OnPlayChangeListener{
    @ViewInject(R.id.tvAppBarTitle)
    TextView tvAppBarTitle;
    @ViewInject(R.id.sbPlayBar)
    SeekBar sbPlayBar;
    @ViewInject(R.id.tvPlayCurrentTime)
    TextView tvPlayCurrentTime;
    @ViewInject(R.id.tvPlayTotalTime)
    TextView tvPlayTotalTime;
    @ViewInject(R.id.imgPlayStart)
    ImageView imgPlayStart;
    @ViewInject(R.id.imgPlayPan)
    ImageView imgPlayPan;


    /**
     * Null until onServiceConnected; every handler that uses it either checks for null or runs
     * only from service callbacks.
     */
    public PlayService mPlayService;
    /**
     * Set on connection and on each onAudioPlay; bindData draws nothing while it is null.
     */
    IPlayEntity audio;
    /**
     * Infinite rotation of the cover while playing; cancel stops it, and fillAfter keeps the last
     * transformation when it ends.
     */
    Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // audio is still null here, so this call draws nothing; the real fill happens in
        // onServiceConnected.
        bindData();
    }

    private void initView(){
        animation = AnimationUtils.loadAnimation(this, R.anim.app_anim_rotate_360_infinite);
        animation.setFillAfter(true);

        Intent intent = new Intent(this, PlayService.class);
        // Binding with auto-create starts the service if needed, and mPlayService stays null until
        // onServiceConnected, so the button handlers do nothing before then.
        bindService(intent, connection, BIND_AUTO_CREATE);
        sbPlayBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in initView; the service may keep running if it was started
        // elsewhere, so it is told to stop calling this screen.
        if (mPlayService != null)
            mPlayService.removeOnPlayChangeListener(this);
        unbindService(connection);
    }

    /**
     * The seek bar max is the audio duration, so bar progress and the values passed to seekTo use
     * the same scale as getCurrentPosition. The pause icon and rotation are set only when playing;
     * otherwise the icon is left as it was.
     */
    private void bindData(){
        if (audio != null){
            Glide.with(getApplicationContext()).load(audio.getCoverUrl()).transform(new GlideCircleTransform(getApplicationContext()))
                    .placeholder(R.drawable.default_img_c)
                    .error(R.drawable.default_img_c)
                    .into(imgPlayPan);
            tvAppBarTitle.setText(audio.getPlayName());
            tvPlayCurrentTime.setText(FormatUtils.convertNumLongToDuration(mPlayService.getCurrentPosition()));
            tvPlayTotalTime.setText(FormatUtils.convertNumLongToDuration(mPlayService.getAudioDuration()));
            sbPlayBar.setMax(mPlayService.getAudioDuration());
            sbPlayBar.setProgress(mPlayService.getCurrentPosition());
            if (mPlayService.isPlaying()){
                imgPlayPan.startAnimation(animation);
                imgPlayStart.setImageResource(R.drawable.pause_icon);
            }
        }
    }

    @Event(R.id.layoutback)
    private void back(View v){
        finish();
    }

    @Event(R.id.imgPlayPrevious)
    private void previous(View v){
        if (mPlayService == null) return;
        mPlayService.previousAudio();
    }

    /**
     * Each tap asks the service for its current state and toggles it, so the icon is updated by
     * the resulting callbacks, not here.
     */
    @Event(R.id.imgPlayStart)
    private void start(View v){
        if (mPlayService == null) return;
        if (mPlayService.isPlaying()){
            mPlayService.pause();
        }else {
            mPlayService.playAudio();
        }
    }

    @Event(R.id.imgPlayNext)
    private void next(View v){
        if (mPlayService == null) return;
        mPlayService.nextAudio();
    }

    /**
     * Opening the play list does not need the service, so there is no null check.
     */
    @Event(R.id.imgPlayPlayList)
    private void playList(View v){
        Intent intent = new Intent(this, PlayListActivity.class);
        startActivity(intent);
    }


    /**
     * The cast to PlayBinder only works for a binder handed out by PlayService in the same
     * process.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlayService = ((PlayService.PlayBinder)service).getService();
            mPlayService.setOnPlayChangeListener(PlayActivity.this);
            audio = mPlayService.getAudio();
            bindData();
        }

        // Nothing is cleared on disconnect, so mPlayService keeps its last value.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from onAudioProgress also fires this callback. The fromUser check keeps
        // those updates from being sent back to the service as seeks.
        if (fromUser && mPlayService != null) {
            mPlayService.seekTo(progress);
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onAudioPlay(IPlayEntity file) {
        imgPlayStart.setImageResource(R.drawable.pause_icon);
        imgPlayPan.startAnimation(animation);
        // The new file replaces audio before bindData, so cover, title, times and bar all switch
        // to it.
        this.audio = file;
        bindData();
    }

    @Override
    public void onAudioComplete() {
        animation.cancel();
        imgPlayStart.setImageResource(R.drawable.play_icon4);
    }

    @Override
    public void onAudioPause() {
        imgPlayStart.setImageResource(R.drawable.play_icon4);
        animation.cancel();
    }

    @Override
    public void onAudioSeek(int mesc) {
        // The label is read from the service position, not from the mesc argument.
        tvPlayCurrentTime.setText(FormatUtils.convertNumLongToDuration(mPlayService.getCurrentPosition()));
    }

    @Override
    public void onAudioStop() {
        imgPlayStart.setImageResource(R.drawable.play_icon4);
        animation.cancel();
    }

    @Override
    public void onAudioProgress(int mesc) {
        sbPlayBar.setProgress(mesc);
        // Update the time label on the UI thread
        Message msg = handler.obtainMessage();
        // Only arg1 is filled, and handleMessage reads nothing else.
        msg.arg1 = mesc;
        handler.sendMessage(msg);
    }

    @Override
    public void onAudioError(int what, int extra) {
        Toast.makeText(getApplicationContext(), "加载音频出错", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayListChange(ArrayList<IPlayEntity> list) {
        // The screen closes when the play list becomes empty; the list must not be null.
        if (list.size() == 0){
            finish();
        }
    }

    /**
     * Created without a Looper, so it is tied to the thread that builds the activity, the main
     * thread. Every message is handled the same way, as a time-label update.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tvPlayCurrentTime.setText(FormatUtils.convertNumLongToDuration(msg.arg1));
        }
    };
}
