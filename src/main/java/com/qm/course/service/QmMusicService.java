/*
 * Keeps audio playing across pages for one list of episodes at a time. playIndex asks the server
 * for an episode's URL, and onUrlLoaded then checks that the episode is still current and whether
 * mobile data is allowed. prepare builds a fresh IMediaPlayer whose listeners fan events out to
 * every registered MediaPlayCallBack. leaveCurrent saves the position and releases the player
 * before every switch, stop and destroy. While audio plays, progressTask reports progress each
 * second, and finishing an episode moves on to the next. Pages drive all of this through
 * KmMusicBinder.
 */
package com.qm.course.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.qm.course.api.CourseApiService;
import com.qm.course.entity.PlayerEntity;
import com.qm.course.helper.KtParams;
import com.qm.course.greendao.RecordHelper;
import com.qm.course.helper.SpHelper;
import com.qm.course.helper.UserLearnTimeHelper;
import com.qm.course.mvp.model.ResultCallBack;
import com.qm.library.net.NetworkClient;
import com.qm.library.player.PlayerOptions;
import com.qm.library.widget.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 音频播放服务：向服务端要每集的播放地址，按列表播放，页面间保持播放，通过回调报告状态
 */
public class QmMusicService extends Service {
    private static final long PROGRESS_INTERVAL = 1000;
    private final KmMusicBinder binder = new KmMusicBinder();
    /**
     * Copy-on-write lets a callback add or remove callbacks during one of the loops below without
     * ConcurrentModificationException.
     */
    private final List<MediaPlayCallBack> callBacks = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The service's own list; playList and keepPlayingIn copy the caller's elements into it.
     */
    private final ArrayList<PlayerEntity> playList = new ArrayList<>();
    /**
     * -1 means nothing is selected; current() returns null for any index outside the list.
     */
    private int playIndex = -1;
    private String courseCode = "";
    private IMediaPlayer player;
    /**
     * Set in the prepared callback and cleared on every release; most binder controls do nothing
     * while it is false.
     */
    private boolean prepared;
    private boolean bound;
    /** 距上次报进度已放满一个间隔（开始或接着放时立即报的那次不算） */
    private boolean intervalPlayed;

    /**
     * Reports to every callback, then reschedules itself only while audio is actually playing, so
     * a pause or completion ends the loop. Example: pausing 3.5 seconds after start gives reports
     * at 0, 1, 2 and 3 seconds and UserLearnTimeHelper.onPrepared calls at 1, 2 and 3, since the
     * first run only sets intervalPlayed.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared) {
                PlayerEntity entity = current();
                for (MediaPlayCallBack cb : callBacks) {
                    cb.onProgress(player.getCurrentPosition(), player.getDuration(), entity);
                }
                if (player.isPlaying()) {
                    if (intervalPlayed) {
                        UserLearnTimeHelper.Companion.getInstance().onPrepared();
                    }
                    intervalPlayed = true;
                    handler.postDelayed(this, PROGRESS_INTERVAL);
                }
            }
        }
    };

    /**
     * 播放状态回调
     */
    public interface MediaPlayCallBack {
        /**
         * Raised by playIndex when there is no network; the index has already moved, so binder
         * play() requests that episode again.
         */
        void onNoNetWarning();

        /**
         * Raised after the URL was stored on the entity, so binder play() prepares it without a
         * new request.
         */
        void onMobileWarning();

        void sendRequestUrl(PlayerEntity entity);

        void onRequestUrlEnd(boolean hasNext, boolean hasPrevious, boolean isSuccess);

        void onPrepared(IMediaPlayer mp);

        void onPlaying(PlayerEntity data);

        void onProgress(long currentPos, long duration, PlayerEntity entity);

        void onComplete(IMediaPlayer mp, PlayerEntity entity);

        /**
         * This service passes 1 for URL and data-source failures, and the player's what code for
         * playback errors.
         */
        void onError(int errorType, PlayerEntity entity);

        void onActionState(boolean isPlaying);

        void onBufferStart();

        void onBufferPercent(int bufferPercent);

        void onBufferEnd();

        void finishBack();
    }

    /** 退出登录（UserInfoActivity 发出）：停止并清空正在放的 */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // stop(true) also empties the list, so a later play() has nothing to play.
            binder.stop(true);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(logoutReceiver, new IntentFilter("com.qm.music.logout.close.notify"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: after the process is killed, the system does not recreate the service on its
        // own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(logoutReceiver);
        leaveCurrent();
        super.onDestroy();
    }

    private PlayerEntity current() {
        return playIndex >= 0 && playIndex < playList.size() ? playList.get(playIndex) : null;
    }

    /** 离开正在放的一集：记下位置（RecordHelper 只为未登录用户保存） */
    private void leaveCurrent() {
        PlayerEntity entity = current();
        // Only a prepared player is asked for its position, so an episode that is still fetching
        // its URL or preparing records nothing.
        if (entity != null && player != null && prepared) {
            RecordHelper.INSTANCE.addRecord(entity.e_code, player.getCurrentPosition());
        }
        releasePlayer();
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    /**
     * 一段收听结束（暂停或播完）：统计时长并提交学习记录
     */
    private void endListening(PlayerEntity entity, long position) {
        UserLearnTimeHelper helper = UserLearnTimeHelper.Companion.getInstance();
        helper.tjPlayDuration(position, entity);
        helper.commitPlayRecord(entity);
    }

    /**
     * 播放列表中的第 index 集：先问服务端要地址，再准备播放
     */
    private void playIndex(int index) {
        // An out-of-range index is ignored, and the current episode keeps playing.
        if (index < 0 || index >= playList.size()) {
            return;
        }
        // The old episode is saved and released before the index moves, even if the new one then
        // stops for lack of network.
        leaveCurrent();
        playIndex = index;
        final PlayerEntity entity = playList.get(index);
        if (!NetworkUtils.checkNetwork(this)) {
            for (MediaPlayCallBack cb : callBacks) {
                cb.onNoNetWarning();
            }
            return;
        }
        for (MediaPlayCallBack cb : callBacks) {
            cb.sendRequestUrl(entity);
        }
        // An episode without its own c_code falls back to the list's course code, and a null
        // e_code is sent empty.
        KtParams params = new KtParams().add("c_code", entity.c_code == null ? courseCode : entity.c_code)
                .add("e_code", entity.e_code == null ? "" : entity.e_code).build();
        NetworkClient.getInstance().create(CourseApiService.class).getEpisode(params).enqueue(
                new ResultCallBack<PlayerEntity>(data -> {
                    onUrlLoaded(entity, data);
                    return Unit.INSTANCE;
                }, tips -> {
                    for (MediaPlayCallBack cb : callBacks) {
                        cb.onRequestUrlEnd(hasNext(), hasPrevious(), false);
                        cb.onError(1, entity);
                        cb.onActionState(false);
                    }
                    return Unit.INSTANCE;
                }));
    }

    private boolean hasNext() {
        return playIndex + 1 < playList.size();
    }

    private boolean hasPrevious() {
        return playIndex > 0;
    }

    private void onUrlLoaded(PlayerEntity entity, PlayerEntity data) {
        // Compared by identity, so a response for an object that is no longer current is dropped
        // without callbacks; keepPlayingIn keeps the same object, so its pending response still
        // matches.
        if (entity != current()) {
            return;
        }
        boolean ok = data != null && data.url != null && !data.url.isEmpty();
        for (MediaPlayCallBack cb : callBacks) {
            cb.onRequestUrlEnd(hasNext(), hasPrevious(), ok);
        }
        if (!ok) {
            for (MediaPlayCallBack cb : callBacks) {
                cb.onError(1, entity);
                cb.onActionState(false);
            }
            return;
        }
        // Stored on the list entity so play() can prepare it later without asking again; a
        // duration_2 of zero or less keeps the old value.
        entity.url = data.url;
        if (data.duration_2 > 0) {
            entity.duration_2 = data.duration_2;
        }
        // On mobile data without the saved permission, nothing is prepared until binder play() is
        // called.
        if (NetworkUtils.isMobileData(this) && !SpHelper.INSTANCE.isAllowMobileToPlay()) {
            for (MediaPlayCallBack cb : callBacks) {
                cb.onMobileWarning();
            }
            return;
        }
        prepare(entity);
    }

    private void prepare(final PlayerEntity entity) {
        // Every prepare starts from a new player, releasing the old one even when the same episode
        // is prepared again.
        releasePlayer();
        PlayerOptions options = new PlayerOptions();
        player = options.createPlayer();
        player.setSpeed(SpHelper.INSTANCE.getAudioPlaySpeed());
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // A saved position is used only when it lies strictly inside the episode: 120000
            // against a duration of 600000 seeks there, while 0 or a value at or past the end
            // starts from the beginning.
            int resume = RecordHelper.INSTANCE.getRecordPos(entity.e_code == null ? "" : entity.e_code);
            if (resume > 0 && resume < mp.getDuration()) {
                mp.seekTo(resume);
            }
            mp.start();
            for (MediaPlayCallBack cb : callBacks) {
                cb.onPrepared(mp);
                cb.onPlaying(entity);
                cb.onActionState(true);
            }
            intervalPlayed = false;
            handler.post(progressTask);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            for (MediaPlayCallBack cb : callBacks) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    cb.onBufferStart();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    cb.onBufferEnd();
                }
            }
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            for (MediaPlayCallBack cb : callBacks) {
                cb.onBufferPercent(percent);
            }
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            endListening(entity, mp.getDuration());
            for (MediaPlayCallBack cb : callBacks) {
                cb.onProgress(mp.getDuration(), mp.getDuration(), entity);
                cb.onComplete(mp, entity);
                cb.onActionState(false);
            }
            // The next episode's playIndex releases this player; after the last episode, the
            // finished player stays allocated and prepared.
            if (hasNext()) {
                playIndex(playIndex + 1);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            // Released at once, so isPlaying() turns false and only play() or a new selection
            // restarts playback.
            releasePlayer();
            for (MediaPlayCallBack cb : callBacks) {
                cb.onError(what, entity);
                cb.onActionState(false);
            }
            return true;
        });
        try {
            player.setDataSource(entity.url);
            player.prepareAsync();
        } catch (Exception e) {
            for (MediaPlayCallBack cb : callBacks) {
                cb.onError(1, entity);
            }
        }
    }

    /**
     * 播放控制，供页面绑定后调用
     */
    public class KmMusicBinder extends Binder {

        public void addCallBack(MediaPlayCallBack callBack) {
            // Null and repeats are ignored, so registering twice still gives one call per event.
            if (callBack != null && !callBacks.contains(callBack)) {
                callBacks.add(callBack);
            }
        }

        public void removeCallBack(MediaPlayCallBack callBack) {
            callBacks.remove(callBack);
        }

        public void playList(ArrayList<PlayerEntity> list, int index, String cCode) {
            // Replaces the whole list: the old episode is saved and released, the caller's
            // elements are copied in, and an out-of-range index plays nothing.
            leaveCurrent();
            playList.clear();
            playList.addAll(list);
            courseCode = cCode == null ? "" : cCode;
            playIndex(index);
        }

        /** 换成课程的整个列表，正在放的一集接着放 */
        public void keepPlayingIn(ArrayList<PlayerEntity> list, String cCode) {
            // Looks up the current episode's e_code in the new list, with the last match winning;
            // with nothing current or no match, the old list and index stay unchanged.
            PlayerEntity entity = current();
            int index = -1;
            for (int i = 0; entity != null && i < list.size(); i++) {
                if (entity.e_code != null && entity.e_code.equals(list.get(i).e_code)) {
                    index = i;
                }
            }
            if (index < 0) {
                return;
            }
            playList.clear();
            playList.addAll(list);
            // Puts the current entity object in place of the list's copy, keeping its fetched URL
            // and duration and letting a pending URL response pass onUrlLoaded's identity check.
            playList.set(index, entity);
            // Only the index moves; the player is not touched, so playback continues.
            playIndex = index;
            courseCode = cCode == null ? "" : cCode;
        }

        /** 移动网络下用户允许后播放当前这集 */
        public void play() {
            // Prepares directly when the URL is already known; otherwise it requests the URL
            // again, as after a no-network warning or a failed request.
            PlayerEntity entity = current();
            if (entity == null) {
                return;
            }
            if (entity.url != null && !entity.url.isEmpty()) {
                prepare(entity);
            } else {
                playIndex(playIndex);
            }
        }

        public void start() {
            // Does nothing unless the player is prepared and paused; the progress loop restarts
            // with a fresh interval.
            if (player != null && prepared && !player.isPlaying()) {
                player.start();
                intervalPlayed = false;
                handler.post(progressTask);
                for (MediaPlayCallBack cb : callBacks) {
                    cb.onActionState(true);
                }
            }
        }

        public void pause() {
            // Closes the listening segment at the paused position and stops the progress loop.
            if (player != null && prepared && player.isPlaying()) {
                player.pause();
                PlayerEntity entity = current();
                if (entity != null) {
                    endListening(entity, player.getCurrentPosition());
                }
                handler.removeCallbacks(progressTask);
                for (MediaPlayCallBack cb : callBacks) {
                    cb.onActionState(false);
                }
            }
        }

        public void togglePlayPause() {
            if (isPlayingNow()) {
                pause();
            } else {
                start();
            }
        }

        /** 停止播放；clear 为 true 时清空播放列表 */
        public void stop(boolean clear) {
            // Saves and releases without clearing, so play() can prepare the same episode again
            // from its stored URL.
            leaveCurrent();
            for (MediaPlayCallBack cb : callBacks) {
                cb.onActionState(false);
            }
            if (clear) {
                playList.clear();
                playIndex = -1;
            }
        }

        public void next() {
            if (hasNext()) {
                playIndex(playIndex + 1);
            }
        }

        public void previous() {
            if (hasPrevious()) {
                playIndex(playIndex - 1);
            }
        }

        public void seekTo(long position) {
            if (player != null && prepared) {
                player.seekTo(position);
            }
        }

        public void setSpeed(float speed) {
            // Changes only the current player; prepare reads the stored preference, so the next
            // episode uses this speed only if it was saved there too.
            if (player != null) {
                player.setSpeed(speed);
            }
        }

        /** 有一集已准备好（播放或暂停中） */
        public boolean isPlaying() {
            return player != null && prepared;
        }

        /** 正在出声 */
        public boolean isPlayingNow() {
            return player != null && prepared && player.isPlaying();
        }

        public boolean hasPlayEntity() {
            return current() != null;
        }

        public boolean isBound() {
            return bound;
        }

        public PlayerEntity getPlayEntity() {
            return current();
        }

        public ArrayList<PlayerEntity> getPlayList() {
            return new ArrayList<>(playList);
        }

        public long getCurrentPosition() {
            return player == null ? 0 : player.getCurrentPosition();
        }

        public long getDuration() {
            return player == null ? 0 : player.getDuration();
        }
    }
}
