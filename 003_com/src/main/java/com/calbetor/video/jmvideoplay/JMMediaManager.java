/*
 * Keeps one lazily made instance plus static state (texture view, saved SurfaceTexture, Surface,
 * data source) that every player reads and writes. The flow runs like this: a data source is set,
 * a texture view reports its surface, and the first surface triggers prepare. prepareAsync then
 * leads to onPrepared, which starts playback, and every later MediaPlayer event is forwarded to
 * JmvdMgr.getCurrentjmvd(). The static controls such as pause or seekTo act on whichever
 * MediaPlayer exists, and do nothing when there is none.
 */
package com.calbetor.video.jmvideoplay;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.calbetor.utils.LogUtil;

/**
 * The one MediaPlayer that all players share. It plays the current data source on the texture view's
 * surface and hands the player's events to the current Jmvd (JmvdMgr.getCurrentjmvd()).
 * Call it on the main thread: the MediaPlayer's events come back on the thread that made it.
 */
public class JMMediaManager implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Static, so the view that receives the saved SurfaceTexture in onSurfaceTextureAvailable can
     * be swapped between players.
     */
    public static JMTextureView textureView;
    /**
     * Set by the first available surface and kept across views. While it is set, later views are
     * given this texture in place of their own, and prepare draws on it.
     */
    public static SurfaceTexture savedSurfaceTexture;
    /**
     * Rebuilt from the saved texture on every prepare, and the previous one is released first.
     */
    public static Surface surface;
    private static JMMediaManager jmMediaManager;
    private static JMDataSource dataSource;

    public int positionInList = -1;
    /**
     * The last size reported by onVideoSizeChanged. Both values are reset to 0 on each prepare, so
     * 0 means the size is not yet known.
     */
    public int currentVideoWidth = 0;
    public int currentVideoHeight = 0;
    public MediaPlayer jmMediaInterface;
    /**
     * Outlives each MediaPlayer, so prepare can apply the last mute choice to a new player.
     */
    private boolean mute;

    /**
     * Lazy and synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized JMMediaManager instance() {
        if (jmMediaManager == null) {
            jmMediaManager = new JMMediaManager();
        }
        return jmMediaManager;
    }

    public static Object getCurrentUrl() {
        return dataSource == null ? null : dataSource.getCurrentUrl();
    }

    public static JMDataSource getDataSource() {
        return dataSource;
    }

    public static void setDataSource(JMDataSource jmDataSource) {
        dataSource = jmDataSource;
    }

    public static long getCurrentPosition() {
        MediaPlayer player = instance().jmMediaInterface;
        // Returns 0 before the first prepare and after releaseMediaPlayer.
        return player == null ? 0 : player.getCurrentPosition();
    }

    public static long getDuration() {
        MediaPlayer player = instance().jmMediaInterface;
        return player == null ? 0 : player.getDuration();
    }

    public static void pause() {
        MediaPlayer player = instance().jmMediaInterface;
        if (player != null) {
            player.pause();
        }
    }

    public static void start() {
        MediaPlayer player = instance().jmMediaInterface;
        if (player != null) {
            player.start();
        }
    }

    public static void seekTo(long time) {
        MediaPlayer player = instance().jmMediaInterface;
        if (player != null) {
            // MediaPlayer.seekTo takes milliseconds as an int, so the long is narrowed here.
            player.seekTo((int) time);
        }
    }

    /**
     * Opens the current data source on the saved surface and prepares it; it starts once prepared.
     * tag names the caller in the log.
     */
    public void prepare(String tag) {
        LogUtil.d("prepare " + tag);
        // Only one MediaPlayer exists at a time: the old one is released before the new one is
        // made.
        releaseMediaPlayer();
        currentVideoWidth = 0;
        currentVideoHeight = 0;
        try {
            MediaPlayer player = new MediaPlayer();
            // Stored before setup, so the catch below and a later releaseMediaPlayer can still
            // reach a player that failed halfway through.
            jmMediaInterface = player;
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);
            // The url comes from the static data source, so setDataSource has to be called before
            // prepare.
            player.setDataSource(String.valueOf(getCurrentUrl()));
            // Without a saved texture the player is prepared with no surface. When a texture later
            // appears, onSurfaceTextureAvailable prepares again with it.
            if (savedSurfaceTexture != null) {
                if (surface != null) {
                    surface.release();
                }
                surface = new Surface(savedSurfaceTexture);
                player.setSurface(surface);
            }
            setMute(mute);
            // Asynchronous: nothing plays until onPrepared starts it.
            player.prepareAsync();
        } catch (Throwable e) {
            LogUtil.e("prepare err", e);
            // A setup failure reaches the current Jmvd as MEDIA_ERROR_UNKNOWN, the same path a
            // playback error takes.
            onError(jmMediaInterface, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void releaseMediaPlayer() {
        if (jmMediaInterface != null) {
            // Any Throwable from release is only logged. The field is cleared either way, so the
            // next prepare starts fresh.
            try {
                jmMediaInterface.release();
            } catch (Throwable e) {
                LogUtil.e("release err", e);
            }
            jmMediaInterface = null;
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (jmMediaInterface != null) {
            float volume = mute ? 0 : 1;
            jmMediaInterface.setVolume(volume, volume);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The first surface is saved and starts a prepare. Each later view is handed the saved
        // texture, so the video carries on in that view without a new prepare.
        if (savedSurfaceTexture == null) {
            savedSurfaceTexture = surfaceTexture;
            prepare("1");
        } else if (textureView != null) {
            textureView.setSurfaceTexture(savedSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Returning false tells the TextureView not to release the texture itself. It returns true
     * only while no texture is saved.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // the saved texture outlives its view, so that another view can show the same video
        return savedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as the player is prepared, before the Jmvd hears about it.
        mp.start();
        if (JmvdMgr.getCurrentjmvd() != null) {
            JmvdMgr.getCurrentjmvd().onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (JmvdMgr.getCurrentjmvd() != null) {
            JmvdMgr.getCurrentjmvd().onAutoCompletion();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (JmvdMgr.getCurrentjmvd() != null) {
            JmvdMgr.getCurrentjmvd().setBufferProgress(percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (JmvdMgr.getCurrentjmvd() != null) {
            JmvdMgr.getCurrentjmvd().onSeekComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (JmvdMgr.getCurrentjmvd() != null) {
            JmvdMgr.getCurrentjmvd().onError(what, extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (JmvdMgr.getCurrentjmvd() != null) {
            JmvdMgr.getCurrentjmvd().onInfo(what, extra);
        }
        // Info events are only passed on and are never marked as handled.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Stored before the Jmvd is notified, so it can read the new size from this instance.
        currentVideoWidth = width;
        currentVideoHeight = height;
        if (JmvdMgr.getCurrentjmvd() != null) {
            JmvdMgr.getCurrentjmvd().onVideoSizeChanged();
        }
    }
}
