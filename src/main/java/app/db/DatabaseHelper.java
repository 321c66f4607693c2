/*
 * Manages the app's SQLite file through SQLiteOpenHelper at schema version 6. A new install runs
 * onCreate, which builds the four current tables (ProfileData, MediaData, DownloadDetails,
 * subscriptions) from the SQL strings kept in fields. An older file runs onUpgrade instead, which
 * creates the same tables from the same strings, copies rows out of the tables of the old layout
 * and then drops those. Because both paths share the strings, editing one changes new installs and
 * every upgrade step that creates that table.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used only by the debug log in the version-2 upgrade step.
     */
    private String logTag = "SQLiteDatabaseHelper";
    /**
     * Read by the constructor, so a change made before a helper is constructed changes the file
     * that helper opens.
     */
    public static String databaseName = "Data.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade(old,
     * 6) when the stored one is lower, so raising it needs a matching case in onUpgrade.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * onCreate never runs this; only the version-1 upgrade step creates it, and the version-2 step
     * reads its columns and then drops it.
     */
    public String downloadTableSql = "create table DownloadData (_ID integer primary key AUTOINCREMENT, ProfileName text " +
            ",ProfilePicURL text " +
            ",ProfilePicPath text " +
            ",MediaFileName text " +
            ",MediaFileInternalPath text " +
            ",IsVideo integer " +
            ",DownloadTime text " +
            ",IsInsideInternal integer " +
            ",MediaFileSdCardPath text " +
            ",SdCardExportTime text " +
            ",Caption text" +
            ",IsChecked integer)";

    /**
     * The 'Insta User' default on ProfileName is the value the version-4 upgrade step also writes
     * over empty names.
     */
    public String profileTableSql ="create table ProfileData (_ID integer primary key AUTOINCREMENT, ProfileName TEXT DEFAULT 'Insta User' " +
            ",ProfilePicURL text " +
            ",ProfilePicPath text " +
            ",ProfileFullName text" +
            ",ProfileBio text " +
            ",ProfileWebsite text" +
            ",UpdateTime INTEGER DEFAULT 0)";
    /**
     * DownloadId holds a DownloadDetails _ID; every upgrade step fills it from the old download's
     * _ID, which is also kept as the DownloadDetails _ID. MediaType is copied from IsVideo or
     * DisplayMediaType.
     */
    public String mediaTableSql = "create table MediaData (_ID integer primary key AUTOINCREMENT, DownloadId integer" +
            ",DimensionHeight integer DEFAULT 0" +
            ",DimensionWidth integer DEFAULT 0" +
            ",MediaUrl text " +
            ",MediaSavedPath text " +
            ",MediaType integer DEFAULT 0" +
            ",UpdateTime INTEGER DEFAULT 0)";

    /**
     * No upgrade step writes InstaDataUrl from version 2 or IsDownloading from any version, so
     * those rows start with null and 0.
     */
    private String downloadDetailsTableSql = "create table DownloadDetails (_ID integer primary key AUTOINCREMENT, InstaDataUrl text " +
            ",ProfileName text DEFAULT 'Insta User'" +
            ",Caption text " +
            ",UpdateTime INTEGER DEFAULT 0" +
            ",IsInsideInternalStorage integer  DEFAULT 0" +
            ",IsChecked integer DEFAULT 0" +
            ",IsDownloading integer DEFAULT 0)";

    /**
     * Flags are stored as 0/1 integers with 0 defaults; every upgrade step creates this table
     * empty.
     */
    private String subscriptionsTableSql = "create table subscriptions (_ID integer primary key AUTOINCREMENT, subscriptionStatusJson text " +
            ",subAlreadyOwned INTEGER DEFAULT 0" +
            ",isLocalPurchase INTEGER DEFAULT 0 " +
            ",sku text " +
            ",purchaseToken text " +
            ",isEntitlementActive INTEGER DEFAULT 0 " +
            ",willRenew INTEGER DEFAULT 0 " +
            ",activeUntilMillisec INTEGER DEFAULT 0 " +
            ",isFreeTrial INTEGER DEFAULT 0 " +
            ",isGracePeriod INTEGER DEFAULT 0 " +
            ",isAccountHold integer DEFAULT 0)";

    static {
        new Uri.Builder().scheme("content")
                .authority("privatia.instadownloader").appendPath("DownloadDetails").build();
    }

    /**
     * A null cursor factory selects the default cursors; the file is opened, and onCreate or
     * onUpgrade run, on the first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // None of the table strings declares a foreign key, so these four can run in any order.
        db.execSQL(profileTableSql);
        db.execSQL(mediaTableSql);
        db.execSQL(downloadDetailsTableSql);
        db.execSQL(subscriptionsTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logged before any schema change, so the event is recorded even when a later statement
        // throws.
        Answers.getInstance().logCustom(new CustomEvent(" Check database version :- " +
                "oldVersion = " + oldVersion +", NewVersion =  " + newVersion));

        // Cases 2 to 5 end in break, so only the step for the exact oldVersion runs, and each of
        // them brings that version's tables to the current schema by itself. Version 1 only creates
        // the old DownloadData table and then falls through into version 2's step, which builds the
        // current tables from it.
        switch(oldVersion){
            case 1:
                db.execSQL(downloadTableSql);
            case 2:
                db.execSQL(profileTableSql);
                db.execSQL(mediaTableSql);
                db.execSQL(downloadDetailsTableSql);
                db.execSQL(subscriptionsTableSql);
                Log.d(logTag,"onUpgrade: ");
                // Grouping by ProfileName gives one profile per name, and with max() SQLite takes
                // the bare columns from the row holding the latest DownloadTime. For example,
                // three downloads of one name become one row with that name's newest picture and
                // time.
                db.execSQL("insert into ProfileData (ProfileName,ProfilePicURL,ProfilePicPath,UpdateTime) " +
                        "select ProfileName,ProfilePicURL,ProfilePicPath,max(DownloadTime) from DownloadData " +
                        "group by ProfileName order by DownloadTime asc");
                // _ID is kept so the MediaData rows below can point at it. UpdateTime follows the
                // storage flag: IsInsideInternal=1 takes DownloadTime, 0 takes SdCardExportTime.
                db.execSQL("insert into DownloadDetails (_ID,ProfileName,Caption,UpdateTime" +
                        ",IsInsideInternalStorage,IsChecked) " +
                        "select _ID,ProfileName,Caption,case when IsInsideInternal=1 then DownloadTime else " +
                        "SdCardExportTime end,IsInsideInternal,IsChecked from DownloadData order by _ID asc");
                // Each old download becomes exactly one media row, and the path and time are
                // chosen by the same IsInsideInternal rule as above.
                db.execSQL("insert into MediaData(DownloadId,MediaSavedPath,MediaType" +
                        ",UpdateTime) " +
                        "select _ID,case when IsInsideInternal=1 then " +
                        "MediaFileInternalPath else " +
                        " MediaFileSdCardPath end,IsVideo,case when IsInsideInternal=1 then " +
                        "DownloadTime else " +
                        " SdCardExportTime end " +
                        " from DownloadData");
                // Dropped only after all three copies have read from it.
                db.execSQL("DROP TABLE DownloadData");
                break;
            case 3:
                // A version-3 file keeps downloads in DownloadDataNew and album items in
                // AlbumData; both are split into the current tables here.
                db.execSQL(profileTableSql);
                db.execSQL(mediaTableSql);
                db.execSQL(downloadDetailsTableSql);
                db.execSQL(subscriptionsTableSql);
                db.execSQL("insert into ProfileData(ProfileName,ProfilePicURL,ProfilePicPath,ProfileFullName,UpdateTime) " +
                        "select ProfileName,ProfilePicURL,ProfilePicPath,ProfileFullName,max(DownloadTime) from DownloadDataNew " +
                        "group by ProfileName ORDER BY DownloadTime ASC");
                db.execSQL("insert into DownloadDetails (_ID,InstaDataUrl,ProfileName,Caption,UpdateTime" +
                        ",IsInsideInternalStorage,IsChecked) select _ID,InstaDataUrl" +
                        ",ProfileName,Caption,DownloadTime,IsInsideInternalStorage" +
                        ",IsChecked from DownloadDataNew " +
                        "order by _ID ASC");
                // Only non-album downloads get their own media row. DisplayMediaType=1 picks
                // VideoUrl and VideoSavedPath, any other value picks DisplayUrl and
                // DisplayUrlSavedPath.
                db.execSQL("insert into MediaData (DownloadId,DimensionHeight,DimensionWidth" +
                        ",MediaUrl,MediaSavedPath,MediaType,UpdateTime) select _ID,DimensionHeight" +
                        ",DimensionWidth,case when DisplayMediaType=1 then VideoUrl " +
                        "else DisplayUrl end,case when DisplayMediaType=1 then VideoSavedPath " +
                        "else DisplayUrlSavedPath end,DisplayMediaType,DownloadTime from DownloadDataNew " +
                        "where IsAlbum=0");
                // Album downloads get one media row per AlbumData item, joined to the parent for
                // its DownloadTime; an album with 3 items gives 3 rows sharing one DownloadId.
                db.execSQL("insert into MediaData(DownloadId,DimensionHeight" +
                        ",DimensionWidth,MediaUrl,MediaSavedPath,MediaType" +
                        ",UpdateTime) select AlbumData.DownloadId" +
                        ",AlbumData.DimensionHeight,AlbumData.DimensionWidth" +
                        ",case when AlbumData.DisplayMediaType=1 then AlbumData.VideoUrl " +
                        "else AlbumData.DisplayUrl end,case when AlbumData.DisplayMediaType=1 " +
                        "then AlbumData.VideoSavedPath else AlbumData.DisplayUrlSavedPath " +
                        "end,AlbumData.DisplayMediaType,DownloadDataNew.DownloadTime " +
                        "from AlbumData inner join DownloadDataNew On AlbumData.DownloadId=DownloadDataNew._ID " +
                        "where IsAlbum=1");
                // Both source tables are dropped only after the two media copies have read them.
                db.execSQL("DROP TABLE DownloadDataNew");
                db.execSQL("DROP TABLE AlbumData");
                break;
            case 4:
                //rename the data table
                db.execSQL("ALTER TABLE " + "ProfileData" + " RENAME TO " + "tmpProfileData");
                db.execSQL(profileTableSql);
                db.execSQL(subscriptionsTableSql);
                //need to change empty names to 'Insta user'
                db.execSQL("insert into ProfileData(_ID,ProfileName,ProfilePicURL,ProfilePicPath,ProfileFullName,ProfileBio,ProfileWebsite,UpdateTime) select  _ID," +
                        "case when ProfileName='' then 'Insta User' else ProfileName end,ProfilePicURL,ProfilePicPath,ProfileFullName,ProfileBio,ProfileWebsite,UpdateTime from tmpProfileData");
                // and in DownloadDetails too, whose rows are listed through a join on ProfileName
                db.execSQL("update DownloadDetails set ProfileName=? where ProfileName=?", new Object[]{"Insta User", ""});
                // MediaData is rebuilt the same way, with every column and _ID copied across, so
                // it takes the current definition.
                db.execSQL("ALTER TABLE " + "MediaData" + " RENAME TO " + "tmpMediaData");
                db.execSQL(mediaTableSql);
                db.execSQL("insert into MediaData (_ID,DownloadId,DimensionHeight,DimensionWidth" +
                        ",MediaUrl,MediaSavedPath,MediaType,UpdateTime) select _ID,DownloadId,DimensionHeight" +
                        ",DimensionWidth,MediaUrl,MediaSavedPath,MediaType,UpdateTime from tmpMediaData");
                // The temporary tables are dropped only after their rows have been copied.
                db.execSQL("DROP TABLE " + "tmpProfileData");
                db.execSQL("DROP TABLE "+"tmpMediaData");
                break;
            case 5:
                    // A version-5 file already has the other current tables, so only subscriptions
                    // is created.
                    db.execSQL(this.subscriptionsTableSql);
        }
    }
}
