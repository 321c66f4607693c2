/*
 * Serializable profile record: a record id fixed in the constructor, plus name, full name, picture
 * path and URL, bio and website filled through setters. Setters store "" for empty input, and the
 * shown getters return "" for unset fields, so callers get non-null strings. Equality and hashing
 * depend on profileName alone, not on recordId.
 */
package app.model;

import app.util.AppUtils;

import java.io.Serializable;

public class ProfileObject implements Serializable {
    /**
     * Set only by the constructor and ignored by equals and hashCode.
     */
    private long recordId = -1;


    /**
     * These four start null, unlike bio and website, which start as "", so toString can print null
     * for them until they are set.
     */
    private String profileName;
    private String profileFullName;
    private String profilePicPath;
    private String profilePicUrl;
    private String profileBio = "";
    private String profileWebsite = "";

    public ProfileObject(long recordId) {
        this.recordId = recordId;
    }

    public String getProfileFullName() {
        // Covers the null start value, returning "" so callers need no null check.
        return AppUtils.isEmpty(profileFullName) ? "" : profileFullName;
    }


    public void setProfileBio(String profileBio) {
        this.profileBio = AppUtils.isEmpty(profileBio) ? "" : profileBio;
    }

    public String getProfileName() {
        return AppUtils.isEmpty(profileName) ? "" : profileName;
    }

    public void setProfileFullName(String profileFullName) {
        this.profileFullName = AppUtils.isEmpty(profileFullName) ? "" : profileFullName;
    }

    public String getProfilePicPath() {
        return AppUtils.isEmpty(profilePicPath) ? "" : profilePicPath;
    }

    public void setProfileName(String profileName) {
        this.profileName = AppUtils.isEmpty(profileName) ? "" : profileName;
    }

    public void setProfilePicPath(String profilePicPath) {
        this.profilePicPath = AppUtils.isEmpty(profilePicPath) ? "" : profilePicPath;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = AppUtils.isEmpty(profilePicUrl) ? "" : profilePicUrl;
    }

    public void setProfileWebsite(String profileWebsite) {
        this.profileWebsite = AppUtils.isEmpty(profileWebsite) ? "" : profileWebsite;
    }

    /**
     * Two profiles are equal when their profileName values match, or when both are null; for
     * example, names "a" and "a" with different record ids compare equal, while "a" and null do
     * not.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ProfileObject)) {
            return false;
        }
        ProfileObject otherObj = (ProfileObject) obj;

        boolean result = true;
        if (this.profileName != null) {
            result = this.profileName.equals(otherObj.profileName);
        } else if (otherObj.profileName != null) {
            result = false;
        }

        return result;



    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal profiles always share a hash; a null name
        // hashes to 0.
        return (profileName != null ? profileName.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than the getters, so unset names and paths show as null.
        return "ProfileObject{" +
                "id=" + recordId +
                ", profileName='" + profileName + '\'' +
                ", profileFullName='" + profileFullName + '\'' +
                ", profilePicPath='" + profilePicPath + '\'' +
                ", profilePicUrl='" + profilePicUrl + '\'' +
                ", profileBio='" + profileBio + '\'' +
                ", profileWebsite='" + profileWebsite + '\'' +
                '}';
    }
}
