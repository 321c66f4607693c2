/*
 * Reads and writes the app's SQLite records of saved downloads, their media files, the profiles
 * they came from and stored subscription purchases, through static methods that pair each
 * DatabaseManager acquireDatabase with a releaseDatabase. A download is a DownloadDetails row, its
 * MediaData rows point back to it through DownloadId, and it is joined to ProfileData by
 * ProfileName, so addInstaData writes all three while deleteDownload removes the first two.
 * Listing also prunes: getDownloadsByStorage and getMediaList delete media whose saved file no
 * longer resolves and downloads left with no media. IsChecked marks unseen downloads, counted by
 * getUncheckedCount and reset by markAllChecked.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.model.Dimensions;
import app.model.InstaObject;
import app.model.Media;
import app.model.ProfileObject;
import app.model.Purchase;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstaDataDao {

    private static final String TAG = "InstaDataDao";

    /**
     * Inserts the download row, one MediaData row per media, then the profile. New rows start with
     * IsChecked 0, so they count in getUncheckedCount until markAllChecked runs.
     * IsInsideInternalStorage is 1 when the object is inside internal storage.
     */
    public static InstaObject addInstaData(InstaObject instaObject){

        SQLiteDatabase db=DatabaseManager.getInstance().acquireDatabase();

        Log.d(TAG, "addNewInstaObject: ");

        // The database is acquired before this check, so the null path must release it too;
        // nothing is written and null is returned.
        if (instaObject==null){DatabaseManager.getInstance().releaseDatabase();return null;}

        ContentValues contentValues=new ContentValues();

        contentValues.put("InstaDataUrl", instaObject.getInstaDataUrl());
        Log.d(TAG, "Insta Data URL "+instaObject.getInstaDataUrl());
        contentValues.put("ProfileName", instaObject.getUsername());
        Log.d(TAG, "Profile Name "+instaObject.getUsername());
        contentValues.put("Caption", instaObject.getText());
        Log.d(TAG, "Caption "+instaObject.getText());

        // Wall-clock milliseconds; getDownloadsByStorage sorts on this column, newest first.
        contentValues.put("UpdateTime", System.currentTimeMillis());
        Log.d(TAG, "Update Time "+System.currentTimeMillis());

        contentValues.put("IsInsideInternalStorage", instaObject.isInsideInternalStorage()?1:0);
        Log.d(TAG, "Is Inside Internal Storage True");
        contentValues.put("IsChecked", 0);
        Log.d(TAG, "Is Checked false");

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long recordId=db.insert("DownloadDetails",null,contentValues);
        // Media rows and the profile are written only when the download row exists, so a failed
        // insert leaves no orphan MediaData rows pointing at id -1.
        if (recordId!=0&&recordId!=-1) {

            for (Media media:instaObject.getMediaList()){
                ContentValues mediaValues=new ContentValues();
                // DownloadId is the link getMediaList and deleteDownload select on.
                mediaValues.put("DownloadId",recordId);
                Log.d(TAG, "Download Id "+recordId);

                // getDimensions() is dereferenced without a check, so every media passed in must
                // carry Dimensions.
                mediaValues.put("DimensionHeight",media.getDimensions().getHeight());
                Log.d(TAG, "DimensionHeight "+media.getDimensions().getHeight());

                mediaValues.put("DimensionWidth",media.getDimensions().getWidth());
                Log.d(TAG, "DimensionWidth "+media.getDimensions().getWidth());

                mediaValues.put("MediaUrl",media.getMediaUrl());
                Log.d(TAG, "MediaUrl "+media.getMediaUrl());

                mediaValues.put("MediaSavedPath",media.getMediaSavedPath());
                Log.d(TAG, "MediaSavedPath "+media.getMediaSavedPath());

                // The boolean is stored in the MediaType column, and getMediaList reads it back by
                // testing for the integer 1.
                mediaValues.put("MediaType",media.isVideo());
                Log.d(TAG, "MediaType "+media.isVideo());

                long mediaId=db.insert("MediaData",null,mediaValues);
                // Keeps the MediaData row id (or -1 on a failed insert) on the object so
                // updateSaveLocation can later update this exact row.
                media.setMedRecId(mediaId);

                mediaValues.clear();
            }

            // addProfileDetails acquires and releases the database on its own while this method
            // still holds it, and it inserts or refreshes the profile row the listing query joins
            // on.
            addProfileDetails(instaObject);
        }

        // Set even when the insert failed, so callers receive -1 in that case.
        instaObject.setRecordId(recordId);

        contentValues.clear();

        DatabaseManager.getInstance().releaseDatabase();

        return instaObject;

    }

    /**
     * Returns the first ProfileData row with this exact name, or null when none matches.
     * String.valueOf turns a null name into the text "null", so that case searches for a profile
     * literally named that.
     */
    public static ProfileObject getProfileByName(String userName){

        SQLiteDatabase db=DatabaseManager.getInstance().acquireDatabase();

        String getSelect="select *from ProfileData where  ProfileName=?";
        ProfileObject profileObject=null;

        Cursor c=db.rawQuery(getSelect,new String[]{String.valueOf(userName)});

        if (c.getCount()>0){

            int columnId = c.getColumnIndex("_ID");
            int columnProfileName = c.getColumnIndex("ProfileName");
            int columnProfilePicUrl = c.getColumnIndex("ProfilePicURL");
            int columnProfilePicDataPath = c.getColumnIndex("ProfilePicPath");
            int columnProfileFullName = c.getColumnIndex("ProfileFullName");
            int columnProfileBio = c.getColumnIndex("ProfileBio");
            int columnProfileWebSite = c.getColumnIndex("ProfileWebsite");

            if (c.getCount()>0){
                // Only row 0 is read; further rows with the same name are ignored.
                c.moveToPosition(0);
                int id = c.getInt(columnId);

                profileObject=new ProfileObject(id);

                profileObject.setProfileName(c.getString(columnProfileName));
                profileObject.setProfileFullName(c.getString(columnProfileFullName));
                profileObject.setProfilePicUrl(c.getString(columnProfilePicUrl));
                profileObject.setProfilePicPath(c.getString(columnProfilePicDataPath));
                profileObject.setProfileBio(c.getString(columnProfileBio));
                profileObject.setProfileWebsite(c.getString(columnProfileWebSite));
            }
        }

        c.close();

        DatabaseManager.getInstance().releaseDatabase();

        return profileObject;
    }

    /**
     * Lists downloads newest first with their media attached. Passing true selects rows whose
     * IsInsideInternalStorage is 0, the value updateSaveLocation writes; false selects 1, the
     * value addInstaData writes for internal-storage objects.
     */
    public static ArrayList<InstaObject> getDownloadsByStorage(boolean onSdCard){

        SQLiteDatabase db=DatabaseManager.getInstance().acquireDatabase();

        ArrayList<InstaObject> instaObjectList=new ArrayList<>();

        long countData;

        // Example: onSdCard true gives 0, the value updateSaveLocation writes; false gives 1.
        int storageLocation=(onSdCard)?0:1;

        // The inner join means a download whose ProfileName has no ProfileData row is left out of
        // the list, though it is not deleted.
        String selectQuery = "select DownloadDetails._ID,DownloadDetails.InstaDataUrl,DownloadDetails.ProfileName,DownloadDetails.Caption,DownloadDetails.UpdateTime,DownloadDetails.IsInsideInternalStorage,ProfileData.ProfilePicPath,ProfileData.ProfileFullName"
                +" from DownloadDetails"
                +" inner join ProfileData"
                +" on DownloadDetails.ProfileName=ProfileData.ProfileName"
                +" where DownloadDetails.IsInsideInternalStorage="+storageLocation
                +" order by DownloadDetails.UpdateTime desc";

        Cursor c = db.rawQuery(selectQuery,null);

        if (c.getCount()>0){
            // loop through to list all
            int columnId=c.getColumnIndex("_ID");

            int columnInstaDataUrl=c.getColumnIndex("InstaDataUrl");

            int columnProfileName=c.getColumnIndex("ProfileName");

            int columnCaption=c.getColumnIndex("Caption");

            int columnUpdateTime=c.getColumnIndex("UpdateTime");

            int columnIsInsideInternal=c.getColumnIndex("IsInsideInternalStorage");

            int columnProfilePicDataPath=c.getColumnIndex("ProfilePicPath");

            int columnProfileFullName=c.getColumnIndex("ProfileFullName");



            // Each row triggers a separate MediaData query, and possibly deletes, while this
            // cursor is still open.
            for (countData=0L;countData<c.getCount();countData++){

                c.moveToPosition((int)countData);

                // a download without any stored media is removed instead of listed
                List<Media> mediaList=getMediaList(c.getInt(columnId));
                if (mediaList==null){
                    deleteRow("DownloadDetails",c.getInt(columnId));
                    continue;
                }
                InstaObject instaObject=new InstaObject(c.getString(columnInstaDataUrl));
                instaObject.setRecordId(c.getInt(columnId));
                instaObject.setUsername(c.getString(columnProfileName));
                instaObject.setText(c.getString(columnCaption));
                // The stored UpdateTime is passed as decimal text, e.g. a long 1700000000000
                // becomes "1700000000000".
                instaObject.checkUsername(""+c.getLong(columnUpdateTime));
                // Only the value 1 counts as internal; 0 or any other value gives false.
                instaObject.setInsideInternalStorage(c.getInt(columnIsInsideInternal) == 1);
                instaObject.setProfilePicDataPath(c.getString(columnProfilePicDataPath));
                instaObject.setFullName(c.getString(columnProfileFullName));



                instaObject.addMediaList(mediaList);

                instaObjectList.add(instaObject);

            }
        }
        c.close();
        DatabaseManager.getInstance().releaseDatabase();

        Log.d(TAG, "getData: totalDataListCount "+instaObjectList.size());


        return instaObjectList;
    }

    /**
     * Loads the media rows of one download, deleting any whose saved path is empty or that
     * AppUtils.getFileUri cannot resolve. It returns null, not an empty list, both when the
     * download has no rows and when every row was pruned; getDownloadsByStorage relies on that
     * null to delete the download itself.
     */
    private static List<Media> getMediaList(long downloadId){
        Log.d(TAG, "getMediaList: id = "+downloadId);
        SQLiteDatabase db=DatabaseManager.getInstance().acquireDatabase();


        // The id is concatenated as a number; no other text reaches this query.
        String getSelect="Select *from MediaData where DownloadId="+downloadId;
        List<Media> mediaList=null;

        Cursor c=db.rawQuery(getSelect,null);

        if (c.getCount()>0){

            mediaList=new ArrayList<>();

            int columnId=c.getColumnIndex("_ID");
            int columnHeight=c.getColumnIndex("DimensionHeight");
            int columnWidth=c.getColumnIndex("DimensionWidth");
            int columnMediaUrl=c.getColumnIndex("MediaUrl");
            int columnMediaSavedPath=c.getColumnIndex("MediaSavedPath");
            int columnIsVideo=c.getColumnIndex("MediaType");

            for (int i=0;i<c.getCount();i++){

                c.moveToPosition(i);

                // media rows whose saved file can no longer be resolved are removed
                if (AppUtils.isEmpty(c.getString(columnMediaSavedPath))||AppUtils.getFileUri(c.getString(columnMediaSavedPath))==null) {
                    deleteRow("MediaData",c.getInt(columnId));
                }else {
                    Log.d(TAG, "getMediaList: ");
                    Media media=new Media();
                    media.setMedRecId(c.getInt(columnId));
                    Log.d(TAG, "MedRecID "+c.getInt(columnId));
                    // Dimensions takes height first, then width, matching the order addInstaData
                    // reads them.
                    media.setDimensions(new Dimensions(c.getInt(columnHeight),c.getInt(columnWidth)));
                    Log.d(TAG, "Height "+c.getInt(columnHeight)+" Width"+c.getInt(columnWidth));
                    media.setMediaUrl(c.getString(columnMediaUrl));
                    Log.d(TAG, "MediaURL "+c.getString(columnMediaUrl));
                    media.setMediaSavedPath(c.getString(columnMediaSavedPath));
                    Log.d(TAG, "MediaSavedPath "+c.getString(columnMediaSavedPath));
                    media.setVideo(c.getInt(columnIsVideo) == 1);
                    Log.d(TAG, "IsVideo "+(c.getInt(columnIsVideo) == 1));
                    mediaList.add(media);
                }
            }

            // Each branch closes the cursor and releases the database on its own, before its own
            // return.
            c.close();

            DatabaseManager.getInstance().releaseDatabase();

            // Example: three rows, all with unresolvable files, give three deletes, an empty list
            // and a null result.
            if (mediaList.size()<=0) return null;
        }else{

            c.close();
            DatabaseManager.getInstance().releaseDatabase();

            return null;

        }


        return mediaList;
    }


    /**
     * Empties the subscriptions table; addSubscriptions only inserts, so clearing old rows is left
     * to this method.
     */
    public static void clearSubscriptions(){
        SQLiteDatabase db=DatabaseManager.getInstance().acquireDatabase();

        String deleteAllQuery="delete from subscriptions";

        db.execSQL(deleteAllQuery);

        DatabaseManager.getInstance().releaseDatabase();
    }

    /**
     * SQLite column names ignore case, so "_id" here matches the "_ID" column the queries read.
     */
    private static void deleteRow(String tableName,int recId){

        SQLiteDatabase db=DatabaseManager.getInstance().acquireDatabase();

        db.delete(tableName,"_id=?",new String[]{String.valueOf(recId)});

        DatabaseManager.getInstance().releaseDatabase();
    }

    /**
     * Inserts one subscriptions row per non-null purchase and removes nothing; a null or empty
     * list writes no rows but still acquires and releases the database.
     */
    public static void addSubscriptions(List<Purchase> purchaseObjectList){

        SQLiteDatabase db=DatabaseManager.getInstance().acquireDatabase();

        if (purchaseObjectList!=null&&purchaseObjectList.size()>0){

            for (Purchase purchaseObject:purchaseObjectList){

                if (purchaseObject==null)continue;

                ContentValues contentValues=new ContentValues();

                contentValues.put("subscriptionStatusJson", purchaseObject.getSubscriptionStatusJson());
                // Booleans stored here are read back by getSubscriptions as true only when the
                // column holds 1.
                contentValues.put("subAlreadyOwned", purchaseObject.isSubAlreadyOwned());
                contentValues.put("isLocalPurchase", purchaseObject.isLocalPurchase());
                contentValues.put("sku", purchaseObject.getSku());
                contentValues.put("purchaseToken", purchaseObject.getPurchaseToken());
                contentValues.put("isEntitlementActive", purchaseObject.isEntitlementActive());
                contentValues.put("willRenew", purchaseObject.isWillRenew());
                contentValues.put("activeUntilMillisec", purchaseObject.getActiveUntilMillisec());
                contentValues.put("isFreeTrial", purchaseObject.isFreeTrial());
                contentValues.put("isGracePeriod", purchaseObject.isGracePeriod());
                contentValues.put("isAccountHold", purchaseObject.isAccountHold());

                db.insert("subscriptions",null,contentValues);

            }
        }

        DatabaseManager.getInstance().releaseDatabase();

    }




    /**
     * Keeps only the file name and places it in the download directory, e.g. "/a/b/clip.mp4"
     * becomes download dir + "/clip.mp4". Null or empty input gives "", which updateSaveLocation
     * treats as nothing to update.
     */
    private static String buildSavePath(String mediaPath){


        if (AppUtils.isEmpty(mediaPath))return "";

        File file=new File(mediaPath);

        String name =file.getName();
        String saveTo = AppUtils.getDownloadDir()+File.separator+name;
        return saveTo;

    }

    /**
     * Returns every profile ordered by UpdateTime newest first, or an empty list when the table
     * has no rows.
     */
    public static ArrayList<ProfileObject> getAllProfiles(){
        ArrayList<ProfileObject> profileList=new ArrayList<ProfileObject>();
        String selectQuery = "select *from ProfileData order by UpdateTime desc";

        SQLiteDatabase db=DatabaseManager.getInstance().acquireDatabase();
        Cursor c = db.rawQuery(selectQuery,null);

        if (c.getCount()>0){
            int columnId = c.getColumnIndex("_ID");
            int columnProfileName = c.getColumnIndex("ProfileName");
            int columnProfilePicUrl = c.getColumnIndex("ProfilePicURL");
            int columnProfilePicDataPath = c.getColumnIndex("ProfilePicPath");
            int columnProfileFullName = c.getColumnIndex("ProfileFullName");
            int columnProfileBio = c.getColumnIndex("ProfileBio");
            int columnProfileWebSite = c.getColumnIndex("ProfileWebsite");

            for (int i=0;i<c.getCount();i++) {
                c.moveToPosition(i);
                int id = c.getInt(columnId);

                ProfileObject profileObject=new ProfileObject(id);

                profileObject.setProfileName(c.getString(columnProfileName));
                profileObject.setProfileFullName(c.getString(columnProfileFullName));
                profileObject.setProfilePicUrl(c.getString(columnProfilePicUrl));
                profileObject.setProfilePicPath(c.getString(columnProfilePicDataPath));
                profileObject.setProfileBio(c.getString(columnProfileBio));
                profileObject.setProfileWebsite(c.getString(columnProfileWebSite));

                profileList.add(profileObject);
            }
        }

        c.close();
        DatabaseManager.getInstance().releaseDatabase();


        return profileList;
    }

    /**
     * Upserts the profile row keyed by the username: an existing row gets new picture, full name
     * and time; otherwise a row is inserted. A null object returns before the database is
     * acquired.
     */
    public static void addProfileDetails(InstaObject instaObject){

        if (instaObject==null) return;

        SQLiteDatabase db=DatabaseManager.getInstance().acquireDatabase();

        Log.d(TAG, "addNewProfileDetails: ");

        ContentValues contentValues=new ContentValues();

        contentValues.put("ProfilePicURL", instaObject.getProfilePicUrl());
        Log.d(TAG, "ProfilePicURL "+instaObject.getProfilePicUrl());
        contentValues.put("ProfilePicPath", instaObject.getProfilePicDataPath());
        Log.d(TAG, "ProfilePicPath "+instaObject.getProfilePicDataPath());
        contentValues.put("ProfileFullName", instaObject.getFullName());
        Log.d(TAG, "ProfileFullName "+instaObject.getFullName());

        // Refreshed on every call, which moves this profile to the front of getAllProfiles.
        contentValues.put("UpdateTime", System.currentTimeMillis());
        Log.d(TAG, "UpdateTime "+System.currentTimeMillis());

        // update an existing profile row, otherwise insert a new one
        if (DatabaseUtils.queryNumEntries(db, "ProfileData", "ProfileName=?", new String[]{instaObject.getUsername()})>0){
            Log.d(TAG, "profile record update ");
            db.update("ProfileData",
                    contentValues,
                    "ProfileName=?",
                    new String[]{instaObject.getUsername()});
        }else{
            Log.d(TAG, "profile record insert");
            // ProfileName is added only for the insert, so an update never changes the key it
            // matched on.
            contentValues.put("ProfileName", instaObject.getUsername());
            db.insert("ProfileData",null,contentValues);
        }

        DatabaseManager.getInstance().releaseDatabase();
    }


    /**
     * Reads every subscriptions row into Purchase objects; with no rows the returned LiveData
     * holds an empty list, never null.
     */
    public static MutableLiveData<List<Purchase>> getSubscriptions(){

        Log.d(TAG, "getSubscriptions: ");

        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();

        List<Purchase> subscriptionsList = new ArrayList<>();

        String sql = "select * from subscriptions";

        Cursor c = db.rawQuery(sql, null);

        if (c !=null&& c.getCount()>0){

            int columnId=c.getColumnIndex("_ID");
            int columnSubscriptionStatusJson=c.getColumnIndex("subscriptionStatusJson");
            int columnSubAlreadyOwned=c.getColumnIndex("subAlreadyOwned");
            int columnLocalPurchase=c.getColumnIndex("isLocalPurchase");
            int columnSku=c.getColumnIndex("sku");
            int columnPurchaseToken=c.getColumnIndex("purchaseToken");
            int columnEntitlementActive=c.getColumnIndex("isEntitlementActive");
            int columnWillRenew=c.getColumnIndex("willRenew");
            int columnActiveUntilMillisec=c.getColumnIndex("activeUntilMillisec");
            int columnIsFreeTrial=c.getColumnIndex("isFreeTrial");
            int columnIsGracePeriod=c.getColumnIndex("isGracePeriod");
            int columnIsAccountHold=c.getColumnIndex("isAccountHold");

            for (int i = 0; i< c.getCount(); i++){
                c.moveToPosition(i);
                // Each integer flag becomes true only when it equals 1; activeUntilMillisec is
                // read as a long.
                Purchase purchase = new Purchase(
                        c.getInt(columnId),
                        c.getString(columnSubscriptionStatusJson),
                        c.getInt(columnSubAlreadyOwned)==1,
                        c.getInt(columnLocalPurchase)==1,
                        c.getString(columnSku),
                        c.getString(columnPurchaseToken),
                        c.getInt(columnEntitlementActive)==1,
                        c.getInt(columnWillRenew)==1,
                        c.getLong(columnActiveUntilMillisec),
                        c.getInt(columnIsFreeTrial)==1,
                        c.getInt(columnIsGracePeriod)==1,
                        c.getInt(columnIsAccountHold)==1);
                subscriptionsList.add(purchase);

                Log.d(TAG, "Subscriptions: "+purchase.toString());

            }
        }

        if (c!=null)
            c.close();

        // Built with its value, so getValue() is set on return from any thread (setValue would
        // throw off the main thread).
        MutableLiveData<List<Purchase>> liveData = new MutableLiveData<>(subscriptionsList);

        DatabaseManager.getInstance().releaseDatabase();

        return liveData;
    }

    /**
     * Deletes the download's MediaData rows first, then its DownloadDetails row, both by the
     * object's recordId; the ProfileData row is kept for other downloads of the same profile.
     */
    public static void deleteDownload(InstaObject instaObject){

        SQLiteDatabase db=DatabaseManager.getInstance().acquireDatabase();

        db.delete("MediaData","DownloadId=?",new String[]{String.valueOf(instaObject.getRecordId())});

        db.delete("DownloadDetails","_ID=?",new String[]{String.valueOf(instaObject.getRecordId())});

        DatabaseManager.getInstance().releaseDatabase();

    }

    /**
     * Counts DownloadDetails rows still at IsChecked 0, i.e. every download added since the last
     * markAllChecked.
     */
    public static long getUncheckedCount(){
        Log.d(TAG, "getUnCheckCountData: ");

        long countData=DatabaseUtils.queryNumEntries(DatabaseManager.getInstance().acquireDatabase(), "DownloadDetails",
                "IsChecked=?", new String[]{"0"});

        DatabaseManager.getInstance().releaseDatabase();

        return countData;

    }

    /**
     * Only rewrites the in-memory paths via buildSavePath and clears the internal flag; no
     * database row changes, unlike updateSaveLocation.
     */
    public static void relocateMedia(InstaObject instaObject){
        for (Media media:instaObject.getMediaList()){
            String mediaPath=media.getMediaSavedPath();
            media.setMediaSavedPath(buildSavePath(mediaPath));
        }
        instaObject.setInsideInternalStorage(false);
    }

    /**
     * Points each media row at its file in the download directory and sets the download's
     * IsInsideInternalStorage to 0, so it then appears in getDownloadsByStorage(true). The object
     * is updated in place and returned.
     */
    public static InstaObject updateSaveLocation(InstaObject instaObject){

        SQLiteDatabase db=DatabaseManager.getInstance().acquireDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("IsInsideInternalStorage",0);

        for (Media media:instaObject.getMediaList()){
            ContentValues mediaContentValues=new ContentValues();
            String mediaPath=media.getMediaSavedPath();
            String updateMediaSavedPath=buildSavePath(mediaPath);
            Log.d(TAG, "updateSaveToSdCard: mediaUpdatePath "+updateMediaSavedPath+" media rec id "+ media.getMedRecId());
            // A media with an empty or null path gets "" from buildSavePath and is skipped,
            // leaving its row and object path as they were.
            if (!AppUtils.isEmpty(updateMediaSavedPath)){
                mediaContentValues.put("MediaSavedPath",updateMediaSavedPath);
                mediaContentValues.put("UpdateTime",System.currentTimeMillis());
                media.setMediaSavedPath(updateMediaSavedPath);
                // Updates by the row id addInstaData stored on the media, so a media whose insert
                // failed carries -1 and matches no row.
                long mediaUpdateCount=db.update("MediaData",
                        mediaContentValues,
                        "_ID=?",
                        new String[]{String.valueOf(media.getMedRecId())});
                Log.d(TAG, "updateSaveToSdCard: mediaUpdateCount "+mediaUpdateCount);
            }
        }

        contentValues.put("UpdateTime",System.currentTimeMillis());
        // The download row is updated after all its media, with a new UpdateTime that moves it to
        // the top of the listing.
        long dataUpdateCount=db.update("DownloadDetails",
                contentValues,
                "_ID=?",
                new String[]{String.valueOf(instaObject.getRecordId())});
        Log.d(TAG, "updateSaveToSdCard: "+dataUpdateCount+" rows updated");

        DatabaseManager.getInstance().releaseDatabase();

        instaObject.setInsideInternalStorage(false);
        return instaObject;

    }

    public static void markAllChecked(){
        Log.d(TAG, "updateAllDataToChecked: ");
        SQLiteDatabase db=DatabaseManager.getInstance().acquireDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("IsChecked",1);
        // Only rows still at 0 are touched, so the returned count is the number of downloads newly
        // marked.
        int totalRowsUpdatedCount=db.update("DownloadDetails",contentValues,"IsChecked=?",new String[]{String.valueOf(0)});

        Log.d(TAG, "updateAllDataToChecked: "+totalRowsUpdatedCount+" unchecked records updated");

        DatabaseManager.getInstance().releaseDatabase();

    }

}
