/*
 * Plays one media uri at a time through an IjkMediaPlayer drawn onto a TextureView child, and
 * exposes the PlayerEngine calls that a PlayerControl drives. openVideo builds a fresh player for
 * each uri, routes its callbacks into the view's state fields and the listeners set here, and
 * prepares asynchronously. start, pause and seekTo act at once only in a playback state; before
 * that they record targetState or seekWhenPrepared, which the prepared callback applies. The
 * surface follows the texture's lifetime and is attached whenever both it and a player exist.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A view that plays a video on a TextureView and is driven by a PlayerControl. It keeps the
 * player's state (idle, preparing, prepared, playing, paused, completed, error) and the state
 * asked for, and passes the player's callbacks on to the listeners set here.
 */
public class IjkVideoView extends FrameLayout implements PlayerEngine {
    /**
     * isInPlaybackState treats ERROR, IDLE and PREPARING as not playable; PREPARED, PLAYING,
     * PAUSED and COMPLETED are playable.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private Uri uri;
    private IMediaPlayer mediaPlayer;
    private int currentState = STATE_IDLE;
    /**
     * The state the caller last asked for. onPrepared reads it, so a start() made before
     * preparation still begins playback.
     */
    private int targetState = STATE_IDLE;
    /**
     * Position to seek to once prepared. 0 means no pending seek, so a pending seek to position 0
     * is never replayed.
     */
    private long seekWhenPrepared;
    /**
     * Last percent reported by the buffering callback; it is reset for each new player.
     */
    private int bufferPercentage;
    private int resolution;
    private int playerType = 1;
    /**
     * Wraps the current SurfaceTexture and is null while none exists. A player prepared without a
     * surface gets one later in onSurfaceTextureAvailable.
     */
    private Surface surface;
    private RenderView renderView;
    private PlayerControl mediaController;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnResolutionChangeListener onResolutionChangeListener;
    private PlayerStateListener onLoadingListener;

    public IjkVideoView(Context context) {
        super(context);
        initView();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        renderView = new RenderView(getContext());
        renderView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // If a player already exists, it is attached to the new surface at once.
                surface = new Surface(texture);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // The player is detached before the Surface is released. Returning true lets the
                // TextureView release its SurfaceTexture itself.
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                }
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        // Centered with WRAP_CONTENT so that RenderView's own measurement sets the video's aspect.
        addView(renderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Hands the media to the player. Subclasses choose a data source by the uri.
     */
    protected void applyDataSource(IMediaPlayer mp, Uri uri) throws IOException {
        mp.setDataSource(uri.toString());
    }

    public void setMediaController(PlayerControl controller) {
        mediaController = controller;
        if (controller != null) {
            // The controller is bound both ways, and it is enabled only if a prepared player
            // already exists; onPrepared enables it later otherwise.
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(isInPlaybackState());
        }
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnResolutionChangeListener(IMediaPlayer.OnResolutionChangeListener listener) {
        onResolutionChangeListener = listener;
    }

    public void setOnLoadingListener(PlayerStateListener listener) {
        onLoadingListener = listener;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setRenderViewBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public boolean isVideoPlaying() {
        return isPlaying();
    }

    private void setLoading(boolean loading) {
        if (onLoadingListener != null) {
            // true maps to View.VISIBLE and false to View.GONE.
            onLoadingListener.setCoverProgressVisible(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new uri drops any pending seek left from the previous one.
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // Releases the old player but keeps targetState, so a start() asked for earlier carries
        // over to the new media.
        release(false);
        final IMediaPlayer mp = new IjkMediaPlayer();
        mediaPlayer = mp;
        bufferPercentage = 0;
        mp.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer player) {
                currentState = STATE_PREPARED;
                // Sizes the texture to the video before listeners run.
                renderView.setVideoSize(player.getVideoWidth(), player.getVideoHeight());
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
                // Order matters here: listeners hear first, then the pending seek runs, then
                // playback starts if asked. seekTo takes effect at once because currentState is
                // already PREPARED.
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer player, int width, int height) {
                renderView.setVideoSize(width, height);
            }
        });
        mp.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer player) {
                currentState = STATE_COMPLETED;
                // COMPLETED still counts as a playback state, so a later start() calls start on
                // this same player.
                targetState = STATE_COMPLETED;
                setLoading(false);
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(player);
                }
            }
        });
        mp.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer player, int what, int extra) {
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                setLoading(false);
                // Returns true only when an outside listener exists and handles the error.
                return onErrorListener != null && onErrorListener.onError(player, what, extra);
            }
        });
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer player, int what, int extra) {
                // Buffering start shows the loading indicator; buffering end or the first rendered
                // frame hides it.
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setLoading(true);
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    setLoading(false);
                }
                return onInfoListener != null && onInfoListener.onInfo(player, what, extra);
            }
        });
        mp.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer player, int percent) {
                bufferPercentage = percent;
            }
        });
        try {
            applyDataSource(mp, uri);
            // Attaches the surface now if the texture already exists; otherwise
            // onSurfaceTextureAvailable does it.
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
            // The view stays PREPARING, with loading shown, until onPrepared sets PREPARED.
            currentState = STATE_PREPARING;
            setLoading(true);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(mp, 1, 0);
            }
        }
    }

    @Override
    public boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // targetState is recorded even when nothing can start yet.
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Only a player that is actually playing is paused. targetState still becomes PAUSED,
        // which cancels an auto-start waiting on preparation.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public void seekTo(long position) {
        // Seeks at once when playable and clears any pending seek; otherwise stores the position
        // for onPrepared.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(position);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = position;
        }
    }

    @Override
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            IMediaPlayer mp = mediaPlayer;
            // The field is cleared before reset and release, so isInPlaybackState and the getters
            // treat the view as empty from here on.
            mediaPlayer = null;
            mp.reset();
            mp.release();
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
            // Nothing happens at all when no player exists, including the target reset.
            setLoading(false);
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 before preparation and after an error.
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1L;
    }

    @Override
    public int getBufferPercentage() {
        // Once the player is released this returns 0, even if a percent was recorded.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    /**
     * KB/s read by the player since the last call.
     */
    @Override
    public double getNetSpeed() {
        // For example, a TCP speed of 2048 gives 2.0. Without an IjkMediaPlayer the result is 0.0.
        return mediaPlayer instanceof IjkMediaPlayer ? ((IjkMediaPlayer) mediaPlayer).getTcpSpeed() / 1024.0 : 0.0;
    }

    @Override
    public Bitmap captureFrame() {
        // Returns null until the texture is available.
        return renderView.isAvailable() ? renderView.getBitmap() : null;
    }

    @Override
    public void setInitialResolution(int index) {
        // Stores the index with no comparison and no callback, unlike setResolution.
        resolution = index;
    }

    /**
     * A new index while playing is taken at once; the resolution listener hears of it once the player plays on in
     * it, after the caller has shown that it is switching.
     */
    @Override
    public void setResolution(int index) {
        // Asking for the current index does nothing.
        if (index == resolution) {
            return;
        }
        resolution = index;
        if (isInPlaybackState() && onResolutionChangeListener != null) {
            // The listener runs later on the view's message queue. It is skipped if the player was
            // replaced or released in the meantime, or the listener was removed, and it reports
            // that player's video size.
            final IMediaPlayer switched = mediaPlayer;
            post(new Runnable() {
                @Override
                public void run() {
                    if (switched == mediaPlayer && onResolutionChangeListener != null) {
                        onResolutionChangeListener.onResolutionChanged(switched.getVideoWidth(), switched.getVideoHeight());
                    }
                }
            });
        }
    }

    @Override
    public int getResolution() {
        return resolution;
    }

    /**
     * The texture the video is drawn on, sized to the video's aspect.
     */
    private static class RenderView extends TextureView {
        /**
         * Keeps the video's width and height and computes this view's size from the parent's
         * measure specs.
         */
        private final VideoSizeMeasurer measurer = new VideoSizeMeasurer(this);

        RenderView(Context context) {
            super(context);
        }

        void setVideoSize(int width, int height) {
            measurer.setVideoSize(width, height);
            // A new video size only takes effect through a fresh measure pass.
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measurer.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
        }
    }
}
