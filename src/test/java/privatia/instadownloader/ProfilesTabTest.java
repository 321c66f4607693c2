/*
 * Covers the Profiles tab of MainActivity, its bottom sheet and the profile picture screen,
 * against a local InstagramServer started on ports 80 and 443 for each test. Rows go straight into
 * a fresh database through storeDownload. openProfilesTab then launches the app past its first-run
 * screens, and the helpers open the sheet and the picture screen from the first list row. The
 * picture tests check which paths the server was asked for, the shown image by its width, the JPEG
 * saved in DCIM/Insta-Profile with its media scan broadcast, and the error view when offline or
 * when the server has no such profile.
 */
package privatia.instadownloader;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import app.db.InstaDataDao;
import app.model.InstaObject;
import app.util.AppConstants;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.fragments.ProfilePicDownloadFragment;
import privatia.instadownloader.ui.fragments.ProfilesFragment;
import privatia.instadownloader.ui.fragments.ProfilesSheet;
import stubs.instagram.InstagramServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 (Profiles tab and its sheet) and J10 (the profile picture screen). */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTabTest {
    /**
     * One server per test instance: started in setUp and stopped in tearDown.
     */
    private final InstagramServer server = new InstagramServer();

    @Before
    public void setUp() throws Exception {
        AppHost.freshDatabase();   // each test's rows in its own database, whatever the order
        // Past the first run, as the language, terms and tutorial screens leave it.
        AppMain.getInstance().getPreferences().edit()
                .putBoolean(AppConstants.languageSelectedKey, true)
                .putString(AppConstants.selectedLanguageKey, "en")
                .putBoolean(AppConstants.policyApprovedKey, true)
                .putBoolean("firstOpen", false).apply();
        // Shared storage must be mounted for the save to DCIM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Passes the trust store path from the javax.net.ssl.trustStore system property to the
        // server along with its password.
        server.start(80, 443, System.getProperty("javax.net.ssl.trustStore"), "changeit");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profilesTabListsStoredProfilesLatestFirstAndSheetCopiesUsername() throws Exception {
        storeDownload("older_user", "Older User", "");
        long stored = System.currentTimeMillis();
        while (System.currentTimeMillis() == stored) Thread.yield();   // distinct UpdateTime
        storeDownload("nasa", "NASA", "");
        MainActivity activity = openProfilesTab();

        RecyclerView list = profilesList(activity);
        // Waits until the adapter holds both rows, then lays the list out so every position has a
        // view holder to read.
        AppHost.waitFor("two profile rows", 10000, () -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        // Latest first: nasa, stored second, is row 0 and the older profile is row 1.
        assertEquals("nasa", rowText(list, 0, R.id.txtProfileNameList));
        assertEquals("Older User", rowText(list, 1, R.id.txtProfileFullNameList));

        ProfilesSheet sheet = openSheet(activity, list);
        assertEquals("nasa", ((TextView) sheet.getView().findViewById(R.id.ftProfileNameBottomSheet)).getText().toString());
        sheet.getView().findViewById(R.id.btnCopyProfileName).performClick();
        AppHost.idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must end with a newline followed by the username; what comes before it
        // is not checked.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("\nnasa"));
    }

    @Test
    public void profilePictureIsFetchedShownAndSavedAsJpeg() throws Exception {
        // The server holds a 500x250 blue JPEG for nasa, while the row points at a 64x64 red local
        // file, so a width of 500 can only come from the server.
        server.addProfile("nasa", "NASA", InstagramServer.sampleJpeg(500, 250, Color.BLUE, "nasa"));
        File local = new File(AppHost.app().getFilesDir(), "nasa.jpg");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(InstagramServer.sampleJpeg(64, 64, Color.RED, "old"));
        }
        storeDownload("nasa", "NASA", local.getAbsolutePath());
        ProfilePicDownloadFragment screen = openPictureScreen(openProfilesTab());
        ImageView picture = screen.getView().findViewById(R.id.imgProfilePicDownload);

        AppHost.waitFor("the served picture", 20000, () -> bitmapWidth(picture.getDrawable()) == 500);
        // The picture was fetched from the profile path /nasa on the server.
        assertTrue(server.requestedPaths().contains("/nasa"));
        assertEquals(View.GONE, screen.getView().findViewById(R.id.errorView).getVisibility());

        // Once the picture shows, the save menu item must be enabled; clicking it writes the file
        // checked below.
        assertTrue(shadowOf(screen.getActivity()).getOptionsMenu().findItem(R.id.action_save_profile_pic).isEnabled());
        shadowOf(screen.getActivity()).clickMenuItem(R.id.action_save_profile_pic);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Insta-Profile");
        File[] saved = dir.listFiles();
        // Exactly one file, named nasa…jpg, must be in the directory; ImageIO reads it back to
        // prove it is a JPEG 500 pixels wide, the served width.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("nasa") && saved[0].getName().endsWith(".jpg"));
        BufferedImage image = ImageIO.read(saved[0]);
        assertNotNull("a JPEG", image);
        assertEquals(500, image.getWidth());
        // The app must also broadcast a media scan for that exact file URI; findFirst().get()
        // throws if no such broadcast was sent.
        Intent scan = shadowOf(AppHost.app()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void offlineOrUnknownProfileShowsErrorViewAndTapRetries() throws Exception {
        storeDownload("nasa", "NASA", "");
        MainActivity activity = openProfilesTab();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept for restoring, then cleared so the device looks
        // offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ProfilePicDownloadFragment screen = openPictureScreen(activity);
        View errorView = screen.getView().findViewById(R.id.errorView);
        // Offline, the screen shows its error view at once and sends the server no request.
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertTrue(server.requestedPaths().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        errorView.performClick();   // online now, but the stand-in does not serve this profile
        // The tap hides the error view while the screen retries; once the server answers without
        // the profile the view comes back and /nasa is in the request log.
        assertEquals(View.GONE, errorView.getVisibility());
        AppHost.waitFor("the error view", 20000, () -> errorView.getVisibility() == View.VISIBLE);
        assertTrue(server.requestedPaths().contains("/nasa"));

        // With the profile added, another tap fetches the 500-wide picture and the error view
        // stays hidden.
        server.addProfile("nasa", "NASA", InstagramServer.sampleJpeg(500, 250, Color.GREEN, "nasa"));
        errorView.performClick();
        ImageView picture = screen.getView().findViewById(R.id.imgProfilePicDownload);
        AppHost.waitFor("the served picture", 20000, () -> bitmapWidth(picture.getDrawable()) == 500);
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void profileDataArrivingAfterTheListIsDestroyedIsIgnored() throws Exception {
        MainActivity activity = openProfilesTab();
        ProfilesFragment list = find(activity, ProfilesFragment.class);
        // Removes the list fragment with commitNow, then delivers the data callback to it; the
        // test passes if that throws nothing.
        activity.getSupportFragmentManager().beginTransaction().remove(list).commitNow();
        list.onDataReady();   // as MainActivity's receiver passes on a profile data message
    }

    /** Stores a finished download as DownloadService does, which writes its profile row too. */
    private static void storeDownload(String username, String fullName, String picPath) {
        // Builds the post and picture URLs from the username, e.g. nasa gives a picture URL ending
        // in /media/profile/nasa.jpg.
        InstaObject post = new InstaObject("https://www.instagram.com/p/" + username + "/");
        post.setUsername(username);
        post.setFullName(fullName);
        post.setProfilePicUrl("https://www.instagram.com/media/profile/" + username + ".jpg");
        // picPath is empty in the list and error tests and a local JPEG file in the picture test.
        post.setProfilePicDataPath(picPath);
        InstaDataDao.addInstaData(post);
    }

    private static MainActivity openProfilesTab() throws Exception {
        // The cast to MainActivity relies on setUp having stored the past-first-run preferences.
        MainActivity activity = (MainActivity) AppHost.launch();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_profiles);
        AppHost.idle();
        return activity;
    }

    private static RecyclerView profilesList(MainActivity activity) {
        return find(activity, ProfilesFragment.class).getView().findViewById(R.id.recycleGrid);
    }

    private static ProfilesSheet openSheet(MainActivity activity, RecyclerView list) throws Exception {
        AppHost.waitFor("a profile row", 10000, () -> list.getAdapter().getItemCount() > 0);
        layOut(list);
        // Taps row 0 and idles; the sheet is then looked for among the support fragments.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        ProfilesSheet sheet = find(activity, ProfilesSheet.class);
        assertNotNull("profile sheet", sheet);
        return sheet;
    }

    private static ProfilePicDownloadFragment openPictureScreen(MainActivity activity) throws Exception {
        ProfilesSheet sheet = openSheet(activity, profilesList(activity));
        // The sheet's download button opens the picture screen, found the same way as the sheet.
        sheet.getView().findViewById(R.id.btnDownloadProfilePic).performClick();
        AppHost.idle();
        ProfilePicDownloadFragment screen = find(activity, ProfilePicDownloadFragment.class);
        assertNotNull("profile picture screen", screen);
        return screen;
    }

    /**
     * First fragment of the type in the activity's support fragment manager, or null; fragments
     * nested inside other fragments are not searched.
     */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    private static void layOut(View view) {
        // Measures and lays the view out at exactly 480x800, so the RecyclerView binds the rows
        // that fit on screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static int bitmapWidth(Drawable drawable) {
        // Gives -1 for anything but a BitmapDrawable that holds a bitmap, so a placeholder or an
        // empty ImageView never matches a width check.
        if (!(drawable instanceof BitmapDrawable)) return -1;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap == null ? -1 : bitmap.getWidth();
    }
}
