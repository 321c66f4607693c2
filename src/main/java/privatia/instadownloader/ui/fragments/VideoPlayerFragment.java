/*
 * Plays one video with ExoPlayer from a path passed to newInstance. onCreate reads the path from
 * the arguments. The first onCreateView builds the view, starts the banner ad, creates the player
 * and a progressive media source for that path, and starts playback. The fragment listens to its
 * own player: buffering shows a progress bar, other states hide it, and errors show a toast.
 * onPause stops playback and onDestroy releases the player. Later onCreateView calls return the
 * cached view and keep the same player.
 */
package privatia.instadownloader.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import app.model.InstaObject;
import app.util.AppUtils;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.ui.PlayerView;

import privatia.instadownloader.R;

public class VideoPlayerFragment extends BannerAdFragment implements Player.EventListener {

    /**
     * Set in onCreate and parsed into a Uri when the media source is built.
     */
    private String videoPath;
    private View rootView;
    private PlayerView playerView;
    private ProgressBar progressBar;
    /**
     * Created once together with the view and released in onDestroy.
     */
    private SimpleExoPlayer player;

    public VideoPlayerFragment() {
    }

    /**
     * The path is stored in the arguments bundle under "path" so it is kept when the fragment is
     * recreated. onCreate() reads it back.
     */
    public static VideoPlayerFragment newInstance(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        videoPlayerFragment.setArguments(bundle);
        return videoPlayerFragment;

    }

    @Override
    public void onDataReady() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hideBottomBar();
        setHasOptionsMenu(true);
        // On reuse, the cached view keeps its player and ad; the bottom bar and options menu calls
        // above still run.
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
        // nativeAdContainer is an inherited field, assigned here before loadBannerAd runs.
        nativeAdContainer = rootView.findViewById(R.id.native_ad_container);
        //Init and load banner ad
        loadBannerAd();
        progressBar = rootView.findViewById(R.id.videoProgress);
        playerView = rootView.findViewById(R.id.exoPlayer);
        // The playback controls show automatically and hide when the video is tapped.
        playerView.setUseController(true);
        playerView.setControllerHideOnTouch(true);
        playerView.setControllerAutoShow(true);
        // Create a default TrackSelector
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getActivity());
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity());
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // 2. Create the player
        player = new SimpleExoPlayer.Builder(getActivity(), renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        //attach player


        playerView.setPlayer(player);
        // The screen stays on while this player view is attached.
        playerView.setKeepScreenOn(true);
        // DefaultDataSourceFactory reads local file and content URIs as well as network ones. The
        // user agent string is built from the app name and "ExoPlayer".
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "ExoPlayer"));


        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);

        // DefaultExtractorsFactory lets the progressive source detect the container format from
        // the data.
        mediaSourceFactory.setExtractorsFactory(extractorsFactory);

        ProgressiveMediaSource videoSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.parse(videoPath)));
        // The listener is added before prepare, so the first buffering state change reaches
        // onPlayerStateChanged.
        player.addListener(this);
        player.setMediaSource(videoSource);
        player.prepare();
        // Playback starts on its own as soon as the player reaches the ready state.
        player.setPlayWhenReady(true);
        return rootView;
    }

    @Override
    public void selectItem(InstaObject instaObject) {

    }

    @Override
    public void onPermissionResult(int position) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Example: after prepare the state moves from BUFFERING to READY, so the bar is shown and
        // then hidden. IDLE after an error and ENDED also hide it.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_IDLE:
            case Player.STATE_READY:
            case Player.STATE_ENDED:
                progressBar.setVisibility(View.GONE);
                break;
            default:

                break;
        }
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors only show a short toast; the player is neither retried nor released here.
        AppUtils.showShortToast("Unable to Play Video.. Something goes wrong");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow acts as back, and the item still goes on to super.
        if (id == android.R.id.home) {

            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the path stored by newInstance. onCreateView() later parses it into the media source.
        videoPath = getArguments().getString("path");
    }


    @Override
    public void onPause() {
        // The player exists only after onCreateView() has built the view, hence the null checks here and in
        // onDestroy.
        if (player != null) {
            // Playback is paused but the player is kept. onDestroy is the only place it is
            // released.
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
