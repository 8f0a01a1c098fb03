// Stand-in for ijkplayer's AndroidMediaPlayer (not served): see AbstractMediaPlayer.
package tv.danmaku.ijk.media.player;

/**
 * Wraps no android.media.MediaPlayer, unlike the library class.
 */
public class AndroidMediaPlayer extends AbstractMediaPlayer {
}
