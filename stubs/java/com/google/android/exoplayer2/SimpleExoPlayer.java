// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer: decodes nothing. It keeps the media
// source it is given and plays it on a clock: prepare reports BUFFERING, opens the media URL, then reports READY;
// when the URL can't be loaded (the server answers an error, or no host) it reports onPlayerError and goes IDLE,
// as the real player does. The position runs while ready and playWhenReady, and ENDED comes at the end.
// Listeners hear of it on the main looper.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SimpleExoPlayer implements ExoPlayer {
    /** The length every prepared media gets (no media is decoded); tests may change it. */
    public static long mediaDurationMs = 24 * 60 * 1000L;
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private Timeline timeline = Timeline.EMPTY;
    private int state = STATE_IDLE;
    private boolean playWhenReady, released;
    private long duration = TIME_UNSET, basePosition, baseTime;
    private final Runnable end = () -> { basePosition = duration; setState(STATE_ENDED); };

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource source) {
        rebase();
        mediaSource = source;
        basePosition = 0;
        duration = TIME_UNSET;
        setState(STATE_BUFFERING);
        IOException loadError = load(source.getUri());
        handler.post(() -> {
            if (released || mediaSource != source) return;
            if (loadError != null) {
                ExoPlaybackException error = (ExoPlaybackException) new ExoPlaybackException().initCause(loadError);
                report(listener -> listener.onPlayerError(error));
                setState(STATE_IDLE);
                return;
            }
            rebase();
            duration = mediaDurationMs;
            timeline = new Timeline(source.getUri(), duration);
            Timeline ready = timeline;
            report(listener -> listener.onTimelineChanged(ready, null));
            basePosition = Math.min(basePosition, duration);
            setState(STATE_READY);
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        rebase();
        this.playWhenReady = playWhenReady;
        setState(state);
    }

    public void seekToDefaultPosition() {
        seekTo(0);
    }

    public void seekTo(long positionMs) {
        rebase();
        basePosition = Math.max(0, duration == TIME_UNSET ? positionMs : Math.min(positionMs, duration));
        if (state == STATE_ENDED && basePosition < duration) setState(STATE_READY);
        else schedule();
        report(EventListener::onPositionDiscontinuity);
    }

    /** No renderer takes messages here. */
    public void sendMessages(Object... messages) {}

    public long getCurrentPosition() {
        long position = basePosition + (running() ? SystemClock.elapsedRealtime() - baseTime : 0);
        return duration == TIME_UNSET ? position : Math.min(position, duration);
    }

    public long getDuration() {
        return duration;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public void release() {
        rebase();
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** Stand-in getter for tests: the source given to prepare. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    /** Stand-in getter for tests: the URI of the source given to prepare. */
    public Uri getCurrentUri() {
        return mediaSource == null ? null : mediaSource.getUri();
    }

    /** Opens the media as the player's data source would (8 s timeouts); the error when it can't be loaded. */
    private static IOException load(Uri uri) {
        try {
            URLConnection connection = new URL(String.valueOf(uri)).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.getInputStream().close();
            return null;
        } catch (IOException e) {
            return e;
        }
    }

    private boolean running() {
        return playWhenReady && state == STATE_READY && !released;
    }

    private void rebase() {
        basePosition = getCurrentPosition();
        baseTime = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        rebase();
        state = newState;
        schedule();
        boolean play = playWhenReady;
        report(listener -> listener.onPlayerStateChanged(play, newState));
    }

    private void schedule() {
        handler.removeCallbacks(end);
        if (running()) handler.postDelayed(end, duration - getCurrentPosition());
    }

    private void report(Consumer<EventListener> event) {
        handler.post(() -> {
            if (!released) for (EventListener listener : listeners) event.accept(listener);
        });
    }
}
