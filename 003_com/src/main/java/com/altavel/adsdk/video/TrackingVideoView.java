/*
 * Wraps a VideoView so that playback events reach every registered VideoPlayerListener, along with
 * the Player given at construction. init points the completion and error hooks at this object and
 * installs a prepared hook. start, pause, resume, stopPlayback, onCompletion and onError then move
 * a small STOPPED/PAUSED/PLAYING state machine and notify listeners. A start from STOPPED launches
 * a VideoProgressThread over the shared callback list, and onStop quits and joins it. Music-stream
 * volume is changed only after setOpenAudioManager has been called, and the level read at
 * construction is put back on pause, stop and completion.
 */
package com.altavel.adsdk.video;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.calbetor.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据VideoView实现监听
 */
public class TrackingVideoView extends VideoView implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private Player mPlayer;
    private AudioManager audioManager;
    /**
     * Music-stream volume read once in init; setAudio restores it whenever playback pauses, stops
     * or completes.
     */
    private int sysAudio=0;
    /**
     * Volume applied on resume: it starts equal to sysAudio, setMute sets it to 0 and setSysMute
     * sets it back to sysAudio.
     */
    private int defAudio=0;
    /**
     * Gate for setAudio; while it is false, no volume change reaches the AudioManager.
     */
    private boolean openAudioManager=false;
    public void setSysMute(){
        defAudio=sysAudio;
        setAudio(sysAudio);
    }
    public void setOpenAudioManager(){
        openAudioManager=true;
    }
    private static enum PlaybackState {
        STOPPED,
        PAUSED,
        PLAYING
    }

    private PlaybackState state;
    /**
     * The same list object is passed to each VideoProgressThread, and add and remove lock on it.
     */
    private List<VideoPlayerListener> callbacks = new ArrayList<VideoPlayerListener>(1);
    private VideoProgressThread progressThread;

    public TrackingVideoView(Context context, Player player) {
        super(context);
        init(player);
    }

    public TrackingVideoView(Context context) {
        super(context);
        init(null);
    }

    private void init(Player player) {
        state = PlaybackState.STOPPED;
        // Goes through super because this class's own setOnCompletionListener throws
        // UnsupportedOperationException.
        super.setOnCompletionListener(this);
        super.setOnErrorListener(this);
        this.mPlayer = player;

        audioManager = ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE));
        sysAudio=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        defAudio=sysAudio;
        // Listeners get onVideoPlay as soon as the media is prepared, before any frame has been
        // rendered.
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                for (VideoPlayerListener listener : callbacks) {
                    listener.onVideoPlay(mPlayer);
                }

                try {
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                // Drops the background colour once the first video frame is
                                // rendered; returning true marks that info event as handled.
                                setBackgroundColor(Color.TRANSPARENT);
                                return true;
                            }
                            return false;
                        }
                    });
                } catch (Throwable e) {
                }

            }
        });
    }
    private void setAudio(int volume){
        if (openAudioManager)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
    }
    public void setMute(){
        defAudio=0;
        setAudio(defAudio);
    }
    @Override
    public void start() {
        super.start();
        PlaybackState prev = state;
        state = PlaybackState.PLAYING;

        // From STOPPED a fresh progress thread is started, from PAUSED listeners hear
        // onVideoResume, and from PLAYING nothing more happens.
        switch (prev) {
            case STOPPED:
                progressThread = new VideoProgressThread(mPlayer, callbacks);
                progressThread.start();
                break;

            case PAUSED:
                for (VideoPlayerListener listener : callbacks) {
                    listener.onVideoResume(mPlayer);
                }
                break;
        }
    }

    @Override
    public void pause() {
        super.pause();
        state = PlaybackState.PAUSED;
        setAudio(sysAudio);
        for (VideoPlayerListener listener : callbacks) {
            listener.onVideoPause(mPlayer);
        }

        // stopPlayback runs onStop, which moves the state on to STOPPED and ends the progress
        // thread, so a later start takes the STOPPED branch and starts a new thread instead of
        // reporting a resume.
        stopPlayback();
    }

    @Override
    public void resume() {
        super.resume();
        setAudio(defAudio);
        for (VideoPlayerListener listener : callbacks) {
            listener.onVideoResume(mPlayer);
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        onStop(null);
    }

    private void onStop(MediaPlayer mp) {
        setAudio(sysAudio);
        // When already stopped, the volume is still restored, but there is no thread to end.
        if (state == PlaybackState.STOPPED) {
            return;
        }

        state = PlaybackState.STOPPED;

        if (progressThread != null) {
            progressThread.quit();
            try {
                // Blocks the calling thread until the progress thread finishes; an interrupt while
                // waiting is rethrown unchecked.
                progressThread.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            progressThread = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onStop(mp);
        setAudio(sysAudio);
        for (VideoPlayerListener listener : callbacks) {
            listener.onVideoComplete(mPlayer);
        }

    }
/**
 * 播放出错时通知回调并停止，不进行任何尝试播放动作
 * **/
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.e("what:" + what +"--extra:"+extra);
        for (VideoPlayerListener listener : callbacks) {
            listener.onVideoError(mPlayer);
        }
        onStop(mp);
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called
        // afterwards.
        return true;
    }

    public void addCallback(VideoPlayerListener callback) {
        // A listener that is already present is ignored, so each one is notified once per event.
        if (callbacks.contains(callback)) {
            return;
        }

        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(VideoPlayerListener callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        // Completion handling is reserved for this class; init registers through super instead.
        throw new UnsupportedOperationException();
    }
}
