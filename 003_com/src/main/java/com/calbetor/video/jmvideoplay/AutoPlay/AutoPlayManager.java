/*
 * Keeps the process's auto-play players and, on the main thread, plays one and holds the rest.
 * Players join with add and leave with remove. Each autoPlay call posts a choice that skips
 * players marked completed through changeVideoCurrentState and players not shown. pause or stop
 * ends choosing until start turns it back on.
 */
package com.calbetor.video.jmvideoplay.AutoPlay;

import android.os.Handler;
import android.os.Looper;

import com.calbetor.video.jmvideoplay.JMMediaManager;
import com.calbetor.video.jmvideoplay.Jmvd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plays, of the auto-play players in sight, the one that shows the most of itself, and holds the others.
 * A player that has played to its end is not started again.
 */
public class AutoPlayManager {
    private static AutoPlayManager autoPlayManager;
    private final List<AutoPlayObserver> observers = new ArrayList<>();
    /**
     * Keyed by observer hashCode. Setting an entry to false lets that player be chosen again.
     */
    private final HashMap<Integer, Boolean> completed = new HashMap<>();
    private boolean autoPlay = true;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AutoPlayManager getInstance() {
        if (autoPlayManager == null) {
            autoPlayManager = new AutoPlayManager();
        }
        return autoPlayManager;
    }

    public void add(AutoPlayObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void remove(AutoPlayObserver observer) {
        observers.remove(observer);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The choice is made once the views are laid out (players ask for it while they are being attached), so it is
     * posted to the main thread; a later call replaces a choice not yet made.
     */
    public void autoPlay(final boolean isRelease) {
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                choose(isRelease);
            }
        });
    }

    private void choose(boolean isRelease) {
        if (!autoPlay) {
            return;
        }
        AutoPlayObserver best = null;
        // Iterating over a copy lets play and pause callbacks add or remove observers without a
        // ConcurrentModificationException.
        for (AutoPlayObserver observer : new ArrayList<>(observers)) {
            // A null isShow counts as not shown. The strict > keeps the earlier-added player on a
            // tie, so heights 300 and 300 choose the first.
            if (!Boolean.TRUE.equals(completed.get(observer.hashCode())) && Boolean.TRUE.equals(observer.isShow())
                    && (best == null || observer.getShowHight() > best.getShowHight())) {
                best = observer;
            }
        }
        for (AutoPlayObserver observer : new ArrayList<>(observers)) {
            // Every other player, shown or not, is held, so at most one plays after a choice.
            if (observer != best) {
                onVideoPause(observer);
            }
        }
        if (best != null) {
            best.play(isRelease);
        }
    }

    /**
     * Drops the observer's pending play and pauses it if it is playing.
     */
    public void onVideoPause(AutoPlayObserver observer) {
        observer.onVideoPause();
        // Only a playing player pauses the shared JMMediaManager; a paused or idle one is left as
        // it is.
        if (observer.getPlayState() == Jmvd.CURRENT_STATE_PLAYING) {
            JMMediaManager.pause();
            observer.getJMobVideoPlayer().onStatePause();
        }
    }

    /**
     * Drops every pending play.
     */
    public void onVideoPause() {
        for (AutoPlayObserver observer : new ArrayList<>(observers)) {
            observer.onVideoPause();
        }
    }

    /**
     * Stops starting players on its own, until start().
     */
    public void pause() {
        // JMMediaManager is not paused here, unlike in onVideoPause(observer).
        autoPlay = false;
        handler.removeCallbacksAndMessages(null);
        onVideoPause();
    }

    public void stop() {
        pause();
    }

    public void start() {
        autoPlay = true;
        // Choosing resumes with isRelease set to true.
        autoPlay(true);
    }

    public void changeVideoCurrentState(int hash, boolean isCompleted) {
        completed.put(hash, isCompleted);
    }
}
