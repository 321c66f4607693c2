/*
 * Gallery tab list that shows a spinner until the activity reports gallery data loaded and reloads
 * through DataService. Creating the action mode stores it for dismissActionMode and hides the
 * bottom bar and the adapter's option controls. Choosing Delete with a selection hands a
 * DELETE_DATA task to confirmMediaAction and closes the mode; with no selection it only shows a
 * toast.
 */
package privatia.instadownloader.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;

import com.bumptech.glide.Glide;

import app.model.InstaObject;
import app.util.AppUtils;
import privatia.instadownloader.R;
import privatia.instadownloader.services.DataService;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.profiles.GalleryGridAdapter;

import java.util.List;

/**
 * The Gallery tab: the grid of posts saved to the gallery (AppMain's gallery items). Selection
 * mode offers Delete only, since these posts are already in the gallery.
 */
public class GalleryFragment extends BaseMediaListFragment {

    private final static String TAG = GalleryFragment.class.getSimpleName();

    @Override
    int getEmptyTextRes() {
        return R.string.gallery_fragment_empty_text;
    }

    @Override
    int getEmptyIconRes() {
        return R.drawable.ic_gallery_empty;
    }

    @Override
    protected void refreshMedia() {
        // The spinner stays up and the list hidden until the started load reports back; INVISIBLE
        // keeps the list's layout space.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        Log.d(TAG, "refreshMedia call");
        DataService.startLoadGalleryData(getActivity());
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Kept so BaseListFragment.dismissActionMode can finish this mode later.
        this.actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.action_toolbar, menu);
        ((MainActivity) getActivity()).hideBottomBar();
        adapter.setOptionsVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Items of the shared action_toolbar menu are hidden one by one, leaving the rest, Delete
        // included.
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_repost).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(false);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List<InstaObject> list = adapter.getSelectedItems();
        // With nothing selected it returns false after the toast and leaves the mode open.
        if (list.size() <= 0) {
            AppUtils.showShortToast(getString(R.string.no_media_item_selected));
            return false;
        }
        if (item.getItemId() == R.id.action_delete) {
            confirmMediaAction(new MediaTask(list, MediaAction.DELETE_DATA));
            // The mode closes only after the task has been passed on.
            mode.finish();
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Chosen before the superclass runs: loaded data shows the list at once, otherwise the
        // spinner waits for the load.
        if (!((MainActivity) getActivity()).isGalleryDataLoaded()) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One adapter per fragment instance, with a Glide manager bound to this fragment's
        // lifecycle.
        adapter = new GalleryGridAdapter(Glide.with(this));
    }

    /**
     * A post newly saved to the gallery appears at its position.
     */
    @Override
    public void onPermissionResult(final int pos) {
        // Skipped once the activity is gone or finishing; runOnUiThread lets this be called from
        // any thread.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One item means the list was empty before, so the whole set is refreshed;
                    // otherwise only the row at pos is inserted, e.g. pos 0 with five items
                    // animates a new first row.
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
