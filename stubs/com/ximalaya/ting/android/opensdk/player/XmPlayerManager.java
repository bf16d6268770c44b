// Stand-in for the audio player SDK's XmPlayerManager (com.ximalaya.ting.android.opensdk, not served):
// plays a list of tracks on android.media.MediaPlayer, keeps the status, position and the last
// position of each track, and tells the status listeners.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.PlayerNetParam;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmCommonBusinessHandle;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays a list of Tracks through one MediaPlayer at a time, held by a process-wide singleton.
 * play(int) saves the current position and releases the old player. start() then picks a URL
 * (handled download path, existing downloaded file, 64k, then 24k, prefixed by the protected base
 * URL when relative), sends the provider's cookie for http sources and prepares asynchronously.
 * The prepared, completion and error callbacks ignore any player but the current one. Prepared
 * seeks to the saved position, and completion applies the play mode. While started, a main-thread
 * tick every 1000 ms records the position and reports progress.
 */
public class XmPlayerManager {
    // MediaPlayer states
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_COMPLETED = 6;
    public static final int STATE_END = 7;
    public static final int STATE_ERROR = 8;
    public static final int STATE_PREPARING = 9;

    private static XmPlayerManager instance;

    public interface IConnectListener {
        void onConnected();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Track> playList = new ArrayList<>();
    private final List<IXmPlayerStatusListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Long, Integer> historyPos = new HashMap<>();
    private int currentIndex = -1;
    private MediaPlayer mediaPlayer;
    private int status = STATE_IDLE;
    private boolean buffering;
    private boolean startWhenPrepared;
    private String curPlayUrl;
    private boolean connected;
    private boolean dataFlowEnable;
    private boolean notificationVisible = true;
    private IConnectListener connectListener;
    private IXmCommonBusinessHandle businessHandle;
    private XmPlayListControl.PlayMode playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (status == STATE_STARTED && mediaPlayer != null) {
                int pos = mediaPlayer.getCurrentPosition();
                Track track = getCurrTrack();
                if (track != null) {
                    track.setLastPlayedMills(pos);
                    historyPos.put(track.getDataId(), pos);
                }
                for (IXmPlayerStatusListener l : listeners) {
                    l.onPlayProgress(pos, getDuration());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    private XmPlayerManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager(context);
        }
        return instance;
    }

    public void init() {
        connected = true;
        if (connectListener != null) {
            connectListener.onConnected();
        }
    }

    public void setOnConnectedListerner(IConnectListener listener) {
        connectListener = listener;
        if (connected && listener != null) {
            listener.onConnected();
        }
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        playMode = mode;
    }

    public void setCommonBusinessHandle(IXmCommonBusinessHandle handle) {
        businessHandle = handle;
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        listeners.remove(listener);
    }

    public void setNotificationVisibility(boolean visible) {
        notificationVisible = visible;
    }

    public void setDataFlowEnable(boolean enable) {
        dataFlowEnable = enable;
    }

    private Track getCurrTrack() {
        return currentIndex >= 0 && currentIndex < playList.size() ? playList.get(currentIndex) : null;
    }

    public PlayableModel getCurrSound() {
        return getCurrTrack();
    }

    public PlayableModel getCurrSound(boolean checkPlayable) {
        Track track = getCurrTrack();
        if (checkPlayable && track != null && TextUtils.isEmpty(playUrlOf(track))) {
            return null;
        }
        return track;
    }

    public Track getTrack(int index) {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    public List<Track> getPlayList() {
        return new ArrayList<>(playList);
    }

    public int getPlayListSize() {
        return playList.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isPlaying() {
        return status == STATE_STARTED;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isOnlineSource() {
        String url = curPlayUrl != null ? curPlayUrl : playUrlOf(getCurrTrack());
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public boolean hasPreSound() {
        return currentIndex > 0;
    }

    public boolean hasNextSound() {
        return currentIndex >= 0 && currentIndex < playList.size() - 1;
    }

    public int getPlayerStatus() {
        return status;
    }

    public int getDuration() {
        if (mediaPlayer != null && (status == STATE_PREPARED || status == STATE_STARTED || status == STATE_PAUSED || status == STATE_COMPLETED)) {
            return mediaPlayer.getDuration();
        }
        Track track = getCurrTrack();
        return track != null ? track.getDuration() * 1000 : 0;
    }

    public int getPlayCurrPositon() {
        if (mediaPlayer != null && (status == STATE_STARTED || status == STATE_PAUSED || status == STATE_PREPARED)) {
            return mediaPlayer.getCurrentPosition();
        }
        Track track = getCurrTrack();
        return track != null ? getHistoryPos(track.getDataId()) : 0;
    }

    public String getCurPlayUrl() {
        return curPlayUrl;
    }

    public int getHistoryPos(long dataId) {
        Integer pos = historyPos.get(dataId);
        return pos != null ? pos : 0;
    }

    public void playList(List<Track> list, int index) {
        setPlayList(list, index);
        play(index);
    }

    public void setPlayList(List<Track> list, int index) {
        Track last = getCurrTrack();
        saveHistory();
        releasePlayer();
        playList.clear();
        if (list != null) {
            playList.addAll(list);
        }
        currentIndex = index >= 0 && index < playList.size() ? index : (playList.isEmpty() ? -1 : 0);
        curPlayUrl = null;
        status = STATE_IDLE;
        notifySwitch(last, getCurrTrack());
    }

    public void updateTrackInPlayList(Track track) {
        if (track == null) {
            return;
        }
        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).getDataId() == track.getDataId()) {
                playList.set(i, track);
            }
        }
    }

    public void play() {
        if (status == STATE_STARTED) {
            return;
        }
        if (mediaPlayer != null && (status == STATE_PAUSED || status == STATE_PREPARED || status == STATE_COMPLETED)) {
            mediaPlayer.start();
            setStarted();
        } else if (status == STATE_PREPARING) {
            startWhenPrepared = true;
        } else if (currentIndex >= 0) {
            play(currentIndex);
        }
    }

    public void play(int index) {
        if (index < 0 || index >= playList.size()) {
            return;
        }
        Track last = getCurrTrack();
        saveHistory();
        releasePlayer();
        currentIndex = index;
        if (last != getCurrTrack()) {
            notifySwitch(last, getCurrTrack());
        }
        start(getCurrTrack());
    }

    public void pause() {
        if (mediaPlayer != null && status == STATE_STARTED) {
            mediaPlayer.pause();
            saveHistory();
            status = STATE_PAUSED;
            handler.removeCallbacks(progressTick);
            for (IXmPlayerStatusListener l : listeners) {
                l.onPlayPause();
            }
        }
        startWhenPrepared = false;
    }

    public void stop() {
        if (mediaPlayer != null && status != STATE_IDLE && status != STATE_STOPPED) {
            saveHistory();
            releasePlayer();
            status = STATE_STOPPED;
            for (IXmPlayerStatusListener l : listeners) {
                l.onPlayStop();
            }
        }
    }

    public void playPre() {
        if (hasPreSound()) {
            play(currentIndex - 1);
        }
    }

    public void playNext() {
        if (hasNextSound()) {
            play(currentIndex + 1);
        } else if (playMode == XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP && !playList.isEmpty()) {
            play(0);
        }
    }

    public void seekTo(int pos) {
        if (mediaPlayer != null && (status == STATE_STARTED || status == STATE_PAUSED || status == STATE_PREPARED || status == STATE_COMPLETED)) {
            mediaPlayer.seekTo(pos);
        }
        Track track = getCurrTrack();
        if (track != null) {
            track.setLastPlayedMills(pos);
            historyPos.put(track.getDataId(), pos);
        }
    }

    public void seekToByPercent(float percent) {
        seekTo((int) (getDuration() * percent));
    }

    public void resetPlayStatus() {
        releasePlayer();
        status = STATE_IDLE;
    }

    public void release() {
        saveHistory();
        releasePlayer();
        status = STATE_END;
        listeners.clear();
    }

    private void saveHistory() {
        Track track = getCurrTrack();
        if (track != null && mediaPlayer != null && (status == STATE_STARTED || status == STATE_PAUSED)) {
            int pos = mediaPlayer.getCurrentPosition();
            track.setLastPlayedMills(pos);
            historyPos.put(track.getDataId(), pos);
        }
    }

    private void notifySwitch(PlayableModel last, PlayableModel cur) {
        for (IXmPlayerStatusListener l : listeners) {
            l.onSoundSwitch(last, cur);
        }
    }

    private void setStarted() {
        status = STATE_STARTED;
        for (IXmPlayerStatusListener l : listeners) {
            l.onPlayStart();
        }
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    /**
     * A downloaded file comes first, then the 64k and 24k urls. A url without a scheme is a path
     * under the protected base url of its kind (2 lesson audio, 3 book audio).
     */
    private String playUrlOf(Track track) {
        if (track == null) {
            return null;
        }
        String path = businessHandle != null ? businessHandle.getDownloadPlayPath(track) : null;
        if (TextUtils.isEmpty(path) && !TextUtils.isEmpty(track.getDownloadedSaveFilePath())
                && new File(track.getDownloadedSaveFilePath()).exists()) {
            path = track.getDownloadedSaveFilePath();
        }
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        String url = !TextUtils.isEmpty(track.getPlayUrl64M4a()) ? track.getPlayUrl64M4a() : track.getPlayUrl24M4a();
        CommonRequest.PlayerNetParamProvider provider = CommonRequest.getPlayerNetParamProvider();
        if (!TextUtils.isEmpty(url) && !url.contains("://") && !url.startsWith("/") && provider != null) {
            url = provider.getProtectBaseUrl("book".equals(track.getKind()) ? 3 : 2) + url;
        }
        return url;
    }

    private void start(final Track track) {
        curPlayUrl = playUrlOf(track);
        if (TextUtils.isEmpty(curPlayUrl)) {
            onPlayError(404, "no play url");
            return;
        }
        mediaPlayer = new MediaPlayer();
        final MediaPlayer mp = mediaPlayer;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (player != mediaPlayer) {
                    return;
                }
                status = STATE_PREPARED;
                for (IXmPlayerStatusListener l : listeners) {
                    l.onSoundPrepared();
                }
                int history = getHistoryPos(track.getDataId());
                if (history > 0 && history < player.getDuration()) {
                    player.seekTo(history);
                }
                if (startWhenPrepared) {
                    player.start();
                    setStarted();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (player != mediaPlayer || status == STATE_ERROR) {
                    return;
                }
                status = STATE_COMPLETED;
                handler.removeCallbacks(progressTick);
                track.setLastPlayedMills(0);
                historyPos.put(track.getDataId(), 0);
                for (IXmPlayerStatusListener l : listeners) {
                    l.onSoundPlayComplete();
                }
                if (playMode == XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP) {
                    play(currentIndex);
                } else if (playMode != XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE) {
                    playNext();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (player == mediaPlayer) {
                    onPlayError(what, "media player error " + what + "," + extra);
                }
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    buffering = true;
                    for (IXmPlayerStatusListener l : listeners) {
                        l.onBufferingStart();
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    buffering = false;
                    for (IXmPlayerStatusListener l : listeners) {
                        l.onBufferingStop();
                    }
                }
                return false;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer player, int percent) {
                for (IXmPlayerStatusListener l : listeners) {
                    l.onBufferProgress(percent);
                }
            }
        });
        try {
            if (curPlayUrl.startsWith("http://") || curPlayUrl.startsWith("https://")) {
                Map<String, String> headers = new HashMap<>();
                CommonRequest.PlayerNetParamProvider provider = CommonRequest.getPlayerNetParamProvider();
                PlayerNetParam param = provider != null ? provider.getTingPhoneNetParam() : null;
                if (param != null && !TextUtils.isEmpty(param.cookie)) {
                    headers.put("Cookie", param.cookie);
                }
                mp.setDataSource(context, Uri.parse(curPlayUrl), headers);
            } else {
                mp.setDataSource(curPlayUrl);
            }
            status = STATE_PREPARING;
            startWhenPrepared = true;
            mp.prepareAsync();
        } catch (Exception e) {
            onPlayError(8, String.valueOf(e.getMessage()));
        }
    }

    private void onPlayError(int what, String message) {
        status = STATE_ERROR;
        buffering = false;
        handler.removeCallbacks(progressTick);
        XmPlayerException exception = new XmPlayerException(what, message);
        for (IXmPlayerStatusListener l : listeners) {
            l.onError(exception);
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTick);
        startWhenPrepared = false;
        buffering = false;
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            mp.release();
        }
    }
}
