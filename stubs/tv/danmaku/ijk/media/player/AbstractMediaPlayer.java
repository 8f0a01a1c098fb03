// Stand-in for ijkplayer's player classes (a native player, not served by any registry). It
// decodes nothing: it fetches the source, reads its length from a WAV or MP3 header, and moves the
// position on with time at the set speed, calling the listeners as a player does.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
    private static final long TICK_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String source;
    private long duration;
    private long position;
    private long startedAt;
    private boolean playing;
    private boolean prepared;
    private boolean released;
    private float speed = 1f;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBuffering;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSize;
    private OnErrorListener onError;
    private OnInfoListener onInfo;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (getCurrentPosition() >= duration) {
                position = duration;
                playing = false;
                if (onCompletion != null) {
                    onCompletion.onCompletion(AbstractMediaPlayer.this);
                }
                return;
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    public void setDataSource(Context context, Uri uri, java.util.Map<String, String> headers) throws IOException {
        setDataSource(uri.toString());
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("empty data source");
        }
        source = path;
    }

    @Override
    public void prepareAsync() {
        final String src = source;
        if (src == null) {
            throw new IllegalStateException("no data source");
        }
        if (onInfo != null) {
            onInfo.onInfo(this, MEDIA_INFO_BUFFERING_START, 0);
        }
        // The whole source is downloaded into memory before onPrepared fires, and buffering then
        // jumps straight to 100, whereas the library's players stream the source and report
        // buffering as it arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long length;
                try {
                    length = MediaHeader.durationMs(fetch(src));
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released && onError != null) {
                                onError.onError(AbstractMediaPlayer.this, MEDIA_ERROR_IO, 0);
                            }
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        duration = length;
                        position = 0;
                        prepared = true;
                        if (onBuffering != null) {
                            onBuffering.onBufferingUpdate(AbstractMediaPlayer.this, 100);
                        }
                        if (onInfo != null) {
                            onInfo.onInfo(AbstractMediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
                        }
                        if (onPrepared != null) {
                            onPrepared.onPrepared(AbstractMediaPlayer.this);
                        }
                    }
                });
            }
        }).start();
    }

    private static byte[] fetch(String src) throws IOException {
        InputStream in;
        HttpURLConnection conn = null;
        if (src.startsWith("http://") || src.startsWith("https://")) {
            conn = (HttpURLConnection) new URL(src).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            in = conn.getInputStream();
        } else {
            in = new FileInputStream(new File(src.startsWith("file://") ? src.substring(7) : src));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void start() {
        if (!prepared) {
            throw new IllegalStateException("not prepared");
        }
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(tick, TICK_MS);
        }
    }

    @Override
    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(tick);
        }
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void reset() {
        stop();
        source = null;
        duration = 0;
        position = 0;
    }

    @Override
    public void release() {
        reset();
        released = true;
    }

    @Override
    public void seekTo(long msec) {
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, Math.min(msec, duration));
        if (wasPlaying) {
            start();
        }
        if (onSeekComplete != null) {
            onSeekComplete.onSeekComplete(this);
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return Math.min(now, duration);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * Always 0, and onVideoSize is never called because no video is decoded, while the library's
     * players report the stream's frame size.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    /**
     * The surface is ignored, so nothing is ever drawn, unlike the library's players, which render
     * video into it.
     */
    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setSpeed(float speed) {
        boolean wasPlaying = playing;
        pause();
        this.speed = speed;
        if (wasPlaying) {
            start();
        }
    }

    /**
     * Options are dropped here, whereas the library's IjkMediaPlayer hands them to its native
     * player.
     */
    @Override
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setOption(int category, String name, String value) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBuffering = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSize = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }
}
