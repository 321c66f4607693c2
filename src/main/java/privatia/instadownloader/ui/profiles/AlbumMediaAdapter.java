/*
 * Shows an album's media as a row of thumbnails, one inflated item per Media entry. setItems
 * copies the given list into the adapter's own list and redraws everything. onBindViewHolder then
 * loads each thumbnail through the shared Glide RequestManager and shows the play icon only for
 * videos. onViewRecycled clears the Glide load on a reused thumbnail, and a tap on the play icon
 * goes to the registered OnItemClickListener with its position and Media.
 */
package privatia.instadownloader.ui.profiles;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Media;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import privatia.instadownloader.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumMediaAdapter extends RecyclerView.Adapter<AlbumMediaAdapter.MediaViewHolder> {

    private static String TAG = "AlbumMediaAdapter";
    private List<Media> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private RequestManager requestManager;

    public AlbumMediaAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }


    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_media_item, parent,
                false);
        return new MediaViewHolder(v);
    }

    @Override
    public void onViewRecycled(@NonNull MediaViewHolder holder) {
        Log.d(TAG, "onViewRecycled: ");
        // Cancels any pending load for this view and frees its image, so a late result for the
        // earlier position cannot appear in the reused holder.
        requestManager.clear(holder.thumbnail);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        Media item = items.get(position);
        // The saved dimensions pick the branch in loadImage: a media recorded as 1080 by 1350 is
        // decoded at that size, while a width or height of 0 lets Glide size it to the view.
        loadImage(holder.thumbnail, item.getMediaSavedPath(), item.getDimensions().getWidth(), item.getDimensions().getHeight());
        boolean isVideo = item.isVideo();
        holder.playButton.setVisibility(isVideo ? View.VISIBLE : View.GONE);
    }

    private void loadImage(AppCompatImageView thumbnail, String dataPath , int width, int height) {

        RequestBuilder<Drawable> request;
        Drawable placeHolder;
        // Both sides must be nonzero for the size override. DATA caching keeps the original source
        // data rather than the cropped result, and both branches use the same color placeholder.
        if(width != 0 && height != 0){
                request = requestManager.load(dataPath)
                .apply(RequestOptions.overrideOf(width,height))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                .apply(new RequestOptions().centerCrop());
                placeHolder = new ColorDrawable(
                        ContextCompat.getColor(thumbnail.getContext(),
                                R.color.colorIconSecondary));
        }else {
            request = requestManager.load(dataPath)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                    .apply(new RequestOptions().centerCrop());
            placeHolder = new ColorDrawable(
                    ContextCompat.getColor(thumbnail.getContext(),
                            R.color.colorIconSecondary));

        }

        // These options apply to whichever branch built the request, and center crop is applied
        // again as a transform before the load starts into the view.
        request
                .apply(RequestOptions.placeholderOf(placeHolder))
                .apply(RequestOptions.centerCropTransform())
                .into(thumbnail);

    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The caller's elements are copied into the adapter's own list, so later edits to the caller's
     * list are not seen until setItems is called again.
     */
    public void setItems(List<Media> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public Media getItem(int position) {
        return items.get(position);
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView thumbnail;
        public AppCompatImageView playButton;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgDownloadedMediaListItem);
            playButton = itemView.findViewById(R.id.imgVideoPlay);
            // Only the play icon listens for taps, so tapping a photo thumbnail reports nothing.
            playButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The listener gets the position and the Media at that position in the current
                // list; nothing happens while no listener is set.
                itemClickListener.onItemClick(getAdapterPosition(), items.get(getAdapterPosition()));
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Media media);
    }
}
