package privatia.instadownloader.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;

import com.bumptech.glide.Glide;

import app.model.InstaObject;
import app.util.AppUtils;
import privatia.instadownloader.R;
import privatia.instadownloader.services.DataService;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.profiles.MediaAdapter;

import java.util.List;

/**
 * <h3>DownloadsSelectionFragment</h3>
 * <p>
 * This class is inherit from BaseMediaListFragment Class
 * <p>
 * It is used to load the downloaded Media in selection mode
 * </p>
 */

public class DownloadsSelectionFragment extends BaseMediaListFragment {

    private final static String TAG = DownloadsSelectionFragment.class.getSimpleName();

    @Override
    int getEmptyTextRes() {
        return R.string.downloads_fragment_empty_text;
    }

    @Override
    int getEmptyIconRes() {
        return R.drawable.ic_download_empty;
    }

    /**
     * Only shows the progress bar and hides the grid. The actual loading is delegated to
     * DataService.
     */
    @Override
    protected void refreshMedia() {
        //Method to show loading of data
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);

        Log.d(TAG, "loadData call");

        //Start Service to load Download data
        DataService.startLoadDownloadData(getActivity());
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The mode is kept so it can be used later.
        this.actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.action_toolbar, menu);

        //Disable the BottomBar if the actionMode is active
        ((MainActivity) getActivity()).hideBottomBar();

        //Set selection mode flag in the adapter
        adapter.setOptionsVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Share and repost are hidden every time the action mode is prepared.
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_repost).setVisible(false);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        List<InstaObject> list = adapter.getSelectedItems();
        // With nothing selected, a toast is shown and false is returned, so the action mode stays
        // open.
        if (list.size() <= 0) {
            AppUtils.showShortToast(getString(R.string.no_media_item_selected));
            return false;
        }

        switch (item.getItemId()) {

            case R.id.action_delete:
                // Delete goes through runTask. Save below runs directly on the thread pool
                // executor, so several saves can run at the same time.
                MediaTask task = new MediaTask(list, MediaAction.DELETE_DATA);
                confirmMediaAction(task);
                break;

            //Save the selected media file to the storage
            case R.id.action_save:
                MediaTask mediaTask = new MediaTask(list, MediaAction.SAVE_DATA_TO_GALLERY);
                mediaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            default:
                // Other items return true here without reaching the call below. Only delete and
                // save reach it.
                return true;
        }

        mode.finish();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        if (!((MainActivity) getActivity()).isDownloadDataLoaded()) //Do loading
        {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        super.onActivityCreated(savedInstance);

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        adapter = new MediaAdapter(Glide.with(this));
    }

    /**
     * Callback to update
     * new item in the adapter
     */
    @Override
    public void onPermissionResult(final int pos) {

        Log.d("UpdateCallback", "notifyNewItemAddedAt: size " +
                AppMain.getInstance().getDownloadItems().size());

        // Skipped when there is no host or it is finishing. The adapter update is posted to the UI
        // thread because this callback may come from the loading side.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter.getItemCount() == 1) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemInserted(pos);
                    }

                }
            });
        }

    }
}
