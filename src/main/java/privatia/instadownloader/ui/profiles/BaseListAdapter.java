/*
 * Backs a vertical list of posts, each row showing the owner's picture, username and full name, an
 * expandable caption, and either one media image or a horizontal pager of an album's media.
 * Subclasses choose the row layout and holder through createViewHolder and replace the items list
 * in their constructors. onBindViewHolder loads images through the shared Glide RequestManager
 * and, for albums, puts a new AlbumMediaAdapter on the row's nested RecyclerView; onViewRecycled
 * clears those loads and that adapter. Row buttons, caption expansion and media taps reach the
 * ListActionListener through the holders, which look up the post and, for albums, the media on
 * screen.
 */
package privatia.instadownloader.ui.profiles;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.model.InstaObject;
import app.model.Media;

import app.util.AppUtils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.view.BottomButton;
import privatia.instadownloader.ui.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseListAdapter.BaseListViewHolder> {

    private static final String TAG = "BaseListAdapter";
    private ListActionListener listener;
    /**
     * Protected so subclasses can replace it after this constructor; getItemCount treats a null
     * list as empty, but the other methods read it directly.
     */
    protected List<InstaObject> items;
    /**
     * Also handed to each nested AlbumMediaAdapter, so album thumbnails load through the same
     * Glide manager.
     */
    private RequestManager requestManager;

    public BaseListAdapter(RequestManager requestManager) {
        items = new ArrayList<>();
        this.requestManager = requestManager;
    }

    @NonNull
    @Override
    public BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Row layout and holder type come from the subclass, so viewType is not used.
        return createViewHolder(parent);
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onViewRecycled(@NonNull BaseListViewHolder holder) {
        // Cancels both pending image loads and detaches the album adapter, so a reused row starts
        // with no old images or album pages.
        requestManager.clear(holder.profilePic);
        requestManager.clear(holder.mediaImage);
        holder.albumRecycler.setAdapter(null);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseListViewHolder holder, int position) {

        // A negative position or an empty list leaves the holder unchanged.
        if (position < 0 || items.size() <= 0) {
            return;
        }

        InstaObject item = items.get(position);
        Log.d(TAG, "Position = " + position + " Profile Data Path= " + item.getProfilePicDataPath());

        //Load profile pic
        requestManager.load(item.getProfilePicDataPath())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_profile_50dp))
                .into(holder.profilePic);

        // A single video shows the image with the play button. A single photo shows the image
        // only. Several media replace the image with a horizontal AlbumMediaAdapter. The single-media
        // branches detach any album adapter left on a reused holder.
        if (item.getMediaList().size() == 1 && item.getMediaList().get(0).isVideo()) {
            holder.mediaImage.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.albumRecycler.setVisibility(View.GONE);
            holder.albumRecycler.setAdapter(null);
            // The single media's saved dimensions are passed on so loadImage can decode it at that
            // size; a 0 in either lets Glide size it to the view.
            loadImage(holder.mediaImage, item.getMediaList().get(0).getMediaSavedPath(), item.getMediaList().get(0).getDimensions().getWidth(), item.getMediaList().get(0).getDimensions().getHeight());
        } else if (item.getMediaList().size() == 1 && !item.getMediaList().get(0).isVideo()) {
            holder.mediaImage.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.GONE);
            holder.albumRecycler.setVisibility(View.GONE);
            holder.albumRecycler.setAdapter(null);
            loadImage(holder.mediaImage, item.getMediaList().get(0).getMediaSavedPath(), item.getMediaList().get(0).getDimensions().getWidth(), item.getMediaList().get(0).getDimensions().getHeight());
        } else if (item.getMediaList().size() > 1) {
            holder.mediaImage.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.albumRecycler.setVisibility(View.VISIBLE);
            // Each bind builds a new album adapter for this row, and its media taps send the
            // tapped media's saved path to onProfileClick.
            holder.albumRecycler.setAdapter(new AlbumMediaAdapter(requestManager));
            ((AlbumMediaAdapter) holder.albumRecycler.getAdapter()).setItems(item.getMediaList());
            ((AlbumMediaAdapter) holder.albumRecycler.getAdapter()).setOnItemClickListener(new AlbumMediaAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Media media) {
                    if (listener != null) {
                        listener.onProfileClick(media.getMediaSavedPath());
                    }
                }
            });
        }

        //set profile name
        holder.profileName.setText(AppUtils.isEmpty(item.getUsername()) ? "Insta User" : item.getUsername());
        // An empty username shows a fixed fallback name and an empty full name shows nothing, so a
        // reused row never keeps the previous post's names.
        holder.fullName.setText(AppUtils.isEmpty(item.getFullName()) ? "" : item.getFullName());
        Log.d(TAG, "onBindViewHolder: ProfileFull Name " + item.getFullName());

        // The caption is hidden when the text is empty, so the row takes no space for it.
        if (!AppUtils.isEmpty(item.getText())) {
            holder.caption.setVisibility(View.VISIBLE);
            holder.caption.setText(item.getText());
        } else {
            holder.caption.setVisibility(View.GONE);
        }
    }

    /**
     * Same sizing as the album thumbnails: a nonzero width and height fix the decode size,
     * otherwise Glide fits the view; source data is cached and a color placeholder shows until the
     * image loads.
     */
    private void loadImage(AppCompatImageView thumbnail, String dataPath, int width, int height) {

        RequestBuilder<Drawable> request;
        Drawable placeHolder;
        if (width != 0 && height != 0) {
            request = requestManager.load(dataPath)
                    .apply(RequestOptions.overrideOf(width, height))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                    .apply(new RequestOptions().centerCrop());
            placeHolder = new ColorDrawable(
                    ContextCompat.getColor(thumbnail.getContext(),
                            R.color.colorIconSecondary));
        } else {
            request = requestManager.load(dataPath)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                    .apply(new RequestOptions().centerCrop());
            placeHolder = new ColorDrawable(
                    ContextCompat.getColor(thumbnail.getContext(),
                            R.color.colorIconSecondary));

        }

        request
                .apply(RequestOptions.placeholderOf(placeHolder))
                .apply(RequestOptions.centerCropTransform())
                .into(thumbnail);

    }

    /**
     * Subclasses inflate their row layout here and return the matching holder.
     */
    abstract BaseListViewHolder createViewHolder(ViewGroup parent);

    /**
     * Throws for NO_POSITION and for any index past the end: with 5 items, position 4 is the last
     * one returned and position 5 throws.
     */
    public InstaObject getDataItem(int position) throws Exception {

        if (position == RecyclerView.NO_POSITION || (position > items.size() - 1)) {
            throw new Exception("Position is " + position + " unable to fatch data");
        }
        Log.d(TAG, "getDataItem: position " + position);
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's hashCode widened to long, so posts with equal hashCodes share an id.
        return items.get(position).hashCode();
    }

    public void setListener(ListActionListener listener) {
        this.listener = listener;
    }

    /**
     * Positions are adapter positions of the row; share and repost also carry the chosen Media,
     * and onProfileClick receives a media path.
     */
    public interface ListActionListener {

        void onDeleteClick(int position);

        void onCopyClick(int position);

        void onShareClick(int position, Media media);

        void onRepostClick(int position, Media media);

        void onSaveClick(int position);

        void onCaptionExpand(int position);

        void onProfileClick(String mediaPath);

    }

    public abstract class BaseListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            ExpandableTextView.OnExpandListener {

        BottomButton deleteButton;
        BottomButton copyButton;
        BottomButton shareButton;
        BottomButton repostButton;
        AppCompatTextView profileName, fullName;
        ExpandableTextView caption;
        public AppCompatImageView profilePic;
        public AppCompatImageView mediaImage;
        AppCompatImageView playButton;
        public RecyclerView albumRecycler;
        boolean expanded;

        public BaseListViewHolder(@NonNull View itemView) {
            super(itemView);
            this.expanded = expanded;
            this.profileName = itemView.findViewById(R.id.txtProfileName);
            this.fullName = itemView.findViewById(R.id.txtProfileFullName);
            this.caption = itemView.findViewById(R.id.txtCaption);
            caption.setOnExpandListener(this);
            this.profilePic = itemView.findViewById(R.id.imgProfilePic);
            this.mediaImage = itemView.findViewById(R.id.imgDownloadedMediaListItem);
            this.copyButton = itemView.findViewById(R.id.bottomButtonCopy);
            copyButton.setOnClickListener(this);
            this.shareButton = itemView.findViewById(R.id.bottomButtonShare);
            shareButton.setOnClickListener(this);
            this.repostButton = itemView.findViewById(R.id.bottomButtonRepost);
            repostButton.setOnClickListener(this);
            this.playButton = itemView.findViewById(R.id.imgVideoPlay);
            playButton.setOnClickListener(this);
            this.deleteButton = itemView.findViewById(R.id.bottomButtonDelete);
            deleteButton.setOnClickListener(this);
            albumRecycler = itemView.findViewById(R.id.recyclerViewPagerAlbum);
            // A horizontal layout with a PagerSnapHelper settles on one album page at a time, so
            // the first visible position is the page on screen, which share and repost use.
            albumRecycler.setLayoutManager(new LinearLayoutManager(albumRecycler.getContext(),
                    RecyclerView.HORIZONTAL, false));
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(albumRecycler);

        }

        /**
         * Albums are skipped here because their media open through the album adapter's own click
         * listener; this relies on onClick having already checked the listener.
         */
        private void onPlayClick(InstaObject targetItem) {
            if (!targetItem.isAlbum()) {
                listener.onProfileClick(targetItem.getMediaList().get(0).getMediaSavedPath());
            }
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: ");
            if (listener == null) {
                return;
            }
            // Taps are dropped while the row has no adapter position, such as after its removal.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Copy and delete pass only the position; share, repost and play look up the post at
            // that position first.
            if (v == copyButton) {
                listener.onCopyClick(getAdapterPosition());
            } else if (v == shareButton) {
                onShareClick(items.get(getAdapterPosition()));
            } else if (v == repostButton) {
                onRepostClick(items.get(getAdapterPosition()));
            } else if (v == playButton) {
                onPlayClick(items.get(getAdapterPosition()));
            } else if (v == deleteButton) {
                listener.onDeleteClick(getAdapterPosition());
            }
        }

        private void onShareClick(InstaObject targetItem) {
            int position;
            Media media;
            // For albums the media comes from the nested AlbumMediaAdapter, at the position given by
            // the album's layout manager. If no album adapter is attached, nothing is shared.
            // Other posts share their only media.
            if (targetItem.isAlbum()) {
                position = ((LinearLayoutManager) albumRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                AlbumMediaAdapter mediaAdapter = (AlbumMediaAdapter) albumRecycler.getAdapter();
                if (mediaAdapter == null) {
                    return;
                }
                media = mediaAdapter.getItem(position);
                listener.onShareClick(getAdapterPosition(), media);
            } else {
                media = targetItem.getMediaList().get(0);
                listener.onShareClick(getAdapterPosition(), media);
            }
        }

        /**
         * Picks the media the same way as onShareClick and passes it to onRepostClick instead.
         */
        private void onRepostClick(InstaObject targetItem) {

            int position;
            Media media;
            if (targetItem.isAlbum()) {
                position = ((LinearLayoutManager) albumRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                AlbumMediaAdapter mediaAdapter = (AlbumMediaAdapter) albumRecycler.getAdapter();
                if (mediaAdapter == null) {
                    return;
                }
                media = mediaAdapter.getItem(position);
                listener.onRepostClick(getAdapterPosition(), media);
            } else {
                media = targetItem.getMediaList().get(0);
                listener.onRepostClick(getAdapterPosition(), media);
            }
        }

        @Override
        public void onExpand() {
            if (listener == null) {
                return;
            }
            // The caption view calls this because the holder registered itself as its expand
            // listener; the row position is passed on.
            listener.onCaptionExpand(getAdapterPosition());
        }
    }

    /**
     * Adds nothing to the base holder, so a gallery row has only the shared buttons.
     */
    public class GalleryListViewHolder extends BaseListViewHolder {

        public GalleryListViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class DownloadsListViewHolder extends BaseListViewHolder
            implements View.OnClickListener {

        BottomButton saveButton;

        public DownloadsListViewHolder(@NonNull View itemView) {
            super(itemView);
            saveButton = itemView.findViewById(R.id.bottomButtonSave);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The base onClick runs first for the shared buttons; the save button matches none of
            // them there, so it is handled only here.
            super.onClick(v);
            if (v == saveButton && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onSaveClick(getAdapterPosition());
            }
        }


    }
}
