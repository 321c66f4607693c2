/*
 * For each old schema version from 1 to 5, deletes the app's database and rebuilds it by hand with
 * that version's tables and a few rows. It stamps the version number, then reads everything back
 * through InstaDataDao so the app upgrades the file. read() flattens the result to text, which is
 * compared with EXPECTED. Real files a.jpg, b.mp4 and c.jpg are created in the files directory so
 * stored paths can point at them, while /gone paths name nothing.
 */
package privatia.instadownloader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.db.DatabaseHelper;
import app.db.InstaDataDao;
import app.model.InstaObject;
import app.model.Media;
import app.model.ProfileObject;
import privatia.instadownloader.subscriptions.data.storage.BillingStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Data.db of versions 1 to 5, built with that version's tables and rows, read by the app after its upgrade to 6. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    // Version 4 tables as version 4's step reads them; version 5 has the same ones.
    private static final String[] V4_TABLES = {
            "create table ProfileData (_ID integer primary key AUTOINCREMENT, ProfileName text, ProfilePicURL text"
                    + ", ProfilePicPath text, ProfileFullName text, ProfileBio text, ProfileWebsite text, UpdateTime integer)",
            "create table MediaData (_ID integer primary key AUTOINCREMENT, DownloadId integer, DimensionHeight integer"
                    + ", DimensionWidth integer, MediaUrl text, MediaSavedPath text, MediaType integer, UpdateTime integer)",
            "create table DownloadDetails (_ID integer primary key AUTOINCREMENT, InstaDataUrl text, ProfileName text"
                    + ", Caption text, UpdateTime integer, IsInsideInternalStorage integer, IsChecked integer, IsDownloading integer)"};

    /**
     * Template for the first profile's toString. The three %s are its full name, bio and website,
     * filled in for each expected version.
     */
    private static final String PROFILE = "ProfileObject{id=1, profileName='alice', profileFullName='%s', profilePicPath='/p/alice.jpg', "
            + "profilePicUrl='http://x/alice.jpg', profileBio='%s', profileWebsite='%s'}\n";

    /**
     * Indexed by version minus one, with versions 4 and 5 both using the last entry. Version 1
     * creates no tables, so nothing is expected back. Each download line reads: record id,
     * username, caption, post URL, full name, profile picture path, then each media as [url file
     * isVideo heightxwidth]. Version 2's two rows for alice yield a single profile line.
     */
    private static final String[] EXPECTED = {
            "",
            "1 alice one null  /p/alice.jpg [null a.jpg false 0x0]\n"
                    + "2 alice two null  /p/alice.jpg [null b.mp4 true 0x0]\n" + String.format(PROFILE, "", "", ""),
            "1 alice one http://x/p/A/ Alice A /p/alice.jpg [http://x/a.jpg a.jpg false 10x20]\n"
                    + "2 alice two http://x/p/B/ Alice A /p/alice.jpg [http://x/b.mp4 b.mp4 true 30x40][http://x/c.jpg c.jpg false 50x60]\n"
                    + String.format(PROFILE, "Alice A", "", ""),
            "1 alice one http://x/p/A/ Alice A /p/alice.jpg [http://x/a.jpg a.jpg false 10x20]\n"
                    + "2 Insta User two http://x/p/B/   [http://x/b.mp4 b.mp4 true 30x40]\n"
                    + String.format(PROFILE, "Alice A", "bio", "http://alice")
                    + "ProfileObject{id=2, profileName='Insta User', profileFullName='', profilePicPath='', profilePicUrl='', profileBio='', profileWebsite=''}\n"};

    @Test
    public void everyOldVersionKeepsDownloadsMediaAndProfiles() throws Exception {
        // Points the database manager at this test's application before anything opens the
        // database.
        AppHost.freshDatabase();
        // The app loads the stored subscriptions on a thread of its own at start; the old files are built after that.
        AppHost.waitFor("subscriptions loaded", 20000, () -> Boolean.TRUE.equals(BillingStorage.getBillingDao().getReady().getValue()));
        Context context = AppHost.app();
        String dir = context.getFilesDir().getPath();
        // createNewFile returns false for a file that already exists, so these asserts also
        // require that none of the three files was there.
        for (String name : new String[]{"a.jpg", "b.mp4", "c.jpg"}) assertTrue(new File(dir, name).createNewFile());
        for (int version = 1; version <= 5; version++) {
            // Deleting first makes each version start from an empty file, not the previous
            // iteration's upgraded one.
            context.deleteDatabase(DatabaseHelper.databaseName);
            // Opened directly rather than through DatabaseHelper, so no create or upgrade step
            // runs while the old schema is written.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHelper.databaseName), null);
            if (version == 2) {
                db.execSQL(new DatabaseHelper(context).downloadTableSql);
                String insert = "insert into DownloadData (_ID,ProfileName,ProfilePicURL,ProfilePicPath,MediaFileName,MediaFileInternalPath"
                        + ",IsVideo,DownloadTime,IsInsideInternal,MediaFileSdCardPath,SdCardExportTime,Caption,IsChecked) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // Row 1 is on internal storage (IsInsideInternal 1) with its file in the files
                // directory. Row 2 is on the SD card: its internal path is under /gone, and its SD
                // card path names the real b.mp4.
                db.execSQL(insert, new Object[]{1, "alice", "http://x/alice.jpg", "/p/alice.jpg", "a.jpg", dir + "/a.jpg", 0, "100", 1, null, null, "one", 1});
                db.execSQL(insert, new Object[]{2, "alice", "http://x/alice.jpg", "/p/alice.jpg", "b.mp4", "/gone/b.mp4", 1, "200", 0, dir + "/b.mp4", "300", "two", 0});
            } else if (version == 3) {
                // Version 3 keeps album entries in AlbumData, keyed by DownloadId. Row 2 below is
                // an album (IsAlbum 1), and its cover URL does not appear among the expected
                // media.
                db.execSQL("create table DownloadDataNew (_ID integer primary key AUTOINCREMENT, InstaDataUrl text, ProfileName text, ProfilePicURL text"
                        + ", ProfilePicPath text, ProfileFullName text, Caption text, DownloadTime integer, IsInsideInternalStorage integer, IsChecked integer"
                        + ", DimensionHeight integer, DimensionWidth integer, DisplayMediaType integer, VideoUrl text, DisplayUrl text, VideoSavedPath text"
                        + ", DisplayUrlSavedPath text, IsAlbum integer)");
                db.execSQL("create table AlbumData (_ID integer primary key AUTOINCREMENT, DownloadId integer, DimensionHeight integer, DimensionWidth integer"
                        + ", DisplayMediaType integer, VideoUrl text, DisplayUrl text, VideoSavedPath text, DisplayUrlSavedPath text)");
                String insert = "insert into DownloadDataNew values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                db.execSQL(insert, new Object[]{1, "http://x/p/A/", "alice", "http://x/alice.jpg", "/p/alice.jpg", "Alice A", "one", 100, 1, 1,
                        10, 20, 0, null, "http://x/a.jpg", null, dir + "/a.jpg", 0});
                db.execSQL(insert, new Object[]{2, "http://x/p/B/", "alice", "http://x/alice.jpg", "/p/alice.jpg", "Alice A", "two", 200, 0, 0,
                        0, 0, 0, null, "http://x/cover.jpg", null, null, 1});
                insert = "insert into AlbumData values (?,?,?,?,?,?,?,?,?)";
                // For this video entry the expected media takes VideoUrl and VideoSavedPath, even
                // though DisplayUrlSavedPath names a missing /gone file. The next, image entry
                // takes DisplayUrl and DisplayUrlSavedPath.
                db.execSQL(insert, new Object[]{1, 2, 30, 40, 1, "http://x/b.mp4", "http://x/b.jpg", dir + "/b.mp4", "/gone/b.jpg"});
                db.execSQL(insert, new Object[]{2, 2, 50, 60, 0, null, "http://x/c.jpg", null, dir + "/c.jpg"});
            } else if (version >= 4) {
                for (String table : V4_TABLES) db.execSQL(table);
                // Version 4 could hold an empty profile name; its step renames it to 'Insta User', which version 5 already has.
                String unnamed = version == 4 ? "" : "Insta User";
                String insert = "insert into ProfileData values (?,?,?,?,?,?,?,?)";
                db.execSQL(insert, new Object[]{1, "alice", "http://x/alice.jpg", "/p/alice.jpg", "Alice A", "bio", "http://alice", 100});
                // Profile 2 has only a name. Its null columns are expected back as empty strings
                // in ProfileObject, and version 4's empty name as 'Insta User'.
                db.execSQL(insert, new Object[]{2, unnamed, null, null, null, null, null, 50});
                insert = "insert into DownloadDetails values (?,?,?,?,?,?,?,?)";
                db.execSQL(insert, new Object[]{1, "http://x/p/A/", "alice", "one", 100, 1, 1, 0});
                db.execSQL(insert, new Object[]{2, "http://x/p/B/", unnamed, "two", 50, 0, 0, 0});
                insert = "insert into MediaData values (?,?,?,?,?,?,?,?)";
                db.execSQL(insert, new Object[]{1, 1, 10, 20, "http://x/a.jpg", dir + "/a.jpg", 0, 100});
                db.execSQL(insert, new Object[]{2, 2, 30, 40, "http://x/b.mp4", dir + "/b.mp4", 1, 50});
            }
            // Stamps the old schema version, which is what the helper compares with its own when
            // it next opens the file. Closing releases the file for the helper.
            db.setVersion(version);
            db.close();

            // read() goes through the DAO, so the upgrade runs at this point, before the
            // comparison.
            assertEquals("from version " + version, EXPECTED[Math.min(version, 4) - 1], read());
            // Every old file must come out with an empty subscription list.
            assertEquals("from version " + version, 0, InstaDataDao.getSubscriptions().getValue().size());
        }
    }

    /** Downloads on internal storage, then on the SD card, each with its media; then the profiles. */
    private static String read() {
        // The output order is fixed: internal downloads, then SD card ones, then all profiles. A
        // download listed on the wrong storage side therefore shows up as a moved line.
        StringBuilder text = new StringBuilder();
        for (boolean sdCard : new boolean[]{false, true}) {
            for (InstaObject download : InstaDataDao.getDownloadsByStorage(sdCard)) {
                text.append(download.getRecordId()).append(' ').append(download.getUsername()).append(' ').append(download.getText())
                        .append(' ').append(download.getInstaDataUrl()).append(' ').append(download.getFullName())
                        .append(' ').append(download.getProfilePicDataPath()).append(' ');
                for (Media media : download.getMediaList()) {
                    // Only the file name of the saved path is kept, so the expected text does not
                    // depend on the files directory path. Height is written before width.
                    text.append('[').append(media.getMediaUrl()).append(' ').append(new File(media.getMediaSavedPath()).getName())
                            .append(' ').append(media.isVideo()).append(' ').append(media.getDimensions().getHeight())
                            .append('x').append(media.getDimensions().getWidth()).append(']');
                }
                text.append('\n');
            }
        }
        // Profiles are appended through their toString, which the PROFILE template mirrors.
        for (ProfileObject profile : InstaDataDao.getAllProfiles()) text.append(profile).append('\n');
        return text.toString();
    }
}
