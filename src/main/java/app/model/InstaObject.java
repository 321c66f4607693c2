/*
 * Serializable record of one item: a source URL, caption text, a list of Media entries, and the
 * poster's username, full name, profile picture URL and local picture path. Most string setters
 * store "" for input that AppUtils.isEmpty reports as empty, and the username setter stores "Insta
 * User" instead. Identity rests on recordId alone: equals and hashCode both read it.
 */
package app.model;

import app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InstaObject implements Serializable {

    /**
     * Stays -1 until setRecordId is called, so any two objects still at -1 compare equal and share
     * a hash.
     */
    private long recordId = -1;

    private String instaDataUrl = "";
    private String text = "";

    private List<Media> mediaList = new ArrayList<>();

    private String username = "";
    private String fullName = "";
    private String profilePicUrl = "";

    private String profilePicDataPath = "";

    /**
     * Defaults to true and changes only through its setter.
     */
    private boolean insideInternalStorage = true;

    public InstaObject() {
    }

    public String getFullName() {
        return this.fullName;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setFullName(String fullName) {
        this.fullName = AppUtils.isEmpty(fullName) ? "" : fullName;
    }

    /**
     * Appends to the existing list rather than replacing it, so calling it twice with the same
     * list stores each Media twice; a null list is ignored.
     */
    public void addMediaList(List<Media> medList) {
        if (medList != null) {
            this.mediaList.addAll(medList);
        }
    }

    public void setInsideInternalStorage(boolean insideInternalStorage) {
        this.insideInternalStorage = insideInternalStorage;
    }

    public long getRecordId() {
        return recordId;
    }

    /**
     * Unlike setInstaDataUrl, this stores the URL exactly as given, with no empty check.
     */
    public InstaObject(String instaDataUrl) {
        this.instaDataUrl = instaDataUrl;
    }

    public void setInstaDataUrl(String instaDataUrl) {
        this.instaDataUrl = AppUtils.isEmpty(instaDataUrl) ? "" : instaDataUrl;
    }

    public String getInstaDataUrl() {
        return instaDataUrl;
    }

    public void setProfilePicDataPath(String profilePicDataPath) {
        this.profilePicDataPath = AppUtils.isEmpty(profilePicDataPath) ? "" : profilePicDataPath;
    }

    /**
     * Returns the internal list itself, so adding or removing through it changes what isAlbum and
     * toString report.
     */
    public List<Media> getMediaList() {
        return mediaList;
    }



    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = AppUtils.isEmpty(profilePicUrl) ? "" : profilePicUrl;
    }

    public String getProfilePicDataPath() {
        return profilePicDataPath;
    }

    public void setText(String text) {
        this.text = AppUtils.isEmpty(text) ? "" : text;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof InstaObject)) return false;

        InstaObject otherObj = (InstaObject) obj;
        return this.getRecordId() == otherObj.getRecordId();

    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void checkUsername(String name) {
        if (AppUtils.isEmpty(name)) return;
    }

    public String getText() {
        return !AppUtils.isEmpty(text) ? text : "";
    }

    public void setUsername(String username) {
        // Empty input becomes "Insta User", and the getter applies the same fallback, so
        // getUsername never returns an empty name.
        this.username = AppUtils.isEmpty(username) ? "Insta User" : username;
    }

    public String getUsername() {
        return AppUtils.isEmpty(username) ? "Insta User" : username;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 bits; for example, recordId 1L<<32 gives
        // 0x100000000 ^ 1, which casts to 1, and recordId 5 gives 5.
        return (int) (getRecordId() ^ (getRecordId() >>> 32));
    }

    /**
     * Counts as an album only with two or more media; zero or one entry gives false.
     */
    public boolean isAlbum() {
        if (mediaList != null) {
            return mediaList.size() > 1;
        } else {
            return false;
        }
    }

    public boolean isInsideInternalStorage() {
        return insideInternalStorage;
    }

    @Override
    public String toString() {
        // Prints the raw username field, not the getter's fallback, and the recordId does not
        // appear.
        return "InstaObject{" +
                "instaDataUrl='" + instaDataUrl + '\'' +
                ", text='" + text + '\'' +
                ", isAlbum=" + isAlbum() +
                ", mediaList=" + mediaList +
                ", username='" + username + '\'' +
                ", full_name='" + fullName + '\'' +
                ", profile_pic_url='" + profilePicUrl + '\'' +
                ", profile_pic_data_path='" + profilePicDataPath + '\'' +
                '}';
    }
}
