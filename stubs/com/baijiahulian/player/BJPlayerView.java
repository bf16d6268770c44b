// Stand-in for the player SDK class com.baijiahulian.player.BJPlayerView (the SDK is not served); only what the app calls.
package com.baijiahulian.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.baijiahulian.player.bean.VideoItem;

/**
 * Plays a video path on Android's VideoView and tells its listener about play, pause, prepare,
 * completion and (once a second while playing) the position in seconds.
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

    private final VideoView videoView;
    private final PlayerPresenter presenter = new PlayerPresenter();
    private OnPlayerViewListener listener;
    private String videoPath;
    private boolean autoPlay;

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying() && listener != null) {
                listener.onUpdatePosition(BJPlayerView.this, videoView.getCurrentPosition() / 1000);
            }
            postDelayed(this, 1000);
        }
    };

    public BJPlayerView(Context context) {
        this(context, null);
    }

    public BJPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (listener != null) {
                    listener.onVideoPrepared(BJPlayerView.this);
                }
                if (autoPlay) {
                    start();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onPlayCompleted(BJPlayerView.this, presenter.videoItem, null);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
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
        videoView.stopPlayback();
    }

    public void setVideoPath(String path) {
        videoPath = path;
        videoView.setVideoPath(path);
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void playVideo(boolean fromStart) {
        if (fromStart) {
            videoView.seekTo(0);
        }
        start();
    }

    public void start() {
        videoView.start();
        removeCallbacks(positionTicker);
        post(positionTicker);
        if (listener != null) {
            listener.onPlay(this);
        }
    }

    public void pause() {
        videoView.pause();
        removeCallbacks(positionTicker);
        if (listener != null) {
            listener.onPause(this);
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public int getDuration() {
        return videoView.getDuration() / 1000;
    }

    public void onDestroy() {
        resetStatus();
        listener = null;
    }
}
