/*
 * Checks the Gallery tab as MainActivity hosts it. The first test moves a downloaded post into
 * DCIM, so it leaves the Downloads grid and appears in the Gallery grid, its detail screen and its
 * items list. The second test checks that the storage permission must be granted before the
 * Gallery loads. Posts are stored and MainActivity started through DownloadsTabTest's helpers.
 * grid, gridCount, cell, sheetRow and shown come from its static import. Every wait polls a
 * condition through AppHost.waitFor with a time limit in milliseconds.
 */
package privatia.instadownloader;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.db.InstaDataDao;
import app.model.InstaObject;
import app.util.AppConstants;
import app.util.AppUtils;
import privatia.instadownloader.ui.fragments.DownloadsSelectionFragment;
import privatia.instadownloader.ui.fragments.ExploreFragment;
import privatia.instadownloader.ui.fragments.GalleryFragment;
import privatia.instadownloader.ui.fragments.GalleryItemsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static privatia.instadownloader.DownloadsTabTest.*;

/** J6 save to gallery and J8: the Gallery tab as MainActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTabTest {

    /**
     * Selects the Gallery item in the bottom navigation as a tap would, then idles through AppHost
     * so the tab's fragment is in place before callers look for it.
     */
    private static void openGallery(FragmentActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_gallery);
        AppHost.idle();
    }

    /** A device with its shared storage mounted and space free on it. */
    private static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks with 50000 free and 50000 available for the external storage
        // root, so a free-space check on shared storage finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /**
     * True only once a fragment of the type is shown and its progress bar is GONE; a fragment not
     * yet shown gives false instead of a null dereference.
     */
    private static boolean loaded(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment fragment = shown(activity, type);
        return fragment != null && fragment.getView().findViewById(R.id.progressBarContent).getVisibility() == View.GONE;
    }

    @Test
    public void saveMovesTheFilesToDcimAndThePostToTheGalleryTab() throws Exception {
        mountStorage();
        // Two posts, so the Downloads grid starts at 2 and must drop to 1 after one is saved.
        List<InstaObject> posts = DownloadsTabTest.storePosts("alice", "bob");
        // Permissions are granted before MainActivity starts, so no permission request comes up in
        // this flow.
        shadowOf(AppHost.app()).grantPermissions(AppConstants.requiredPermissions);
        FragmentActivity activity = DownloadsTabTest.startMain().get();
        AppHost.waitFor("the Downloads grid", 10000, () -> gridCount(activity, DownloadsSelectionFragment.class) == 2);
        // Path of alice's first media file before the save; it must be gone afterwards.
        File saved = new File(posts.get(0).getMediaList().get(0).getMediaSavedPath());

        // Opens the sheet of grid position 1 and taps its Save row; the content check below shows
        // this is alice's post.
        sheetRow(grid(activity, DownloadsSelectionFragment.class), 1, R.id.viewSaveDataBottomSheet);

        // Expected destination: the same file name under DCIM/Insta-Download on the external
        // storage root.
        File moved = new File(Environment.getExternalStorageDirectory(), "DCIM/Insta-Download/" + saved.getName());
        // A move, not a copy: the condition needs the new file present and the old one gone.
        AppHost.waitFor("the file to move", 10000, () -> moved.exists() && !saved.exists());
        AppHost.waitFor("the Downloads grid to reload", 10000, () -> gridCount(activity, DownloadsSelectionFragment.class) == 1);
        assertEquals("picture of alice", new String(java.nio.file.Files.readAllBytes(moved.toPath())));

        openGallery(activity);
        AppHost.waitFor("the Gallery grid", 10000, () -> gridCount(activity, GalleryFragment.class) == 1);
        RecyclerView grid = grid(activity, GalleryFragment.class);
        // The moved post appears in the Gallery grid under alice's profile name.
        assertEquals("alice", ((TextView) cell(grid, 0).findViewById(R.id.ftProfileNameGrid)).getText().toString());

        // the gallery post's sheet has no Save row; Open shows its detail screen
        sheetRow(grid, 0, R.id.viewOpenDataBottomSheet);
        AppHost.waitFor("the detail screen", 5000, () -> shown(activity, ExploreFragment.class) != null);
        ExploreFragment detail = shown(activity, ExploreFragment.class);
        assertEquals("caption of alice", ((TextView) detail.getView().findViewById(R.id.txtMediaCaption)).getText().toString());
        // The detail screen of a post that is already in the gallery must not show its Save
        // button.
        assertFalse(detail.getView().findViewById(R.id.bottomButtonSave).isShown());

        // Back returns from the detail screen to the Gallery grid; tapping its cell then opens the
        // items list, which must hold the one saved post.
        activity.onBackPressed();
        AppHost.idle();
        cell(grid(activity, GalleryFragment.class), 0).performClick();
        AppHost.waitFor("the Gallery list", 5000, () -> shown(activity, GalleryItemsFragment.class) != null);
        RecyclerView list = shown(activity, GalleryItemsFragment.class).getView().findViewById(R.id.recycleList);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void galleryAsksForStoragePermissionAndLoadsOnceGranted() throws Exception {
        mountStorage();
        // One post, moved into the download directory by hand, with its new location recorded as a
        // saved post, so Downloads is empty and only the Gallery has a row.
        InstaObject post = DownloadsTabTest.storePosts("alice").get(0);
        File saved = new File(post.getMediaList().get(0).getMediaSavedPath());
        FileUtils.moveFile(saved, new File(AppUtils.getDownloadDir(), saved.getName()));
        InstaDataDao.updateSaveLocation(post);   // as DataOperationService stores a saved post
        FragmentActivity activity = DownloadsTabTest.startMain().get();
        // Waits for loading to finish instead of a count, because the expected count is zero.
        AppHost.waitFor("the Downloads grid", 10000, () -> loaded(activity, DownloadsSelectionFragment.class));
        assertEquals(0, grid(activity, DownloadsSelectionFragment.class).getAdapter().getItemCount());
        assertTrue(shown(activity, DownloadsSelectionFragment.class).getView().findViewById(R.id.emptyView).isShown());

        openGallery(activity);
        // Opening the Gallery without the permission must request WRITE_EXTERNAL_STORAGE and leave
        // the Gallery not loaded.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(loaded(activity, GalleryFragment.class));

        // Robolectric delivers no permission result by itself: the test grants the permissions on
        // the app, then calls onRequestPermissionsResult with the same request code and
        // PERMISSION_GRANTED for each one.
        shadowOf(AppHost.app()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        AppHost.waitFor("the Gallery grid", 10000, () -> gridCount(activity, GalleryFragment.class) == 1);
    }
}
