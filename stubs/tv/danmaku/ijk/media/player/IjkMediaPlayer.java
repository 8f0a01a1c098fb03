// Stand-in for ijkplayer's IjkMediaPlayer (native, not served): see AbstractMediaPlayer.
package tv.danmaku.ijk.media.player;

/**
 * Options in these categories are ignored here.
 */
public class IjkMediaPlayer extends AbstractMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
}
