package privatia.instadownloader.ui.profiles;

import c.c.a.k;

import privatia.instadownloader.ui.AppMain;

public class GalleryGridAdapter extends BaseGridAdapter {

    public GalleryGridAdapter(k requestManager) {
        super(requestManager);
        // This replaces the empty list made by the base constructor with AppMain's purchase items.
        items = AppMain.getInstance().getPurchaseItems();
    }
}
