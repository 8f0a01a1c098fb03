/*
 * Holds playback tuning values and turns them into a configured player. The setters chain by
 * returning this, and createPlayer reads the current values to choose the system-backed or ijk
 * player, then applies the speed and a fixed set of format, codec and player options to it. Values
 * only reach players created after they are set, so setters must run before createPlayer. reset
 * restores most fields, but it sets a frame-drop count of 5 and a 1 MiB cache instead of the field
 * defaults, and it leaves useSystemPlayer and fastSeek as they were.
 */
package com.qm.library.player;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * @Package com.qm.library.player
 * @Description: 支持主播设置播放参数
 */

public class PlayerOptions {
    private boolean skipLoopFilter = false;
    private float speed = 1.0f;
    private boolean soundTouchDisabled = false;
    private boolean packetBuffering = true;
    private int frameDropCount = 10;
    private int maxFps = 30;
    /**
     * 50*1024*1024 is 52,428,800 bytes. It is passed as the "max-buffer-size" player option.
     */
    private long maxCacheSize = 50*1024*1024;
    /**
     * Boxed Boolean that createPlayer's if statement unboxes. The setter only stores a primitive,
     * so it stays non-null.
     */
    private Boolean useSystemPlayer = false;
    private Boolean fastSeek = false;


    /**
     * Returns a fresh player on every call. The caller owns it and is responsible for releasing
     * it.
     */
    public IMediaPlayer createPlayer(){
        IMediaPlayer player;
        // AndroidMediaPlayer is chosen only when useSystemPlayer is true. Either type receives the
        // same setOption calls through IMediaPlayer.
        if (useSystemPlayer) {
            player = new AndroidMediaPlayer();
        } else {
            player = new IjkMediaPlayer();
        }

        player.setSpeed(speed);

        //support ffmpeg option
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", (soundTouchDisabled ? 0 : 1));
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0);
        // skipLoopFilter chooses between two fixed values for "skip_loop_filter"; 0 is used when
        // it is false.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", skipLoopFilter ? 48 : 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        //缓存设置
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", packetBuffering ? 1 : 0);
        // The cache size goes in as a long option value.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", maxCacheSize);
        //帧率设置
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", frameDropCount);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", maxFps);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        // seek
        if (fastSeek) {
            // "fflags" is set only when fast seek was requested; otherwise the player keeps its
            // own default.
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek");
        }

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 100L);
        // "fps" is always the string "30" whatever maxFps holds; maxFps goes separately as
        // "max-fps".
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fps", "30");

        return  player;
    }

    /**
     * call before prepare
     *
     * 通过环路滤波来改善主观质量，但代价是更多的CPU资源消耗。 由于环路滤波在视频的编码和解码过程中均起到作用，
     * 其结果就会导致编码器和解码器之间就环路滤波设置产生分歧而导致解码画面质量的差异
     * avcodec open2时，减少CPU占用:skip loop filtering
     */
    public PlayerOptions setSkipLoopFilter(boolean skipLoopFilter) {
        this.skipLoopFilter = skipLoopFilter;
        return this;
    }

    public PlayerOptions setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public PlayerOptions setSoundTouchDisabled(boolean soundTouchDisabled) {
        this.soundTouchDisabled = soundTouchDisabled;
        return this;
    }
    /**
     * 设置视频预加载
     */
    public PlayerOptions setPacketBuffering(boolean packetBuffering) {
        this.packetBuffering = packetBuffering;
        return this;
    }

    /**
     * 掉帧数
     */
    public PlayerOptions setFrameDropCount(int frameDropCount) {
        this.frameDropCount = frameDropCount;
        return this;
    }

    /**
     * 最大帧率
     */
    public PlayerOptions setMaxFps(int maxFps) {
        this.maxFps = maxFps;
        return this;
    }

    /**
     * 最大缓存
     */
    public PlayerOptions setMaxCacheSize(long maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
        return this;
    }

    /**
     * 设置使用系统播放器
     */
    public PlayerOptions setUseSystemPlayer(boolean useSystemPlayer) {
        this.useSystemPlayer = useSystemPlayer;
        return this;
    }
    /**
     * 设置fastSeek
     */
    public PlayerOptions setFastSeek(boolean fastSeek) {
        this.fastSeek = fastSeek;
        return this;
    }
    /**
     * Affects only players created afterwards, because createPlayer reads the fields at call time.
     */
    public void reset(){
        skipLoopFilter = false;
        speed = 1.0f;
        soundTouchDisabled = false;
        packetBuffering = true;
        frameDropCount = 5;
        maxFps = 30;
        maxCacheSize = 1024*1024;
    }
}
