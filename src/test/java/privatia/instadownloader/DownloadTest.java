package privatia.instadownloader;

import android.app.Activity;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.g_2;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.db.InstaDataDao;
import app.model.InstaObject;
import app.model.Media;
import app.model.ProfileObject;
import app.util.AppConstants;
import privatia.instadownloader.services.DataOperationService;
import privatia.instadownloader.services.DataService;
import privatia.instadownloader.services.DownloadService;
import privatia.instadownloader.ui.AppMain;
import privatia.instadownloader.ui.MainActivity;
import privatia.instadownloader.ui.fragments.UrlHelpDialogFragment;
import stubs.instagram.InstagramServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3, J4, J18 (count of new downloads) and J19: a post's link, pasted, shared, opened or copied, downloaded from the Instagram stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Payloads the server returns for photos; saved files are compared byte for byte against them,
     * so the two arrays must differ for the album test to tell its items apart.
     */
    private static final byte[] JPEG_1 = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
    private static final byte[] JPEG_2 = {(byte) 0xFF, (byte) 0xD8, 4, 5, 6, 7, (byte) 0xFF, (byte) 0xD9};
    /**
     * Payload the server returns for videos; the shared-video test expects the file saved from it
     * to end in .mp4.
     */
    private static final byte[] MP4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 9, 8, 7};

    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, started in
     * setUp and stopped in tearDown.
     */
    private final InstagramServer server = new InstagramServer();

    @Before
    public void setUp() throws Exception {
        // ports 80 and 443 (www.instagram.com points here); waits while another test run holds them
        for (long end = System.currentTimeMillis() + 300000; ; Thread.sleep(500)) {
            try {
                server.start(80, 443, System.getProperty("javax.net.ssl.trustStore"), "changeit");
                break;
            } catch (java.net.BindException e) {
                // Only BindException is retried, every 500 ms; any other failure ends setUp at
                // once. Once the 300000 ms window (five minutes) has passed, the last
                // BindException is rethrown and the test fails.
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        // Done before the preferences are written, so downloads, counts and receivers from an
        // earlier test cannot leak into this one.
        AppHost.freshDatabase();
        AppHost.freshBroadcasts();
        // past the first run, as the language, terms and tutorial screens leave it
        AppMain.getInstance().getPreferences().edit()
                .putBoolean(AppConstants.languageSelectedKey, true)
                .putBoolean(AppConstants.policyApprovedKey, true)
                .putBoolean("firstOpen", false).commit();
    }

    @After
    public void tearDown() {
        // Frees ports 80 and 443 so the next test's setUp can bind them without waiting out its
        // retry loop.
        server.stop();
        // Drops purchases added with addPurchaseForTests, such as the subscription in the gallery
        // test, so later tests run without one.
        BillingClient.clearForTests();
    }

    /**
     * Blocks for up to 20 s until MainActivity reports its download data loaded, so clicks and
     * assertions made afterwards see the loaded screen.
     */
    private static MainActivity mainScreen(Intent intent) throws Exception {
        MainActivity activity = (MainActivity) AppHost.start(intent);
        AppHost.waitFor("downloads loaded", 20000, activity::isDownloadDataLoaded);
        return activity;
    }

    /**
     * Passing false selects downloads not saved to the gallery; the gallery test queries true for
     * the others.
     */
    private static List<InstaObject> downloads() {
        return InstaDataDao.getDownloadsByStorage(false);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pastedAlbumLinkSavesBothFilesAndShowsThePostFirst() throws Exception {
        server.addProfile("anna.b", "Anna B", JPEG_1);
        server.addAlbumPost("ALBUM2", "anna.b", "Anna B", "two of us",
                Arrays.asList(InstagramServer.Item.photo(JPEG_1), InstagramServer.Item.photo(JPEG_2)));
        MainActivity activity = mainScreen(new Intent(AppHost.app(), MainActivity.class));

        String url = "https://www.instagram.com/p/ALBUM2/";
        ((EditText) activity.findViewById(R.id.txtUrl)).setText(url);
        activity.findViewById(R.id.btnDownload).performClick();
        RecyclerView grid = activity.findViewById(R.id.recycleGrid);
        // The adapter count alone can reach 1 before the grid is visible or laid out, so the wait
        // also needs the view holder at position 0 to be bound.
        AppHost.waitFor("the post shown in Downloads", 30000, () -> grid.getAdapter().getItemCount() == 1
                && grid.isShown() && grid.findViewHolderForAdapterPosition(0) != null);

        List<InstaObject> stored = downloads();
        assertEquals(1, stored.size());
        InstaObject post = stored.get(0);
        assertEquals(url, post.getInstaDataUrl());
        assertEquals("anna.b", post.getUsername());
        assertEquals("two of us", post.getText());
        assertEquals(2, post.getMediaList().size());
        // The media list keeps the album's item order: position 0 holds the JPEG_1 photo and
        // position 1 holds JPEG_2.
        assertArrayEquals(JPEG_1, Files.readAllBytes(new File(((Media) post.getMediaList().get(0)).getMediaSavedPath()).toPath()));
        assertArrayEquals(JPEG_2, Files.readAllBytes(new File(((Media) post.getMediaList().get(1)).getMediaSavedPath()).toPath()));
        ProfileObject profile = InstaDataDao.getProfileByName("anna.b");
        assertEquals("Anna B", profile.getProfileFullName());
        // The profile picture file holds the bytes registered with addProfile, which here are
        // JPEG_1.
        assertArrayEquals(JPEG_1, Files.readAllBytes(new File(profile.getProfilePicPath()).toPath()));
        assertEquals(url, AppMain.getInstance().getDownloadItems().get(0).getInstaDataUrl());
        // Notification 101 shows the count of new downloads; one post was stored, so its text
        // starts with "1 ".
        Notification service = shadowOf(notifications()).getNotification(101);
        assertTrue(shadowOf(service).getContentText().toString().startsWith("1 "));

        // J18: the count of new downloads is cleared when the app opens again
        AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        AppHost.waitFor("the count cleared", 20000, () -> InstaDataDao.getUncheckedCount() == 0);
        // Once the count is zero, notification 101 shows this hint text in place of a count.
        assertEquals("Press \"Copy Share Url\" in Instagram's Post Options",
                shadowOf(shadowOf(notifications()).getNotification(101)).getContentText().toString());
    }

    @Test
    public void sharedVideoLinkIsDownloaded() throws Exception {
        server.addVideoPost("VIDEO1", "bob", "Bob", "a film", MP4);
        // An ACTION_SEND with a text/plain extra, as another app's share sheet would send it to
        // MainActivity.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(AppHost.app(), MainActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://www.instagram.com/p/VIDEO1/");
        mainScreen(share);

        // No screen element is awaited here; the stored rows are polled directly.
        AppHost.waitFor("the video stored", 30000, () -> downloads().size() == 1);
        Media video = (Media) downloads().get(0).getMediaList().get(0);
        assertTrue(video.isVideo());
        assertTrue(video.getMediaSavedPath().endsWith(".mp4"));
        assertArrayEquals(MP4, Files.readAllBytes(new File(video.getMediaSavedPath()).toPath()));
    }

    @Test
    public void openedAndCopiedLinksAreDownloaded() throws Exception {
        server.addPhotoPost("OPENED1", "carl", "Carl", "opened", JPEG_1);
        server.addPhotoPost("COPIED1", "dora", "Dora", "copied", JPEG_2);
        ActivityController<? extends Activity> main = AppHost.controller(new Intent(AppHost.app(), MainActivity.class));
        // Waits on the controller's own activity, so the newIntent below reaches the instance that
        // has already loaded its data.
        AppHost.waitFor("downloads loaded", 20000, ((MainActivity) main.get())::isDownloadDataLoaded);

        // VIEW reaches the running (singleTask) main screen as a new intent
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/p/OPENED1/")));
        AppHost.waitFor("the opened post stored", 30000, () -> downloads().size() == 1);
        // the service watches the clipboard
        ClipboardManager clipboard = (ClipboardManager) AppHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The trailing ?igshid=x query is still accepted as post COPIED1.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/COPIED1/?igshid=x"));
        AppHost.waitFor("the copied post stored", 30000, () -> downloads().size() == 2);

        // The newest download comes first: the copied post was stored after the opened one, so it
        // is at index 0.
        assertEquals("copied", downloads().get(0).getText());
        assertEquals("opened", downloads().get(1).getText());
        assertEquals("copied", AppMain.getInstance().getDownloadItems().get(0).getText());
    }

    @Test
    public void downloadIsStoredOnlyAfterDataEditsEndEvenWhenADataLoadEndedFirst() throws Exception {
        server.addPhotoPost("WAIT1", "hal", "Hal", "waited", JPEG_1);
        // Created and left alive, so a data edit counts as running while the download proceeds.
        ServiceController<DataOperationService> edits = Robolectric.buildService(DataOperationService.class).create();
        // A data load that starts and ends before the download, which must not be taken as the
        // moment to store.
        Robolectric.buildService(DataService.class).create().destroy();
        DownloadService.startDownload("https://www.instagram.com/p/WAIT1/");
        // A request for the photo shows the download has reached the point where it would store
        // the post.
        AppHost.waitFor("the photo fetched", 30000, () -> server.requestedPaths().contains("/media/WAIT1/0.jpg"));
        Thread.sleep(3000);   // past DownloadService's 1.5 s polls: the post would be stored by now
        // No stored post after the wait shows storing is held while DataOperationService is alive.
        assertEquals(0, downloads().size());

        // Ending the edit service lets the held download store its post.
        edits.destroy();
        AppHost.waitFor("the post stored", 30000, () -> downloads().size() == 1);
    }

    @Test
    public void failedDownloadNotifiesAndItsTapRetries() throws Exception {
        MainActivity activity = mainScreen(new Intent(AppHost.app(), MainActivity.class));
        ((EditText) activity.findViewById(R.id.txtUrl)).setText("https://www.instagram.com/p/LATER1/");
        activity.findViewById(R.id.btnDownload).performClick();
        String text = activity.getString(R.string.unable_to_download);
        // The error notification's id is not fixed here, so it is found by its content text.
        AppHost.waitFor("the error notification", 30000, () -> errorNotification(text) != null);
        assertEquals(0, downloads().size());

        server.addPhotoPost("LATER1", "eve", "Eve", "now there", JPEG_1);
        // Sending the content intent acts as a tap on the notification; the post now exists, so
        // the retry stores it, and the notification is removed afterwards.
        errorNotification(text).contentIntent.send();
        AppHost.waitFor("the retried post stored", 30000, () -> downloads().size() == 1);
        assertEquals("now there", downloads().get(0).getText());
        assertNull(errorNotification(text));
    }

    /**
     * Returns the first notification whose content text equals text, or null if none does;
     * String.valueOf turns a missing text into "null", so the comparison never throws.
     */
    private static Notification errorNotification(String text) {
        return shadowOf(notifications()).getAllNotifications().stream()
                .filter(n -> text.equals(String.valueOf(shadowOf(n).getContentText()))).findFirst().orElse(null);
    }

    @Test
    public void privateAccountLinkNotifiesAndStoresNothing() throws Exception {
        // The server reports SECRET1 as belonging to a private account.
        server.addPrivatePost("SECRET1", "hidden");
        MainActivity activity = mainScreen(new Intent(AppHost.app(), MainActivity.class));

        ((EditText) activity.findViewById(R.id.txtUrl)).setText("https://www.instagram.com/p/SECRET1/");
        activity.findViewById(R.id.btnDownload).performClick();
        String title = activity.getString(R.string.account_is_private);
        AppHost.waitFor("the private-account notification", 30000, () -> shadowOf(notifications()).getAllNotifications()
                .stream().anyMatch(n -> title.equals(shadowOf(n).getContentTitle())));

        assertEquals(0, downloads().size());
        // No profile is stored either, so the private account leaves no data at all.
        assertTrue(InstaDataDao.getAllProfiles().isEmpty());
    }

    @Test
    public void emptyOrForeignLinkOpensTheLinkHelp() throws Exception {
        MainActivity activity = mainScreen(new Intent(AppHost.app(), MainActivity.class));
        // An empty field and a link on another host must both open UrlHelpDialogFragment; the
        // sheet is dismissed each time so the second pass cannot find the first pass's sheet.
        for (String text : new String[]{"", "https://example.com/p/X/"}) {
            ((EditText) activity.findViewById(R.id.txtUrl)).setText(text);
            activity.findViewById(R.id.btnDownload).performClick();
            AppHost.idle();
            Fragment sheet = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof UrlHelpDialogFragment).findFirst().orElse(null);
            assertNotNull(text, sheet);
            ((UrlHelpDialogFragment) sheet).dismiss();
            AppHost.idle();
        }
        // No request for a /p/ path reached the server, so neither input was fetched.
        assertFalse(server.requestedPaths().stream().anyMatch(p -> p.startsWith("/p/")));
    }

    @Test
    public void subscriberWithStoragePermissionSavesStraightToTheGallery() throws Exception {
        // The external storage is reported mounted so the app can write to DCIM on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage directory, so space queries on it return
        // these values.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        shadowOf(AppHost.app()).grantPermissions(AppConstants.requiredPermissions);
        // An active subscription, which this test needs before the direct-to-gallery path is
        // taken.
        BillingClient.addPurchaseForTests(BillingClient.SkuType.SUBS, new g_2("remove_ads_yearly", "token-1"));
        server.addPhotoPost("GALLERY1", "fay", "Fay", "to the gallery", JPEG_1);
        MainActivity activity = mainScreen(new Intent(AppHost.app(), MainActivity.class));
        // The subscription list is filled asynchronously, so the test waits until it holds an
        // active purchase before turning the setting on.
        AppHost.waitFor("an active subscription", 10000, () -> InstaDataDao.getSubscriptions().getValue() != null
                && InstaDataDao.getSubscriptions().getValue().stream().anyMatch(app.model.Purchase::isActive));

        // "save directly to gallery" switched on in the Settings tab
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_options);
        AppHost.idle();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.optionsContainer);
        ((CheckBoxPreference) settings.findPreference("directGallery")).performClick(settings.getPreferenceScreen());
        AppHost.idle();
        assertTrue(AppMain.getInstance().getPreferences().getBoolean("directGallery", false));

        ((EditText) activity.findViewById(R.id.txtUrl)).setText("https://www.instagram.com/p/GALLERY1/");
        activity.findViewById(R.id.btnDownload).performClick();
        // true selects downloads saved to the gallery; the next assertion checks that the other
        // set stays empty.
        AppHost.waitFor("the post stored in the gallery", 30000, () -> InstaDataDao.getDownloadsByStorage(true).size() == 1);
        assertEquals(0, downloads().size());
        File saved = new File(((Media) InstaDataDao.getDownloadsByStorage(true).get(0).getMediaList().get(0)).getMediaSavedPath());
        // The file lands in DCIM/Insta-Download on external storage, not in the app's internal
        // files.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Insta-Download"), saved.getParentFile());
        assertArrayEquals(JPEG_1, Files.readAllBytes(saved.toPath()));
    }
}
