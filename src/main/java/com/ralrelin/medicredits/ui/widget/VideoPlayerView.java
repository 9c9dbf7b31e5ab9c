/*
 * Plays a progressive video from the REST base URL in an ExoPlayer view, starting at a given
 * position, and turns player events into the widget's listener callbacks. initView inflates the
 * layout, builds the data source and the player; load or playUri then prepares the media, seeks
 * and wires the fullscreen button. Three flags shared by every event listener make the start/stop,
 * loaded and finished callbacks fire once per change. release frees the player and keeps its
 * position so getPosition still answers, while start and later playUri calls expect a player that
 * has not been released.
 */
package com.ralrelin.medicredits.ui.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvivan.nmlearningcore.utils.NetworkUtils;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.ralrelin.medicredits.R;

public class VideoPlayerView extends ContentWidget {

    /**
     * Null after release; getPosition, pause, isPlaying and release check for this.
     */
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private BandwidthMeter bandwidthMeter;
    private DefaultExtractorsFactory extractorsFactory;
    private DefaultTrackSelector trackSelector;
    private PlayerControlView controller;
    /**
     * True between a reported onStart and the next onStop; it only changes when a
     * startStopListener is set.
     */
    private boolean playbackStarted = false;
    /**
     * Set the first time loading stops; isLoaded returns it, and an end is reported only once it
     * is true.
     */
    private boolean loadCompleteNotified = false;
    /**
     * Once true, completionListener.onFinished is not called again by this view.
     */
    private boolean endNotified = false;
    private Player.EventListener eventListener;
    /**
     * Position taken by release, returned by getPosition once the player is gone.
     */
    private long savedPosition = 0l;

    private StartStopListener startStopListener;

    public VideoPlayerView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        inflate(getContext(), R.layout.widget_video_view, this);
        setId(R.id.videoViewLayout);
        // One bandwidth meter serves as the data source's transfer listener and as the player's
        // meter, so it must exist before both are built.
        bandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(
                getContext(),
                Util.getUserAgent(getContext(), getContext().getResources().getString(R.string.app_name)),
                (TransferListener) bandwidthMeter);
        // setupPlayer reads bandwidthMeter, so it has to run after the meter is created.
        setupPlayer();
    }

    private void setupPlayer() {
        PlayerView videoView = (PlayerView) findViewById(R.id.videoView);
        // Kept for setupFullscreenButton and setEnabled, which both act on the controller.
        controller = (PlayerControlView) videoView.findViewById(R.id.exo_controller);
        videoView.requestFocus();
        // Adaptive selection lets the chosen track follow the bandwidth measured by the shared
        // meter.
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(getContext(), videoTrackSelectionFactory);
        player = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        videoView.setPlayer(player);
        // Created once here and reused by every playUri call.
        extractorsFactory = new DefaultExtractorsFactory();
    }

    @Override
    public void load(String videoUri, final int lastPosition) {
        // The path is appended as-is to the rest_api_url string, so it must supply any separator
        // the base lacks.
        Uri mp4VideoUri = Uri.parse(getContext().getString(R.string.rest_api_url) + videoUri);
        playUri(mp4VideoUri, lastPosition);
    }

    public void playUri(Uri videoUri, final int lastPosition) {
        // Kept as a final string so the error listener can log the URL.
        final String videoUriStr = videoUri.toString();
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(videoUri));

        // Each call replaces the listener. The flags carry over: a view plays one objective's
        // video, and a later call reloads it on resume.
        player.removeListener(eventListener);
        player.addListener(eventListener = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups,
                    TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // The flag is set at the first load stop, whether or not a listener is present.
                if (!isLoading && !loadCompleteNotified) {
                    if (loadedListener != null) {
                        loadedListener.onPrepared();
                    }
                    loadCompleteNotified = true;
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Start is reported on the first playWhenReady=true after a stop, and stop on the
                // first false after a start; without a startStopListener the flag stays false.
                if (playWhenReady) {
                    if (!playbackStarted) {
                        if (startStopListener != null) {
                            startStopListener.onStart();
                            playbackStarted = true;
                        }
                    }
                } else {
                    if (playbackStarted) {
                        if (startStopListener != null) {
                            startStopListener.onStop();
                            playbackStarted = false;
                        }
                    }
                }

                // The end is reported once and only after a load has finished, so STATE_ENDED
                // before that is ignored. endNotified is set only when completionListener exists.
                // A stop is sent here too, since playWhenReady can stay true at the end.
                if (playbackState == Player.STATE_ENDED) {
                    if (!endNotified && loadCompleteNotified) {
                        if (completionListener != null) {
                            endNotified = true;
                            completionListener.onFinished();
                        }
                        if (startStopListener != null) {
                            startStopListener.onStop();
                            playbackStarted = false;
                        }
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The network check only chooses the message: generic with a network, the offline
                // text without one.
                final boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
                if (errorListener != null) {
                    if (networkAvailable) {
                        errorListener.onError(R.string.error_cannot_play_video);
                    } else {
                        errorListener.onError(R.string.error_cannot_play_video_offline);
                    }
                }

                // The crash report records the URL, the current position and lastPosition, which
                // is the start position this listener was created with.
                Crashlytics.setString("video error message", error.getMessage());
                Crashlytics.setString("video error localized message", error.getLocalizedMessage());
                Crashlytics.setString("video_url", videoUriStr);
                Crashlytics.setInt("current_position", getPosition());
                Crashlytics.setInt("last_position", lastPosition);
                Crashlytics.setBool("network_available", networkAvailable);
                Crashlytics.logException(new Exception("Cannot play video"));
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });
        // seekTo follows prepare so the start position applies to this media, e.g. a lastPosition
        // of 90000 starts 90 seconds in.
        player.prepare(mediaSource);
        player.seekTo(lastPosition);
        // Runs on each load, so the icon follows the fullscreen state at that moment.
        setupFullscreenButton();
    }

    private void setupFullscreenButton() {
        ImageView fullScreenIcon = (ImageView) controller.findViewById(R.id.exo_fullscreen_icon);
        FrameLayout fullScreenButton = (FrameLayout) controller.findViewById(R.id.exo_fullscreen_button);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fullscreenListener != null) {
                    // The button only asks fullscreenListener for landscape or portrait from
                    // isFullscreen; the icon is set again only when setupFullscreenButton runs.
                    if (!isFullscreen()) {
                        fullscreenListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        fullscreenListener.onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });
        fullScreenIcon.setImageResource(
                isFullscreen() ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen);
    }

    public void setStartStopListener(StartStopListener startStopListener) {
        this.startStopListener = startStopListener;
    }

    /**
     * Disables or enables the controller of the player.
     */
    @Override
    public void setEnabled(boolean enabled) {
        DefaultTimeBar defaultTimeBar = (DefaultTimeBar) findViewById(R.id.exo_progress);
        if (!enabled) {
            // Disabling swallows every touch on the time bar, so it cannot be dragged. Enabling
            // again removes this listener.
            defaultTimeBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            defaultTimeBar.setOnTouchListener(null);
        }

        // When enabled, fast-forward steps 15000 ms, i.e. 15 seconds.
        controller.setFastForwardIncrementMs(enabled ? 15000 : -1);
    }

    @Override
    public int getPosition() {
        return (int) (player == null ? savedPosition : player.getCurrentPosition());
    }

    @Override
    public void start() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean isLoaded() {
        // Stays true across later playUri calls, since loadCompleteNotified is never reset.
        return loadCompleteNotified;
    }

    public boolean isPlaying() {
        // Reports the intent to play, so it is also true while buffering or after the end if
        // playWhenReady stayed true.
        return player != null && player.getPlayWhenReady();
    }

    public void release() {
        if (player != null) {
            // The position is stored before release so getPosition keeps answering; trackSelector
            // is dropped too.
            savedPosition = player.getCurrentPosition();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * onStart and onStop are paired through playbackStarted, and the end of playback also sends
     * onStop.
     */
    public interface StartStopListener {
        void onStart();

        void onStop();
    }
}
