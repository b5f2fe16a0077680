// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (a native FFmpeg player): it decodes
// nothing. prepareAsync reads the source's length on a thread (a WAV header through javax.sound, sending the
// given headers), then reports prepared on the main looper, or error -10000 when the source can't be read.
// While started the position advances with SystemClock.uptimeMillis; completion is posted for the end.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_DEBUG = 3;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private volatile OnPreparedListener onPreparedListener;
    private volatile OnCompletionListener onCompletionListener;
    private volatile OnErrorListener onErrorListener;
    private volatile OnBufferingUpdateListener onBufferingUpdateListener;
    private String dataSource;
    private Map<String, String> headers;
    // Raised by setDataSource/stop/reset/release so a prepare still running for an old source is dropped
    private int generation;
    private boolean prepared;
    private boolean playing;
    private long duration;
    private long position;
    private long startedAt;

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public synchronized void setDataSource(String path, Map<String, String> headers) throws IOException {
        generation++;
        dataSource = path;
        this.headers = headers;
    }

    public synchronized void prepareAsync() {
        final int gen = generation;
        final String url = dataSource;
        final Map<String, String> h = headers;
        new Thread(() -> {
            long length;
            try {
                length = readDuration(url, h);
            } catch (Exception e) {
                length = -1;
            }
            final long result = length;
            mainHandler.post(() -> prepared(gen, result));
        }, "IjkMediaPlayer-prepare").start();
    }

    private static long readDuration(String url, Map<String, String> headers) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        try (InputStream in = new BufferedInputStream(connection.getInputStream())) {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
            return (long) (format.getFrameLength() * 1000.0 / format.getFormat().getFrameRate());
        }
    }

    private void prepared(int gen, long length) {
        synchronized (this) {
            if (gen != generation) {
                return;
            }
            if (length >= 0) {
                duration = length;
                position = 0;
                prepared = true;
            }
        }
        if (length < 0) {
            OnErrorListener listener = onErrorListener;
            if (listener != null) {
                listener.onError(this, -10000, 0);
            }
            return;
        }
        OnPreparedListener listener = onPreparedListener;
        if (listener != null) {
            listener.onPrepared(this);
        }
        OnBufferingUpdateListener buffering = onBufferingUpdateListener;
        if (buffering != null) {
            buffering.onBufferingUpdate(this, 100);
        }
    }

    public synchronized void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public synchronized void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            mainHandler.removeCallbacks(completion);
        }
    }

    public synchronized void seekTo(long msec) {
        if (!prepared) {
            return;
        }
        position = Math.max(0, Math.min(msec, duration));
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public synchronized void stop() {
        pause();
        prepared = false;
        generation++;
    }

    public synchronized void reset() {
        stop();
        dataSource = null;
        headers = null;
        position = 0;
        duration = 0;
    }

    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onBufferingUpdateListener = null;
    }

    @Override
    public synchronized long getCurrentPosition() {
        return playing ? Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Override
    public synchronized long getDuration() {
        return duration;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completion);
        mainHandler.postDelayed(completion, duration - position);
    }

    private void complete() {
        synchronized (this) {
            if (!playing) {
                return;
            }
            position = duration;
            playing = false;
        }
        OnCompletionListener listener = onCompletionListener;
        if (listener != null) {
            listener.onCompletion(this);
        }
    }
}
