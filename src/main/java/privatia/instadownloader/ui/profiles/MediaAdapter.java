package privatia.instadownloader.ui.profiles;

import com.bumptech.glide.RequestManager;

import privatia.instadownloader.ui.AppMain;

public class MediaAdapter extends BaseGridAdapter {

    public MediaAdapter(RequestManager requestManager) {
        super(requestManager);
        // This replaces the empty list made by the base constructor with AppMain's download
        // items.
        items = AppMain.getInstance().getDownloadItems();
    }
}
