/*
 * Shows saved media in a two-column grid with an empty-state view, supports multi-select through
 * an ActionMode, and deletes or copies selected items on a background task. onCreateView builds
 * the grid once and either requests storage permission or calls the subclass's refreshMedia, and a
 * granted permission result calls refreshMedia again. Taps toggle selection while action mode is
 * active and otherwise open a detail fragment chosen by subclass type. confirmMediaAction asks for
 * confirmation and then runs MediaTask, which updates a progress dialog per item and finally ends
 * action mode and refreshes the adapter. onDataReady switches between progress bar and grid
 * according to the load flags MainActivity reports.
 */
package privatia.instadownloader.ui.fragments;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.db.InstaDataDao;
import app.model.InstaObject;
import app.model.Media;
import app.model.Purchase;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.DownloadListener;
import privatia.instadownloader.R;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.profiles.BaseGridAdapter;
import privatia.instadownloader.ui.view.GridSpacingItemDecoration;
import privatia.instadownloader.ui.view.RecycleViewWithEmptyView;
import privatia.instadownloader.ui.view.WrapperGridLayoutManager;

import com.bumptech.glide.Glide;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseMediaListFragment extends BaseListFragment implements BaseGridAdapter.GridActionListener, ActionMode.Callback {
    private static final String LOG_TAG = BaseMediaListFragment.class.getSimpleName();
    /**
     * Inflated once and reused, so the grid setup, listener wiring and the permission-or-refresh
     * step run only on the first view creation.
     */
    protected View rootView;
    protected RecycleViewWithEmptyView recyclerView;
    protected WrapperGridLayoutManager layoutManager;
    protected GridSpacingItemDecoration itemDecoration;
    protected ProgressBar progressBar;
    protected BaseGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        showBottomBar();
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_containt, container, false);
        nativeAdContainer = (ViewGroup) rootView.findViewById(R.id.native_ad_container);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarContent);
        recyclerView = (RecycleViewWithEmptyView) rootView.findViewById(R.id.recycleGrid);
        View emptyView = rootView.findViewById(R.id.emptyView);
        AppCompatImageView emptyImageView = (AppCompatImageView) rootView.findViewById(R.id.empttImageViewIconHolder);
        TextView emptyTextView = (AppCompatTextView) rootView.findViewById(R.id.emptyTextView);

        // The drawable resource id is boxed to an Integer so Glide loads it as a resource into the
        // empty-state image.
        Glide.with(this).load(Integer.valueOf(getEmptyIconRes())).into(emptyImageView);
        emptyTextView.setText(getEmptyTextRes());
        recyclerView.setEmptyView(emptyView);
        layoutManager = new WrapperGridLayoutManager(getActivity(), 2);
        itemDecoration = new GridSpacingItemDecoration(2, 8, false, 0);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The grid listener is set on the adapter so clicks, long clicks and option taps come back
        // to this fragment.
        adapter.setGridListener(this);

        // Only the GalleryFragment subclass on API 23 or newer without
        // AppConstants.requiredPermissions waits for permission; every other case loads media at
        // once, and the gallery case loads later from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this instanceof GalleryFragment && !AppUtils.hasPermissions(getActivity(), AppConstants.requiredPermissions)) {
            requestStoragePermission();
        } else {
            refreshMedia();
        }
        return rootView;
    }


    /**
     * Implemented by subclasses to load their media; called from onCreateView and after request
     * code 1 is granted.
     */
    protected abstract void refreshMedia();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        // Only request code 1 can clear this, and refreshMedia runs only when it stays true.
        boolean permAllowed = true;

        switch (requestCode) {
            case 1:

                // The request counts as granted only when results are present and the first two
                // entries are PERMISSION_GRANTED.
                if (!(grantResults.length > 0) || !(grantResults[0] == PackageManager.PERMISSION_GRANTED) || !(grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    {
                        permAllowed = false;
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            MaterialDialog.Builder permissionBuilder = AppUtils.createStyledDialog(getActivity());
                            permissionBuilder.title(R.string.permission);
                            permissionBuilder.content(R.string.permission_message);
                            permissionBuilder.positiveText(R.string.ask_again);

                            // "Ask again" requests the permission again, so its result comes back
                            // here and can reopen this dialog until access is granted.
                            permissionBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        requestStoragePermission();
                                }
                            });
                            permissionBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                            // Without window focus no dialog is shown, and media stays unloaded
                            // because permAllowed is false.
                            if (getActivity() != null && getActivity().hasWindowFocus()) {
                                permissionBuilder.show();
                            }
                        }
                    }
                }
                break;
            default:
                // Other request codes go to the superclass and return before the refreshMedia
                // step.
                super.onRequestPermissionsResult(requestCode, permission, grantResults);
                return;
        }
        if (permAllowed) {
            refreshMedia();
        }
    }

    /**
     * When the limit applies, the activity's subscription list is scanned until one purchase
     * reports as subscribed; if none does, or the list is null or empty, the remove-ads dialog
     * opens and selection is left unchanged. Example: with two items selected, tapping a third
     * unselected item runs this check, while tapping either selected one toggles it off directly.
     */
    private void toggleSelection(int position) {
        // selecting more than two items requires a pro purchase; deselecting never does
        if ((adapter.getSelectedCount() >= 2) && !adapter.getSelectedItems().contains(adapter.getItem(position))) {
            // If there is no activity the subscription check is skipped and the selection change
            // goes ahead.
            if (((MainActivity) getActivity()) != null) {
                List<Purchase> purchasesList = ((MainActivity) getActivity()).getSubscriptionStatusViewModel().getSubscriptions().getValue();
                boolean proExist = false;
                if (purchasesList != null && purchasesList.size() > 0) {
                    for (Purchase purchase : purchasesList) {
                        proExist = ((MainActivity) getActivity()).getSubscriptionStatusViewModel().isSubscribed(purchase);
                        if (proExist) {
                            break;
                        }
                    }

                }

                if (!proExist) {
                    notifyListenerStop();
                    return;
                }
            }
        }

        adapter.toggleSelection(position);
        // The title shows the new selected count formatted into the select_count_check string.
        String title = getString(R.string.select_count_check, new Object[]{adapter.getSelectedCount()});
        actionMode.setTitle(title);

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Nulling actionMode sends later taps back to opening details, and clearing the selection
        // plus restoring the bottom bar and item options returns the grid to normal mode.
        actionMode = null;
        adapter.clearSelection();
        ((MainActivity) getActivity()).showBottomBar();
        adapter.setOptionsVisibility(View.VISIBLE);
    }

    @Override
    public void onItemLongClick(int position) {
        // Each long press, tap and options tap first calls showFullscreenAd.
        showFullscreenAd();

        // Action mode starts only on the first long press; later long presses just toggle
        // selection.
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
        toggleSelection(position);
    }

    @Override
    public void onItemClick(int position) {
        showFullscreenAd();
        if (actionMode != null) {
            toggleSelection(position);
            return;
        }

        Log.d(LOG_TAG, "onMediaClick: ");

        // The tapped position is written to shared preferences under "shared_element_position"
        // before navigating.
        AppMain.getInstance().getPreferences().edit().putInt("shared_element_position", position).apply();
        BaseFragment.BaseFragmentListener baseFragmentListener;
        Fragment fragment;
        // The destination is chosen by subclass: DownloadsSelectionFragment opens
        // DownloadsFragment and GalleryFragment opens GalleryItemsFragment, both with the tapped
        // position; any other subclass returns after the preference write.
        if (this instanceof DownloadsSelectionFragment) {
            baseFragmentListener = listener;
            fragment = DownloadsFragment.newInstance(position);
        } else {
            if (this instanceof GalleryFragment) {
                baseFragmentListener = listener;
                fragment = GalleryItemsFragment.newInstance(position);
            } else {
                return;
            }
        }
        baseFragmentListener.switchFragment(fragment);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Expands the app bar before pausing; the cast or call can fail when the activity is
        // missing or of another type, and that exception is ignored.
        try {
            ((MainActivity) getActivity()).expandAppBar();
        } catch (Exception ex) {
            // ignored
        }
        super.onPause();
    }

    @Override
    public void selectItem(InstaObject instaObject) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
        // Translates the object into its adapter position, which toggleSelection uses for both the
        // limit check and the toggle.
        int position = adapter.indexOf(instaObject);
        toggleSelection(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Nested scrolling is enabled while the view is attached and turned off again in
        // onDestroyView.
        recyclerView.setNestedScrollingEnabled(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        recyclerView.setNestedScrollingEnabled(false);
        super.onDestroyView();
    }

    @Override
    public void onOptionsClick(int position) {
        showFullscreenAd();
        // The sheet is built for the tapped item and shown on the activity's support fragment
        // manager.
        DownloadOptionsSheet dialog = DownloadOptionsSheet.newInstance(adapter.getItem(position));
        dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
    }


    /**
     * Builds a non-cancelable yes/no dialog with the task's item count in its content; if
     * formatting or building with the counted string throws, the content falls back to
     * dialogue_delete_data_with_count_default with the same count. Yes runs the task on
     * AsyncTask.THREAD_POOL_EXECUTOR, so it runs alongside other AsyncTasks instead of queuing on
     * the serial default executor. Without window focus no dialog appears and nothing is run.
     */
    protected void confirmMediaAction(final MediaTask task) {

        final int size = task.getItemCount();
        MaterialDialog.Builder builder = AppUtils.createStyledDialog(getActivity());
        builder.title(R.string.delete);
        builder.cancelable(false);
        try {
            builder.content(getString(R.string.dialogue_delete_data_with_count, new Object[]{size}));
            builder.positiveText(R.string.yes);
            builder.negativeText(R.string.no);
            builder.build();
        } catch (Exception ex) {

            builder.content(getString(R.string.dialogue_delete_data_with_count_default, new Object[]{size}));
            builder.positiveText(R.string.yes);
            builder.negativeText(R.string.no);
            builder.build();
        }


        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        if (getActivity() != null && getActivity().hasWindowFocus()) {
            builder.show();
        }
    }

    public enum MediaAction {SAVE_DATA_TO_GALLERY, DELETE_DATA}

    /**
     * Inner, non-static class so it can reach the fragment's activity, adapter and actionMode;
     * each item publishes one progress step, so the dialog's maximum equals the item count.
     */
    public class MediaTask extends AsyncTask<Void, Integer, Void> {

        private MediaAction action;
        private List<InstaObject> items;
        private MaterialDialog progressDialog;

        public MediaTask(List<InstaObject> items, MediaAction action) {
            this.items = items;
            this.action = action;
        }

        public int getItemCount() {
            return items.size();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is created only with a live activity; otherwise progressDialog
            // stays null and later updates and dismissal skip it.
            if (!(getActivity() == null || getActivity().isFinishing())) {
                MaterialDialog.Builder builder = AppUtils.createStyledDialog(getActivity());
                builder.content("Please wait");
                builder.cancelable(false);
                // A determinate bar whose maximum is the number of items, with its numbers shown.
                builder.progress(false, items.size(), true);
                progressDialog = builder.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Both branches publish one step per item whether it succeeds or fails. Example:
            // saving three items where the second throws still moves the bar through 1, 2 and 3.
            if (action == MediaAction.DELETE_DATA) {
                for (InstaObject item : items) {
                    deleteInstaObject(item);
                    publishProgress(1);
                }

            } else if (action == MediaAction.SAVE_DATA_TO_GALLERY) {
                for (InstaObject item : items) {
                    try {
                        InstaObject object = saveItem(item);
                        // On success the app-level store gets the returned object in place of the
                        // original entry.
                        AppMain.getInstance().replaceItem(item, object);
                        publishProgress(1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        publishProgress(1);

                    }
                }
            }

            return null;
        }

        /**
         * Deletes each media file of the item, then removes the item from the app-level store; a
         * null item is skipped.
         */
        private void deleteInstaObject(InstaObject item) {
            if (item == null) return;

            List<Media> medias = item.getMediaList();
            for (Media m : medias) {
                deleteFile(m.getMediaSavedPath());
            }
            AppMain.getInstance().removeItem(item);
        }

        /**
         * Empty paths and files that do not exist are skipped, and AppUtils.scanMediaFile is
         * called with the path only after a successful delete.
         */
        private boolean deleteFile(String absolutePath) {
            if (AppUtils.isEmpty(absolutePath)) {
                return false;
            }
            File f = new File(absolutePath);
            if (f.exists()) {
                if (f.delete()) {
                    AppUtils.scanMediaFile(AppMain.getInstance(), absolutePath);
                }
            }
            return false;
        }

        private InstaObject saveItem(InstaObject item) throws Exception {

            // A recordId of -1 is treated as not stored, so saving throws, and doInBackground
            // catches it and still counts the item.
            if (item != null && item.getRecordId() != -1) {
                saveToGallery(item);
                InstaDataDao.updateSaveLocation(item);
                return item;
            } else {
                throw new Exception("Unable to Save");
            }
        }

        /**
         * All checks run before anything is copied: storage mounted, every media present with an
         * existing saved file, at least one file, a nonzero total size and enough free space.
         * Example: two files totalling 5 MB with 4 MB free throw the insufficient_storage message
         * and leave every file in place.
         */
        private void saveToGallery(InstaObject instaObject) throws Exception {
            if (!AppUtils.isSdCardMounted()) {
                throw new Exception("SdCard not available");
            }

            ArrayList<File> files = new ArrayList<File>();
            for (Media media : instaObject.getMediaList()) {
                if (media == null) {
                    throw new Exception("Unable to save. Restart Application");
                }
                File file = media.getMediaSavedFile();
                if (file == null || !file.exists()) {
                    throw new Exception("Unable to save. Restart Application");
                }
                files.add(file);
            }

            if (files.size() <= 0) {
                throw new Exception("Unable to save. Restart Application");
            }
            long totalSize = AppUtils.getTotalSize(files);
            if (totalSize == 0) {
                throw new Exception("Unable to save. Restart Application");
            }
            long availableStorage = AppUtils.getAvailableStorage();
            if (totalSize > availableStorage) {
                throw new Exception(getString(R.string.insufficient_storage));
            }

            for (File file : files) {
                // The copy keeps the source file name inside the download directory, and
                // FileUtils.copyFile overwrites a file already there with that name.
                File downloadedFile = new File(AppUtils.getDownloadDir(), file.getName());
                try {
                    FileUtils.copyFile(file, downloadedFile);
                    AppUtils.scanMediaFile(AppMain.getInstance(), downloadedFile.getAbsolutePath());
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // A failed copy stops the loop, so earlier copies stay and no original is
                    // deleted.
                    throw new Exception("Unable to save");

                }
            }

            // Originals are deleted only after every copy succeeded, so a complete save moves the
            // files rather than duplicating them.
            for (File file : files) {
                file.delete();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Increments only while MainActivity is running and the bar is below its maximum.
            if (AppUtils.isMainActivityRunning() && progressDialog != null && progressDialog.getCurrentProgress() != progressDialog.getMaxProgress()) {
                progressDialog.incrementProgress(1);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // With the activity gone this returns early, so the dialog is not dismissed, action
            // mode stays open and the adapter is not refreshed.
            if (!AppUtils.isMainActivityRunning() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (progressDialog != null) progressDialog.dismiss();
            if (actionMode != null) {
                // Finishing action mode triggers onDestroyActionMode, which clears the selection
                // and restores the bottom bar.
                actionMode.finish();
            }
            adapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }
    }

    private void notifyListenerStop() {
        // The hosting activity must implement DownloadListener; this runs when the selection limit
        // is hit without a subscription.
        DownloadListener listener = (DownloadListener) getActivity();
        if (listener != null) {
            listener.showRemoveAdsDialog();
        }
    }

    @Override
    public void onDataReady() {
        // Three cases: DownloadsSelectionFragment before download data is loaded shows the
        // progress bar, GalleryFragment before gallery data is loaded shows it too, and any other
        // state reveals the grid if it is invisible and hides the bar. The adapter is rebound in
        // every case where it exists.
        if (this instanceof DownloadsSelectionFragment && !((MainActivity) getActivity()).isDownloadDataLoaded()) {
            Log.d(LOG_TAG, "updateAdapter: ((MainActivity)getActivity()).isDownloadDataLoaded() " + ((MainActivity) getActivity()).isDownloadDataLoaded());
            progressBar.setVisibility(View.VISIBLE);
        } else if (!(this instanceof GalleryFragment) || ((MainActivity) getActivity()).isGalleryDataLoaded()) {
            Log.d(LOG_TAG, "updateAdapter: else part ");
            if (recyclerView.getVisibility() == View.INVISIBLE) {
                Log.d(LOG_TAG, "updateAdapter: mRecyclerView.getVisibility()==View.INVISIBLE");
                recyclerView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        } else {
            Log.d(LOG_TAG, "updateAdapter: ((MainActivity)getActivity()).isGalleryDataLoaded() " + ((MainActivity) getActivity()).isGalleryDataLoaded());
            progressBar.setVisibility(View.VISIBLE);
        }

        if (adapter != null) {
            // Clearing the recycled view pool makes rows bind into new holders rather than reused
            // ones.
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
    }
}
