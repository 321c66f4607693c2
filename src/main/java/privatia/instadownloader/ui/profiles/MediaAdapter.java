package privatia.instadownloader.ui.profiles;

import c.c.a.k;

import privatia.instadownloader.ui.AppMain;

public class MediaAdapter extends BaseGridAdapter {

    public MediaAdapter(k requestManager) {
        super(requestManager);
        // This replaces the empty list made by the base constructor with AppMain's subscription
        // items.
        items = AppMain.getInstance().getSubscriptionItems();
    }
}
