package privatia.instadownloader.ui.profiles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;

import privatia.instadownloader.R;
import privatia.instadownloader.ui.AppMain;

/**
 * A list of download items shown in the downloads row layout. Its holders add a save button to
 * the shared row buttons.
 */
public class DownloadsAdapter extends BaseListAdapter {


    public DownloadsAdapter(RequestManager requestManager) {
        super(requestManager);
        items = AppMain.getInstance().getDownloadItems();
    }

    @Override
    BaseListViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_downloads,
                parent, false);
        return new DownloadsListViewHolder(v);

    }
}
