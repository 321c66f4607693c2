package privatia.instadownloader.ui.profiles;

import com.bumptech.glide.RequestManager;

import privatia.instadownloader.ui.AppMain;

public class GalleryGridAdapter extends BaseGridAdapter {

    public GalleryGridAdapter(RequestManager requestManager) {
        super(requestManager);
        // This replaces the empty list made by the base constructor with AppMain's gallery items.
        items = AppMain.getInstance().getGalleryItems();
    }
}
