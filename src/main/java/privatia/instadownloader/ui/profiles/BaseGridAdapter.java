/*
 * Backs a grid of posts where each cell shows the first media, the owner's picture and name, a
 * video or album badge and a checked overlay. Subclasses supply the items list. Selection is kept
 * separately as a SparseBooleanArray of positions, which toggleSelection updates and
 * onBindViewHolder reads to show the overlay. Taps, long presses and option-button taps go from
 * GridViewHolder to the GridActionListener as adapter positions, and the listener decides what to
 * do with them. Images load through the shared Glide RequestManager in loadImage.
 */
package privatia.instadownloader.ui.profiles;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.InstaObject;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import privatia.instadownloader.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGridAdapter extends RecyclerView.Adapter<BaseGridAdapter.GridViewHolder> {

    private static final String TAG = "BaseGridAdapter";
    private GridActionListener gridListener;
    /**
     * Protected so subclasses can swap in their own list after this constructor; every method
     * reads through this field, so the replacement is what the grid shows.
     */
    protected List<InstaObject> items;
    private RequestManager requestManager;
    /**
     * Applied to every cell's options button on bind; setOptionsVisibility changes it and rebinds
     * all cells.
     */
    private int optionsVisibility = View.VISIBLE;
    /**
     * Keys are adapter positions, and only selected ones are stored because deselecting deletes
     * the key, so size() is the selected count. Selection follows positions, not items, and
     * clearItems leaves it as it is.
     */
    private SparseBooleanArray selectedPositions;

    public BaseGridAdapter(RequestManager requestManager) {
        items = new ArrayList<>();
        this.requestManager = requestManager;
        selectedPositions = new SparseBooleanArray();
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_grid,
                parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {

        // A negative position or an empty list binds nothing and leaves the holder as it was.
        if (position < 0 || items.size() <= 0) {
            return;
        }

        InstaObject item = items.get(position);

        // Only the first media gives the cell image, even for albums.
        loadImage(holder.mediaImage, item.getMediaList().get(0).getMediaSavedPath(), false);
        loadImage(holder.profilePic, item.getProfilePicDataPath(), true);

        holder.profileName.setText(item.getUsername());
        holder.optionsButton.setVisibility(optionsVisibility);

        // One video shows the badge with the video icon, one photo hides the badge, and more than
        // one media shows the badge with the album icon. In the photo branch the icons keep their
        // earlier visibility, but they are hidden along with their container.
        if (item.getMediaList().size() == 1 && item.getMediaList().get(0).isVideo()) {
            holder.albumContainer.setVisibility(View.VISIBLE);
            holder.videoIcon.setVisibility(View.VISIBLE);
            holder.albumIcon.setVisibility(View.GONE);
        } else if (item.getMediaList().size() == 1 && !item.getMediaList().get(0).isVideo()) {
            holder.albumContainer.setVisibility(View.GONE);
        } else if (item.getMediaList().size() > 1) {
            holder.albumContainer.setVisibility(View.VISIBLE);
            holder.videoIcon.setVisibility(View.GONE);
            holder.albumIcon.setVisibility(View.VISIBLE);
        }

        // The overlay is set both ways because a recycled holder may still show the overlay from
        // another position.
        boolean isSelected = selectedPositions.get(position, false);
        FrameLayout frameLayout = holder.checkedOverlay;
        int visibility = View.GONE;
        if (isSelected) {
            visibility = View.VISIBLE;
        }
        frameLayout.setVisibility(visibility);
    }

    public InstaObject getItem(int position) {
        return items.get(position);
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public void setGridListener(GridActionListener gridListener) {
        this.gridListener = gridListener;
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public void setOptionsVisibility(int visibility) {
        this.optionsVisibility = visibility;
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Example: with position 3 unselected, the first call stores true and rebinds only that cell;
     * a second call deletes the key, so getSelectedCount drops back by one.
     */
    public void toggleSelection(int position) {
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so selected items come back in grid
     * order: selecting positions 5 then 2 returns item 2 then item 5. Each key must still be a
     * valid index into items.
     */
    public List<InstaObject> getSelectedItems() {
        List<InstaObject> targets = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            targets.add(items.get(selectedPositions.keyAt(i)));
        }
        return targets;
    }

    @Override
    public long getItemId(int position) {
        // The item's int hashCode widened to long, so items with equal hashCodes get equal ids.
        return items.get(position).hashCode();
    }

    /**
     * Compares with equals from the first index; when nothing matches the result is 0, the same as
     * a match at the first item.
     */
    public int indexOf(InstaObject object) {
        for (int i = 0; i < items.size(); i++) {
            if (object.equals(items.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds a bitmap request for dataPath with a thumbnail at 0.3 of the full size, circle-crops
     * it and caches only the source data; both grid images get this crop and differ only in
     * placeholder.
     */
    protected void loadImage(@NonNull ImageView imageView, String dataPath, boolean isProfilePic) {
        RequestBuilder<Bitmap> thumbnailRequest = requestManager.asBitmap();
        thumbnailRequest.load(dataPath);
        thumbnailRequest.thumbnail(0.3f);
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        Drawable placeHolder;
        if (isProfilePic) {
            placeHolder = ContextCompat.getDrawable(imageView.getContext(), R.drawable.ic_profile_50dp);
        } else {
            placeHolder = new ColorDrawable(
                    ContextCompat.getColor(imageView.getContext(),
                            R.color.colorIconSecondary));
        }

        RequestBuilder<Bitmap> request = thumbnailRequest.apply(options.placeholder(placeHolder));
        request
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                            boolean isFirstResource) {
                        Log.d(TAG, "onLoadFailed: exception " + e.getMessage());
                        // Returning false from both callbacks only logs and lets Glide carry on
                        // with its normal handling of the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                            DataSource dataSource, boolean isFirstResource) {
                        Log.d(TAG, "onResourceReady: ");
                        return false;
                    }
                });
        request.into(imageView);
    }

    public interface GridActionListener {

        void onItemClick(int position);

        void onItemLongClick(int position);

        void onOptionsClick(int position);
    }

    /**
     * Taps on the whole cell and on the options button share one onClick and are told apart by the
     * view.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        AppCompatImageView profilePic;
        AppCompatImageView mediaImage;
        AppCompatTextView profileName;
        AppCompatImageView optionsButton;
        AppCompatImageView videoIcon;
        AppCompatImageView albumIcon;
        FrameLayout checkedOverlay;
        FrameLayout albumContainer;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            profilePic = itemView.findViewById(R.id.ivProfilePicGrid);
            optionsButton = itemView.findViewById(R.id.ivMediaOptionsGrid);
            optionsButton.setOnClickListener(this);
            videoIcon = itemView.findViewById(R.id.ivVidGrid);
            mediaImage = itemView.findViewById(R.id.ivMediaGrid);
            profileName = itemView.findViewById(R.id.ftProfileNameGrid);
            albumContainer = itemView.findViewById(R.id.albumView);
            albumIcon = itemView.findViewById(R.id.imgAlbum);
            checkedOverlay = itemView.findViewById(R.id.viewIsChecked);
        }

        @Override
        public void onClick(View v) {

            if (gridListener == null) {
                return;
            }
            // getAdapterPosition returns NO_POSITION when the item was removed or a full data
            // change is not yet laid out, so the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The options button is checked first; any other view, which is the cell itself,
            // counts as an item click.
            if (v == optionsButton) {
                gridListener.onOptionsClick(getAdapterPosition());
            } else {
                gridListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {

            if (gridListener == null) {
                return false;
            }
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            gridListener.onItemLongClick(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // Returning true consumes the long press, so lifting the finger does not also deliver
            // onClick (which would toggle the same selection back).
            return true;
        }
    }
}
