/*
 * A TextureView that plays video through an IMediaPlayer built from its PlayerOptions and relays
 * the player's callbacks to listeners set from outside. Playback needs both a path and the view's
 * SurfaceTexture. setVideoPath and onSurfaceTextureAvailable each call openVideo, which proceeds
 * only once both exist, then stops any old player, creates and wires a new one and prepares it
 * asynchronously. currentState, moved by prepareAsync, start, pause, stopPlayback and the player
 * callbacks, decides through isInPlaybackState whether calls reach the player or are deferred, as
 * seekTo is until onPrepared. Video size, sample aspect ratio, rotation angle and aspectRatio feed
 * onMeasure.
 */
package com.qm.library.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.qm.library.utils.ScreenUtils;
import com.qm.library.utils.log.Logger;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @Package com.qm.library.player
 * @Description: 支持TextureView的控件
 */

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Used only as the log tag.
     */
    private String tag = "KmTextcureView";
    /**
     * One of the ASPECT_* constants below, read by onMeasure. Other values fall to the default
     * case there and keep the default measured size.
     */
    private int aspectRatio = ASPECT_FILL_PARENT;
    public static final int ASPECT_FIT = 0;
    
    public static final int ASPECT_FIT_PARENT = 1;
    
    public static final int ASPECT_FILL_PARENT = 2;
    
    public static final int ASPECT_WRAP_CONTENT = 3;
    
    public static final int ASPECT_16_9 = 4;
    
    public static final int ASPECT_4_3 = 5;
    
    /**
     * Only 90 and 270 have an effect: for the 16:9 and 4:3 modes they invert the target ratio.
     * Nothing here changes it from 90.
     */
    private int displayRotation = 90;
    
    private final int STATE_ERROR = -1;
    private final int STATE_IDLE = 0;
    private final int STATE_PREPARING = 1;
    private final int STATE_PREPARED = 2;
    private final int STATE_PLAYING = 3;
    private final int STATE_PAUSED = 4;
    private final int STATE_COMPLETED = 5;
    /**
     * Only STATE_PREPARED, STATE_PLAYING, STATE_PAUSED and STATE_COMPLETED let isInPlaybackState
     * pass.
     */
    private int currentState = STATE_IDLE;
    
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Sample aspect ratio taken from onVideoSizeChanged. Both values must be positive before
     * onMeasure scales the display ratio by them.
     */
    private int videoSarNum;
    private int videoSarDen;
    /**
     * Every new player is built from these options, so setter changes apply from the next
     * openVideo onward. Speed is the exception: setPlaySpeed also pushes it to the live player.
     */
    private PlayerOptions options = new PlayerOptions();
    private IMediaPlayer mediaPlayer;
    private Context context;
    /**
     * Kept while the surface is destroyed and recreated, because onSurfaceTextureDestroyed returns
     * false. It is released only in onDetachedFromWindow after release has run.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Created once from surfaceTexture and handed to each new player.
     */
    private Surface surface;
    private int bufferPercentage = 0;
    private String videoPath = "";
    /**
     * Seek position in milliseconds, queued while no player is in a playback state. 0 means no
     * seek, so a request to seek to 0 is never queued.
     */
    private int seekWhenPrepared;
    private HashMap<String,String> headers = new HashMap<>();
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private IMediaPlayer.OnCompletionListener  onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private boolean wasStarted = false;
    /**
     * Set by release and cleared by createPlayer. onDetachedFromWindow frees the texture and
     * surface only when it is true.
     */
    private boolean released = false;
    public VideoTextureView(Context context) {
        super(context);
        init(context);
    }
    
    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public VideoTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Registering as the listener is what later delivers onSurfaceTextureAvailable, which opens a
     * path that was set before the texture existed.
     */
    private void init(Context context) {
        this.context = context;
        setSurfaceTextureListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = STATE_IDLE;
    }
    public void setUseSystemPlayer(boolean useSystemPlayer) {
        options.setUseSystemPlayer(useSystemPlayer);
    }
    public void setVideoPath(String path, boolean continuePlay) {
        Logger.error(tag, "setVideoPath() continuePlay : " + continuePlay);
        Logger.error(tag, "setVideoPath() mSurface : " + surface);
        setVideoPath(path, null, continuePlay);
        
    }
    
    /**
     * Stores the path and passes null headers, so headers from an earlier source do not carry
     * over.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        Logger.error(tag, "setVideoPath()");
        setVideoPath(videoPath, null);
    }
    public void setVideoPath(String path, HashMap<String, String> headers) {
        this.videoPath = path;
        setVideoPath(path, headers, false);

    }
    /**
     * With continuePlay true, path, headers, queued seek and rotation are kept, and prepareAndStart
     * opens the current path again; playback starts once it is prepared.
     */
    public void setVideoPath(String path, HashMap<String, String> headers, boolean continuePlay) {
        // Keeps the screen on from the moment a source is set, before playback starts.
        setKeepScreenOn(true); 
        if (continuePlay) {
            prepareAndStart();
        } else {
            this.videoPath = path;
            // Each source gets only its own headers.
            this.headers = headers;
            // A seek queued for the previous source is dropped, along with its rotation. The new
            // source reports its own rotation through onInfo.
            seekWhenPrepared = 0;
            rotated = false;
            mRotateAngle = 0;
            setRotation(0);
            Logger.error(tag, "MEDIA_INFO_VIDEO_ROTATION_CHANGED : isRoation " + " reset To " + mRotateAngle);

            // When the texture is not available yet, openVideo returns at once and
            // onSurfaceTextureAvailable opens the video later.
            openVideo();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Does nothing until a non-empty path and the SurfaceTexture both exist. Each entry point
     * calls it again when the missing piece arrives.
     */
    private void openVideo() {
        Logger.error(tag, "openVideo() mSurfaceTexture : " + surfaceTexture);
        if (videoPath == null || videoPath.length() == 0 || surfaceTexture == null) {
            return;
        }
        // Broadcasts a pause command on the music service action before taking over audio.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        context.sendBroadcast(intent);
        Logger.error(tag, "stopPlay()");
        // The existing player is reset and released here, and the kept frame recycled, before a
        // new player replaces it.
        stopPlayback();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Requests audio focus with no listener, so later focus changes are not observed.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Logger.error(tag, "prepareMediaPlayer()");
        createPlayer();
        // For the system player, prepareAsync is posted to the main looper instead of being called
        // directly. With delayTime 0 it runs on a later pass of the main loop, after openVideo has
        // returned.
        if (mediaPlayer instanceof AndroidMediaPlayer) {
            int delayTime = 0;
            Logger.error(tag, "system mediaplayer prepareAsync delayTime : " + delayTime);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareAsync();
                }
            }, delayTime);
        } else {
            Logger.error(tag, "ijk mediaplayer prepareAsync  ");
            prepareAsync();
        }
    }

    /**
     * Returns quietly when no player exists. The state becomes PREPARING only after setDataSource
     * succeeds. An exception from either call sets STATE_ERROR and reports what=1, extra=0
     * straight to the outside error listener, without passing through onError.
     */
    private void prepareAsync(){
        if(mediaPlayer==null) {
            return ; }
        try {
            mediaPlayer.setDataSource(context, Uri.parse(videoPath),headers);
            currentState = STATE_PREPARING;
            mediaPlayer.prepareAsync();
            Logger.error(tag, "prepare openVideo() : " + videoPath);
        } catch (Exception e) {
            e.printStackTrace();
            currentState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, 1, 0);
            }
            Logger.error(tag, "openVideo() Error");
            e.printStackTrace();
        }
        

    }
    
    /**
     * Resets released and the buffer percentage, builds the player and wires its callbacks before
     * attaching the surface. When surface is still null, surfaceTexture must exist, which
     * openVideo has already checked.
     */
    private void createPlayer() {
        released = false;
        bufferPercentage = 0;
        mediaPlayer = options.createPlayer();

        // 监听视频事件
        if (surface == null) {
            surface = new Surface(surfaceTexture);
        }
        // All seven player callbacks come to this view, which updates its own state before
        // forwarding them to the outside listeners.
        mediaPlayer.setOnPreparedListener(VideoTextureView.this);
        mediaPlayer.setOnCompletionListener(VideoTextureView.this);
        mediaPlayer.setOnErrorListener(VideoTextureView.this);
            mediaPlayer.setOnBufferingUpdateListener(VideoTextureView.this);
            mediaPlayer.setOnInfoListener(VideoTextureView.this);
            mediaPlayer.setOnVideoSizeChangedListener(VideoTextureView.this);
            mediaPlayer.setOnSeekCompleteListener(VideoTextureView.this);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setScreenOnWhilePlaying(true);
    }
    /**
     * Adopts a player prepared elsewhere. It sets no callbacks and leaves currentState as it was,
     * so isInPlaybackState still reflects this view's earlier state. The surface is attached only
     * if the texture exists; otherwise onSurfaceTextureAvailable attaches it when the path is
     * empty.
     */
    public void setMediaPlayer(IMediaPlayer player) {
        // The player held so far is released before it is dropped.
        if (mediaPlayer != null && mediaPlayer != player) {
            mediaPlayer.release();
        }
        this.mediaPlayer = player;
        if(surface==null&&surfaceTexture!=null)
        {
            surface = new Surface(surfaceTexture);
        }
        if(surface !=null) {
            player.setSurface(surface);
        }
        setKeepScreenOn(true);
        Logger.error(tag, "setMediaPlayer() mSurface : " + surface);
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        // As in onPrepared, a zero width is replaced by the screen width, so measuring still gets
        // a nonzero width before the player reports its size.
        if (videoWidth == 0) {
            videoWidth = ScreenUtils.getScreenWidth(context);
        }
        requestLayout();
    }
    private void setSkipLoopFilter(boolean skipLoopFilter) {
        options.setSkipLoopFilter(skipLoopFilter);
    }
    /**
     * Speed is stored for future players and also applied to the current one.
     */
    public void setPlaySpeed(float speed) {
        options.setSpeed(speed);
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }
    public void setSoundTouchDisabled(boolean soundTouchDisabled) {
        options.setSoundTouchDisabled(soundTouchDisabled);
    }
    public void setPacketBuffering(boolean packetBuffering) {
        options.setPacketBuffering(packetBuffering);
    }
    public void setFrameDropCount(int frameDropCount) {
        options.setFrameDropCount(frameDropCount);
    }
    public void setMaxFps(int maxFps)
    {
        options.setMaxFps(maxFps);
    }
    public void setMaxCacheSize(long maxCacheSize) {
        options.setMaxCacheSize(maxCacheSize);
    }
    public void setVideoAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }
    /**
     * Ignored outside a playback state, so calls made while preparing do nothing; onPrepared
     * starts playback itself.
     */
    public void start() {
        if (isInPlaybackState()) {
            Logger.error(tag, "start()");
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
    }
    /**
     * Stops the player without changing currentState or releasing it.
     */
    public void stop(){
        if (mediaPlayer !=null){

            mediaPlayer.stop();
        }
    }
    /**
     * Only a playing player is paused. The current frame is then captured into frameBitmap, which
     * stopPlayback and release recycle.
     */
    public void pause() {
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                currentState = STATE_PAUSED;
                mediaPlayer.pause();
                captureFrame();
            }
        }
    }
    /**
     * Returns -1 while not in a playback state, whereas getCurrentPosition returns 0 in that case.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getDuration();
        }
        
        return -1;
    }
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }
    /**
     * In a playback state the seek goes straight to the player and clears any queued one.
     * Otherwise msec is kept, and onPrepared or onSurfaceTextureSizeChanged issues it later.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }
    
    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        if (null != onSeekCompleteListener) {
            onSeekCompleteListener.onSeekComplete(iMediaPlayer);
        }
    }
    
    private boolean isInPlaybackState() {
        return (mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING);
    }
    /**
     * Resets and releases the player, recycles the frame and returns to IDLE. It keeps the path,
     * texture, surface and audio focus, because openVideo calls it before creating each new
     * player.
     */
    public void stopPlayback() {
        releaseFrame();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            currentState = STATE_IDLE;
            mediaPlayer = null;
        }
    }

    /**
     * Stops and releases the player, clears the path so later surface callbacks do not reopen it,
     * and abandons audio focus. released is set even when no player existed, which lets
     * onDetachedFromWindow free the texture and surface.
     */
    public void release() {
        Logger.error(tag, "stopPlayback onDestory");
        if (mediaPlayer != null) {
            Logger.error(tag, "stopPlayback()");
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            videoPath = "";
            releaseFrame();
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
        released = true;
    }
    public boolean isPlaying() {
        if (isInPlaybackState()) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }
    public int getBufferPercentage() {
        return bufferPercentage;
    }
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }
    public void  setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener){
        this.onBufferingUpdateListener = onBufferingUpdateListener;
    }
    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }
    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener){
        this.onErrorListener = onErrorListener;
    }
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener){
        this.onCompletionListener = onCompletionListener;
    }
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener){
        this.onSeekCompleteListener = onSeekCompleteListener;
    }

    /**
     * Holds the last frame captured by pause.
     */
    Bitmap frameBitmap = null;
    
    /**
     * getBitmap copies the texture's current content. Any Exception or OutOfMemoryError is printed
     * and null is returned.
     */
    public Bitmap captureFrame() {
        Bitmap bitmap = null;
        try {
            frameBitmap = getBitmap();
            bitmap = frameBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * The isRecycled check keeps a bitmap from being recycled twice.
     */
    public void releaseFrame() {
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }
    /**
     * On the first delivery it stores the texture and opens the video. If no path was set but a
     * player came through setMediaPlayer, only the surface is attached. Later deliveries put the
     * stored texture back on the view, so the same surface keeps feeding it.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (surfaceTexture == null) {
            surfaceTexture = surface;
            //init
            openVideo();
            if (TextUtils.isEmpty(videoPath) && mediaPlayer !=null)
            {
                if (this.surface ==null)
                {
                    this.surface = new Surface(surfaceTexture);

                }
                mediaPlayer.setSurface(this.surface);
                Logger.error(tag, "surfaceCreated()--setSurface()");
            }
            Logger.error(tag, "surfaceCreated()--openVideo()");
        } else {
            setSurfaceTexture(surfaceTexture);
            Logger.error(tag, "surfaceCreated()--resume()");
        }
    }
    /**
     * Clears the surface and draws the kept frame scaled to width x height. surface must be
     * non-null; any exception, including one from a null surface, is caught and printed.
     */
    private void drawLastFrame(int width, int height) {
        try {
            if (frameBitmap != null && !frameBitmap.isRecycled()) {

                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Rect src = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
                Rect dst = new Rect(0, 0, width, height);
                canvas.drawBitmap(frameBitmap, src, dst, null);
                surface.unlockCanvasAndPost(canvas);
                Logger.error(tag, "surfaceCreated()--lockframe() :width " + width + " height: " + height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Resumes only while PLAYING and only when the new view size equals the video size, such
        // as a 1280x720 video in a 1280x720 view. It then issues any queued seek and calls start.
        boolean isValidState = (currentState == STATE_PLAYING);
        boolean hasValidSize = (videoWidth == width && videoHeight == height);
        if (mediaPlayer != null && isValidState && hasValidSize) {
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            start();
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.error(tag, "surfaceDestroyed()--stopUpdate()...." + surfaceTexture);
        return false;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Texture and surface survive a detach unless release ran, so a view moved between windows
        // keeps its surface.
        if(!released)
        {
            return;
        }
        if (surfaceTexture != null) {
            Log.e(tag, "onDetachedFromWindow...." + surfaceTexture);
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize gives the spec size under AT_MOST and EXACTLY and the video size under
        // UNSPECIFIED. These values remain when the video size is unknown or the mode reaches the
        // default case.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        Logger.error(tag, "onMeasure:  mCurrentAspectRatio: " + aspectRatio);
        if (aspectRatio == ASPECT_WRAP_CONTENT) {
            // the raw measure specs are used as the measured size
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (videoWidth > 0 && videoHeight > 0) {
        
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        

            // Width-to-height ratio of the available box; a 1080x1920 box gives 0.5625.
            float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
            float displayAspectRatio;
            switch (aspectRatio) {
                case ASPECT_16_9:
                    displayAspectRatio = 16.0f / 9.0f;
                    // With displayRotation at 90 the target is inverted, so 16:9 becomes 9/16 =
                    // 0.5625 and 4:3 becomes 0.75.
                    if (displayRotation == 90 || displayRotation == 270) {
                        displayAspectRatio = 1.0f / displayAspectRatio;
                    }
                    break;
                case ASPECT_4_3:
                    displayAspectRatio = 4.0f / 3.0f;
                    if (displayRotation == 90 || displayRotation == 270) {
                        displayAspectRatio = 1.0f / displayAspectRatio;
                    }
                    break;
                default:
                    displayAspectRatio = (float) videoWidth / (float) videoHeight;
                    // For example, 720x576 with SAR 16:15 gives 1.25 * 16 / 15 = 1.333.
                    if (videoSarNum > 0 && videoSarDen > 0) {
                        displayAspectRatio = displayAspectRatio * videoSarNum / videoSarDen;
                    }
                    break;
            }
            // True when the content is relatively wider than the box, which makes width the
            // limiting side.
            boolean shouldBeWider = displayAspectRatio > specAspectRatio;
            switch (aspectRatio) {
                // Fits inside the box. A 1.778 ratio in a 1080x1920 box is wider, giving 1080 x
                // (int)(1080 / 1.778) = 607. Ratios narrower than the box take the full height
                // instead.
                case ASPECT_FIT:
                case ASPECT_FIT_PARENT:
                    if (shouldBeWider) {
                        width = widthSpecSize;
                        height = (int) (width / displayAspectRatio);
                    } else {
                        height = heightSpecSize;
                        width = (int) (height * displayAspectRatio);
                    }
                    break;
                case ASPECT_FILL_PARENT:
                    // Compares ratios by cross-multiplying ints and ignores SAR. For 720x1280 in a
                    // 1080x1080 box, 777600 < 1382400, so width = 720*1080/1280 = 607 and height =
                    // 1080.
                    if (videoWidth * heightSpecSize < videoHeight * widthSpecSize) {
                        width = videoWidth * heightSpecSize / videoHeight;
                        height = heightSpecSize;
                    } else if (videoWidth * heightSpecSize > videoHeight * widthSpecSize) {
                        width = widthSpecSize;
                        height = videoHeight * widthSpecSize / videoWidth;
                    } else {
                        width = widthSpecSize;
                        height = heightSpecSize;
                    }
                    break;
                case ASPECT_16_9:
                case ASPECT_4_3:
                    if (shouldBeWider) {
                        width = widthSpecSize;
                        height = (int) (width / displayAspectRatio);
                    } else {
                        height = heightSpecSize;
                        width = (int) (height * displayAspectRatio);
                    }
                    break;
                default:
                    break;
            }
        
        }
        setMeasuredDimension(width, height);
    }
    
    
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Each player callback returns early when mediaPlayer is null, after stopPlayback or
        // release, so late events do not change this view's state.
        if (mediaPlayer == null) {
            return;
        }
        bufferPercentage = percent;
        if (this.onBufferingUpdateListener != null) {
            this.onBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }
    
    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (mediaPlayer == null) {
            return;
        }
        currentState = STATE_COMPLETED;
        if (this.onCompletionListener != null) {
            this.onCompletionListener.onCompletion(mp);
        }
        Logger.error(tag, "onCompletion()");
    }
    
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (mediaPlayer == null) {
            return false;
        }
        // The outside listener's result is ignored, and false is always returned to the player.
        currentState = STATE_ERROR;
        Logger.error(tag, "onError()");
        if (this.onErrorListener != null) {
            this.onErrorListener.onError(mp, what, extra);
        }
        return false;
    }
    
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (mediaPlayer == null) {
            return false;
        }

        if (null != onInfoListener) {
            onInfoListener.onInfo(mp, what, extra);
        }

        // Info code 10001 is handled as a rotation change with extra as the angle in degrees. 0 is
        // ignored, and a nonzero angle rotates this view itself. The outside listener hears about
        // it first, and true is returned for every code.
        if (what == 10001) {
            Logger.error("gex", "MEDIA_INFO_VIDEO_ROTATION_CHANGED : isRoation " + what + " extra:" + extra);
            if (extra != 0) {
                setRotation(extra);
                rotated = true;
                mRotateAngle = extra;
            }
            Logger.error("gex", "ROTATION mVideoWidth: " + videoWidth + " mVideoHeight: " + videoHeight);
        }
        return  true;
    }
    boolean rotated = false;
    /**
     * Sideways means an odd multiple of 90 degrees: 90 gives 1 and 270 gives 3, both sideways,
     * while 180 gives 2. Integer division makes 45 give 0, which is not sideways.
     */
    public boolean isRotatedSideways() {
        int x = mRotateAngle / 90;
        Logger.error("gex", "isRoation: " + (rotated && x % 2 != 0) + " x: " + x + " mRotateAngle: " + mRotateAngle);
        if (rotated && rotated && (x % 2 != 0))
            return true;
        else return false;
    }

    /**
     * Square video counts as landscape: 720x720 without a sideways rotation returns true.
     */
    public boolean isLandscapeVideo() {
        return videoWidth >= videoHeight && !isRotatedSideways();
    }
    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (mediaPlayer == null) {
            return;
        }
        // The state is set to PREPARED before the queued seek, so seekTo sends it straight to the
        // player. A zero width has already become the screen width, so only a zero height skips
        // the start below. The outside listener hears after that.
        currentState = STATE_PREPARED;
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();

        if (videoWidth == 0) {
            videoWidth = ScreenUtils.getScreenWidth(context);
        }
        Logger.error("gex", "onPrepared mVideoWidth: " + videoWidth + " mVideoHeight: " + videoHeight);
        int seekToPosition = seekWhenPrepared;
        if (seekToPosition != 0) {
            seekTo(seekToPosition);
        }
        if (videoWidth != 0 && videoHeight != 0) {
            requestLayout();
            invalidate();
            start();
        } else if (currentState == STATE_PLAYING) {
            start();
        }
        Logger.error(tag,"onPrepared()");
        if(null != onPreparedListener){
            onPreparedListener.onPrepared(mp);
        }
    }
    /**
     * start takes effect only if the state already allows playback. With a freshly created player
     * it does not, and playback starts from onPrepared instead.
     */
    public void prepareAndStart(){
        // openVideo releases the player held so far and prepares a new one with the data source.
        openVideo();
        start();
        
    }
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {

        if (mediaPlayer == null) {
            return;
        }
        // Size and SAR are read from the player rather than from the callback arguments. A
        // relayout is requested only when both dimensions are nonzero.
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        videoSarNum = mp.getVideoSarNum();
        videoSarDen = mp.getVideoSarDen();
        if (videoWidth != 0 && videoHeight != 0) {
            requestLayout();
        }
        if (this.onVideoSizeChangedListener != null) {
            this.onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
        }
    }

    int mRotateAngle = 0;
    /**
     * Reports the dimensions as displayed, swapped when the rotation is sideways: a 1920x1080
     * video rotated 90 reports a width of 1080.
     */
    public int getVideoWidth() {
        Logger.error("gex", "getVideoWidth isRoation: " + isRotatedSideways());
        if (isRotatedSideways()) return videoHeight;
        return this.videoWidth;
    }

    public int getVideoHeight() {
        if (isRotatedSideways()) return videoWidth;
        return videoHeight;
    }

    public String getVideoPath() {
        return videoPath;
    }
    /**
     * Fixed answers: pausing and seeking are always reported as possible, and getAudioSessionId
     * always returns 0.
     */
    public boolean canPause(){
        return true;
    }
    
    public int getAudioSessionId(){
        return 0;
    }
    public boolean canSeekBackward(){
        return  true;
    }
    public boolean canSeekForward(){
        return  true;
    }
}
