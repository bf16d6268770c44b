// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player, not served): the same player
// on android.media.MediaPlayer, so no native library is needed.
package tv.danmaku.ijk.media.player;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Forwards each call to android.media.MediaPlayer and wraps each callback so that it receives this
 * object, whereas ijkplayer drives its own native player.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static IjkLibLoader libLoader;
    private final MediaPlayer player = new MediaPlayer();
    private long bytesRead;
    private long sampleStart = System.currentTimeMillis();
    private OnInfoListener infoListener;
    private boolean rendering;

    /**
     * Keeps the loader; the MediaPlayer behind this class needs no native library of its own.
     */
    public static void loadLibrariesOnce(IjkLibLoader loader) {
        // Only keeps the first loader and never calls it, unlike ijkplayer, which loads its native
        // libraries through the loader here.
        synchronized (IjkMediaPlayer.class) {
            if (libLoader == null) {
                libLoader = loader;
            }
        }
    }

    @Override
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    @Override
    public void setDataSource(final IMediaDataSource dataSource) {
        player.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                int read = dataSource.readAt(position, buffer, offset, size);
                if (read > 0) {
                    synchronized (IjkMediaPlayer.this) {
                        bytesRead += read;
                    }
                }
                return read;
            }

            @Override
            public long getSize() throws IOException {
                return dataSource.getSize();
            }

            @Override
            public void close() throws IOException {
                dataSource.close();
            }
        });
    }

    /**
     * Bytes per second read from the data source since the last call.
     */
    public synchronized long getTcpSpeed() {
        // Unlike ijkplayer, which reads the speed from its native player, this counts only bytes
        // read through an IMediaDataSource and restarts the count on every call: 500000 bytes over
        // 250 ms gives 2000000.
        long now = System.currentTimeMillis();
        long elapsed = Math.max(1, now - sampleStart);
        long speed = bytesRead * 1000 / elapsed;
        bytesRead = 0;
        sampleStart = now;
        return speed;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        player.start();
        // The first start fills the player's buffer from the network and then shows the first frame, which ijkplayer
        // reports in turn.
        if (!rendering && infoListener != null) {
            // Unlike ijkplayer, which reports these codes as they occur, this posts all three to
            // the main thread right after the first start, whether or not a frame has appeared; it
            // does so once per object and only if an info listener is already set.
            rendering = true;
            Handler main = new Handler(Looper.getMainLooper());
            for (final int what : new int[] {MEDIA_INFO_BUFFERING_START, MEDIA_INFO_BUFFERING_END, MEDIA_INFO_VIDEO_RENDERING_START}) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        infoListener.onInfo(IjkMediaPlayer.this, what, 0);
                    }
                });
            }
        }
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(IjkMediaPlayer.this, width, height);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        infoListener = listener;
        player.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }
}
