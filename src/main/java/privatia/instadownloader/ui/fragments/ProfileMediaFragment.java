/*
 * Builds the detail view of one post from the InstaObject in the arguments and routes its buttons
 * to helper methods. onCreate reads the post; onCreateView inflates the layout only once and
 * returns the same root later, wiring a horizontal, page-snapping media list, owner row, caption
 * and buttons, then requests the banner. Share and Repost act on the media page in view, found by
 * currentMedia. Without a post the buttons are still wired, but onClick ignores them.
 */
package privatia.instadownloader.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.model.InstaObject;
import app.model.Media;
import privatia.instadownloader.R;
import privatia.instadownloader.ui.profiles.AlbumMediaAdapter;

/**
 * Detail screen of one post, passed under "data": the owner, the media (an album swipes
 * sideways, a video plays from its play button), the caption and the post actions Copy, Share,
 * Repost, Delete and Save (Save only while the post is not yet in the gallery).
 * MediaItemFragment (Downloads) and ExploreFragment (Gallery) differ only in their factory.
 */
public abstract class ProfileMediaFragment extends BannerAdFragment implements View.OnClickListener {

    /**
     * Null when the arguments are missing or hold no "data"; every use checks it, and currentMedia
     * is reached only after onClick's check.
     */
    protected InstaObject data;
    private View rootView;
    private RecyclerView mediaList;
    private LinearLayoutManager mediaLayoutManager;
    private AlbumMediaAdapter mediaAdapter;
    private View copyButton, shareButton, repostButton, deleteButton, saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            data = (InstaObject) getArguments().getSerializable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on each view creation, even when the cached root is returned, so the bottom bar
        // stays hidden whenever the screen comes back.
        hideBottomBar();
        setHasOptionsMenu(true);
        // Reusing the root keeps the adapter, scroll position and listeners; everything below runs
        // only on the first inflation.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_profile_media, container, false);
        // Must be set before loadBannerAd, which returns early without a container.
        nativeAdContainer = rootView.findViewById(R.id.native_ad_container);
        AppCompatImageView profilePic = rootView.findViewById(R.id.imgProfilePic);
        TextView profileName = rootView.findViewById(R.id.txtProfileName);
        TextView caption = rootView.findViewById(R.id.txtMediaCaption);
        mediaList = rootView.findViewById(R.id.recyclerViewMedia);
        mediaLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        mediaList.setLayoutManager(mediaLayoutManager);
        // Snapping moves one album page at a time, so a resting list shows one item fully.
        new PagerSnapHelper().attachToRecyclerView(mediaList);
        mediaAdapter = new AlbumMediaAdapter(Glide.with(this));
        mediaList.setAdapter(mediaAdapter);

        copyButton = rootView.findViewById(R.id.bottomButtonCopy);
        shareButton = rootView.findViewById(R.id.bottomButtonShare);
        repostButton = rootView.findViewById(R.id.bottomButtonRepost);
        deleteButton = rootView.findViewById(R.id.bottomButtonDelete);
        saveButton = rootView.findViewById(R.id.bottomButtonSave);
        copyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        repostButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        if (data != null) {
            profileName.setText(data.getUsername());
            Glide.with(this).load(data.getProfilePicDataPath())
                    .apply(RequestOptions.circleCropTransform())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_profile_50dp))
                    .into(profilePic);
            caption.setText(data.getText());
            mediaAdapter.setItems(data.getMediaList());
            mediaAdapter.setOnItemClickListener(new AlbumMediaAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Media media) {
                    // Only videos react to taps; image pages do nothing.
                    if (media.isVideo()) {
                        playVideo(media.getMediaSavedPath());
                    }
                }
            });
            // A post already moved to the gallery cannot be saved again.
            saveButton.setVisibility(data.isInsideInternalStorage() ? View.VISIBLE : View.GONE);
        }
        // Reached only on first inflation, so the view gets one banner.
        loadBannerAd();
        return rootView;
    }

    /**
     * The media shown at the moment: the album page in view, else the first one.
     */
    private Media currentMedia() {
        // Mid-swipe no page may be fully visible (NO_POSITION), so the first partly visible one is
        // used; Math.max turns a remaining -1 into 0. Resting on the third page gives index 2.
        int position = mediaLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = mediaLayoutManager.findFirstVisibleItemPosition();
        }
        return data.getMediaList().get(Math.max(position, 0));
    }

    @Override
    public void onClick(View view) {
        if (data == null) return;
        if (view == copyButton) {
            copyCaption(data.getText());
        } else if (view == shareButton) {
            // Share and Repost also call copyCaption before passing on the media in view.
            copyCaption(data.getText());
            shareToOthers(currentMedia());
        } else if (view == repostButton) {
            copyCaption(data.getText());
            shareToInstagram(currentMedia());
        } else if (view == deleteButton) {
            confirmDelete(data);
        } else if (view == saveButton) {
            moveToGallery(data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like Back; the call then still reaches super.
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // Data reloaded: the media are drawn again.
    @Override
    public void onDataReady() {
        // Null until the first onCreateView, so a reload before then is ignored.
        if (mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        }
    }

    // Selection belongs to the grids; this screen shows a single post.
    @Override
    public void selectItem(InstaObject instaObject) {
    }

    // This screen has no list that grows.
    @Override
    public void onPermissionResult(int permissionCode) {
    }
}
