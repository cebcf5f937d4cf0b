/*
 * Plays the banner's video on a SurfaceView. surfaceCreated builds a MediaPlayer on the cached
 * file, or else on the assetUrl stream, and prepares it asynchronously. onPrepared and
 * onVideoSizeChanged each set a flag, and whichever arrives second starts playback at the fitted
 * size and reports the ad shown. Completion reports finished, optionally opens the chained
 * interstitial and closes the activity. Pausing releases the player and clears both flags.
 */
package chin.chin.adlib;

import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

/**
 * Plays a cross-promo video scaled to fit the screen with its aspect ratio kept. Afterwards it can
 * chain to an interstitial for a second banner named by "afterId".
 */
public class VideoAdActivity extends AdActivity
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaPlayer.OnErrorListener {

    /**
     * Banner id from the "afterId" extra. It is null when the extra is absent, which skips the
     * chained interstitial.
     */
    protected String afterId;

    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private int surfaceWidth;
    private int surfaceHeight;
    private boolean prepared;
    private boolean sizeKnown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pins the current orientation before the layout is set, so the screen does not rotate
        // during the video.
        lockOrientation();
        setContentView(R.layout.activity_video_ad);
        super.onCreate(savedInstanceState);
        afterId = getIntent().getStringExtra("afterId");

        Logger.debug("CrossPromo", "video onCreate()");
        loadSurface();
    }

    private void loadSurface() {
        try {
            Logger.debug("CrossPromo", "video load()");
            surfaceView = (SurfaceView) findViewById(R.id.surface_view);
            surfaceHolder = surfaceView.getHolder();
            // Playback waits for the surface; surfaceCreated does the real setup.
            surfaceHolder.addCallback(this);
            surfaceView.setClickable(false);
        } catch (Exception e) {
            Logger.logError("CrossPromo", e);
            finish();
        }
    }

    private void onPlaybackFinished() {
        CrossPromo.notifyFinished(placement, bannerId);
        try {
            // The chained interstitial gets a fresh settings object with only interstitialTime
            // set, to 0. A failure there is logged, and the activity still finishes.
            if (afterId != null) {
                CrossPromoSettings settings = new CrossPromoSettings();
                settings.settings = new CrossPromoSettings.CrossPromoSettingsDetail();
                settings.settings.interstitialTime = 0;
                CrossPromo.showInterstitial(this, settings, placement, afterId, null);
            }
        } catch (Exception e) {
            Logger.logError("CrossPromo", e);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug("CrossPromo", "video surfaceCreated()");
        // Clears flags left by an earlier player, so neither callback can start playback before
        // this player reports.
        resetState();
        try {
            String assetPath = CrossPromo.getAssetPath(bannerId);
            File videoFile = null;
            if (assetPath != null) {
                videoFile = new File(assetPath);
            }
            Logger.debug("CrossPromo", "cached:" + videoFile);

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(surfaceHolder);
            if (videoFile != null && videoFile.exists()) {
                mediaPlayer.setDataSource(videoFile.getAbsolutePath());
            } else {
                mediaPlayer.setDataSource(assetUrl);
            }
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            Logger.logError("CrossPromo", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Logger.debug("CrossPromo", "video onPrepared");
        prepared = true;
        if (sizeKnown) {
            playVideo();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        onPlaybackFinished();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.warn("CrossPromo", "onError: " + what + ", " + extra);
        // Returning true marks the error as handled, so the completion listener does not fire and
        // onPlaybackFinished is not reached. The reset player stays idle, and the close button
        // after the countdown is the way out.
        mediaPlayer.reset();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the surface is created again, surfaceCreated builds a new player, so playback
        // starts over from the beginning.
        releaseMediaPlayer();
        resetState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releaseMediaPlayer nulls the field, so a second call after onPause does nothing.
        releaseMediaPlayer();
        resetState();
    }

    private void playVideo() {
        Logger.debug("CrossPromo", "video play");
        // Sets the surface buffer to the size computed in onVideoSizeChanged.
        surfaceHolder.setFixedSize(surfaceWidth, surfaceHeight);
        mediaPlayer.start();
        // Reported only when playback actually starts.
        CrossPromo.notifyShown(placement, bannerId);
    }

    private void resetState() {
        Logger.debug("CrossPromo", "video cleanup");
        prepared = false;
        sizeKnown = false;
    }

    private void releaseMediaPlayer() {
        Logger.debug("CrossPromo", "video releaseMediaPlayer");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        Logger.debug("CrossPromo", "onBufferingUpdate percent:" + percent);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int vw, int vh) {
        vw = mediaPlayer.getVideoWidth();
        vh = mediaPlayer.getVideoHeight();
        Logger.debug("CrossPromo", "onVideoSizeChanged:" + vw + ":" + vh);
        // 0 means the size is not known yet, or there is no video.
        if (vw == 0 || vh == 0) {
            return;
        }
        // Fits the video inside the screen. A 1920x1080 video (ratio about 1.78) on a 1080x1920
        // screen (0.5625) is wider, so the width is 1080 and the height is 1080 / 1.78, truncated
        // to 607. On a 2400x1080 screen (about 2.22) the video is narrower, so the height is 1080
        // and the width is 1920.
        float videoProportion = (float) vw / vh;

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        float screenProportion = (float) size.x / size.y;

        if (videoProportion > screenProportion) {
            surfaceWidth = size.x;
            surfaceHeight = (int) (surfaceWidth / videoProportion);
        } else {
            surfaceHeight = size.y;
            surfaceWidth = (int) (surfaceHeight * videoProportion);
        }

        Logger.debug("CrossPromo", "surface:" + surfaceWidth + ":" + surfaceHeight);

        sizeKnown = true;

        if (prepared) {
            playVideo();
        }
    }
}
