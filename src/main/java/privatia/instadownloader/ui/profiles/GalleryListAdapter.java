package privatia.instadownloader.ui.profiles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.AppMain;

/**
 * A list of gallery items shown in the gallery row layout. Its holders have only the buttons
 * shared by every list row.
 */
public class GalleryListAdapter extends BaseListAdapter {

    public GalleryListAdapter(RequestManager requestManager) {
        super(requestManager);
        items = AppMain.getInstance().getGalleryItems();
    }

    @Override
    BaseListViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_gallery,
                parent, false);
        return new GalleryListViewHolder(v);
    }

}
