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

import c.d.b.a.f0;
import c.d.b.a.g0;
import c.d.b.a.y;

import com.google.android.exoplayer2.ui.PlayerView;

import privatia.instadownloader.R;

/**
 * Plays one video from the path argument and listens to player events, to show the progress bar
 * while buffering and a toast on error.
 */
public class VideoPlayerFragment extends BannerAdFragment implements y.b_2 {

    private String videoPath;
    private View rootView;
    private PlayerView playerView;
    private ProgressBar progressBar;
    private f0 player;

    public VideoPlayerFragment() {
    }

    /**
     * The path is stored in the arguments bundle under "path" so it is kept when the fragment is
     * recreated. c() reads it back.
     */
    public static VideoPlayerFragment newInstance(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        videoPlayerFragment.m(bundle);
        return videoPlayerFragment;

    }

    @Override
    public void onClearData() {

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initToolbar();
        i(true);
        // A reused view keeps the player already attached. The player and media source are built
        // only on first inflation.
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
        nativeAdContainer = rootView.findViewById(R.id.native_ad_container);
        //Init and load banner ad
        loadBannerAd();
        progressBar = rootView.findViewById(R.id.videoProgress);
        playerView = rootView.findViewById(R.id.exoPlayer);
        playerView.setUseController(true);
        playerView.setControllerHideOnTouch(true);
        playerView.setControllerAutoShow(true);
        // Create a default TrackSelector
        c.d.b.a.g_2 bandwidthMeter = new c.d.b.a.g_2(o());
        c.d.b.a.p0.b_2 videoTrackSelectionFactory = new c.d.b.a.p0.b_2();
        c.d.b.a.e_2 trackSelector = new c.d.b.a.e_2();
        // 2. Create the player
        player = c.d.b.a.j.a(bandwidthMeter, videoTrackSelectionFactory, trackSelector);
        //attach player


        playerView.setPlayer(player);
        // Keeps the display from sleeping while the player view is on screen.
        playerView.setKeepScreenOn(true);
        c.d.b.a.q0.k dataSourceFactory = new c.d.b.a.q0.k(o(), c.d.b.a.r0.w.a(o(), "ExoPlayer"));


        c.d.b.a.k0.c_2 extractorsFactory = new c.d.b.a.k0.c_2();
        c.d.b.a.n0.d_2.b_2 urbuulder = new c.d.b.a.n0.d_2.b_2(dataSourceFactory);

        urbuulder.a(extractorsFactory);

        c.d.b.a.n0.d_2 videoSource = urbuulder.a(Uri.parse(videoPath));
        player.a(this);
        player.a(videoSource);
        player.b(true);
        return rootView;
    }

    @Override
    public void onItemClick(InstaObject instaObject) {

    }

    @Override
    public void onItemInserted(int position) {

    }

    @Override
    public void m() {

    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // 1 idle, 2 buffering, 3 ready, 4 ended
        switch (playbackState) {
            // The progress bar is visible only while buffering. Idle, ready and ended all hide it,
            // and unknown states leave it unchanged.
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 3:
            case 4:
                progressBar.setVisibility(View.GONE);
                break;
            default:

                break;
        }
    }

    @Override
    public void b(boolean isLoading) {

    }

    @Override
    public void b(int reason) {

    }

    @Override
    public void a(c.d.b.a.h_2 error) {
        // Every playback error gives the same short toast. Playback is not retried.
        AppUtils.showShortToast("Unable to Play Video.. Something goes wrong");
    }

    @Override
    public void a(g0 timeline, Object manifest, int reason) {

    }

    @Override
    public void a(c.d.b.a.n0.n trackGroups, c.d.b.a.p0.f_2 trackSelections) {

    }

    @Override
    public void a(int reason) {

    }

    @Override
    public void a(c.d.b.a.w parameters) {

    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }

    @Override
    public boolean b(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            o().onBackPressed();
        }
        return super.b(item);
    }

    @Override
    public void c(@Nullable Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Reads the path stored by newInstance. a() later parses it into the media source.
        videoPath = t().getString("path");
    }


    @Override
    public void g0() {
        // The player exists only after a() has built the view, hence the null checks here and in
        // c0.
        if (player != null) {
            player.b(false);
        }
        super.g0();
    }

    @Override
    public void c0() {
        if (player != null) {
            player.a();
        }
        super.c0();
    }
}
