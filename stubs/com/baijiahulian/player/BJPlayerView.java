// Stand-in for the player SDK class com.baijiahulian.player.BJPlayerView (the SDK is not served); only what the app calls.
package com.baijiahulian.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiahulian.player.bean.VideoItem;

import java.io.IOException;

/**
 * Plays a video path on Android's MediaPlayer (the picture is not drawn) and tells its listener about
 * play, pause, prepare, completion and (once a second while playing, and at the end) the position in
 * seconds. A start asked for before the video is prepared plays it once prepared.
 */
public class BJPlayerView extends FrameLayout {

    /** Receives the video item a room loaded and sets the view to its video. */
    public class PlayerPresenter {
        private VideoItem videoItem;

        public void videoItemLoaded(VideoItem item) {
            videoItem = item;
            if (item.videoUrl != null) {
                setVideoPath(item.videoUrl);
            }
        }

        public void videoItemLoaded(VideoItem item, String box) {
            videoItemLoaded(item);
        }
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean prepared;
    private final PlayerPresenter presenter = new PlayerPresenter();
    private OnPlayerViewListener listener;
    private String videoPath;
    private boolean autoPlay;

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying() && listener != null) {
                listener.onUpdatePosition(BJPlayerView.this, mediaPlayer.getCurrentPosition() / 1000);
            }
            postDelayed(this, 1000);
        }
    };

    public BJPlayerView(Context context) {
        this(context, null);
    }

    public BJPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) {
                    listener.onVideoPrepared(BJPlayerView.this);
                }
                if (autoPlay) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onUpdatePosition(BJPlayerView.this, mp.getDuration() / 1000);
                    listener.onPlayCompleted(BJPlayerView.this, presenter.videoItem, null);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onError(BJPlayerView.this, what);
                }
                return true;
            }
        });
    }

    public PlayerPresenter getPlayerPresenter() {
        return presenter;
    }

    public void setOnPlayerViewListener(OnPlayerViewListener listener) {
        this.listener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setUserOrigin(int origin) {
    }

    public void initPartner(long partnerId, int partnerType, int encryptType) {
    }

    public void resetStatus() {
        removeCallbacks(positionTicker);
        mediaPlayer.reset();
        prepared = false;
    }

    public void setVideoPath(String path) {
        videoPath = path;
        resetStatus();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(this, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void playVideo(boolean fromStart) {
        if (fromStart) {
            mediaPlayer.seekTo(0);
        }
        start();
    }

    public void start() {
        if (!prepared) {
            autoPlay = true;
            return;
        }
        mediaPlayer.start();
        removeCallbacks(positionTicker);
        post(positionTicker);
        if (listener != null) {
            listener.onPlay(this);
        }
    }

    public void pause() {
        mediaPlayer.pause();
        removeCallbacks(positionTicker);
        if (listener != null) {
            listener.onPause(this);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return mediaPlayer.getDuration() / 1000;
    }

    public void onDestroy() {
        resetStatus();
        mediaPlayer.release();
        listener = null;
    }
}
