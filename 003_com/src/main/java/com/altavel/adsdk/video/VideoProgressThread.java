/*
 * Polls a Player five times a second from a background thread and reports whole-second changes on
 * the main thread. The thread only posts; report runs on the main looper. That means lastSecond is
 * touched by one thread only, and listeners may update views.
 */
package com.altavel.adsdk.video;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * While a video plays, calls onVideoProgress on the main thread once for each second reached, in
 * seconds, until quit().
 */
public class VideoProgressThread extends Thread {
    private final Player player;
    private final List<VideoPlayerListener> listeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running = true;
    private int lastSecond = -1;

    public VideoProgressThread(Player player, List<VideoPlayerListener> listeners) {
        this.player = player;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        while (running) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    report();
                }
            });
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void report() {
        if (!running) {
            return;
        }
        // Milliseconds are cut to whole seconds, so 4999 gives 4. A report goes out only when this
        // value changes, including after a seek back.
        int current = player.getCurrentPosition() / 1000;
        if (current == lastSecond) {
            return;
        }
        lastSecond = current;
        int duration = player.getDuration() / 1000;
        // Code that changes this list must lock the same object, or the iteration can fail.
        synchronized (listeners) {
            for (VideoPlayerListener listener : listeners) {
                listener.onVideoProgress(player, current, duration);
            }
        }
    }

    public void quit() {
        // Clearing the flag also makes reports that are already posted return at once; interrupt
        // ends a sleep in progress.
        running = false;
        interrupt();
    }
}
