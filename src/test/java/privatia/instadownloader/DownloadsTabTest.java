/*
 * Drives the Downloads tab of MainActivity on posts written straight through InstaDataDao, with no
 * server. storePosts resets the database and first-run flags and stores one post and file per
 * name; startMain launches the activity, and setUp waits until the selection grid shows all three
 * posts. Tests then tap cells, option-sheet rows, confirmation dialogs and action-mode items,
 * idling the main looper after each step, and check grid order, files on disk, rows in
 * DownloadDetails and MediaData, the clipboard and started intents. The static helpers have
 * package access.
 */
package privatia.instadownloader;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.apache.commons.io.IOUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.db.DatabaseManager;
import app.db.InstaDataDao;
import app.model.Dimensions;
import app.model.InstaObject;
import app.model.Media;
import app.util.AppConstants;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.fragments.DownloadsFragment;
import privatia.instadownloader.ui.fragments.DownloadsSelectionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5–J7: the Downloads tab as MainActivity hosts it, on posts stored with the app's own DAO. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTabTest {

    /** The first-run screens' flags, as they store them; then a post per name, oldest first. */
    static List<InstaObject> storePosts(String... names) throws Exception {
        AppHost.freshDatabase();
        AppMain.getInstance().getPreferences().edit()
                .putBoolean(AppConstants.languageSelectedKey, true)
                .putBoolean(AppConstants.policyApprovedKey, true)
                .putBoolean("firstOpen", false).commit();
        // Files go in the app's internal files directory, under the subdirectory named by the
        // internal_data_dir string resource.
        File dir = new File(AppHost.app().getFilesDir(), AppHost.app().getString(R.string.internal_data_dir));
        dir.mkdirs();
        List<InstaObject> posts = new ArrayList<>();
        for (String name : names) {
            File file = new File(dir, name + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The share test reads this text back through the content URI, so it must stay
                // "picture of " plus the name.
                out.write(("picture of " + name).getBytes());
            }
            Media media = new Media();
            media.setDimensions(new Dimensions(640, 640));
            media.setMediaUrl("https://www.instagram.com/media/" + name + ".jpg");
            media.setMediaSavedPath(file.getAbsolutePath());
            InstaObject post = new InstaObject("https://www.instagram.com/p/" + name + "/");
            post.setUsername(name);
            post.setText("caption of " + name);
            post.setInsideInternalStorage(true);
            List<Media> list = new ArrayList<>();
            list.add(media);
            post.addMediaList(list);
            // Stored one at a time in argument order, so the last name is the newest and is shown
            // first.
            InstaDataDao.addInstaData(post);
            posts.add(post);
            Thread.sleep(5);   // distinct UpdateTime: newest first in the lists
        }
        return posts;
    }

    static ActivityController<? extends FragmentActivity> startMain() throws Exception {
        @SuppressWarnings("unchecked")
        ActivityController<? extends FragmentActivity> controller = (ActivityController<? extends FragmentActivity>)
                AppHost.controller(new Intent(AppHost.app(), MainActivity.class));
        // Reports window focus to the activity, as a screen in front of the user would have.
        controller.windowFocusChanged(true);
        return controller;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) return (T) fragment;
        }
        return null;
    }

    static RecyclerView grid(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment fragment = shown(activity, type);
        // Returns null when no fragment of that type is showing.
        return fragment == null ? null : (RecyclerView) fragment.getView().findViewById(R.id.recycleGrid);
    }

    static int gridCount(FragmentActivity activity, Class<? extends Fragment> type) {
        RecyclerView grid = grid(activity, type);
        // while a service refills the app's lists (on its own thread) the grid is not settled
        boolean loading = AppMain.getInstance().getPreferences().getBoolean("isDataLoading", false);
        // Returns -1 when the grid is missing, loading or not visible; callers wait for a specific
        // count, which -1 never equals.
        return grid == null || loading || grid.getVisibility() != View.VISIBLE ? -1 : grid.getAdapter().getItemCount();
    }

    static View cell(RecyclerView grid, int position) {
        // Idles first so the grid has laid out and bound its view holders before one is looked up.
        AppHost.idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the options sheet of a grid cell and taps one of its rows. */
    static void sheetRow(RecyclerView grid, int position, int row) {
        cell(grid, position).findViewById(R.id.ivMediaOptionsGrid).performClick();
        AppHost.idle();
        // The options sheet opened by the click is the latest dialog shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(row).performClick();
        AppHost.idle();
    }

    static void confirm() {
        // Presses the positive button of the latest dialog, which must be a MaterialDialog that is
        // showing.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
    }

    static long rows(String table) {
        // Each acquireDatabase is paired with releaseDatabase.
        long count = DatabaseUtils.queryNumEntries(DatabaseManager.getInstance().acquireDatabase(), table);
        DatabaseManager.getInstance().releaseDatabase();
        return count;
    }

    private ActivityController<? extends FragmentActivity> controller;
    private FragmentActivity activity;
    private List<InstaObject> posts;

    @Before
    public void setUp() throws Exception {
        // Creation order alice, bob, carol gives grid order carol, bob, alice.
        posts = storePosts("alice", "bob", "carol");
        controller = startMain();
        activity = controller.get();
        AppHost.waitFor("the Downloads grid", 10000, () -> gridCount(activity, DownloadsSelectionFragment.class) == 3);
    }

    private RecyclerView downloads() {
        return grid(activity, DownloadsSelectionFragment.class);
    }

    private String name(int position) {
        return ((TextView) cell(downloads(), position).findViewById(R.id.ftProfileNameGrid)).getText().toString();
    }

    @Test
    public void gridListsThePostsAndATapOpensTheListAtThatPost() throws Exception {
        assertEquals("carol", name(0));
        assertEquals("bob", name(1));
        assertEquals("alice", name(2));

        cell(downloads(), 1).performClick();
        AppHost.waitFor("the list", 5000, () -> shown(activity, DownloadsFragment.class) != null);
        RecyclerView list = shown(activity, DownloadsFragment.class).getView().findViewById(R.id.recycleList);
        AppHost.idle();
        assertEquals(3, list.getAdapter().getItemCount());
        // The list holds all three posts but opens scrolled to position 1, the cell that was
        // tapped.
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void deleteFromTheSheetRemovesFilesAndRows() throws Exception {
        // posts.get(1) is bob, shown at grid position 1, the cell deleted below.
        File file = new File(posts.get(1).getMediaList().get(0).getMediaSavedPath());
        sheetRow(downloads(), 1, R.id.viewDeleteDataBottomSheet);
        confirm();

        AppHost.waitFor("the grid to reload", 10000, () -> gridCount(activity, DownloadsSelectionFragment.class) == 2);
        assertFalse(file.exists());
        // One row per post in DownloadDetails and one media row per post in MediaData, so both go
        // from 3 to 2.
        assertEquals(2, rows("DownloadDetails"));
        assertEquals(2, rows("MediaData"));
        assertEquals("carol", name(0));
        assertEquals("alice", name(1));
    }

    @Test
    public void copyCaptionFillsTheClipboard() throws Exception {
        sheetRow(downloads(), 0, R.id.viewCopyCaptionBottomSheet);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is a fixed prefix line, a line separator, then the caption.
        assertEquals("#ivsaver(@example_account)" + System.lineSeparator() + "caption of carol",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsAChooserWithTheFilesContentUri() throws Exception {
        sheetRow(downloads(), 0, R.id.viewShareDataBottomSheet);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority equals the package name, and reading the URI yields the bytes storePosts
        // wrote.
        assertEquals("privatia.instadownloader", uri.getAuthority());
        assertEquals("picture of carol", IOUtils.toString(activity.getContentResolver().openInputStream(uri), "UTF-8"));
    }

    @Test
    public void longPressSelectsAndDeletesTwoPosts() throws Exception {
        RecyclerView grid = downloads();
        // posts.get(2) is carol at grid position 0 and posts.get(0) is alice at position 2, the
        // two cells selected below.
        File first = new File(posts.get(2).getMediaList().get(0).getMediaSavedPath());
        File second = new File(posts.get(0).getMediaList().get(0).getMediaSavedPath());
        // A long press starts selection with cell 0; a plain tap while selecting adds cell 2.
        assertTrue(cell(grid, 0).performLongClick());
        AppHost.idle();
        cell(grid, 2).performClick();
        AppHost.idle();
        ActionMode mode = actionMode();
        // The action mode title carries the selection count, 2.
        assertEquals(activity.getString(R.string.select_count_check, 2), mode.getTitle().toString());

        assertTrue(mode.getMenu().performIdentifierAction(R.id.action_delete, 0));
        AppHost.idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialogue_delete_data_with_count, 2), dialog.getContentView().getText().toString());
        confirm();

        // Files and rows are removed off the main thread, so this is awaited before the grid is
        // checked.
        AppHost.waitFor("the two posts to go", 10000, () -> !first.exists() && !second.exists() && rows("DownloadDetails") == 1);
        AppHost.waitFor("the grid to reload", 10000, () -> gridCount(activity, DownloadsSelectionFragment.class) == 1);
        // Only bob remains, with its single media row.
        assertEquals("bob", name(0));
        assertEquals(1, rows("MediaData"));
    }

    @Test
    public void saveTaskEndingAfterTheScreenWasRecreatedLeavesTheOldFragment() throws Exception {
        assertTrue(cell(downloads(), 0).performLongClick());
        AppHost.idle();
        // Starts the save task for the selected post; the recreate below happens while it may
        // still be running.
        assertTrue(actionMode().getMenu().performIdentifierAction(R.id.action_save, 0));
        controller.recreate();   // e.g. the device is turned while the task runs
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // No active threads in the AsyncTask pool means the save task has ended; the test passes
        // if that end does not throw.
        AppHost.waitFor("the save task", 10000, () -> pool.getActiveCount() == 0);
        AppHost.idle();
    }

    private ActionMode actionMode() {
        // Reads the fragment's private actionMode field by reflection.
        return ReflectionHelpers.getField(shown(activity, DownloadsSelectionFragment.class), "actionMode");
    }
}
